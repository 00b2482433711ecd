/*
 * A delegate that looks up no views, for screens such as ClauseActivity that need no widget
 * fields.
 */
package cn.calvito.lskj.activity.leftmenu.about;

import android.view.View;

import cn.calvito.lskj.activity.base.BaseDetailView;

public class NoopAboutView extends BaseDetailView {
    @Override
    protected void initViews(View view) {
        // do nothing
    }
}
