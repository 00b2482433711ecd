/*
 * Holds the phone alarm screen's number, remaining count, on/off checkbox and recharge button, and
 * offers a retry dialog for the case where the recharge packages could not be fetched.
 */
package cn.calvito.lskj.activity.leftmenu.phone_warn;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.calvito.lskj.activity.base.BaseDetailView;
import cn.calvito.lskj.utils.DialogUtils;
import cn.calvito.lskj.utils.PayUtils;

import com.huayilighting.smart.R;

public class PhoneWarnView extends BaseDetailView {
    public TextView phoneNumberText;
    public TextView warnNumbersText;
    public CheckBox voiceNotifyCheckBox;
    public Button chargeButton;
    /**
     * Built on first use and reused afterwards, so its click listener keeps the handler passed in
     * that first call.
     */
    public Dialog retryDialog;

    public void showRetryDialog(final Handler handler) {
        if (retryDialog == null) {
            retryDialog = DialogUtils.createTwoButtonDialog(activity, "错误", "充值套餐获取失败,请检查设备网络状态", "取消",
                    "重新获取");
            // Message 101 makes the activity show its loading dialog; the fetch result then
            // arrives as message 4 or 5 on the same handler.
            retryDialog.findViewById(R.id.dialog_two_btn_ok).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 显示加载对话框并重新获取商品
                    handler.sendEmptyMessage(101);
                    PayUtils.fetchGoods(handler);
                }
            });
        }
        retryDialog.show();
    }

    @Override
    protected void bindViews(View view) {
        chargeButton = (Button) view.findViewById(R.id.btn_charge_phone);
        phoneNumberText = (TextView) view.findViewById(R.id.tv_phone_number);
        warnNumbersText = (TextView) view.findViewById(R.id.tv_phone_warn_numbers);
        voiceNotifyCheckBox = (CheckBox) view.findViewById(R.id.cb_is_open_phone_warn);
    }
}
