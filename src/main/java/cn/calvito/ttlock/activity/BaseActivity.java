/*
 * Base activity for the lock screens: it sets up a back-arrow action bar, shows a spinner dialog
 * and long toasts, and turns operation results into UI feedback. onCreate creates the Handler that
 * showProgress posts through, so showProgress must not be called before onCreate. onResume
 * registers the activity as the TTLockSDKManger operation callback. The resumed screen then
 * receives onOperationSuccess and onOperationFailed, and both close the dialog before any toast.
 * finish and onDestroy drop pending handler work, and the finished flag stops later showProgress
 * requests from opening a dialog.
 */
package cn.calvito.ttlock.activity;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import cn.calvito.ttlock.TTLockSDKManger;
import com.huayilighting.smart.R;
import cn.calvito.ttlock.callback.OperationCallBack;
import cn.calvito.ttlock.enumtype.Operation;

import com.calvito.lskj_base.ui.StatusBarUtils;

public class BaseActivity extends AppCompatActivity implements OperationCallBack {

    /**
     * Created lazily by the first showProgress and reused afterwards; it stays null until then,
     * which dismissProgress allows for.
     */
    public ProgressDialog progressDialog;

    /**
     * Set in finish and checked inside the posted runnable, so a showProgress request made after
     * finish shows nothing.
     */
    boolean finished = false;
    /**
     * Created in onCreate on the UI thread, so runnables posted to it run on the UI thread.
     */
    protected Handler handler;

    public View findView(@IdRes int id) {
        return findViewById(id);
    }


    /**
     * Shows the back arrow without a title, and the white back drawable replaces the default up
     * indicator.
     */
    public void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_back_white_48px);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    /**
     * Works like setupActionBar, but shows the given title instead of hiding it.
     */
    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(title);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_back_white_48px);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }


    /**
     * Posting to the handler lets callers on any thread request the dialog; repeated calls reuse
     * one dialog and only change its message.
     */
    public void showProgress(final String info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!finished) {

                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(BaseActivity.this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    }
                    if (progressDialog != null) {
                        progressDialog.setMessage(info);
                        progressDialog.show();
                    }
                }
            }
        });
    }

    public final void showToast(final String info) {
        // Comparing loopers tells whether the caller is on the main thread; if it is not, the
        // toast goes through runOnUiThread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Toast.makeText(this, info, Toast.LENGTH_LONG).show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.this, info, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void cancelDialog() {
        dismissProgress();
    }

    /**
     * Pending posts are dropped first, and the flag is set before the activity finishes, so
     * showProgress cannot reopen the dialog.
     */
    public void finish() {
        handler.removeCallbacksAndMessages(null);
        finished = true;
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimaryDark);
        handler = new Handler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing so it does not outlive the activity.
        dismissProgress();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onOperationFailed(Operation operation, final String s) {
        dismissProgress();
        showToast(s);
    }

    @Override
    public void onOperationSuccess(Operation operation) {
        dismissProgress();
        if (operation == Operation.UNLOCK) {
            showToast(getString(R.string.tt_open_door_success));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The action bar's up arrow closes the screen through finish, so the handler cleanup
            // also runs.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so a screen becomes the callback again when it returns to
        // the front after another screen registered itself.
        TTLockSDKManger.getInstance().setOperationCallBack(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
