/*
 * Displays a remote introduction page in the delegate's WebView and covers it with a loading
 * dialog while pages load. initView configures the WebView and shows the dialog. It then installs
 * a page client that reshows the dialog when a page starts, plus two completion hooks that dismiss
 * it. The same dialog field is read by those callbacks and by finish. The back key steps through
 * WebView history before the screen closes.
 */
package cn.calvito.lskj.activity.leftmenu.setting;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.utils.DialogUtils;

import com.huayilighting.smart.R;

public class IntroduceActivity extends AppCompatActivityPresenter<IntroduceWebActivity> {
    private Dialog loadingDialog;

    @Override
    protected Class<IntroduceWebActivity> getDelegateClass() {
        return IntroduceWebActivity.class;
    }

    @Override
    protected void initView() {
        delegate.setContentLayout(R.layout.activity_introduce);
        delegate.setTitle(getString(R.string.introduce_title));

        delegate.webView.getSettings().setJavaScriptEnabled(true);
        delegate.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        loadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.loading_txt));
        // Shown before the clients are attached so it covers the wait for the first load;
        // onPageStarted shows it again for every later navigation, including links followed inside
        // the page.
        loadingDialog.show();
        delegate.webView.getSettings().setSupportMultipleWindows(false);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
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
                // Progress reaching 100 is a second completion signal beside onPageFinished;
                // whichever arrives first dismisses the dialog, and the isShowing check turns the
                // other into a no-op.
                if (newProgress == 100 && loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

        });
        delegate.webView.loadUrl("http://api.smartlight.example/gykj/funintroduce.php");
    }

    @Override
    public void finish() {
        // The load is stopped and the dialog dismissed before super.finish so the dialog does not
        // outlive the activity's window.
        delegate.webView.stopLoading();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, back returns to the previous page and consumes the key;
        // only when there is none does the activity close.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && delegate.webView.canGoBack()) {
            delegate.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
