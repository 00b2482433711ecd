/*
 * Binds the widgets of the reset layout to public fields that the activity reads and toggles. It
 * also sets the initial state so the screen opens on the email-and-code step.
 */
package cn.calvito.lskj.activity.repwd.email;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.lskj.presenter.a.ViewDelegate;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.view.LeEditText;

public class ResetEmailPwdView extends ViewDelegate {
    // VIEW
    public Toolbar toolbar;
    public AutoCompleteTextView phoneEdit;
    public EditText codeEdit;
    public TextView getCodeText;
    public Button submitButton;
    public LeEditText newPwdEdit, confirmPwdEdit;
    public LinearLayout pwdOneLayout, pwdTwoLayout;
    public LinearLayout stepTwoLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_reset_pwd;
    }

    @Override
    public void bindViews(Context context) {
        super.bindViews(context);

        bindClickable(R.id.reset_pwd_toolbar);
        bindClickable(R.id.reset_pwd_phone_edit);
        bindClickable(R.id.reset_pwd_code_edit);
        bindClickable(R.id.reset_pwd_get_code_txt);
        bindClickable(R.id.reset_pwd_btn);
        bindClickable(R.id.reset_pwd_new_pwd1_edit);
        bindClickable(R.id.reset_pwd_new_pwd2_edit);

        bindClickable(R.id.llayout_pwd_one);
        bindClickable(R.id.llayout_pwd_two);
        bindClickable(R.id.reset_step_llayout2);

        // The casts must match the widget types in the layout, or binding fails with a
        // ClassCastException.
        toolbar = (Toolbar) findView(R.id.reset_pwd_toolbar);
        phoneEdit = (AutoCompleteTextView) findView(R.id.reset_pwd_phone_edit);
        codeEdit = (EditText) findView(R.id.reset_pwd_code_edit);
        getCodeText = (TextView) findView(R.id.reset_pwd_get_code_txt);
        submitButton = (Button) findView(R.id.reset_pwd_btn);
        newPwdEdit = (LeEditText) findView(R.id.reset_pwd_new_pwd1_edit);
        confirmPwdEdit = (LeEditText) findView(R.id.reset_pwd_new_pwd2_edit);
        pwdOneLayout = (LinearLayout) findView(R.id.llayout_pwd_one);
        pwdTwoLayout = (LinearLayout) findView(R.id.llayout_pwd_two);

        // The password rows start hidden. The activity shows them, and hides stepTwoLayout, when
        // the first step passes.
        pwdOneLayout.setVisibility(View.GONE);
        pwdTwoLayout.setVisibility(View.GONE);

        stepTwoLayout = (LinearLayout) findView(R.id.reset_step_llayout2);

        // phoneEdit holds an email address here, hence the email hint and the plain text input
        // type.
        phoneEdit.setHint(R.string.hint_input_email);
        phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT);
    }

}
