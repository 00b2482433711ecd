/*
 * Shows a help page in a WebView, loading the URL passed in the launching intent or a default one,
 * under a title taken from the intent or from a string resource. One loading dialog is shown at
 * start and on every page start, and either onPageFinished or progress reaching 100 dismisses it.
 * The back key and finish both work with the WebView's history and loading state.
 */
package cn.calvito.lskj.activity.leftmenu.help;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.utils.DialogUtils;

import com.huayilighting.smart.R;

/**
 * 常见问题帮助
 */
public class HelpActivity extends AppCompatActivityPresenter<HelpView> {

    /**
     * Created once in initView and reused for every page load; the callbacks check it for null.
     */
    private Dialog loadingDialog;

    /**
     * Default page, replaced in initView when the intent carries a non-empty "URL" extra.
     */
    private String helpUrl = "http://api.service.example/app/help.php";

    @Override
    protected Class<HelpView> getDelegateClass() {
        return HelpView.class;
    }

    @Override
    protected void initView() {
        String url = getIntent().getStringExtra("URL");
        String title = getIntent().getStringExtra("title");
        // A missing or empty extra keeps the default, so loadUrl never gets an empty address.
        if (url != null && !url.equals("")) {
            helpUrl = url;
        }
        delegate.setLayout(R.layout.activity_help);
        // Only an absent title falls back to the resource; an empty one is used as given.
        if (title != null) {
            delegate.setTitle(title);
        } else {
            delegate.setTitle(getString(R.string.activity_help_title));
        }
        loadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.loading_txt));
        // Shown before loadUrl so it is already up before onPageStarted fires.
        loadingDialog.show();
        // Help pages run JavaScript and may open windows, which load in this same view.
        delegate.webView.getSettings().setJavaScriptEnabled(true);
        delegate.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        delegate.webView.getSettings().setSupportMultipleWindows(false);
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Progress reaching 100 may already have closed it, hence the isShowing check.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Reopened for each later navigation inside the view, such as a tapped link.
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
                super.onPageStarted(view, url, favicon);
            }
        };
        delegate.webView.setWebViewClient(webViewClient);
        delegate.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    if (delegate != null) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }
            }
        });
        delegate.webView.loadUrl(helpUrl);

    }


    @Override
    public void finish() {
        // Dismissed here because a dialog still showing would outlive the finished activity's
        // window.
        delegate.webView.stopLoading();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first; only when there is no earlier page does the
        // key close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && delegate.webView.canGoBack()) {
            delegate.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
