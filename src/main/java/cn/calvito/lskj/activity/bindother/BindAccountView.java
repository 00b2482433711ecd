/*
 * Holds the views of the account-binding screen for BindAccountActivity. initView binds each id
 * from the layout, then looks the views up into public fields that the activity reads and writes.
 * The toolbar's navigation click finishes the hosting activity, so the context passed in must be
 * an Activity.
 */
package cn.calvito.lskj.activity.bindother;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huayilighting.smart.R;

import cn.calvito.lskj.presenter.a.ViewDelegate;
import de.hdodenhof.circleimageview.CircleImageView;

public class BindAccountView extends ViewDelegate {

    private Toolbar toolbar;
    public CircleImageView avatar;
    public TextView nickname;
    public Button signUpButton;
    public TextView haveAccountText;
    public TextView noAccountText;
    public LinearLayout noAccountLayout;
    public LinearLayout haveAccountLayout;
    public EditText phoneEdit;
    public EditText pwdEdit;
    public Button accountButton;


    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_account;
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        // Each id later read with getView is bound here first.
        bindView(R.id.bind_account_user_img);
        bindView(R.id.bind_account_user_nike_name_txt);
        bindView(R.id.bind_sign_up_btn);
        bindView(R.id.bind_have_txt);
        bindView(R.id.bind_no_have_txt);
        bindView(R.id.bind_account_toolbar);
        bindView(R.id.bind_no_have_llayout);
        bindView(R.id.bind_have_llayout);
        bindView(R.id.bind_phone_edit);
        bindView(R.id.bind_pwd_edit);
        bindView(R.id.bind_account_btn);

        toolbar= (Toolbar) getView(R.id.bind_account_toolbar);
        // avatar and nickname show the social profile. The two labels and two layouts form the
        // have-account and no-account tabs that the activity toggles.
        avatar=(CircleImageView)getView(R.id.bind_account_user_img);
        nickname=(TextView)getView(R.id.bind_account_user_nike_name_txt);
        signUpButton=(Button) getView(R.id.bind_sign_up_btn);
        haveAccountText=(TextView)getView(R.id.bind_have_txt);
        noAccountText=(TextView)getView(R.id.bind_no_have_txt);
        noAccountLayout=(LinearLayout)getView(R.id.bind_no_have_llayout);
        haveAccountLayout=(LinearLayout)getView(R.id.bind_have_llayout);
        phoneEdit=(EditText)getView(R.id.bind_phone_edit);
        // Uses the view returned by bindView directly instead of a getView lookup.
        pwdEdit=(EditText)bindView(R.id.bind_pwd_edit);
        // Clicks on the two buttons are wired by id in BindAccountActivity.initData, not through
        // these fields.
        accountButton=(Button) getView(R.id.bind_account_btn);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity)BindAccountView.this.context).finish();
            }
        });
    }

}
