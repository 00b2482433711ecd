/*
 * Lists the app's gateways for management: renaming through a dialog, pull-to-refresh, and a
 * per-gateway dialog of shared members. initView fills the adapter from the app-wide main, local
 * and remote gateway lists. onResume registers deviceListener and starts loadGatewayMembers, which
 * fills membersMap on a background thread for later onManage calls. A rename goes from onRename or
 * a long click, through GateWayManageView's dialog, to onRenamed, which stores pendingTitle and
 * sends it to the gateway. deviceListener applies that title when result code 2 arrives.
 * membersMap is guarded by the activity's own monitor because both the loader and the UI touch it.
 */
package cn.calvito.lskj.activity.detils.gatewaymanage;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import cn.calvito.le_android_sdk.LAN.DeviceController2;
import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;
import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.listener.GatewayListener;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.adapter.GatewayAdapter;
import cn.calvito.lskj.base.PreBase;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.utils.ToastHelper;
import cn.calvito.lskj.utils.UserApi;

import com.google.gson.Gson;
import com.huayilighting.smart.R;
import com.iflytek.sunflower.FlowerCollector;
import com.quanofen.domain.ResponseMember;
import com.quanofen.service.gateway.IoteGatewayApi;
import com.calvito.lskj_base.ui.ToastUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GateWayManageActivity extends AppCompatActivityPresenter<GateWayManageView> implements GatewayAdapter.RenameListener, GatewayAdapter.ManageListener, GateWayManageView.RenameListener {

    /**
     * Built in initView over a separate list holding the three app-wide gateway lists; refresh()
     * is called after pull-to-refresh and after a rename result.
     */
    private GatewayAdapter adapter;
    /**
     * Static, yet recreated in every initView; it runs the refresh fallback and gateway-load
     * callbacks on the thread that created it, and finish() clears its queue.
     */
    private static Handler handler;
    /**
     * Gateway last chosen by onRename or a long click; onRenamed sends the new title to it, and
     * deviceListener compares its id with the current gateway's id.
     */
    private GatewayInfo selectedGateway;
    private PreMemberDialog memberDialog;
    /**
     * Title sent by onRenamed, held until deviceListener receives result code 2 and copies it onto
     * the current gateway.
     */
    private String pendingTitle = "";
    /**
     * Maps a gateway id to its shared-member list; it is replaced with a fresh empty map on each
     * load and read by onManage, always under the activity's lock.
     */
    private HashMap<String, List<PreBase>> membersMap;

    /**
     * The map is replaced before the thread starts, so onManage shows the not-loaded toast until
     * each gateway's entry arrives, rather than serving the previous load's list.
     */
    private void loadGatewayMembers() {
        synchronized (this) {
            membersMap = new HashMap<>();
        }
        // 加载网关下共享用户列表
        new Thread() {
            @Override
            public void run() {
                for (int n = 0; n < MyApplication.instance.gatewayList.size(); n++) {
                    final GatewayInfo mGatewayInfo = MyApplication.instance.gatewayList.get(n);
                    // Gateways whose right_flag is "-1" or "1" are skipped and never get an entry,
                    // so managing them always ends in the not-loaded toast.
                    if (!mGatewayInfo.getRight_flag().equals("-1") && !mGatewayInfo.getRight_flag().equals("1")) {
                        if (SdkApplication.useIoteServer) {
                            // Remote-server path: the query is asynchronous, so the loop moves on
                            // at once and each gateway's entry lands whenever its callback fires.
                            IoteGatewayApi.querySharing(mGatewayInfo.getId(), SdkApplication.getInstance().getAccountKey(), new HttpCallback2() {
                                @Override
                                public void onFailure(AppException e) {
                                    LogUtil2.logError("queryGateWayMember onFailure：" + e.getMessage());
                                }

                                @Override
                                public void onSuccess(String s) {
                                    LogUtil2.logError("queryGateWayMember onSuccess：" + s);
                                    ResponseMember responseMember = new Gson().fromJson(s, ResponseMember.class);
                                    if (responseMember.isSuccess()) {
                                        List<PreBase> pers = new ArrayList<>();
                                        for (ResponseMember.ResultBean bean : responseMember.getResult()) {
                                            PreBase nn = new PreBase();
                                            nn.setUserid(bean.getUid());
                                            nn.setNickname(bean.getUsername());
                                            // Maps the server's rightType onto the local
                                            // right_flag scheme: rightType 1 becomes "0", and any
                                            // other value becomes "1".
                                            if (bean.getRightType() == 1) {
                                                nn.setRight_flag("0");
                                            } else {
                                                nn.setRight_flag("1");
                                            }
                                            pers.add(nn);
                                        }
                                        // Reads the field at callback time, so a reply that
                                        // arrives after a newer load has replaced the map is
                                        // stored in the newer map.
                                        synchronized (GateWayManageActivity.this) {
                                            membersMap.put(mGatewayInfo.getId(), pers);
                                        }
                                    }
                                }
                            });
                        } else {
                            // Local path: getSharedDevices runs synchronously on this background
                            // thread; if it throws, the gateway is skipped and gets no entry.
                            List<PreBase> gatewayMemberList = new ArrayList<>();
                            JSONArray sharedDevices;
                            try {
                                sharedDevices = UserApi.getSharedDevices(mGatewayInfo.getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                            for (int i = 0; i < sharedDevices.length(); i++) {
                                // A malformed entry is logged and dropped without affecting the
                                // rest; a missing nickname falls back to the un_setting string.
                                try {
                                    PreBase gatewayMember = new PreBase();
                                    JSONObject jsonObject = (JSONObject) sharedDevices.get(i);
                                    String id = jsonObject.getString("userid");
                                    String preRightFlag = jsonObject.getString("right_flag");
                                    if (jsonObject.has("nickname")) {
                                        gatewayMember.setNickname(jsonObject.getString("nickname"));
                                    } else {
                                        gatewayMember.setNickname(GateWayManageActivity.this.getString(R.string.un_setting));
                                    }
                                    gatewayMember.setUserid(id);
                                    gatewayMember.setRight_flag(preRightFlag);
                                    gatewayMemberList.add(gatewayMember);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Moves each member flagged "0" to the front in turn, so the last one
                            // met ends up first: [A1, B0, C0] becomes [B0, A1, C0] at i=1 and then
                            // [C0, B0, A1] at i=2.
                            for (int i = 0; i < gatewayMemberList.size(); i++) {
                                if (gatewayMemberList.get(i).getRight_flag().equals("0") && i != 0) {
                                    PreBase preBase = gatewayMemberList.get(i);
                                    gatewayMemberList.remove(i);
                                    gatewayMemberList.add(0, preBase);
                                }
                            }
                            synchronized (GateWayManageActivity.this) {
                                membersMap.put(mGatewayInfo.getId(), gatewayMemberList);
                            }
                        }
                    }
                }
            }
        }.start();
    }

    @Override
    protected Class getDelegateClass() {
        return GateWayManageView.class;
    }

    @Override
    public void onRename(GatewayInfo info) {
        selectedGateway = info;
        if (!MyApplication.instance.localGatewayList.contains(info)) {
            delegate.renameEdit.setText(selectedGateway.getTitle());
            delegate.renameEdit.setSelection(selectedGateway.getTitle().length());
            delegate.renameDialog.show();
        } else {
            ToastHelper.getInstance().showToast(getApplicationContext(), R.string.gateway_no_power_hint);
        }

    }

    @Override
    public void onRenamed(String title) {
        pendingTitle = title;
        // Only sends the title; the displayed name is updated later, when deviceListener gets
        // result code 2.
        DeviceController2.getInstance().sendCode(selectedGateway, title);
    }

    @Override
    protected void initView() {
        delegate.setLayout(R.layout.activity_gateway_manage);
        delegate.setTitle(getString(R.string.gateway_manage));
        handler = new Handler();
        // 进入刷新网关列表
        delegate.refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull-down starts only when the gateway list itself can scroll no further up,
                // so dragging mid-list scrolls the list instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, delegate.gatewayListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Fallback: the refresh header closes after 3000 ms even if no gateway list ever
                // arrives.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        delegate.refreshLayout.refreshComplete();
                    }
                }, 3000);
                DeviceController2.getInstance().sendMessage(new GatewayListener() {
                    @Override
                    public void onGatewaysLoaded(ArrayList<GatewayInfo> gateways, ArrayList<GatewayInfo> otherWifiGateways, ArrayList<GatewayInfo> remoteGateways) {
                        // Moves to the handler's thread before touching views; the null checks
                        // skip the update if the adapter or views are not available.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null && delegate != null && delegate.refreshLayout != null) {
                                    adapter.refresh();
                                    delegate.refreshLayout.refreshComplete();
                                }
                            }
                        });
                    }
                }, true);

            }
        });
        delegate.refreshLayout.setLastUpdateTimeRelateObject(this);

        // The list holds main gateways first, then local, then remote; the adapter works on this
        // new list, not on the app-wide lists themselves.
        List<GatewayInfo> gatewayInfoList = new ArrayList<>();
        gatewayInfoList.addAll(MyApplication.instance.gatewayList);
        gatewayInfoList.addAll(MyApplication.instance.localGatewayList);
        gatewayInfoList.addAll(MyApplication.instance.remoteGatewayList);

        adapter = new GatewayAdapter(this, gatewayInfoList);
        delegate.gatewayListView.setAdapter(adapter);
        adapter.setManageListener(this);
    }

    @Override
    public void onManage(GatewayInfo info) {
        // Reads under the lock that guards the loader's writes; a null entry means the gateway's
        // members are not loaded yet, failed to load or were skipped, and only a toast is shown.
        List<PreBase> pes;
        synchronized (this) {
            pes = membersMap.get(info.getId());
        }
        if (pes != null) {
            memberDialog = new PreMemberDialog(this, info, pes);
            memberDialog.show();
        } else {
            ToastUtils.show(getString(R.string.not_get_data));
        }
    }

    /**
     * Only result code 2 is handled; every other code is ignored. The title is copied onto the
     * current gateway only when the renamed gateway is that same one, compared by id, and the list
     * is refreshed either way.
     */
    private BaseCallback deviceListener = new BaseCallback() {
        @Override
        public void handleResult(Object o, int code) {
            switch (code) {
                case 2:
                    if (MyApplication.instance.currentGateway != null && selectedGateway != null) {
                        if (selectedGateway.getId().equals(MyApplication.instance.currentGateway.getId())) {
                            MyApplication.instance.currentGateway.setTitle(pendingTitle);
                        }
                    }
                    adapter.refresh();
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        // Also registered again in every onResume; finish() unregisters it.
        MainServiceHelper.getInstance(this).registerListener(deviceListener);
        delegate.setRenameListener(this);
        delegate.gatewayListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // 弹出编辑网关的对话框
                selectedGateway = adapter.getItem(position);
                if (!MyApplication.instance.localGatewayList.contains(adapter.getItem(position))) {
                    delegate.renameEdit.setText(selectedGateway.getTitle());
                    delegate.renameEdit.setSelection(selectedGateway.getTitle().length());
                    delegate.renameDialog.show();
                } else {
                    ToastHelper.getInstance().showToast(getApplicationContext(), R.string.gateway_no_power_hint);
                }
                if (SdkApplication.useIoteServer) {
                    String deleteDevicesStr = null;
                    for (int i = 0; i < SdkApplication.getInstance().deviceList.size(); i++) {
                        if (null == deleteDevicesStr) {
                            deleteDevicesStr = SdkApplication.getInstance().deviceList.get(i).getSn();
                        } else {
                            deleteDevicesStr = deleteDevicesStr + "," + SdkApplication.getInstance().deviceList.get(i).getSn();
                        }
                    }
                    IoteGatewayApi.deleteGatewayDevices(SdkApplication.getInstance().currentGateway.getId(), deleteDevicesStr, "FF", SdkApplication.getInstance().getAccountKey(), new HttpCallback2() {
                        @Override
                        public void onFailure(AppException e) {
                            LogUtil2.logError("删除子设备失败：" + e.getMessage());
                        }

                        @Override
                        public void onSuccess(String s) {
                            LogUtil2.logError("删除子设备成功：" + s);
                        }
                    });

                    for (int i = 0; i < SdkApplication.getInstance().sceneList.size(); i++) {
                        IoteGatewayApi.deleteScene(SdkApplication.getInstance().currentGateway.getId(), SdkApplication.getInstance().sceneList.get(i).getNum(), SdkApplication.getInstance().getAccountKey(), new HttpCallback2() {
                            @Override
                            public void onFailure(AppException e) {

                            }

                            @Override
                            public void onSuccess(String s) {
                                LogUtil2.logError("删除区域成功：" + s);
                            }
                        });
                    }
                    for (int i = 0; i < SdkApplication.getInstance().sceneBackupList.size(); i++) {
                        IoteGatewayApi.deleteScene(SdkApplication.getInstance().currentGateway.getId(), SdkApplication.getInstance().sceneBackupList.get(i).getNum(), SdkApplication.getInstance().getAccountKey(), new HttpCallback2() {
                            @Override
                            public void onFailure(AppException e) {

                            }

                            @Override
                            public void onSuccess(String s) {
                                LogUtil2.logError("删除情景成功：" + s);
                            }
                        });
                    }
                }
                // Consumes the long press so no ordinary item click follows it.
                return true;
            }
        });

        // Rename requests from the adapter's rows reach onRename.
        adapter.setRenameListener(this);
    }

    @Override
    public void finish() {
        // Unregistering and clearing the handler here, in finish() rather than onDestroy, stops
        // rename results and the 3000 ms fallback from touching this screen once it is closing.
        MainServiceHelper.getInstance(this).unregisterListener(deviceListener);
        handler.removeCallbacksAndMessages(null);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        // Each return to the screen re-registers the listener and reloads membersMap, so member
        // dialogs reflect the latest server data.
        MainServiceHelper.getInstance(this).registerListener(deviceListener);
        loadGatewayMembers();
    }
}
