package cn.calvito.lskj.presenter;

import static cn.calvito.lskj.activity.AccountScreens.open;
import static org.junit.Assert.assertSame;

import cn.calvito.lskj.activity.login.LoginActivity;
import cn.calvito.lskj.activity.login.LoginView;
import cn.calvito.lskj.activity.repwd.ReSetPwdActivity;
import cn.calvito.lskj.activity.repwd.ReSetPwdView;
import cn.calvito.lskj.activity.repwd.email.ReSetEmailPwdActivity;
import cn.calvito.lskj.activity.repwd.email.ResetEmailPwdView;

import com.huayilighting.smart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * The views spell ViewDelegate's post-attach hook several ways (initView, initViews,
 * bindViews, init); each runs on attach, before the screen's own initView/initData use the views
 * it binds, so those are the views on screen.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PostAttachHookTest {

    @Test
    public void everySpellingBindsTheViewsBeforeTheScreenUsesThem() {
        LoginActivity login = open(LoginActivity.class);
        assertSame(login.findViewById(R.id.login_phone_edit), ((LoginView) login.delegate).phoneEdit);

        ReSetEmailPwdActivity email = open(ReSetEmailPwdActivity.class);
        assertSame(email.findViewById(R.id.reset_pwd_phone_edit), ((ResetEmailPwdView) email.delegate).phoneEdit);

        ReSetPwdActivity reset = open(ReSetPwdActivity.class);
        assertSame(reset.findViewById(R.id.reset_pwd_get_code_txt), ((ReSetPwdView) reset.delegate).getCodeText);
    }
}
