/*
 * Displays one help question: the title extra fills the heading and the content extra fills the
 * body text, or, when the content is empty, the body is hidden and an image is shown instead.
 */
package cn.calvito.lskj.activity.leftmenu.help;

import android.content.Intent;
import android.view.View;

import cn.calvito.lskj.presenter.AppCompatActivityPresenter;

import com.huayilighting.smart.R;

public class ShowQuestionActivity extends AppCompatActivityPresenter<ShowQuestionView> {
    @Override
    protected Class<ShowQuestionView> getDelegateClass() {
        return ShowQuestionView.class;
    }

    @Override
    protected void initView() {
        delegate.setLayout(R.layout.activity_help_show_question);
        Intent intent = getIntent();
        // The toolbar always shows the fixed help title; the question's own title only fills the
        // heading view.
        delegate.setTitle(getString(R.string.activity_help_title));
        String title = intent.getStringExtra("title");
        delegate.titleView.setText(title);
        String content = intent.getStringExtra("content");
        // Exactly one of the image and the body text is visible after this branch.
        if (content.length() > 0) {
            delegate.imageView.setVisibility(View.GONE);
            delegate.contentView.setVisibility(View.VISIBLE);
            delegate.contentView.setText(content);
        } else {
            delegate.imageView.setVisibility(View.VISIBLE);
            delegate.contentView.setVisibility(View.GONE);
        }
    }
}
