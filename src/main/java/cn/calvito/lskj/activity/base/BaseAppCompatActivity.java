/*
 * Provides a shared activity shell. onCreate sets the status bar colour and theme, loads a common
 * base layout, inflates the subclass's own layout into its content container, then calls
 * initContent. Subclasses supply the layout id and that setup step. initToolbar is meant to be
 * called from the setup step, once the base layout exists, and the home button it enables is
 * handled in onOptionsItemSelected by finishing the activity.
 */
package cn.calvito.lskj.activity.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.StatusBarUtils;

public abstract class BaseAppCompatActivity extends AppCompatActivity {
    public TextView titleView;
    private LinearLayout contentLayout;
    private Toolbar toolbar;
    protected View contentView;

    /**
     * 初始化ToolBar
     *
     * @param titleStr   标题
     * @return Toolbar
     */
    public Toolbar initToolbar(String titleStr) {
        // Both views are found through the window, so this needs the base layout already set by
        // onCreate.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(titleStr);
        setSupportActionBar(toolbar);

        /**
         * 显示返回按钮，隐藏默认标题
         */
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        return toolbar;
    }

    /**
     * 获取内容布局id
     */
    protected abstract int getContentLayoutId();

    /**
     * 初始化视图等操作
     */
    protected abstract void initContent();

    protected void applyStatusBarColor() {
        //给状态栏设置颜色
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimary);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarColor();
        // The theme is set before setContentView so that the views inflated next are styled by it.
        setTheme(R.style.BaseAppTheme_NoActionBar);
        setContentView(R.layout.base_appcompat_activity);
        contentLayout = (LinearLayout)findViewById(R.id.llayout_base_appcompat_content);
        // Inflating with a null parent drops the root's XML layout parameters, so full-size
        // parameters are set explicitly before the view is added.
        contentView = View.inflate(this, getContentLayoutId(), null);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        contentLayout.addView(contentView);
        // Runs last, once contentView is attached, so subclasses can look up their views and call
        // initToolbar.
        initContent();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
