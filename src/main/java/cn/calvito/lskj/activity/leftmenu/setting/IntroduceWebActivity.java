/*
 * Shows a web page in a detail screen whose toolbar back arrow walks back through the WebView's
 * history, and closes the activity only when no earlier page remains.
 */
package cn.calvito.lskj.activity.leftmenu.setting;

import android.view.View;
import android.webkit.WebView;

import cn.calvito.lskj.activity.base.BaseDetailView;

import com.huayilighting.smart.R;

public class IntroduceWebActivity extends BaseDetailView {
    /**
     * WebView
     */
    public WebView webView;

    @Override
    protected void bindViews(View view) {
        this.webView = (WebView) view.findViewById(R.id.introduce_webview);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // History is checked first, so each tap on the arrow undoes one page before the
                // arrow finally closes the screen.
                if (IntroduceWebActivity.this.webView.canGoBack()) {
                    IntroduceWebActivity.this.webView.goBack();
                } else {
                    IntroduceWebActivity.this.activity.finish();
                }
            }
        });
    }
}
