/*
 * A FrameLayout whose children can carry percentage-based sizes and margins, read from XML into
 * each child's LayoutParams and applied by a shared PercentLayoutHelper. During measuring, the
 * helper adjusts the specs before the base measure and a second measure runs when the helper asks
 * for one. After the base layout, the helper adjusts the children again.
 */
package cn.calvito.lskj.view.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A {@link FrameLayout} which adds support for percentage-based dimensioning and margins.
 */
public class PercentFrameLayout extends FrameLayout {

    private final PercentLayoutHelper layoutHelper = new PercentLayoutHelper(this);

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get these params, so their percent attributes are parsed into
        // the layout info.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutHelper.adjustChildren();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        layoutHelper.adjustMeasureSpecs(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The second base measure runs only when the helper reports that the first pass needs
        // redoing.
        if (layoutHelper.needsRemeasure()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public static class LayoutParams extends FrameLayout.LayoutParams
            implements PercentLayoutHelper.PercentInfoProvider, Cloneable {

        private PercentLayoutHelper.PercentLayoutInfo layoutInfo;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            layoutInfo = PercentLayoutHelper.createLayoutInfo(c, attrs);
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            return layoutInfo;
        }

        public LayoutParams copy() throws CloneNotSupportedException{
            LayoutParams lp = (LayoutParams) super.clone();
            // super.clone copies fields shallowly, so the percent info is copied separately to
            // keep a clone from sharing it with the original.
            lp.layoutInfo = layoutInfo.copy();
            return lp;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        @Override
        protected void setBaseAttributes(TypedArray a,
                                         int widthAttr, int heightAttr) {
            // Width and height attributes are read by the helper instead of by the base
            // FrameLayout.LayoutParams logic.
            PercentLayoutHelper.fillBaseAttributes(this, a, widthAttr, heightAttr);
        }
    }
}
