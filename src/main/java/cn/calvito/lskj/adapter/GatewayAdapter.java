/*
 * Binds GatewayInfo items into item_new_gateway rows and runs each row's share, manage, rename,
 * bind/unbind and xiaobai actions. convert works out for every row which actions are enabled,
 * using login mode, account key, bind state, list membership and right_flag, and sets the click
 * listeners to match. Share goes through getCode, which reuses a recently cached code or fetches a
 * new one. Bind and unbind go through GatewayBinder. Results come back as Message codes to one
 * Handler, which shows toasts or dialogs, closes the shared progressDialog and calls refresh to
 * rebuild the list from MyApplication's three gateway lists.
 */
package cn.calvito.lskj.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.detils.share.SharePreActivity;
import cn.calvito.lskj.activity.detils.share.XiaobiaoQrActivity;
import cn.calvito.lskj.utils.DialogUtils;
import cn.calvito.lskj.utils.GatewayBinder;
import com.calvito.lskj_base.ui.ToastUtils;
import cn.calvito.sdk.MyAES.HttpUtil;

import com.google.gson.Gson;
import com.huayilighting.smart.R;
import com.quanofen.domain.ResponseMessage;
import com.quanofen.service.gateway.IoteGatewayApi;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 网关列表的适配器
 */

public class GatewayAdapter extends BaseItemAdapter<GatewayInfo> {
    /**
     * Same context as the constructor argument; used for strings, resources, dialogs and starting
     * activities from rows and handler cases.
     */
    private Context context2;
    private RenameListener renameListener;
    private ManageListener manageListener;
    /**
     * Set once in the constructor, true unless MyApplication.loginMode is 2 at that moment;
     * nothing in this class changes it afterwards.
     */
    private boolean hasRemoteRight = false;
    /**
     * Loading dialog for a bind in progress, shared by all rows; a new one replaces it on each
     * bind, and handler codes 100, 101, 0 and 7 dismiss it if it is showing.
     */
    private Dialog progressDialog;
    private GatewayInfo mGatewayInfo = null;
    /**
     * Each icon is loaded and bounded once and shared by every row; convert swaps between the
     * enabled and disabled member of each pair.
     */
    private final Drawable shareIcon;
    private final Drawable shareIconDisabled;
    private final Drawable manageIcon;
    private final Drawable manageIconDisabled;
    private final Drawable xiaobaiIcon;
    private final Drawable xiaobaiIconDisabled;
    private final int enabledColor;
    private final int disabledColor;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the adapter; getCode's background work posts here, so toasts, dialogs and startActivity
     * happen on that thread. Codes: 100 bind ok, 101 bind failed, 0 refresh, 4 and 5 unbind ok, 6
     * unbind failed, 7 close the loading dialog, 2 share failed, 3 share code ready.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.showToast(context2.getString(R.string.lskj_bind_success));
                    refresh();
                    break;
                case 101:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The failure detail arrives in the Bundle under errorStr; a missing Bundle or
                    // key falls back to the plain hint_bind_fail toast.
                    Bundle data = msg.getData();
                    if (data != null) {
                        String errorStr = data.getString("errorStr");
                        if (errorStr != null) {
                            // Two codes get a modal dialog that closes only through its button;
                            // any other code is appended to the toast, e.g. errorStr 12345 shows
                            // the hint_bind_fail text, a space, then 12345.
                            if (errorStr.equals("20059")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        context2);
                                builder.setTitle(context2.getText(R.string.hint_title));
                                builder.setMessage(context2.getString(R.string.error_20059));
                                builder.setPositiveButton(context2.getText(R.string.i_konw),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.setCancelable(false);
                                builder.show();
                            } else if (errorStr.equals("20052")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        context2);
                                builder.setTitle(context2.getText(R.string.hint_title));
                                builder.setMessage(R.string.error_20052);
                                builder.setPositiveButton(context2.getText(R.string.i_konw),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.setCancelable(false);
                                builder.show();
                            } else {
                                ToastUtils.showToast(context2
                                        .getString(R.string.hint_bind_fail) + " " + errorStr);
                            }
                        } else {
                            ToastUtils.showToast(R.string.hint_bind_fail);
                        }
                    } else {
                        ToastUtils.showToast(R.string.hint_bind_fail);
                    }
                    // Code 0 then refreshes the list, so each checkbox is redrawn from the
                    // gateway's bind state after a failed bind.
                    handler.sendEmptyMessage(0);
                    break;
                case 0:
                    refresh();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                // Codes 4 and 5 are handled the same way: a success toast, then a refresh through
                // code 0.
                case 4:
                    ToastUtils.showToast(R.string.hint_unbind_gateway_succee);
                    handler.sendEmptyMessage(0);
                    break;
                case 5:
                    ToastUtils.showToast(R.string.hint_unbind_gateway_succee);
                    handler.sendEmptyMessage(0);
                    break;
                case 6:
                    // Uses the same Bundle and errorStr convention as code 101, but with no
                    // special dialogs.
                    Bundle data1 = msg.getData();
                    if (data1 != null) {
                        String errorStr = data1.getString("errorStr");
                        if (errorStr != null) {
                            ToastUtils.showToast(context2
                                    .getString(R.string.hint_unbind_fail) + " " + errorStr);
                        } else {
                            ToastUtils.showToast(R.string.hint_unbind_fail);
                        }
                    } else {
                        ToastUtils.showToast(R.string.hint_unbind_fail);
                    }
                    handler.sendEmptyMessage(0);
                    break;
                // Timeout posted 10000 ms after a bind starts; it only closes the loading dialog
                // and leaves the list unchanged.
                case 7:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;

