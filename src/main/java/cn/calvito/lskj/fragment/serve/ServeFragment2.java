package cn.calvito.lskj.fragment.serve;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.calvito.lskj.activity.home.HomeActivity;
import cn.calvito.lskj.fragment.BaseFragment;

/**
 * Home's service page: the service and help web page (the one HelpActivity shows), loaded the
 * first time the tab is opened. While the page can go back, Home's toolbar shows a back arrow.
 */
public class ServeFragment2 extends BaseFragment {
    public static String serviceUrl = "http://api.service.example/app/help.php";

    public WebView server_web;
    private boolean loaded = false;

    public ServeFragment2(Activity activity) {
        super(activity);
    }

    @Override
    public View initView() {
        server_web = new WebView(mActivity);
        server_web.getSettings().setJavaScriptEnabled(true);
        server_web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                checkTopMenuIcon(false);
            }
        });
        mRootView = server_web;
        return mRootView;
    }

    /** Loads the service page once; later calls keep the page where the user left it. */
    public void loadUrlFrist() {
        if (!loaded) {
            loaded = true;
            server_web.loadUrl(serviceUrl);
        }
    }

    public void refreshPager() {
        if (loaded) {
            server_web.reload();
        } else {
            loadUrlFrist();
        }
    }

    public void webViewGoBack() {
        if (server_web.canGoBack()) {
            server_web.goBack();
        }
        checkTopMenuIcon(false);
    }

    /**
     * Puts the back arrow on Home's toolbar while the page can go back, else the drawer button;
     * hide puts the drawer button back whatever the page.
     */
    public void checkTopMenuIcon(boolean hide) {
        if (mActivity instanceof HomeActivity) {
            ((HomeActivity) mActivity).setBackNavigation(!hide && server_web.canGoBack());
        }
    }
}
