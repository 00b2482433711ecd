/*
 * Lists and manages the keys of the lock held in TTLockSDKManger's curKey. loadKeys fetches every
 * page of keys in the background and installs a fresh KeyListAdapter; it runs on create, on
 * restart, from the refresh menu item and after each successful change. Tapping a row opens a
 * bottom sheet for period editing through KeyDateDialog, freeze or unfreeze, and delete, while the
 * menu clears all keys, resets keys, sends a key or refreshes. Each change runs in a
 * CallbackAsyncTask whose callback hides the progress indicator, shows a toast and reloads on
 * success.
 */
package cn.calvito.ttlock.activity.keymange;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.huayilighting.smart.R;
import cn.calvito.ttlock.TTLockSDKManger;
import cn.calvito.ttlock.activity.BaseActivity;
import cn.calvito.ttlock.activity.sendkey.SendKeyActivity;
import cn.calvito.ttlock.api.TTLockApi;
import cn.calvito.ttlock.model.KeyAllBean;

import com.google.gson.Gson;
import com.ttlock.bl.sdk.util.LogUtil;

public class KeyManageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    Toolbar toolbar;
    ListView keyListView;
    private KeyListAdapter adapter;
    private Dialog dialog;
    private KeyDateDialog dateDialog;

    /**
     * 加载key
     */
    private void loadKeys() {
        showProgress(getString(R.string.hint_getting_txt));
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Pages of 10 are requested from page 1 onward until a page comes back short, and
                // their lists are joined into the first page's result.
                String s = TTLockApi.listKeys(TTLockSDKManger.getInstance().curKey.getLockId(), 1, 10);
                // A reply containing "errcode" is treated as an error and returned unchanged so
                // onPostExecute shows it; a reply that parses to nothing or has no list is also
                // returned as is.
                KeyAllBean all = s.contains("errcode") ? null : new Gson().fromJson(s, KeyAllBean.class);
                if (all == null || all.getList() == null) {
                    return s;
                }
                int pageNo = 1;
                int last = all.getList().size();
                // Only a full page of 10 leads to another request. With 23 keys, pages 1 and 2
                // give 10 each, page 3 gives 3 and the loop stops with 23 in all; with exactly 10
                // keys a second request returns 0 and ends it.
                while (last == 10) {
                    pageNo++;
                    String next = TTLockApi.listKeys(TTLockSDKManger.getInstance().curKey.getLockId(), pageNo, 10);
                    // An error on a later page drops the pages gathered so far and reports that
                    // error instead.
                    if (next.contains("errcode")) {
                        return next;
                    }
                    KeyAllBean page = new Gson().fromJson(next, KeyAllBean.class);
                    // A page that parses to nothing ends paging but keeps what was already joined.
                    if (page == null || page.getList() == null) {
                        break;
                    }
                    last = page.getList().size();
                    all.getList().addAll(page.getList());
                }
                // A single page goes back as the original reply; more pages are re-serialized from
                // the merged bean.
                return pageNo == 1 ? s : new Gson().toJson(all);
            }

            @Override
            protected void onPostExecute(String s) {
                LogUtil.e(s, true);
                dismissProgress();
                // The same "errcode" substring test decides between toasting the raw reply and
                // building the list.
                if (s.contains("errcode")) {
                    //有错误
                    showToast(s);
                } else {
                    KeyAllBean keyAllBean = new Gson().fromJson(s, KeyAllBean.class);
                    if (keyAllBean == null) {
                        return;
                    }
                    // Each load builds a new adapter, replacing the previous list.
                    adapter = new KeyListAdapter(KeyManageActivity.this, keyAllBean.getList());
                    keyListView.setAdapter(adapter);
                }
            }
        }.execute();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_manage);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white_48px);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        keyListView = (ListView) findView(R.id.lv_key_manage);
        keyListView.setOnItemClickListener(this);
        // First load; later loads come from onRestart, the menu and successful actions.
        loadKeys();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_key_manage, menu);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps before the first successful load are ignored because no adapter exists yet.
        if (adapter != null) {
            final KeyAllBean.ListBean item = adapter.getItem(position);
            // A new full-width sheet anchored to the bottom is built on every tap; its layout
            // params are applied just before it is shown.
            dialog = new Dialog(this, R.style.BaseCustomDialog);
            dialog.setContentView(R.layout.dialog_key_mange);
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.BOTTOM;

            View editDateBtn = dialog.findViewById(R.id.btn_edit_date);
            editDateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes before the date dialog opens, and a successful period
                    // change reloads the list.
                    dialog.dismiss();
                    dateDialog = new KeyDateDialog(KeyManageActivity.this, item.getKeyId());
                    dateDialog.bindKey(item);
                    dateDialog.setListener(new KeyDateDialog.OnKeyUpdatedListener() {
                        @Override
                        public void onKeyUpdated() {
                            loadKeys();
                        }
                    });
                    dateDialog.show();
                }
            });

            Button forzenBtn = (Button) dialog.findViewById(R.id.btn_forzen);
            // 110405 is the code KeyListAdapter labels as frozen, so the button unfreezes; any
            // other status gets a freeze action.
            if (item.getKeyStatus().equals("110405")) {
                //permission is frozen
                forzenBtn.setText(R.string.unfreeze_txt);
                forzenBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgress(getString(R.string.hint_unfreeze_txt));
                        new CallbackAsyncTask<Integer>(new CallbackAsyncTask.ResultCallback() {
                            @Override
                            public void onSuccess(String s) {
                                dismissProgress();
                                showToast(getString(R.string.unfreeze_success));
                                loadKeys();
                            }

                            @Override
                            public void onFailure(String s) {
                                dismissProgress();
                                showToast(getString(R.string.unfreeze_fail) + s);
                            }
                        }) {
                            @Override
                            protected String doInBackground(Integer... params) {
                                // params[0] is the key id given to execute.
                                return TTLockApi.unfreezeKey(params[0]);
                            }

                        }.execute(item.getKeyId());
                        // The sheet closes right after the request starts; the result arrives
                        // later through the callback.
                        dialog.dismiss();
                    }
                });
            } else {
                forzenBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgress(getString(R.string.freeze_txt));
                        new CallbackAsyncTask<Integer>(new CallbackAsyncTask.ResultCallback() {
                            @Override
                            public void onSuccess(String s) {
                                dismissProgress();
                                showToast(getString(R.string.freeze_success));
                                loadKeys();
                            }

                            @Override
                            public void onFailure(String s) {
                                dismissProgress();
                                showToast(getString(R.string.freeze_fail) + s);
                            }
                        }) {
                            @Override
                            protected String doInBackground(Integer... params) {
                                return TTLockApi.freezeKey(params[0]);
                            }
                        }.execute(item.getKeyId());
                        dialog.dismiss();
                    }
                });
            }
            View deleteBtn = dialog.findViewById(R.id.btn_delete);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgress(getString(R.string.delete_txt));
                    new CallbackAsyncTask<Integer>(new CallbackAsyncTask.ResultCallback() {
                        @Override
                        public void onSuccess(String s) {
                            dismissProgress();
                            showToast(getString(R.string.delete_success));
                            loadKeys();
                        }

                        @Override
                        public void onFailure(String s) {
                            dismissProgress();
                            showToast(getString(R.string.delete_fail) + s);
                        }
                    }) {
                        @Override
                        protected String doInBackground(Integer... params) {
                            return TTLockApi.deleteKey(params[0]);
                        }
                    }.execute(item.getKeyId());
                    dialog.dismiss();
                }
            });
            dialog.getWindow().setAttributes(layoutParams);
            dialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Deletes every key of the current lock, whose id is passed as the task parameter.
        if (id == R.id.action_clear_key) {
            //清空
            showProgress(getString(R.string.hint_delete_all_key));
            new CallbackAsyncTask<Integer>(new CallbackAsyncTask.ResultCallback() {
                @Override
                public void onSuccess(String s) {
                    dismissProgress();
                    showToast(getString(R.string.delete_success));
                    loadKeys();
                }

                @Override
                public void onFailure(String s) {
                    dismissProgress();
                    dismissProgress();
                    showToast(getString(R.string.delete_fail));
                }
            }) {
                @Override
                protected String doInBackground(Integer... params) {
                    return TTLockApi.deleteAllKeys(params[0]);
                }
            }.execute(TTLockSDKManger.getInstance().curKey.getLockId());
        } else if (id == R.id.action_reset_key) {
            //重置
            showProgress(getString(R.string.hint_reset_all_key));
            // Reset sends the lock's flag position plus one, and on success the same increment is
            // stored in curKey; a flag position of 3 is sent as 4 and becomes 4 locally, while a
            // failed reset leaves it at 3.
            new CallbackAsyncTask<Integer>(new CallbackAsyncTask.ResultCallback() {
                @Override
                public void onSuccess(String s) {
                    dismissProgress();
                    showToast(getString(R.string.reset_success));
                    TTLockSDKManger.getInstance().curKey.setLockFlagPos(TTLockSDKManger.getInstance().curKey.getLockFlagPos() + 1);
                    loadKeys();
                }

                @Override
                public void onFailure(String s) {
                    dismissProgress();
                    dismissProgress();
                    showToast(getString(R.string.reset_fail));
                }
            }) {
                @Override
                protected String doInBackground(Integer... params) {
                    return TTLockApi.resetLockKey(params[0], params[1]);
                }
            }.execute(TTLockSDKManger.getInstance().curKey.getLockId(), TTLockSDKManger.getInstance().curKey.getLockFlagPos() + 1);
        } else if (id == R.id.action_send_key) {
            // No result is awaited; coming back from SendKeyActivity triggers onRestart, which
            // reloads.
            startActivity(new Intent(KeyManageActivity.this, SendKeyActivity.class));
        } else if (id == R.id.action_get_key) {
            loadKeys();
        }

        // Every branch falls through to the superclass, so it still sees the selected item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads when the activity returns from being stopped, e.g. after sending a key; the
        // first start is covered by onCreate, since onRestart is not called then.
        loadKeys();
    }


    /**
     * Subclasses supply only doInBackground; onPostExecute routes the reply to a ResultCallback on
     * the UI thread.
     */
    abstract static class CallbackAsyncTask<T> extends AsyncTask<T, Void, String> {

        private ResultCallback listener;

        public CallbackAsyncTask(ResultCallback listener) {
            this.listener = listener;
        }

        /**
         * Success is decided by the reply containing the text "none error message"; any other
         * reply counts as failure and is passed whole, and with no listener the reply is dropped.
         */
        protected void dispatchResult(String result) {
            if (listener != null) {
                if (result.contains("none error message")) {
                    listener.onSuccess(result);
                } else {
                    listener.onFailure(result);
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            dispatchResult(s);
        }

        /**
         * onFailure receives the raw reply, which the single-key actions append to their failure
         * toast.
         */
        public interface ResultCallback {

            void onSuccess(String result);

            void onFailure(String result);
        }
    }


}
