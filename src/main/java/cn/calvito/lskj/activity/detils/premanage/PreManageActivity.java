/*
 * Shows, for each gateway, the users it is shared with, in an expandable list. initView binds a
 * GatewayShareAdapter to the view's list. Each onResume starts a background thread that walks the
 * application's gateway list, fetches each eligible gateway's shared users through UserApi, and
 * hands the parsed lists to the adapter on the UI thread. Only the adapter updates run on the UI
 * thread; the fetches stay on the worker thread.
 */
package cn.calvito.lskj.activity.detils.premanage;

import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.share.GatewayShareAdapter;
import cn.calvito.lskj.base.PreBase;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.utils.UserApi;

import com.huayilighting.smart.R;
import com.iflytek.sunflower.FlowerCollector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreManageActivity extends AppCompatActivityPresenter<PreManageView> {

    private GatewayShareAdapter preAdapter;

    @Override
    protected Class<PreManageView> getDelegateClass() {
        return PreManageView.class;
    }

    @Override
    protected void initView() {
        delegate.setContentLayout(R.layout.activity_pre_manage);
        delegate.setTitle(getString(R.string.manage_power));
        preAdapter = new GatewayShareAdapter(this);
        delegate.listView.setAdapter(preAdapter);
    }


    /**
     * 获取用户权限数据
     */
    private void loadPreUsers() {
        // Runs on a worker thread because UserApi.getSharedDevices is called synchronously and
        // returns the parsed array.
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < MyApplication.instance.gatewayList.size(); i++) {
                    final GatewayInfo info = MyApplication.instance.gatewayList.get(i);
                    // Gateways whose right_flag is "-1" or "1" are skipped; any other value leads
                    // to a fetch.
                    if (!info.getRight_flag().equals("-1") && !info.getRight_flag().equals("1")) {
                        List<PreBase> newList = new ArrayList<>();
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = UserApi.getSharedDevices(info.getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed fetch skips this gateway and leaves whatever the adapter
                            // already holds for it.
                            continue;
                        }
                        for (int j = 0; j < jsonArray.length(); j++) {
                            // Each entry is parsed on its own, so one malformed entry is dropped
                            // without losing the rest. A missing nickname falls back to the
                            // un_setting string.
                            try {
                                PreBase preBase = new PreBase();
                                JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                                String userid = jsonObject.getString("userid");
                                String rightFlag = jsonObject.getString("right_flag");
                                if (jsonObject.has("nickname")) {
                                    preBase.setNickname(jsonObject.getString("nickname"));
                                } else {
                                    preBase.setNickname(getString(R.string.un_setting));
                                }
                                preBase.setUserid(userid);
                                preBase.setRight_flag(rightFlag);
                                newList.add(preBase);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        //将 right_flag 为 0 的用户移动到第一个
                        for (int j = 0; j < newList.size(); j++) {
                            // Each "0" entry is removed and put back at index 0. The entries
                            // before it shift right by one, so index j + 1 still holds an
                            // unvisited entry. Example: [A, B, C(0)] becomes [C, A, B]. With
                            // several "0" entries, the last one found ends up first.
                            if (newList.get(j).getRight_flag().equals("0") && j != 0) {
                                PreBase preBase = newList.get(j);
                                newList.remove(j);
                                newList.add(0, preBase);
                            }
                        }
                        // Copied to a final local so the Runnable can capture it.
                        final List<PreBase> users = newList;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                preAdapter.setUsers(info.getId(), users);
                            }
                        });
                    }
                    // Posted once per gateway, whether it was fetched or skipped, so the list
                    // redraws as each gateway is processed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            preAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }.start();
        // Runs at once on the calling thread, before the worker has fetched anything, so it only
        // redraws what the adapter already holds.
        preAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onPause() {
        super.onPause();
        FlowerCollector.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlowerCollector.onResume(this);
        loadPreUsers();
    }
}
