/*
 * The host's LayoutParams implement PercentInfoProvider and carry the PercentLayoutInfo that
 * createLayoutInfo builds from XML attributes. The host is expected to call adjustMeasureSpecs
 * before measuring its children, then needsRemeasure followed by a second measure when it returns
 * true, and adjustChildren after layout. adjustMeasureSpecs makes fillLayoutParams save each
 * child's own values into the info's preserved fields before overwriting them, and adjustChildren
 * copies those back. For this reason adjustChildren must follow an adjustMeasureSpecs on the same
 * children, or it would write the preserved fields' default zeros.
 */
package cn.calvito.lskj.view.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.huayilighting.smart.R;

/**
 * Sizes the children of a percent layout: before measuring, each child's width, height and
 * margins given as a percentage of the parent become pixels; after layout the child's own values
 * come back, so the next measure starts from them again.
 */
public class PercentLayoutHelper {

    /**
     * Children whose params do not implement this are left untouched by every loop below.
     */
    public interface PercentInfoProvider {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    /**
     * The layout whose children are adjusted; its padding is taken off the available size.
     */
    private final ViewGroup host;

    public PercentLayoutHelper(ViewGroup host) {
        this.host = host;
    }

    /** Reads width/height as given, where the percent attributes may stand for them. */
    public static void fillBaseAttributes(ViewGroup.LayoutParams params, TypedArray array,
                                          int widthAttr, int heightAttr) {
        // A default of 0 means a missing width or height attribute gives size 0 instead of an
        // error, so a child may set only the percent form.
        params.width = array.getLayoutDimension(widthAttr, 0);
        params.height = array.getLayoutDimension(heightAttr, 0);
    }

    /** @return the percentages of the child's XML, or null when it gives none */
    public static PercentLayoutInfo createLayoutInfo(Context context, AttributeSet attrs) {
        PercentLayoutInfo info = null;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout_Layout);
        // With base and pbase 1, a value written as 50% reads as 0.5, so percentages are stored as
        // fractions. -1 marks an attribute that is absent.
        float value = array.getFraction(R.styleable.PercentLayout_Layout_layout_widthPercent, 1, 1, -1f);
        if (value != -1f) {
            info = new PercentLayoutInfo();
            info.widthPercent = value;
        }
        value = array.getFraction(R.styleable.PercentLayout_Layout_layout_heightPercent, 1, 1, -1f);
        if (value != -1f) {
            // The info is created at the first attribute found, so a child with none of them gets
            // null and is skipped later.
            info = info != null ? info : new PercentLayoutInfo();
            info.heightPercent = value;
        }
        // The shared margin is read before the per-side ones, so those override it. For example,
        // 10% with marginLeftPercent 5% gives left 0.05 and 0.1 on the other three sides.
        value = array.getFraction(R.styleable.PercentLayout_Layout_layout_marginPercent, 1, 1, -1f);
        if (value != -1f) {
            info = info != null ? info : new PercentLayoutInfo();
            info.leftMarginPercent = value;
            info.topMarginPercent = value;
            info.rightMarginPercent = value;
            info.bottomMarginPercent = value;
        }
        value = array.getFraction(R.styleable.PercentLayout_Layout_layout_marginLeftPercent, 1, 1, -1f);
        if (value != -1f) {
            info = info != null ? info : new PercentLayoutInfo();
            info.leftMarginPercent = value;
        }
        value = array.getFraction(R.styleable.PercentLayout_Layout_layout_marginTopPercent, 1, 1, -1f);
        if (value != -1f) {
            info = info != null ? info : new PercentLayoutInfo();
            info.topMarginPercent = value;
        }
        value = array.getFraction(R.styleable.PercentLayout_Layout_layout_marginRightPercent, 1, 1, -1f);
        if (value != -1f) {
            info = info != null ? info : new PercentLayoutInfo();
            info.rightMarginPercent = value;
        }
        value = array.getFraction(R.styleable.PercentLayout_Layout_layout_marginBottomPercent, 1, 1, -1f);
        if (value != -1f) {
            info = info != null ? info : new PercentLayoutInfo();
            info.bottomMarginPercent = value;
        }
        value = array.getFraction(R.styleable.PercentLayout_Layout_layout_marginStartPercent, 1, 1, -1f);
        if (value != -1f) {
            info = info != null ? info : new PercentLayoutInfo();
            info.startMarginPercent = value;
        }
        value = array.getFraction(R.styleable.PercentLayout_Layout_layout_marginEndPercent, 1, 1, -1f);
        if (value != -1f) {
            info = info != null ? info : new PercentLayoutInfo();
            info.endMarginPercent = value;
        }
        // Recycling returns the array to the pool, so it must come after the last read.
        array.recycle();
        return info;
    }

