/*
 * Manages the phone alarm setting: it shows the user's number and remaining alarm count, turns
 * voice notification on or off through a server request, and sells more alarms through a package
 * dialog. Two async loads start in initView, user info and the package list, and both report back
 * as messages to one Handler; whichever arrives second builds the package dialog, since that needs
 * both. The checkbox changes only when the server confirms. Returning to the activity refetches
 * user info when the application-wide flag asks for it.
 */
package cn.calvito.lskj.activity.leftmenu.phone_warn;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.detils.gatewaymanage.GateWayManageActivity;
import cn.calvito.lskj.adapter.GoodsAdapter;
import cn.calvito.lskj.base.Goods;
import cn.calvito.lskj.base.MyBaseDialog;
import cn.calvito.lskj.base.UserInfo;
import cn.calvito.lskj.base.UserInfoBase;
import cn.calvito.lskj.constants.ServerUrls;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.utils.DialogUtils;
import cn.calvito.lskj.utils.PayUtils;
import com.calvito.lskj_base.ui.ToastUtils;
import cn.calvito.lskj.utils.UserApi;
import cn.calvito.lskj.utils.api.ParsedCallback;
import cn.calvito.lskj.utils.api.StringParser;

import com.huayilighting.smart.R;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 电话报警
 */
public class PhoneWarnActivity extends AppCompatActivityPresenter<PhoneWarnView> implements View.OnClickListener, GoodsAdapter.OnGoodsClickListener {
    /**
     * Single entry point for the results of UserApi and PayUtils calls, chosen by msg.what; it is
     * created on the main thread, so its cases run there and touch the fields without locking.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 获取用户信息成功
                case -1:
                    // Marks user info as ready so the recharge button and checkbox stop refusing
                    // clicks.
                    infoLoaded = true;
                    userInfo = (UserInfoBase) msg.obj;
                    // If goods arrived first, the package dialog is built here; otherwise case 4
                    // builds it later.
                    if (goodsList != null) {
                        chargeDialog = DialogUtils.createGoodsSelectDialog(PhoneWarnActivity.this, goodsList, userInfo.getLoginname(), PhoneWarnActivity.this);
                    }
                    updateView();
                    if (pendingRecharge) {
                        pendingRecharge = false;
                    }
                    // 检测是否已经绑定网关
                    if (userInfo.getVoiceNotify().equals("1") && MyApplication.instance.currentGateway != null
                            && MyApplication.instance.currentGateway.getMode() == 1) {
                        // The bind prompt appears only when voice notify is already "1" and the
                        // current gateway reports mode 1.
                        showBindGatewayDialog();
                    }
                    break;
                // 获取商品成功
                case 4:
                    // When initView posts an empty message 4 because the cache is filled,
                    // getSerializable returns null here and the cached list is used; a freshly
                    // fetched list replaces the cache.
                    goodsList = (List<Goods>) msg.getData().getSerializable("goods");
                    if (goodsList == null) {
                        if (MyApplication.cachedGoods != null) {
                            goodsList = MyApplication.cachedGoods;
                        } else {
                            // With neither a fresh nor a cached list nothing is built and
                            // goodsList stays null, so the recharge button leads to the retry
                            // dialog.
                            break;
                        }
                    } else {
                        MyApplication.cachedGoods = goodsList;
                    }
                    if (userInfo != null) {
                        chargeDialog = DialogUtils.createGoodsSelectDialog(PhoneWarnActivity.this, goodsList, userInfo.getLoginname(), PhoneWarnActivity.this);
                    }
                    // The package dialog opens by itself only while the loading dialog is up, as
                    // after a retry sent through message 101; the initial load just builds it.
                    if (loadingDialog.isShowing() && chargeDialog != null) {
                        loadingDialog.dismiss();
                        chargeDialog.show();
                    }
                    break;
                // 获取商品失败
                case 5:
                    // Starting from 0, counts 0 to 3 each trigger a refetch, so four automatic
                    // retries follow the first failure before giving up.
                    if (retryCount < 4) {
                        retryCount++;
                        PayUtils.fetchGoods(handler);
                    } else {
                        // The toast appears only if a loading dialog was up, so a failed fetch at
                        // startup ends silently.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            showToast("获取失败,请检查网络或稍后再试...");
                        }
                    }
                    break;

                // 显示加载对话框
                case 101:
                    // Sent by the retry dialog just before it refetches goods.
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    break;
                // 充值失败
                case 3:
                    ToastUtils.show("充值失败");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Package picker; it stays null until both user info and goods have loaded, so every caller
     * checks it before showing it.
     */
    private MyBaseDialog chargeDialog;
    private Dialog loadingDialog;
    private Dialog bindGatewayDialog;
    private Dialog rechargeDialog;
    /**
     * The state asked of the server; it is copied to the checkbox only when the reply reports
     * success.
     */
    private boolean voiceNotifyOn;
    // 是否充值中
    private boolean charging = false;
    // 是否设置电话报警请求中
    private boolean requesting = false;
    // 是否获取到了用户信息
    private boolean infoLoaded = false;
    // 是否在支付返回后重新获取用户信息
    private boolean pendingRecharge = false;
    // 获取商品的重试次数
    private int retryCount = 0;
    /**
     * Filled by message -1; null until then, which updateView and onClick(Goods) both check.
     */
    private UserInfoBase userInfo;
    /**
     * Null until goods load; while it is null, recharge clicks open the retry dialog instead.
     */
    private List<Goods> goodsList = null;

