package com.lorreno.demo.mediaplay.fragment;

import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreno.demo.common.ProgressDialog;
import com.lorreno.opensdk.listener.LCOpenSDK_EventListener;
import com.lorreno.opensdk.media.LCOpenSDK_PlayWindow;

/**
 * Base of the player fragments: the play window and the views laid over it (loading indicator, the
 * tip that also starts playing again when tapped), set by the subclass in onCreateView. Until then
 * (a fragment created but never shown) the tip and loading helpers do nothing.
 */
public class MediaPlayFragment extends Fragment {
    protected Handler mHander = new Handler();
    protected LCOpenSDK_PlayWindow mPlayWin = new LCOpenSDK_PlayWindow();
    protected ProgressDialog mProgressDialog;
    protected TextView mReplayTip;
    protected ViewGroup mSurfaceParentView;
    protected LCOpenSDK_EventListener listener;
    private int portraitHeight;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resetViews(newConfig);
    }

    /**
     * The play window fills the screen in landscape and gets its own height back in portrait.
     */
    protected void resetViews(Configuration newConfig) {
        ViewGroup.LayoutParams params = mSurfaceParentView.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portraitHeight = params.height;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && portraitHeight != 0) {
            params.height = portraitHeight;
        }
        mSurfaceParentView.setLayoutParams(params);
    }

    public void showErrorTip(int resId) {
        showErrorTip(getString(resId));
    }

    public void showErrorTip(String tip) {
        if (mReplayTip == null) {
            return;
        }
        mProgressDialog.stopLoading();
        mReplayTip.setText(tip);
        mReplayTip.setVisibility(View.VISIBLE);
    }

    public void showLoading(int resId) {
        if (mReplayTip == null) {
            return;
        }
        mReplayTip.setVisibility(View.GONE);
        mProgressDialog.setStart(getString(resId));
    }

    public void toast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    public void toast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }
}
