/*
 * Lists the current lock's keyboard passwords from the server and lets the user delete one, reset
 * all, send a new one or reload. Loading runs in an AsyncTask that pages through the server list
 * and then installs a fresh PwdAdapter. Deleting has two stages. The lock is first addressed over
 * Bluetooth through the shared TTLockSDKManger session. Only when onOperationSuccess reports that
 * operation is the server record deleted in deletePwd, which then reloads the list. Reset-all
 * follows the same path and deletes on the server every password held by the current adapter.
 */
package cn.calvito.ttlock.activity.pwdmanage;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.huayilighting.smart.R;
import cn.calvito.ttlock.TTLockSDKManger;
import cn.calvito.ttlock.activity.BaseActivity;
import cn.calvito.ttlock.activity.sendpwd.SendPwdActivity;
import cn.calvito.ttlock.api.TTLockApi;
import cn.calvito.ttlock.enumtype.Operation;
import cn.calvito.ttlock.model.PwdAllBean;

import com.google.gson.Gson;
import com.ttlock.bl.sdk.util.LogUtil;

public class PwdManageActivity extends BaseActivity implements PwdAdapter.OnPwdDeleteListener {

    private ListView listView;
    private PwdAdapter adapter;
    private Handler handler;

    /**
     * Runs the server call on a plain thread and posts the result to the UI thread. A reply
     * containing "none error message" counts as success and triggers loadPwdList; any other reply
     * shows the failure toast. During reset-all, showResult is false, so no success toast appears
     * for each password.
     */
    private void deletePwd(final int pwdId, final boolean showResult) {
        new Thread() {
            @Override
            public void run() {
                final String result = TTLockApi.deleteKeyboardPwd(TTLockSDKManger.getInstance().curKey.getLockId(),
                        pwdId, 1);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.contains("none error message")) {
                            if (showResult) {
                                showToast(getString(R.string.delete_success));
                            }
                            loadPwdList();
                        } else {
                            showToast(getString(R.string.delete_fail));
                        }
                    }
                });
            }
        }.start();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_pwd_manage);
    }

    /**
     * Fetches pages of 20 from page 1 onward until a page comes back short, so the adapter, and
     * any reset-all, covers every password.
     */
    private void loadPwdList() {
        showProgress(getString(R.string.hint_getting_txt));
        new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                String s = TTLockApi.listKeyboardPwd(TTLockSDKManger.getInstance().curKey.getLockId(),
                        1, 20);
                // A reply containing "errcode" is returned as is, for onPostExecute to show as an
                // error.
                PwdAllBean all = s.contains("errcode") ? null : new Gson().fromJson(s, PwdAllBean.class);
                if (all == null || all.getList() == null) {
                    return s;
                }
                int pageNo = 1;
                int last = all.getList().size();
                // Only a full page asks for another. With 45 passwords the pages hold 20, 20 and
                // 5, so three requests are made. With exactly 40, a third request returns an empty
                // page and ends the loop.
                while (last == 20) {
                    pageNo++;
                    String next = TTLockApi.listKeyboardPwd(TTLockSDKManger.getInstance().curKey.getLockId(), pageNo, 20);
                    // An error on a later page drops the pages already merged and passes that
                    // error on instead.
                    if (next.contains("errcode")) {
                        return next;
                    }
                    PwdAllBean page = new Gson().fromJson(next, PwdAllBean.class);
                    if (page == null || page.getList() == null) {
                        break;
                    }
                    last = page.getList().size();
                    all.getList().addAll(page.getList());
                }
                // A single page is passed on unchanged; otherwise the merged bean is serialized
                // back to JSON, so onPostExecute parses one list either way.
                return pageNo == 1 ? s : new Gson().toJson(all);
            }

            @Override
            protected void onPostExecute(String s) {
                dismissProgress();
                LogUtil.e(s, true);
                if (s.contains("errcode")) {
                    showToast(s);
                } else {
                    PwdAllBean pwdAllBean = new Gson().fromJson(s, PwdAllBean.class);
                    if (pwdAllBean != null) {
                        // Each load replaces the adapter, and this field is what reset-all
                        // iterates, so reset-all works from the last successful load.
                        adapter = new PwdAdapter(PwdManageActivity.this, pwdAllBean.getList());
                        adapter.setOnPwdDeleteListener(PwdManageActivity.this);
                        listView.setAdapter(adapter);
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onDelete(PwdAllBean.ListBean bean) {
        showProgress(getString(R.string.hint_deleting));
        // The id is held in one field until the lock confirms. A second delete started before that
        // confirmation overwrites the id of the first.
        deletingPwdId = bean.getKeyboardPwdId();
        // Only the lock side starts here; the server record is removed later, in the
        // DELETE_ONE_KEYBOARDPASSWORD branch of onOperationSuccess.
        TTLockSDKManger.getInstance().mTTLockAPI.connect(TTLockSDKManger.getInstance().curKey.getLockMac());
        TTLockSDKManger.getInstance().bleSession.setOperation(Operation.DELETE_ONE_KEYBOARDPASSWORD);
        TTLockSDKManger.getInstance().bleSession.setPassword(bean.getKeyboardPwd());
        TTLockSDKManger.getInstance().bleSession.setLockmac(TTLockSDKManger.getInstance().curKey.getLockMac());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_manage);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_back_white_48px);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initViews();
        loadPwdList();
        handler = new Handler();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pwd_manage, menu);
        return true;
    }

    /**
     * Server id of the password whose lock-side deletion is pending; onOperationSuccess reads it.
     */
    private int deletingPwdId;

    @Override
    public void onOperationFailed(Operation operation, final String msg) {
        // Posted to the UI thread so the progress and toast calls run there whichever thread
        // reports the failure.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                showToast(getString(R.string.hint_operation_fail) + msg);
            }
        });
    }

    @Override
    public void onOperationSuccess(Operation operation) {
        // Progress is dismissed here on success. On failure it is dismissed before the toast appears.
        if (operation.equals(Operation.DELETE_ONE_KEYBOARDPASSWORD)) {
            dismissProgress();

            deletePwd(deletingPwdId, true);
        } else if (operation.equals(Operation.RESET_KEYBOARD_PASSWORD)) {
            if (adapter != null) {
                dismissProgress();

                // Each item gets its own server delete without a toast, and each success reloads
                // the list, so N passwords can cause up to N reloads.
                for (PwdAllBean.ListBean bean : adapter.getItems()) {
                    deletePwd(bean.getKeyboardPwdId(), false);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_reset_pwd) {
            showProgress(getString(R.string.hint_reset_all_pwd));
            // Same Bluetooth start as onDelete, but no password is set for this operation. The
            // RESET_KEYBOARD_PASSWORD branch of onOperationSuccess finishes the work.
            TTLockSDKManger.getInstance().mTTLockAPI.connect(TTLockSDKManger.getInstance().curKey.getLockMac());
            TTLockSDKManger.getInstance().bleSession.setOperation(Operation.RESET_KEYBOARD_PASSWORD);
            TTLockSDKManger.getInstance().bleSession.setLockmac(TTLockSDKManger.getInstance().curKey.getLockMac());
        } else if (id == R.id.action_send_pwd) {
            startActivity(new Intent(this, SendPwdActivity.class));
        } else if (id == R.id.action_get_pwd) {
            loadPwdList();
        }

        return super.onOptionsItemSelected(item);
    }
}