                case 2:
                    // msg.obj is appended as is, so a null error message shows as the text null.
                    Toast.makeText(context2, context2.getString(R.string.gatewifi_share_fail) + msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case 3:

                    Intent sharePre = new Intent(context2, SharePreActivity.class);
                    // msg.obj is the whole response body that getCode received, passed on
                    // unchanged as the qr_code extra.
                    sharePre.putExtra("qr_code", (String) msg.obj);
                    // The gateway travels with its code, so two quick shares each get their own.
                    sharePre.putExtra("gateInfoId", msg.getData().getString("gateInfoId"));
                    context2.startActivity(sharePre);
                    break;
            }
        }
    };

    /**
     * Items and the item_new_gateway layout go to BaseItemAdapter; login mode, icons and colours
     * are read once here.
     */
    public GatewayAdapter(Context context, List<GatewayInfo> items) {
        super(context, items, R.layout.item_new_gateway);
        this.context2 = context;
        if (MyApplication.loginMode != 2) {
            hasRemoteRight = true;
        }
        shareIcon = getBoundedDrawable(R.drawable.ic_share_btn);
        shareIconDisabled = getBoundedDrawable(R.drawable.ic_share_btn_db);
        manageIcon = getBoundedDrawable(R.drawable.ic_rember_btn);
        manageIconDisabled = getBoundedDrawable(R.drawable.ic_rember_btn_db);
        xiaobaiIcon = getBoundedDrawable(R.drawable.xiaobai);
        xiaobaiIconDisabled = getBoundedDrawable(R.drawable.xiaobai_db);
        // enabledColor marks enabled actions and disabledColor greyed-out ones.
        enabledColor = context.getResources().getColor(R.color.txt666);
        disabledColor = context.getResources().getColor(R.color.txtDb);
    }

    /**
     * setCompoundDrawables draws a drawable using its own bounds, so each icon is given bounds of
     * its minimum size before use.
     */
    private Drawable getBoundedDrawable(int resId) {
        Drawable drawable = context2.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * Opens SharePreActivity with a share code for info. A code cached less than three minutes ago
     * for the same gateway id is reused with no request. Otherwise a new code is fetched and
     * cached under code_time, code_content and code_gateway, then delivered as handler code 3, or
     * code 2 on failure.
     */
    private void getCode(final GatewayInfo info) {
        mGatewayInfo = info;

        // 三分钟内复用上次获取的分享码
        Object obj = PreferenceHelper.getInstance().getValue("code_time", "Long");
        // Example: code_time 1000000 and now 1150000 give a gap of 150000, which is under 180000,
        // so with a matching code_gateway and stored code_content the cached code opens at once;
        // at now 1200000 the gap is 200000 and a new code is fetched.
        if (obj != null) {
            long codeTime = (long) obj;
            // 3 * 60 * 1000 = 180000 ms. A stored time of 0 never counts as fresh. The cache holds
            // one code, reused only for the gateway it was fetched for.
            if (System.currentTimeMillis() - codeTime < 3 * 60 * 1000 && codeTime != 0 && info.getId().equals(PreferenceHelper.getInstance().getString("code_gateway"))) {
                Object codeObj = PreferenceHelper.getInstance().getValue("code_content", "String");
                // When time and gateway match but no content is stored, control falls through to a
                // fresh request.
                if (codeObj != null) {
                    Intent sharePre = new Intent(context2, SharePreActivity.class);
                    sharePre.putExtra("gateInfoId", info.getId());
                    sharePre.putExtra("qr_code", (String) codeObj);
                    context2.startActivity(sharePre);
                    return;
                }
            }
        }
        // The toast appears only when a request is actually made, never for a cached code.
        ToastHelper.show(R.string.hint_getting);
        // Two back ends: the Iote API with its own callback, or a plain HTTP GET on a new thread;
        // both end in the same handler codes 2 and 3.
        if (SdkApplication.useIoteServer) {
            IoteGatewayApi.generateSharingCode(info.getId(), SdkApplication.getInstance().getAccountKey(), new HttpCallback2() {
                @Override
                public void onError(AppException e) {
                    Message m = Message.obtain();
                    m.obj = e.getMessage();
                    m.what = 2;
                    handler.sendMessage(m);
                }

                @Override
                public void onSuccess(String t) {
                    // Success is decided by the parsed ResponseMessage, but the raw JSON string t
                    // is what gets cached and passed on as the code.
                    ResponseMessage response = new Gson().fromJson(t, ResponseMessage.class);
                    Message m = Message.obtain();
                    m.obj = t;
                    if (response.isSuccess()) {
                        m.what = 3;
                        // getData creates the Bundle on its first call, so the gateway id can be
                        // attached directly to the fresh Message.
                        m.getData().putString("gateInfoId", info.getId());
                        // Time, content and gateway id are stored together; the cache check in
                        // getCode needs all three to reuse a code.
                        PreferenceHelper.getInstance().putValue("code_time", System.currentTimeMillis());
                        PreferenceHelper.getInstance().putValue("code_content", t);
                        PreferenceHelper.getInstance().putValue("code_gateway", info.getId());
                        handler.sendMessage(m);
                    } else {
                        m.what = 2;
                        handler.sendMessage(m);
                    }
                }
            });
        } else {
            // The request carries the account key as token, a millisecond timestamp and the
            // gateway id as device_id.
            final String temp = ServerConfig.baseUrl + "/devices/share?token=" + MyApplication.instance.getAccountKey()
                    + "&format=json&timestamp=" + System.currentTimeMillis() + "&device_id=" + info.getId();

            // HttpUtil.get returns its result directly, so it runs on its own thread and reports
            // back only through handler messages.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String result = HttpUtil.get(temp);
                    Message m = Message.obtain();
                    m.obj = result;
                    // null is checked first so the equals calls never see null. Empty text, an
                    // empty JSON object or array, or any body containing errorCode counts as
                    // failure, and that body becomes the toast text.
                    if (result == null || result.equals("{}") || result.equals("") || result.equals("[]") || result.contains("errorCode")) {
                        m.what = 2;
                        handler.sendMessage(m);
                    } else {
                        m.what = 3;
                        m.getData().putString("gateInfoId", info.getId());
                        PreferenceHelper.getInstance().putValue("code_time", System.currentTimeMillis());
                        PreferenceHelper.getInstance().putValue("code_content", result);
                        PreferenceHelper.getInstance().putValue("code_gateway", info.getId());
                        handler.sendMessage(m);
                    }
                }
            }).start();
        }
    }

    /**
     * Replaces items with a fresh list in a fixed order and redraws: bound gateways sorted by id,
     * then local ones, then remote ones. convert uses membership in these same MyApplication lists
     * to choose each row's actions.
     */
    public void refresh() {
        items = new ArrayList<>();
        items.addAll(cn.calvito.le_android_sdk.command.DeviceUtils.sortGatewaysById(MyApplication.instance.gatewayList));
        items.addAll(MyApplication.instance.localGatewayList);
        items.addAll(MyApplication.instance.remoteGatewayList);
        notifyDataSetChanged();
    }

    /**
     * Optional; when it is not set, tapping the rename pen does nothing.
     */
    public void setRenameListener(RenameListener renameListener) {
        this.renameListener = renameListener;
    }

    /**
     * Optional; only the enabled manage button calls it, and only when it is set.
     */
    public void setManageListener(ManageListener manageListener) {
        this.manageListener = manageListener;
    }

    /**
     * Every branch sets the icon, text colour and click listener of both share and manage, so no
     * state from an earlier item is left on a reused row. Share and manage are enabled only when
     * all of these hold: remote right, a non-empty account key, the item bound and in gatewayList,
     * and right_flag 0. Otherwise a tap only shows a toast giving the reason.
     */
    @Override
    public void convert(ViewHolder helper, final GatewayInfo item) {
        TextView nameTxt = helper.findTextView(R.id.item_gateway_name_txt);
        TextView idTxt = helper.findTextView(R.id.item_gateway_id_txt);
        TextView versionTxt = helper.findTextView(R.id.item_gateway_ver_txt);
        ImageView renameImg = (ImageView) helper.findView(R.id.iv_gateway_rename_pen);
        TextView remoteTxt = helper.findTextView(R.id.lskj_tv_open_remote);
        TextView tv_xiaobai = helper.findTextView(R.id.tv_xiaobai);
        TextView tv_share = helper.findTextView(R.id.tv_share_btn);
        TextView tv_rember = helper.findTextView(R.id.tv_rember_btn);
        if (hasRemoteRight && !"".equals(MyApplication.getInstance().getAccountKey()) && MyApplication.getInstance().getAccountKey() != null) {
            if (item.isBind() && MyApplication.instance.gatewayList.contains(item)) {
                // right_flag 0 is the only value that enables share and manage; any other value
                // greys out both and makes taps show the not_admin toasts.
                if (item.getRight_flag().equals("0")) {
                    tv_share.setCompoundDrawables(null, shareIcon, null, null);
                    tv_share.setTextColor(enabledColor);
                    tv_share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getCode checks the three-minute cache before making any network
                            // request.
                            getCode(item);
                        }
                    });
                    tv_rember.setCompoundDrawables(null, manageIcon, null, null);
                    tv_rember.setTextColor(enabledColor);
                    tv_rember.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (manageListener != null) {
                                manageListener.onManage(item);
                            }
                        }
                    });
                } else {
                    tv_share.setCompoundDrawables(null, shareIconDisabled, null, null);
                    tv_share.setTextColor(disabledColor);
                    tv_share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastHelper.show(context2.getString(R.string.not_admin_to_share));
                        }
                    });
                    tv_rember.setCompoundDrawables(null, manageIconDisabled, null, null);
                    tv_rember.setTextColor(disabledColor);
                    tv_rember.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastHelper.show(context2.getString(R.string.not_admin_to_manger));
                        }
                    });
                }
            } else {
                tv_share.setCompoundDrawables(null, shareIconDisabled, null, null);
                tv_share.setTextColor(disabledColor);
                tv_rember.setCompoundDrawables(null, manageIconDisabled, null, null);
                tv_rember.setTextColor(disabledColor);
                // Reason order for disabled buttons: a gateway in localGatewayList gets no_right,
                // otherwise remote right gives no_remote, otherwise no_login. The outer else below
                // repeats this order.
                if (MyApplication.instance.localGatewayList.contains(item)) { // 本地网关
                    tv_share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastHelper.show(context2.getString(R.string.no_right_to_share));
                        }
                    });
                    tv_rember.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastHelper.show(context2.getString(R.string.no_right_to_manger));
                        }
                    });
                } else if (hasRemoteRight) { //没有绑定的远程网关或离线网关
                    tv_share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastHelper.show(context2.getString(R.string.no_remote_to_share));
                        }
                    });
                    tv_rember.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastHelper.show(context2.getString(R.string.no_remote_to_manger));
                        }
                    });
                } else {
                    tv_share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastHelper.show(context2.getString(R.string.no_login_to_share));
                        }
                    });
                    tv_rember.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastHelper.show(context2.getString(R.string.no_login_to_mager));
                        }
                    });
                }
            }
        } else {
            // Reached when remote right is missing or there is no account key; hasRemoteRight can
            // still be true here when the key is empty, and then the no_remote messages are
            // chosen.
            tv_share.setCompoundDrawables(null, shareIconDisabled, null, null);
            tv_share.setTextColor(disabledColor);
            tv_rember.setCompoundDrawables(null, manageIconDisabled, null, null);
            tv_rember.setTextColor(disabledColor);
            if (MyApplication.instance.localGatewayList.contains(item)) { // 本地网关
                tv_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastHelper.show(context2.getString(R.string.no_right_to_share));
                    }
                });
                tv_rember.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastHelper.show(context2.getString(R.string.no_right_to_manger));
                    }
                });
            } else if (hasRemoteRight) { //没有绑定的远程网关或离线网关
                tv_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastHelper.show(context2.getString(R.string.no_remote_to_share));
                    }
                });
                tv_rember.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastHelper.show(context2.getString(R.string.no_remote_to_manger));
                    }
                });
            } else {
                tv_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastHelper.show(context2.getString(R.string.no_login_to_share));
                    }
                });
                tv_rember.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastHelper.show(context2.getString(R.string.no_login_to_mager));
                    }
                });
            }
        }
        // Xiaobai is greyed for local gateways and for mode 2 items, enabled for all others, and
        // hidden when MyApplication.showXiaobai is false.
        if (MyApplication.showXiaobai) {
            if (MyApplication.instance.localGatewayList.contains(item) || item.getMode() == 2) {
                tv_xiaobai.setCompoundDrawables(null, xiaobaiIconDisabled, null, null);
                tv_xiaobai.setTextColor(disabledColor);
                tv_xiaobai.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastHelper.show(context2.getString(R.string.no_right_to_share));
                    }
                });
            } else {
                tv_xiaobai.setCompoundDrawables(null, xiaobaiIcon, null, null);
                tv_xiaobai.setTextColor(enabledColor);
                tv_xiaobai.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context2, XiaobiaoQrActivity.class);
                        intent.putExtra("info", item);
                        context2.startActivity(intent);
                    }
                });
            }
        } else {
            tv_xiaobai.setVisibility(View.GONE);
        }
        final CheckBox openWifiCheckBox = (CheckBox) helper.findView(R.id.item_gateway_wifi_cb);
        // The checked state is set from item.isBind on every bind, so a refresh overwrites any
        // earlier toggle.
        if (item.isBind) {
            openWifiCheckBox.setChecked(true);
        } else {
            openWifiCheckBox.setChecked(false);
        }

        // Mode 2 rows append online_txt when status is 1 and offline_txt otherwise; the
        // local-gateway branch below overwrites this text.
        if (item.getMode() == 2) {
            if (item.getStatus().equals("1")) {
                nameTxt.setText(item.getTitle() + context2.getString(R.string.online_txt));

            } else {
                nameTxt.setText(item.getTitle() + context2.getString(R.string.offline_txt));
            }
        } else {
            nameTxt.setText(item.getTitle());
        }

        renameImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (renameListener != null) {
                    renameListener.onRename(item);
                }
            }
        });

        // Local gateways get the title plus no_power_txt in grey, with no checkbox, remote label
        // or rename pen. Every other row restores these views, because a reused row may have had
        // them hidden.
        if (MyApplication.instance.localGatewayList.contains(item)) {
            nameTxt.setText(item.getTitle() + "-" + context2.getString(R.string.no_power_txt));
            nameTxt.setTextColor(context2.getResources().getColor(R.color.txt999));
            remoteTxt.setVisibility(View.GONE);
            openWifiCheckBox.setVisibility(View.GONE);
            openWifiCheckBox.setClickable(false);
            openWifiCheckBox.setEnabled(false);
            renameImg.setVisibility(View.GONE);
        } else {
            openWifiCheckBox.setVisibility(View.VISIBLE);
            nameTxt.setTextColor(context2.getResources().getColor(R.color.txt333));
            openWifiCheckBox.setClickable(true);
            openWifiCheckBox.setEnabled(true);
            renameImg.setVisibility(View.VISIBLE);
            if (hasRemoteRight) {
                remoteTxt.setVisibility(View.VISIBLE);
                openWifiCheckBox.setVisibility(View.VISIBLE);
                openWifiCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // A CheckBox toggles itself before its click listener runs, so this flips
                        // it back; the box keeps its old state until a handler refresh redraws it
                        // from isBind.
                        openWifiCheckBox.setChecked(!openWifiCheckBox.isChecked());
                        // Only one bind or unbind runs at a time across all rows, tracked by
                        // GatewayBinder's static flags; a tap while either is set only shows a
                        // toast.
                        if (GatewayBinder.unbindInProgress || GatewayBinder.bindInProgress) {
                            if (GatewayBinder.bindInProgress) {
                                ToastUtils.showToast(R.string.hint_is_binding);
                            }
                            if (GatewayBinder.unbindInProgress) {
                                ToastUtils.showToast(R.string.hint_is_unbinging);
                            }
                        } else {
                            if (item.isBind()) {
                                // The flag is set before the call, and the handler is passed along
                                // so results can reach its unbind cases 4, 5 and 6.
                                GatewayBinder.unbindInProgress = true;
                                GatewayBinder.unbindGateway(context2, item, handler);
                                ToastUtils.showToast(R.string.hint_is_unbinging);
                            } else {
                                // Outside touches cannot close the dialog; it closes on code 100,
                                // 101 or 0, or on the code 7 timeout.
                                progressDialog = DialogUtils
                                        .createLoadingDialog(context2, "正在绑定...");
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.show();
                                GatewayBinder.bindInProgress = true;
                                GatewayBinder.bindGateway(context2, item, handler);
                                ToastUtils.showToast(R.string.hint_is_binding);
                                // Removing any pending code 7 first keeps a single timeout, 10000
                                // ms after the latest bind start.
                                handler.removeMessages(7);
                                handler.sendEmptyMessageDelayed(7, 10000);
                            }
                        }
                    }
                });
            } else {
                openWifiCheckBox.setVisibility(View.GONE);
                remoteTxt.setVisibility(View.GONE);
            }
        }
        idTxt.setText(context2.getString(R.string.gateway_id_txt) + item.getId());
        versionTxt.setText(context2.getString(R.string.gateway_ver_txt) + item.getVer());
    }

    /**
     * Called with the row's item when its rename pen is tapped.
     */
    public interface RenameListener {
        public void onRename(GatewayInfo info);
    }

    /**
     * Called with the row's item from the manage button, only on rows where share and manage are
     * enabled.
     */
    public interface ManageListener {
        public void onManage(GatewayInfo info);
    }
}
