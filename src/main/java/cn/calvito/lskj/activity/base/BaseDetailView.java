/*
 * Supplies a detail-screen frame for view delegates. The base layout holds a toolbar with a title
 * text and a main container. setContentLayout inflates a subclass layout into that container, then
 * runs the content hooks on it. The toolbar's navigation click finishes the activity held as
 * context, so that context must be an Activity.
 */
package cn.calvito.lskj.activity.base;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huayilighting.smart.R;

import cn.calvito.lskj.presenter.a.ViewDelegate;

public abstract class BaseDetailView extends ViewDelegate {

    public LinearLayout mainLayout;
    public Toolbar baseToolbar;
    public Toolbar toolbar;
    public Toolbar titleView;
    public TextView toolbarTitle;
    private View detailView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_base_detail;
    }

    @Override
    public void setContentLayout(int res) {
        // mainLayout is set only by initView(Context), so a call made before that adds nothing and
        // runs no hooks.
        if (mainLayout != null) {
            // Explicit full-size parameters replace the ones dropped by inflating with a null
            // parent.
            LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            detailView = View.inflate(context, res, null);
            detailView.setLayoutParams(l1);
            mainLayout.addView(detailView);
            initDetailView(detailView);
        }
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        bindView(R.id.base_toolbar);
        bindView(R.id.base_toolbar_title_txt);
        bindView(R.id.base_detail_main_llayout);
        mainLayout = (LinearLayout) getView(R.id.base_detail_main_llayout);
        baseToolbar = (Toolbar) getView(R.id.base_toolbar);
        toolbarTitle = (TextView) getView(R.id.base_toolbar_title_txt);
        // toolbar and titleView both alias the same Toolbar instance; toolbarTitle is the TextView
        // that setTitle writes to.
        toolbar = baseToolbar;
        titleView = baseToolbar;
        baseToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) BaseDetailView.this.context).finish();
            }
        });
    }

    protected void initDetailView(View detailView) {
        bindViews(detailView);
        // The hooks run in this fixed order on the same inflated view, so a hook that depends on
        // fields set by another must come later in the sequence.
        initViews(detailView);
        initView(detailView);
        findViews(detailView);
    }

    // The subclasses spell the content hook four ways; each overrides one of these.
    protected void bindViews(View detailView) {
    }

    protected void initViews(View detailView) {
    }

    protected void initView(View detailView) {
    }

    protected void findViews(View detailView) {
    }

    /**
     * Like setTitleText, this only forwards to setTitle, which needs initView to have found
     * toolbarTitle first.
     */
    public void initToolbar(String title) {
        setTitle(title);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setTitle(String title) {
        toolbarTitle.setText(title);
    }
}
