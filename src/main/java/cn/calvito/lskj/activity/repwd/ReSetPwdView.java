/*
 * View delegate for the phone-based password recovery screen. init binds each widget id, then
 * stores the widgets in public fields that ReSetPwdActivity reads and shows or hides directly.
 * Both password rows start hidden, so the screen opens on the phone-and-code step.
 */
package cn.calvito.lskj.activity.repwd;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.lskj.presenter.a.ViewDelegate;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.view.LeEditText;

public class ReSetPwdView extends ViewDelegate {

    public Toolbar toolbar;
    public AutoCompleteTextView phoneEdit;
    public EditText codeEdit;
    public TextView getCodeText;
    public Button nextButton;

    /**
     * The two password fields use LeEditText; the activity reads their text and sets their inline
     * errors.
     */
    public LeEditText newPwdEdit;
    public LeEditText confirmPwdEdit;
    public LinearLayout pwdOneLayout, pwdTwoLayout, stepTwoLayout;

    @Override
    public int getLayoutId() {
        // Layout used for this delegate; every id bound in init belongs to it.
        return R.layout.activity_reset_pwd;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Each id goes to bindView before getView fetches it. stepTwoLayout is bound too, and the
        // activity hides it with the phone field when moving to the password step.
        bindView(R.id.reset_pwd_toolbar);
        bindView(R.id.reset_pwd_phone_edit);
        bindView(R.id.reset_pwd_code_edit);
        bindView(R.id.reset_pwd_get_code_txt);
        bindView(R.id.reset_pwd_btn);
        bindView(R.id.reset_pwd_new_pwd1_edit);
        bindView(R.id.reset_pwd_new_pwd2_edit);
        bindView(R.id.llayout_pwd_one);
        bindView(R.id.llayout_pwd_two);

        bindView(R.id.reset_step_llayout2);


        toolbar = (Toolbar) getView(R.id.reset_pwd_toolbar);
        phoneEdit = (AutoCompleteTextView) getView(R.id.reset_pwd_phone_edit);
        codeEdit = (EditText) getView(R.id.reset_pwd_code_edit);
        getCodeText = (TextView) getView(R.id.reset_pwd_get_code_txt);
        nextButton = (Button) getView(R.id.reset_pwd_btn);
        newPwdEdit = (LeEditText) getView(R.id.reset_pwd_new_pwd1_edit);
        confirmPwdEdit = (LeEditText) getView(R.id.reset_pwd_new_pwd2_edit);
        pwdOneLayout = (LinearLayout) getView(R.id.llayout_pwd_one);
        pwdTwoLayout = (LinearLayout) getView(R.id.llayout_pwd_two);

        // With both password rows hidden from the start, the first step shows without the activity
        // having to call showPhoneStep.
        pwdOneLayout.setVisibility(View.GONE);
        pwdTwoLayout.setVisibility(View.GONE);
        stepTwoLayout = (LinearLayout) getView(R.id.reset_step_llayout2);
    }
}
