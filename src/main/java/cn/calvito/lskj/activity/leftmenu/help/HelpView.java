/*
 * Holds the help screen's WebView and makes the toolbar's navigation button step back through the
 * page history, closing the activity only when no earlier page remains, just as the back key does.
 */
package cn.calvito.lskj.activity.leftmenu.help;

import android.view.View;
import android.webkit.WebView;

import cn.calvito.lskj.activity.base.BaseDetailView;

import com.huayilighting.smart.R;

public class HelpView extends BaseDetailView {

    public WebView webView;

    @Override
    protected void bindViews(View view) {
        webView = (WebView) view.findViewById(R.id.help_webview);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView.canGoBack()){
                    webView.goBack();
                }else{
                    activity.finish();
                }
            }
        });
    }
}
