/*
 * Expandable list for sharing gateways: each group is a gateway taken at construction from the
 * data center's gateway, local and remote lists, and each child is a user supplied through
 * setUsers for that gateway id. A group row has a share button that is live only when the
 * signed-in user holds admin rights on the gateway; tapping it reuses a recent share code or
 * fetches a new one on a worker thread. A child row lets non-admin users be deleted through
 * UserApi. Results come back through a Handler that shows toasts, opens SharePreActivity or
 * redraws the list.
 */
package cn.calvito.lskj.share;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvito.le_android_sdk.NET.http.callback.HttpCallback2;
import cn.calvito.le_android_sdk.NET.http.entity.AppException;
import cn.calvito.le_android_sdk.common.ServerConfig;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.detils.share.SharePreActivity;
import cn.calvito.lskj.base.PreBase;
import cn.calvito.lskj.constants.AnalyticsEvents;
import cn.calvito.lskj.utils.ErrorUtils;
import cn.calvito.lskj.utils.UserApi;
import cn.calvito.sdk.MyAES.GatewayKeyDao;
import cn.calvito.sdk.MyAES.HttpUtil;

import com.huayilighting.smart.R;
import com.iflytek.sunflower.FlowerCollector;
import com.calvito.lskj_base.ui.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设备分享列表
 */