    /** Turns the percentages into pixels of the parent's size given by the measure specs. */
    public void adjustMeasureSpecs(int widthMeasureSpec, int heightMeasureSpec) {
        // The hints are the inner size, the spec size minus padding. For example, a 1080 width
        // with 40 padding on each side gives widthHint 1000.
        int widthHint = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
        int heightHint = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
        for (int i = 0, n = host.getChildCount(); i < n; i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentInfoProvider) {
                PercentLayoutInfo info = ((PercentInfoProvider) params).getPercentLayoutInfo();
                if (info != null) {
                    // Overwrites the params in place after saving their current values into info.
                    info.fillLayoutParams(params, widthHint, heightHint);
                }
            }
        }
    }

    /** Gives the children back their own sizes and margins. */
    public void adjustChildren() {
        // Copies back the values saved by the last adjustMeasureSpecs.
        for (int i = 0, n = host.getChildCount(); i < n; i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentInfoProvider) {
                PercentLayoutInfo info = ((PercentInfoProvider) params).getPercentLayoutInfo();
                if (info != null) {
                    info.restoreLayoutParams(params);
                }
            }
        }
    }

    /**
     * A child that wraps its content but got less room from its percentage than it needs goes back
     * to wrapping it.
     *
     * @return true when a child changed, so the parent measures once more
     */
    public boolean needsRemeasure() {
        boolean needsSecondMeasure = false;
        for (int i = 0, n = host.getChildCount(); i < n; i++) {
            View view = host.getChildAt(i);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof PercentInfoProvider) {
                PercentLayoutInfo info = ((PercentInfoProvider) params).getPercentLayoutInfo();
                if (info != null) {
                    // The first measure marks a child TOO_SMALL when it got less than it wanted.
                    // For example, a wrap_content child with widthPercent 0.2 and a hint of 1000
                    // gets 200; if its content needs 260, its width goes back to WRAP_CONTENT.
                    if ((view.getMeasuredWidthAndState() & View.MEASURED_STATE_MASK) == View.MEASURED_STATE_TOO_SMALL
                            && info.widthPercent >= 0 && info.preservedWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        needsSecondMeasure = true;
                    }
                    // The same test for height, where only children that originally wrapped their
                    // height qualify.
                    if ((view.getMeasuredHeightAndState() & View.MEASURED_STATE_MASK) == View.MEASURED_STATE_TOO_SMALL
                            && info.heightPercent >= 0 && info.preservedHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        needsSecondMeasure = true;
                    }
                }
            }
        }
        return needsSecondMeasure;
    }

    /** A child's percentages (-1 = not given) and the sizes and margins it had of its own. */
    public static class PercentLayoutInfo implements Cloneable {
        /**
         * -1 means not given. Any value of 0 or more is applied, including 0.
         */
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float leftMarginPercent = -1f;
        public float topMarginPercent = -1f;
        public float rightMarginPercent = -1f;
        public float bottomMarginPercent = -1f;
        public float startMarginPercent = -1f;
        public float endMarginPercent = -1f;

        /**
         * Written only by fillLayoutParams and read back by restoreLayoutParams and
         * needsRemeasure.
         */
        int preservedWidth;
        int preservedHeight;
        int preservedLeftMargin;
        int preservedTopMargin;
        int preservedRightMargin;
        int preservedBottomMargin;
        int preservedStartMargin;
        int preservedEndMargin;

        void fillLayoutParams(ViewGroup.LayoutParams params, int widthHint, int heightHint) {
            preservedWidth = params.width;
            preservedHeight = params.height;
            if (widthPercent >= 0) {
                // The pixel size is rounded to the nearest integer; for example, 1000 × 0.333
                // gives 333.
                params.width = Math.round(widthHint * widthPercent);
            }
            if (heightPercent >= 0) {
                params.height = Math.round(heightHint * heightPercent);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                preservedLeftMargin = margins.leftMargin;
                preservedTopMargin = margins.topMargin;
                preservedRightMargin = margins.rightMargin;
                preservedBottomMargin = margins.bottomMargin;
                preservedStartMargin = margins.getMarginStart();
                preservedEndMargin = margins.getMarginEnd();
                if (leftMarginPercent >= 0) {
                    margins.leftMargin = Math.round(widthHint * leftMarginPercent);
                }
                if (topMarginPercent >= 0) {
                    // Top and bottom margins scale with the height hint, while left, right, start
                    // and end margins scale with the width hint. For example, 0.05 of a 1600
                    // height gives 80.
                    margins.topMargin = Math.round(heightHint * topMarginPercent);
                }
                if (rightMarginPercent >= 0) {
                    margins.rightMargin = Math.round(widthHint * rightMarginPercent);
                }
                if (bottomMarginPercent >= 0) {
                    margins.bottomMargin = Math.round(heightHint * bottomMarginPercent);
                }
                if (startMarginPercent >= 0) {
                    // Start and end margins are set after left and right, using the width hint.
                    margins.setMarginStart(Math.round(widthHint * startMarginPercent));
                }
                if (endMarginPercent >= 0) {
                    margins.setMarginEnd(Math.round(widthHint * endMarginPercent));
                }
            }
        }

        void restoreLayoutParams(ViewGroup.LayoutParams params) {
            // Puts back the sizes and margins saved by the last fillLayoutParams call.
            params.width = preservedWidth;
            params.height = preservedHeight;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.leftMargin = preservedLeftMargin;
                margins.topMargin = preservedTopMargin;
                margins.rightMargin = preservedRightMargin;
                margins.bottomMargin = preservedBottomMargin;
                margins.setMarginStart(preservedStartMargin);
                margins.setMarginEnd(preservedEndMargin);
            }
        }

        /**
         * Object.clone copies each field, and since all fields are primitives, the copy shares
         * nothing with the original.
         */
        public PercentLayoutInfo copy() throws CloneNotSupportedException {
            return (PercentLayoutInfo) super.clone();
        }
    }
}
