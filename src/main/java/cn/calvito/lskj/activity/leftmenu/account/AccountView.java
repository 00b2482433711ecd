/*
 * Delegate for the account screen: it holds the QQ, WeChat and password rows, the bind labels, a
 * loading dialog and two unbind confirmation dialogs. onAttach creates the loading dialog.
 * initViews finds the rows and builds the confirmation dialogs, whose OK buttons call the
 * UnbindListener that AccountActivity registers through setListener and then dismiss. The QQ and
 * WeChat rows are made visible only when MyApplication.showOtherLogin is set.
 */
package cn.calvito.lskj.activity.leftmenu.account;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.base.BaseDetailView;
import cn.calvito.lskj.utils.DialogUtils;

import com.huayilighting.smart.R;

public class AccountView extends BaseDetailView {
    public LinearLayout qqLayout;
    public LinearLayout wechatLayout;
    public LinearLayout changePwdLayout;
    public TextView qqBindText;
    public TextView wechatBindText;
    public Dialog loadingDialog;
    public Dialog unbindQqDialog;
    public Dialog unbindWechatDialog;
    /**
     * May be null; each OK button checks it before calling and dismisses its dialog either way.
     */
    private UnbindListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Built here, outside initViews; AccountActivity shows and hides it through handler codes
        // 300 and 301.
        loadingDialog = DialogUtils.createLoadingDialog(mContext, mContext.getString(R.string.getting_power_txt));
    }


    @Override
    protected void initViews(View view) {
        qqLayout = (LinearLayout) view.findViewById(R.id.account_qq_llayout);
        wechatLayout = (LinearLayout) view.findViewById(R.id.account_wechat_llayout);
        changePwdLayout = (LinearLayout) view.findViewById(R.id.account_change_pwd_llayout);
        qqBindText = (TextView) view.findViewById(R.id.account_qq_bind_txt);
        wechatBindText = (TextView) view.findViewById(R.id.account_wechat_bind_txt);
        // Only the OK button of each two-button dialog gets a listener here.
        unbindQqDialog = DialogUtils.createTwoButtonDialog(mContext, mContext.getString(R.string.unbind_qq_title),
                mContext.getString(R.string.unbind_qq_content), mContext.getString(R.string.dialog_canlce_txt),
                mContext.getString(R.string.unbind_txt));
        // The listener is notified first, then the dialog closes; the request result arrives later
        // through AccountActivity's handler.
        unbindQqDialog.findViewById(R.id.dialog_two_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUnbindQq();
                }
                unbindQqDialog.dismiss();
            }
        });

        unbindWechatDialog = DialogUtils.createTwoButtonDialog(mContext, mContext.getString(R.string.unbind_wechat_title),
                mContext.getString(R.string.unbind_wechat_content), mContext.getString(R.string.dialog_canlce_txt),
                mContext.getString(R.string.unbind_txt));
        unbindWechatDialog.findViewById(R.id.dialog_two_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUnbindWechat();
                }
                unbindWechatDialog.dismiss();
            }
        });
        // 只有开启第三方绑定时才显示这些绑定块
        if (MyApplication.showOtherLogin) {
            // This block only turns the rows on; when the flag is off their visibility comes from
            // the layout.
            view.findViewById(R.id.account_hint_tv1).setVisibility(View.VISIBLE);
            qqLayout.setVisibility(View.VISIBLE);
            wechatLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * AccountActivity registers itself here in initData.
     */
    public void setListener(UnbindListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks from the confirmation dialogs; AccountActivity implements them to send the unbind
     * requests.
     */
    public interface UnbindListener {
        void onUnbindQq();

        void onUnbindWechat();
    }
}
