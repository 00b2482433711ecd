/*
 * Holds the sign-and-bind screen's phone, code and password inputs, the get-code text and the
 * submit button, which bindViews looks up in the given root view so that SignAndBindActivity can
 * read and wire them.
 */
package cn.calvito.lskj.activity.signup;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.calvito.lskj.activity.base.BaseDetailView;

import com.huayilighting.smart.R;

public class SignAndBindView extends BaseDetailView {
    public EditText phoneEdit;
    public EditText codeEdit;
    public EditText passwordEdit;
    public Button submitButton;
    public TextView getCodeText;

    /**
     * findViewById returns null for an id missing from the layout, and that field would then stay
     * null.
     */
    @Override
    protected void bindViews(View rootView) {
        phoneEdit = rootView.findViewById(R.id.sign_and_bind_phone_edit);
        codeEdit = rootView.findViewById(R.id.sign_and_bind_code_edit);
        passwordEdit = rootView.findViewById(R.id.sign_and_bind_pwd_edit);
        getCodeText = rootView.findViewById(R.id.sign_and_bind_get_code_txt);
        submitButton = rootView.findViewById(R.id.sign_and_bind_btn);
    }
}