    @Override
    protected Class<PhoneWarnView> getDelegateClass() {
        return PhoneWarnView.class;
    }

    @Override
    protected void initView() {
        super.initView();
        delegate.setLayout(R.layout.activity_phone_warn);
        delegate.setTitle("电话报警");
        delegate.chargeButton.setOnClickListener(this);
        delegate.voiceNotifyCheckBox.setOnClickListener(this);

        // Created before any fetch starts, so the handler cases that call
        // loadingDialog.isShowing() find it already set.
        loadingDialog = DialogUtils.createDialogWithSize(this, R.layout.dialog_loading_no_text, 80, 80);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Shows the locally stored login name at once; updateView later replaces it with the
        // fetched one.
        delegate.phoneNumberText.setText(UserInfo.getInstance().getLoginame());
        UserApi.fetchUserInfo(handler);
        // A cached package list skips the network, and posting message 4 sends it down the same
        // handler path that builds the dialog.
        if (MyApplication.cachedGoods == null) {
            PayUtils.fetchGoods(handler);
        } else {
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void finish() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_charge_phone:
                // Both controls refuse to act until message -1 has arrived.
                if (!infoLoaded) {
                    showToast("未获取完您的相关资料,请稍候再试");
                    return;
                }
                if (goodsList == null) {
                    // Lowering the count gives one more automatic retry if the manual retry then
                    // fails.
                    retryCount--;
                    delegate.showRetryDialog(handler);
                    return;
                }
                if (chargeDialog != null) {
                    chargeDialog.show();
                }
                break;
            case R.id.cb_is_open_phone_warn:
                if (!infoLoaded) {
                    showToast("未获取完您的相关资料,请稍候再试");
                    return;
                }
                // The checkbox has already toggled by the time the click arrives, so its current
                // state is the one being requested.
                if (delegate.voiceNotifyCheckBox.isChecked()) {
                    requestVoiceNotify(true);
                } else {
                    requestVoiceNotify(false);
                }

                // 恢复原状态，待请求成功后再更新
                delegate.voiceNotifyCheckBox.setChecked(!delegate.voiceNotifyCheckBox.isChecked());

                break;

            default:
                break;
        }

    }

    // 请求设置或关闭电话报警
    private void requestVoiceNotify(final boolean isOpen) {
        // 请求进行中时不重复发送
        if (!requesting) {
            int param;
            if (isOpen) {
                voiceNotifyOn = true;
                param = 1;
            } else {
                voiceNotifyOn = false;
                param = 0;
            }
            // 检测是否已经绑定网关
            if (param == 1 && MyApplication.instance.currentGateway != null
                    && MyApplication.instance.currentGateway.getMode() == 1) {
                // Only turning the alarm on prompts for gateway binding, and the request is sent
                // whatever the user chooses.
                showBindGatewayDialog();
            }
            // Set before the call and cleared in both callbacks, so taps made while a reply is
            // pending are dropped.
            requesting = true;
            // The query is appended directly to the service URL; the token is the application's
            // account key, and voiceNotify is 1 or 0.
            String params = "token=" + MyApplication.instance.getAccountKey() + "&format=json&timestamp=123456&voiceNotify="
                    + param;
            OkHttpClient mHttpClient = new OkHttpClient();
            StringParser parser = new StringParser();
            Request request = new Request.Builder()
                    .url(ServerUrls.serviceUrl() + params)
                    .build();
            mHttpClient.newCall(request).enqueue(new ParsedCallback<String>(parser) {
                @Override
                public void handleError(IOException e) {
                    // A network error leaves the checkbox in its reverted state and only unlocks
                    // further requests.
                    requesting = false;
                }

                @Override
                public void handleSuccess(String data) {
                    // Success is judged by the reply text containing "success"; any other reply
                    // leaves the checkbox reverted.
                    if (data != null && data.contains("success")) {// 设置成功
                        delegate.voiceNotifyCheckBox.setChecked(voiceNotifyOn);
                    }
                    requesting = false;
                }
            });
        }
    }

