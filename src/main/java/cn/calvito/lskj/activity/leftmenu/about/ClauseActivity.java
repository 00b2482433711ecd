/*
 * User agreement screen: it only sets a static layout and a title, so it uses a delegate that
 * binds no widgets.
 */
package cn.calvito.lskj.activity.leftmenu.about;

import cn.calvito.lskj.presenter.AppCompatActivityPresenter;

import com.huayilighting.smart.R;

/**
 * 用户协议界面
 *
 */
public class ClauseActivity extends AppCompatActivityPresenter<NoopAboutView> {

    @Override
    protected Class<NoopAboutView> getDelegateClass() {
        return NoopAboutView.class;
    }

    @Override
    protected void initView() {
        delegate.setContentLayout(R.layout.activity_clause);
        delegate.setTitle(getString(R.string.policy_title));
    }

}
