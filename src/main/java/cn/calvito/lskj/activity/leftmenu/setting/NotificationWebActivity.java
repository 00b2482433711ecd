/*
 * Hosts a WebView for notification content and makes the toolbar navigation arrow step back one
 * page in the WebView history, finishing the activity once there is nothing left to go back to.
 */
package cn.calvito.lskj.activity.leftmenu.setting;

import android.view.View;
import android.webkit.WebView;

import cn.calvito.lskj.activity.base.BaseDetailView;

import com.huayilighting.smart.R;

public class NotificationWebActivity extends BaseDetailView {

    /**
     * WebView
     */
    public WebView webView;

    @Override
    protected void bindViews(View view) {
        webView = (WebView) view.findViewById(R.id.notification_webview);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    activity.finish();
                }
            }
        });

    }
}