    // 更新视图
    private void updateView() {
        // Runs only after user info arrives; the count must parse as an integer, because
        // Integer.valueOf throws otherwise.
        if (delegate == null || userInfo == null) {
            return;
        }
        // 剩余报警次数小于5时以红色显示
        if (Integer.valueOf(userInfo.getVoiceNotifyCount()) < 5) {
            // For example, a count of 3 turns the text red, while a count of 5 or more keeps its
            // current color.
            delegate.warnNumbersText.setTextColor(getResources().getColor(R.color.red));
            // User info ticks the checkbox only when voiceNotify is "1", whatever the count.
            if ("1".equals(userInfo.getVoiceNotify())) {
                delegate.voiceNotifyCheckBox.setChecked(true);
                // 剩余次数为0且已开启电话报警时提示充值
                if (Integer.valueOf(userInfo.getVoiceNotifyCount()) == 0) {
                    showRechargeDialog();
                }
            }
        } else if ("1".equals(userInfo.getVoiceNotify())) {
            delegate.voiceNotifyCheckBox.setChecked(true);
        }
        delegate.phoneNumberText.setText(userInfo.getLoginname());
        // A count of 3, for example, displays as "3 次".
        delegate.warnNumbersText.setText(userInfo.getVoiceNotifyCount() + " 次");
    }

    // 当话费报警次数为0时，充值
    private void showRechargeDialog() {
        // Built once and kept; its confirm button repeats the recharge button's checks before
        // opening the package dialog.
        if (rechargeDialog == null) {
            rechargeDialog = DialogUtils.createTwoButtonDialog(this, "提示",
                    "当前警报剩余次数为0,检测到您开启电话通知,是否充值?", "取消", "充值");
            rechargeDialog.findViewById(R.id.dialog_two_btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!infoLoaded) {
                        showToast("未获取完您的相关资料,请稍候再试");
                        return;
                    }
                    if (goodsList == null) {
                        retryCount--;
                        delegate.showRetryDialog(handler);
                        return;
                    }
                    if (chargeDialog != null) {
                        chargeDialog.show();
                    }
                    // Closed only after the package dialog is shown; the early returns leave this
                    // prompt open behind the toast or the retry dialog.
                    rechargeDialog.dismiss();
                }
            });
        }
        if (rechargeDialog != null && !rechargeDialog.isShowing()) {
            rechargeDialog.show();
        }
    }

    // 提示是否绑定网关
    private void showBindGatewayDialog() {
        // Built on first use and reused, so every prompt shares one dialog and one listener.
        if (bindGatewayDialog == null) {
            bindGatewayDialog = DialogUtils.createTwoButtonDialog(this, "提示",
                    "您还没有绑定当前网关,语音报警电话功能将不会触发,是否去绑定该网关?", "知道了", "去绑定");
            bindGatewayDialog.findViewById(R.id.dialog_two_btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PhoneWarnActivity.this, GateWayManageActivity.class));
                    bindGatewayDialog.dismiss();
                }
            });
        }
        // Shown without further checks, so both the user-info path and turning the alarm on can
        // raise it.
        bindGatewayDialog.show();
    }

    @Override
    public void onClick(Goods goods) {
        // The charging flag blocks a second order while one is under way; without user info the
        // click also only shows the toast.
        if (!charging && userInfo != null) {
            charging = true;
            // Cleared before paying; refreshOnResume refetches user info only once this flag
            // becomes true again.
            MyApplication.needRefreshUserInfo = false;
            try {
                // The count before payment is saved application-wide; a non-numeric value is
                // caught and leaves the previously saved value in place.
                MyApplication.voiceNotifyCountBeforePay = Integer.valueOf(userInfo.getVoiceNotifyCount());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The loading dialog stays up until a handler case or refreshOnResume dismisses it.
            loadingDialog.show();
            chargeDialog.clear();
            PayUtils.requestPayOrder(goods, handler);
        } else {
            showToast("正在充值中,请稍候...");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart and onResume both call refreshOnResume, so returning from another activity
        // runs it twice; the flag reset on the first run limits the fetch to one.
        refreshOnResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshOnResume();
    }

    // Activity回到前台方法
    private void refreshOnResume() {
        // 需要时重新获取用户信息
        if (MyApplication.needRefreshUserInfo) {
            // Reset before fetching so the second call on the same return does nothing; message -1
            // clears pendingRecharge again.
            MyApplication.needRefreshUserInfo = false;
            pendingRecharge = true;
            UserApi.fetchUserInfo(handler);
        }
        // Any loading dialog left over from a payment or a retry is closed on return.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
