/*
 * Binds the views of the sign-up layout and exposes the phone, code and password fields, the
 * get-code label and the toolbar as public fields for the screen that drives it. It is registered
 * as a TextWatcher on the password field. On each change it rates the password by its length and
 * by whether it parses as a long. It then greys all three strength bars, paints the first one to
 * three of them red, and sets a coloured status label. The rows for other login options are made
 * visible only when MyApplication.showOtherLogin is set; otherwise they keep the visibility the
 * layout gives them.
 */
package cn.calvito.lskj.activity.signup;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.presenter.a.ViewDelegate;

import com.huayilighting.smart.R;

public class SignUpPhoneView extends ViewDelegate implements TextWatcher {

    public Toolbar toolbar;
    public EditText phoneEdit;
    public EditText codeEdit;
    public EditText pwdEdit;
    public TextView getCodeText;
    /**
     * Status label under the password field. It is emptied for an empty password; otherwise its
     * text and colour follow the strength level.
     */
    private TextView pwdStatsText;
    /**
     * The three strength bars. setPwdLevel repaints every one of them on each password change.
     */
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

        // These public fields are assigned only here, so they stay null until initViews has run
        // and callers must not read them earlier.
        toolbar = (Toolbar) getView(R.id.sign_up_toolbar);
        phoneEdit = (EditText) getView(R.id.sign_up_phone_edit);
        codeEdit = (EditText) getView(R.id.sign_up_code_edit);
        pwdEdit = (EditText) getView(R.id.sign_up_pwd_edit);
        pwdStatsText = (TextView) getView(R.id.sign_up_pwd_stats_txt);


        level1View = getView(R.id.sign_up_pwd_level1_v);
        level2View = getView(R.id.sign_up_pwd_level2_v);
        level3View = getView(R.id.sign_up_pwd_level3_v);
        getCodeText = (TextView) getView(R.id.sign_up_get_code_txt);
        // Only the password field has this watcher, so edits to the phone or code field never
        // change the strength display.
        pwdEdit.addTextChangedListener(this);
        bindView(R.id.sign_up_other_llayout1);
        bindView(R.id.sign_up_other_llayout2);
        bindView(R.id.sign_up_other_llayout3);
        if (MyApplication.showOtherLogin){
            getView(R.id.sign_up_other_llayout1).setVisibility(View.VISIBLE);
            getView(R.id.sign_up_other_llayout2).setVisibility(View.VISIBLE);
            getView(R.id.sign_up_other_llayout3).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 判断字符串能否被解析为 long 型整数
     *
     * @param str 判断对象
     * @return true: 可解析为整数
     * false: 不可解析为整数
     */
    public boolean isNumeric(String str) {
        // Starts false and flips only after the parse succeeds. Null, blank, non-digit or
        // out-of-range input therefore all return false. For example, a 20-digit string overflows
        // long and counts as non-numeric, while "+123" or "-123" count as numeric.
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
        // Length decides first: 0 characters gives level 0 and 1 to 6 gives weak. Only 14 or more
        // characters reach the strong test, and only text that does not parse as a long passes it.
        // So "abc1234" (7) is normal, "12345678901234" (14 digits) is normal, and "abcdefghijklmn"
        // (14) is strong.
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
     * All three bars are reset to grey first, so a lower level clears bars lit by an earlier,
     * higher one. Then bars 1 up to the level are painted red, and level 0 or any other value
     * leaves all of them grey. The bars are red at every level; only the status text changes
     * colour.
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