public class GatewayShareAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<GatewayInfo> gateways;


    /**
     * User lists keyed by gateway id; a gateway with no entry shows one placeholder child.
     */
    private HashMap<String, List<PreBase>> userListMap;
    private String userName = "";


    public GatewayShareAdapter(Context context) {
        this.context = context;
        this.userListMap = new HashMap<>();
        // Login name compared with each user's id to decide admin rights in getGroupView.
        userName = (String) PreferenceHelper.getInstance().getValue("login_user_name", "String");
        gateways = new ArrayList<>();
        // Snapshot of the three lists in this order; later changes to the data center lists do not
        // reach this adapter.
        gateways.addAll(MyApplication.dataCenter.gatewayList);
        gateways.addAll(MyApplication.dataCenter.localGatewayList);
        gateways.addAll(MyApplication.dataCenter.remoteGatewayList);
    }

    public GatewayInfo getGateway(int groupPosition) {
        return gateways.get(groupPosition);
    }

    public void setUsers(String gatewayKey, List<PreBase> userList) {
        this.userListMap.put(gatewayKey, userList);
    }


    @Override
    public int getGroupCount() {
        return gateways.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (userListMap.containsKey(gateways.get(groupPosition).getId())) {
            return userListMap.get(gateways.get(groupPosition).getId()).size();
        }
        // One placeholder row when no users were supplied; an empty supplied list gives zero rows.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGateway(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /** A shared user's row acts only through its own buttons. */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so nothing from a reused view carries over,
        // including an old click listener.
        convertView = View.inflate(context, R.layout.item_pre_explv_group, null);
        ImageView barImg = (ImageView) convertView.findViewById(R.id.item_pre_explv_group_cursor_img);
        TextView nameTxt = (TextView) convertView.findViewById(R.id.item_pre_explv_group_name_txt);
        TextView shareTxt = (TextView) convertView.findViewById(R.id.item_pre_explv_group_share_txt);
        final GatewayInfo gatewayInfo = getGateway(groupPosition);
        nameTxt.setText(gatewayInfo.getTitle());
        if (isExpanded) {
            barImg.setImageResource(R.drawable.expandablelist_icon_down);
        } else {
            barImg.setImageResource(R.drawable.expandablelist_icon_left);
        }
        boolean canUse = true;
        boolean superAdmin = false;
        // Example: mode 2 with right_flag "0" enables sharing as admin; mode 3 with "1" or null
        // greys the button.
        if (gatewayInfo.getMode() == 2 || gatewayInfo.getMode() == 3) {
            // 模式 2/3 的网关由 right_flag 决定分享权限
            if (gatewayInfo.getRight_flag() == null) {
                canUse = false;
            } else {
                if (gatewayInfo.getRight_flag().equals("0")) {
                    canUse = true;
                    superAdmin = true;
                } else {
                    canUse = false;
                }
            }
        } else {
            // Other modes need a stored key: the string form of all keys from GatewayKeyDao must
            // contain the gateway id from its ninth character on, so an id shorter than eight
            // characters makes substring throw.
            String deviceKeys = GatewayKeyDao.getInstance(context).queryAll().toString();
            if (!deviceKeys.contains(gatewayInfo.getId().substring(8))) {
                canUse = false;
            } else {
                // Admin rights here depend on setUsers having run for this gateway; until then the
                // button stays grey even when a key is stored.
                if (userListMap.containsKey(gatewayInfo.getId())) {
                    List<PreBase> preList = userListMap.get(gatewayInfo.getId());
                    // 当前账号在该网关下拥有管理员权限才可分享
                    for (PreBase b : preList) {
                        if (b.getUserid().equals(userName) && b.getRight_flag().equals("0")) {
                            superAdmin = true;
                            break;
                        }
                    }
                }
            }

        }
        if (!canUse) {
            shareTxt.setTextColor(context.getResources().getColor(R.color.txt666));
            shareTxt.setBackgroundResource(R.drawable.shape_pre_share_grey);
        } else {

            // Only this branch attaches a click listener, so a grey button does nothing when
            // tapped.
            if (superAdmin) {
                shareTxt.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                shareTxt.setBackgroundResource(R.drawable.shape_pre_share_blue);
                shareTxt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareDevice(gatewayInfo);
                    }
                });
            } else {
                shareTxt.setTextColor(context.getResources().getColor(R.color.txt666));
                shareTxt.setBackgroundResource(R.drawable.shape_pre_share_grey);
            }

        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        convertView = View.inflate(context, R.layout.item_pre_explv_child, null);
        TextView userTxt = (TextView) convertView.findViewById(R.id.item_pre_child_userid);
        TextView niceTxt = (TextView) convertView.findViewById(R.id.item_pre_child_nikename);
        ImageView managerImg = (ImageView) convertView.findViewById(R.id.item_pre_child_img);

        // Without a list for the gateway, the single placeholder child shows the no-permission
        // hint instead of a user.
        if (userListMap.containsKey(gateways.get(groupPosition).getId())) {
            final List<PreBase> preList = userListMap.get(gateways.get(groupPosition).getId());
            userTxt.setText(preList.get(childPosition).getUserid());
            niceTxt.setText(preList.get(childPosition).getNickname());
            // Admins show a badge with no action; every other user gets a delete button.
            if (preList.get(childPosition).getRight_flag().equals("0")) {
                managerImg.setImageResource(R.drawable.btn_manager);
            } else {
                managerImg.setImageResource(R.drawable.btn_delete);
                managerImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // deleting allows one delete request at a time; a tap while one is pending
                        // only repeats the please-wait toast.
                        if (!deleting) {
                            deleting = true;
                            handler.sendEmptyMessage(4);
                            try {
                                UserApi.deleteUser(gateways.get(groupPosition).getId(), preList.get(childPosition).getUserid(), new HttpCallback2() {
                                    @Override
                                    public void onSuccess(String response) {
                                        deleting = false;
                                        // The user is removed from the stored list before message
                                        // 5 redraws, so getChildrenCount shrinks with it.
                                        if (ErrorUtils.toError(response).isOk()) {
                                            preList.remove(childPosition);
                                            handler.sendEmptyMessage(5);
                                        } else {
                                            handler.sendEmptyMessage(6);
                                        }
                                    }

                                    @Override
                                    public void onFailure(AppException error) {
                                        // deleting stays set until message 6 is handled.
                                        handler.sendEmptyMessage(6);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A request that throws before any callback is reported as a
                                // failure and clears deleting through message 6.
                                handler.sendEmptyMessage(6);
                            }
                        } else {
                            handler.sendEmptyMessage(4);
                        }

                    }
                });
            }
        } else {
            userTxt.setVisibility(View.GONE);
            niceTxt.setText(R.string.hitn_no_power_to_share);
            managerImg.setVisibility(View.GONE);
        }


        return convertView;
    }

    private boolean deleting = false;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the adapter; the share thread posts here so toasts and activity starts happen on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2://提示分享失败
                    // msg.obj is the raw response, which may be null and then shows as "null".
                    Toast.makeText(context, context.getString(R.string.gatewifi_share_fail) + msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case 3://分享

                    FlowerCollector.onEvent(context, AnalyticsEvents.shareAuthority);

                    Intent intent = new Intent(context, SharePreActivity.class);
                    intent.putExtra("qr_code", (String) msg.obj);
                    // The gateway id travels in the message bundle because msg.obj already holds
                    // the code.
                    intent.putExtra("gateInfoId", msg.getData().getString("gateInfoId"));
                    context.startActivity(intent);
                    break;
                case 4://删除ing
                    Toast.makeText(context, R.string.hitn_deleting_plz_wait, Toast.LENGTH_SHORT).show();
                    break;
                case 5://删除成功
                    Toast.makeText(context, R.string.delete_succe, Toast.LENGTH_SHORT).show();
                    deleting = false;
                    // Redraws so the removed user's row disappears.
                    notifyDataSetChanged();
                    break;
                case 6://删除失败
                    Toast.makeText(context, R.string.hint_delete_fail_plz_wait, Toast.LENGTH_SHORT).show();
                    deleting = false;
                    break;
                default:
                    break;
            }
        }
    };

    /** The gateway of the code last asked for. */
    private String sharedGatewayId;

    private void shareDevice(final GatewayInfo calvitoGeteway) {
        sharedGatewayId = calvitoGeteway.getId();
        // A code fetched for the same gateway within the last three minutes (180000 ms) is reused
        // without a request. Example: cached at time t, a tap at t+120000 reopens it, while a tap
        // at t+200000 fetches a new one.
        Object codeTime = PreferenceHelper.getInstance().getValue("code_time", "Long");
        if (codeTime != null) {
            // All three must hold: age under three minutes, a nonzero stored time, and a stored
            // gateway id equal to this one.
            if (System.currentTimeMillis() - ((long) codeTime) < 1000 * 60 * 3 && (long) codeTime != 0 && calvitoGeteway.getId().equals(PreferenceHelper.getInstance().getString("code_gateway"))) {
                Object codeContent = PreferenceHelper.getInstance().getValue("code_content", "String");
                if (codeContent != null) {
                    Intent intent = new Intent(context, SharePreActivity.class);
                    intent.putExtra("qr_code", (String) codeContent);
                    intent.putExtra("gateInfoId", calvitoGeteway.getId());
                    context.startActivity(intent);
                    return;
                }
            }
        }

        // The request carries the session token, a timestamp and the gateway id as query
        // parameters.
        final String url = ServerConfig.apiUrl + "/devices/share?token=" + MyApplication.dataCenter.getToken()
                + "&format=json&timestamp=" + System.currentTimeMillis() + "&device_id="
                + calvitoGeteway.getId();
        // The blocking HTTP call runs off the calling thread; results return only through handler
        // messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = HttpUtil.get(url);
                Message msg = Message.obtain();
                msg.obj = response;
                msg.getData().putString("gateInfoId", calvitoGeteway.getId());
                // Null, empty, "{}", "[]" or any text containing errorCode counts as failure and
                // is not cached.
                if (response == null || response.equals("{}")
                        || response.equals("") || response.equals("[]") || response.contains("errorCode")) {
                    msg.what = 2;
                    handler.sendMessage(msg);
                } else {
                    msg.what = 3;
                    // Time, code and gateway are stored together so the next shareDevice call can
                    // check all three.
                    PreferenceHelper.getInstance().putValue("code_time", System.currentTimeMillis());
                    PreferenceHelper.getInstance().putValue("code_content", response);
                    PreferenceHelper.getInstance().putValue("code_gateway", calvitoGeteway.getId());
                    handler.sendMessage(msg);

                }
            }
        }).start();

    }
}
