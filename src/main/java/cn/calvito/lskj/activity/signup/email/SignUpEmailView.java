/*
 * Delegate view for e-mail sign-up. It inflates the same sign-up layout as the phone screen and
 * reuses the phone field as emailEdit, switching its hint to the e-mail prompt and its input type
 * to plain text. SignUpEmailActivity reads emailEdit, codeEdit, pwdEdit, getCodeText and toolbar
 * directly. A TextWatcher on the password field grades each change by length and by whether it
 * parses as a long. It then greys the three bars, paints one to three of them red and sets a
 * coloured label. The third-party login rows are shown only when MyApplication.showOtherLogin is
 * set.
 */
package cn.calvito.lskj.activity.signup.email;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.presenter.a.ViewDelegate;

import com.huayilighting.smart.R;

public class SignUpEmailView extends ViewDelegate implements TextWatcher {

    public Toolbar toolbar;
    /**
     * Bound to the layout's sign_up_phone_edit view; initViews turns it into an e-mail field.
     */
    public EditText emailEdit;
    public EditText codeEdit;
    public EditText pwdEdit;
    public TextView getCodeText;
    /**
     * Strength label. It is blank for an empty password; otherwise it shows easy, normal or strong
     * in red, yellow or green.
     */
    private TextView pwdStatsText;
    private View level1View;
    private View level2View;
    private View level3View;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_up;
    }

    @Override
    public void initViews(Context context) {
        super.initViews(context);
        this.bindView(R.id.sign_up_toolbar_login_txt);
        this.bindView(R.id.sign_up_get_code_txt);
        this.bindView(R.id.sign_up_btn);
        bindView(R.id.sign_up_toolbar);
        bindView(R.id.sign_up_phone_edit);
        bindView(R.id.sign_up_code_edit);
        bindView(R.id.sign_up_pwd_level1_v);
        bindView(R.id.sign_up_pwd_level2_v);
        bindView(R.id.sign_up_pwd_level3_v);
        bindView(R.id.sign_up_pwd_edit);
        bindView(R.id.sign_up_pwd_stats_txt);
        bindView(R.id.sign_up_wechat_img);
        bindView(R.id.sign_up_qq_img);

        // All public fields are assigned here, so they are null until initViews runs; the activity
        // must not read them before then.
        toolbar = (Toolbar) getView(R.id.sign_up_toolbar);
        emailEdit = (EditText) getView(R.id.sign_up_phone_edit);
        codeEdit = (EditText) getView(R.id.sign_up_code_edit);
        pwdEdit = (EditText) getView(R.id.sign_up_pwd_edit);
        pwdStatsText = (TextView) getView(R.id.sign_up_pwd_stats_txt);


        level1View = getView(R.id.sign_up_pwd_level1_v);
        level2View = getView(R.id.sign_up_pwd_level2_v);
        level3View = getView(R.id.sign_up_pwd_level3_v);
        getCodeText = (TextView) getView(R.id.sign_up_get_code_txt);
        // Only password edits reach onTextChanged. E-mail and code edits leave the strength
        // display alone.
        pwdEdit.addTextChangedListener(this);
        bindView(R.id.sign_up_other_llayout1);
        bindView(R.id.sign_up_other_llayout2);
        bindView(R.id.sign_up_other_llayout3);
        if (MyApplication.showOtherLogin){
            getView(R.id.sign_up_other_llayout1).setVisibility(View.VISIBLE);
            getView(R.id.sign_up_other_llayout2).setVisibility(View.VISIBLE);
            getView(R.id.sign_up_other_llayout3).setVisibility(View.VISIBLE);
        }
        // Set after the lookup so it replaces whatever hint and input type the shared layout gives
        // this field. TYPE_CLASS_TEXT allows the letters and @ an e-mail needs.
        emailEdit.setHint(R.string.hint_input_email);
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    /**
     * 判断字符串能否被解析为 long 型整数
     *
     * @param str 判断对象
     * @return true: 可解析为整数
     * false: 不可解析为整数
     */
    public boolean isNumeric(String str) {
        // Returns true only when Long.parseLong succeeds. Null, empty, spaced or non-digit text
        // fails, and so does a number beyond the long range, such as 20 digits. A leading "+" or
        // "-" is accepted.
        boolean numeric = false;
        try {
            Long.parseLong(str);
            numeric = true;
        } catch (Exception e) {
        }
        return numeric;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text clears the bars and the label. 1 to 6 characters is easy (red, one bar). 14
        // or more characters that do not parse as a long is strong (green, three bars). Everything
        // else, such as "password1" (9 characters) or a 14-digit number, is normal (yellow, two
        // bars). A 20-digit number overflows long, so it rates strong.
        if (s.length() == 0) {
            setPwdLevel(0);
            pwdStatsText.setText("");
        } else if (s.length() <= 6) {
            setPwdLevel(1);
            pwdStatsText.setText(context.getString(R.string.activity_sign_up_pwd_easy));
            pwdStatsText.setTextColor(context.getResources().getColor(R.color.red));
        } else if (s.length() >= 14 && !isNumeric(s.toString())) {
            setPwdLevel(3);
            pwdStatsText.setText(context.getString(R.string.activity_sign_up_pwd_strong));
            pwdStatsText.setTextColor(context.getResources().getColor(R.color.green));
        } else {
            setPwdLevel(2);
            pwdStatsText.setText(context.getString(R.string.activity_sign_up_pwd_normal));
            pwdStatsText.setTextColor(context.getResources().getColor(R.color.yellow));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Greys all three bars first so a drop in level clears bars lit earlier, then paints bars 1 up
     * to the level red. Level 0 or any unmatched value leaves every bar grey, and the bars stay
     * red whatever the level.
     */
    private void setPwdLevel(int level) {
        level1View.setBackgroundColor(context.getResources().getColor(R.color.bfbfbf));
        level2View.setBackgroundColor(context.getResources().getColor(R.color.bfbfbf));
        level3View.setBackgroundColor(context.getResources().getColor(R.color.bfbfbf));

        switch (level) {
            case 1:
                level1View.setBackgroundColor(context.getResources().getColor(R.color.red));
                break;
            case 2:
                level1View.setBackgroundColor(context.getResources().getColor(R.color.red));
                level2View.setBackgroundColor(context.getResources().getColor(R.color.red));
                break;
            case 3:
                level1View.setBackgroundColor(context.getResources().getColor(R.color.red));
                level2View.setBackgroundColor(context.getResources().getColor(R.color.red));
                level3View.setBackgroundColor(context.getResources().getColor(R.color.red));
            default:
                break;
        }
    }
}
