/*
 * About screen: it shows the app name and version, opens the clause, introduction and notification
 * screens, and starts an update check. Tapping the icon twenty times shows a debug panel. That
 * panel flips the stored SERVER_STATE flag and saves a server URL head to preferences; the toasts
 * say both changes take effect after a restart. The presenter base supplies an AboutView delegate:
 * initView fills it, and initData routes its clicks to onClick. A privacy link replaces the update
 * button for exactly one package name.
 */
package cn.calvito.lskj.activity.leftmenu.about;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.calvito.le_android_sdk.command.FirmwareCache;
import cn.calvito.lskj.activity.leftmenu.help.HelpActivity;
import cn.calvito.lskj.activity.leftmenu.setting.IntroduceActivity;
import cn.calvito.lskj.activity.leftmenu.setting.NotificationActivity;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.utils.AppUpdater;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.NetworkUtils;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.ToastUtils;

/**
 * 关于我们等相关页面
 */
public class AboutActivity extends AppCompatActivityPresenter<AboutView> implements View.OnClickListener {

    /**
     * Set while an update check is starting and cleared 2 seconds later, so repeated taps in that
     * window only show a "checking" toast.
     */
    private boolean updating;
    private String serverOnText;
    private String serverOffText;
    private int retryCount = 0;
    /**
     * Counts icon taps for the life of the screen and is never reset, so every tap from the
     * twentieth on reopens the debug panel and re-reads the state.
     */
    private int iconClickCount = 0;
    /**
     * In this class the handler is used only to post the delayed reset of updating.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    /**
     * 获取App版本名查看关于界面的版本显示用
     */
    private String getAppVersion() {
        // If the package lookup fails the name stays empty, and the version line then shows only
        // the app name and a trailing space.
        PackageManager packageManager = this.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            // version name stays empty
        }
        return versionName;

    }

    @Override
    protected Class<AboutView> getDelegateClass() {
        return AboutView.class;
    }

    @Override
    protected void initView() {
        delegate.setContentLayout(R.layout.activity_about);
        delegate.setTitle(getString(R.string.activity_about_title));
        // The result reads as the app name, a space and the version name, for example "Name
        // 1.2.3".
        delegate.versionText
                .setText(getString(com.ttlock.bl.sdk.R.string.app_name) + " " + getAppVersion());
        // Any package whose name contains "kld" hides the introduction entry.
        if (getPackageName().contains("kld")) {
            delegate.introduceText.setVisibility(View.GONE);
        }
        // These two labels are chosen by the stored SERVER_STATE value whenever the debug panel is
        // shown or switched.
        serverOnText = "当前:" + "新服务器（内测中）";
        serverOffText = "当前:" + "正式服务器";
    }

    private boolean debugMode = false;

    @Override
    protected void initData() {
        delegate.introduceText.setOnClickListener(this);
        delegate.messageText.setOnClickListener(this);
        delegate.updateButton.setOnClickListener(this);
        delegate.clauseText.setOnClickListener(this);
        delegate.sendToGwButton.setOnClickListener(this);
        delegate.saveButton.setOnClickListener(this);
        delegate.iconImage.setOnClickListener(this);
        delegate.serverLayout.setOnClickListener(this);
        // The privacy text is found on the activity itself, not through the delegate.
        TextView privacy = (TextView) findViewById(R.id.txt_privacy);
        // Only an exact package-name match hides the update button and shows the privacy link;
        // every other package gets the reverse.
        if (getPackageName().equals("cn.calvito.qm")) {
            delegate.updateButton.setVisibility(View.GONE);
            privacy.setVisibility(View.VISIBLE);

        } else {
            delegate.updateButton.setVisibility(View.VISIBLE);
            privacy.setVisibility(View.GONE);
        }
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutActivity.this, HelpActivity.class);
                intent.putExtra("URL", "http://vendor.example/privacy/app_privacy_TW.html");
                intent.putExtra("title", "Privacy policy");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_about_update_btn://升级
                // Network type 0 is treated as offline: only a toast is shown and no check starts.
                if (NetworkUtils.getNetworkType(this) == 0) {
                    showToast(getString(R.string.hint_no_net));
                } else if (!updating) {
                    updating = true;
                    AppUpdater.checkUpdate(this, true);
                    // Example: a second tap 1 second after the first gets the "checking" toast,
                    // while a tap after 2 seconds starts a new check.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updating = false;
                        }
                    }, 2000);
                } else {
                    showToast(getString(R.string.hint_checking));
                }
                break;
            case R.id.setting_about_clause_txt:
                startActivity(new Intent(this, ClauseActivity.class));
                break;
            case R.id.setting_about_introduce_txt:
                startActivity(new Intent(this, IntroduceActivity.class));
                break;
            case R.id.setting_about_message_txt:
                startActivity(new Intent(this, NotificationActivity.class));
                break;
            case R.id.about_icon_iv:
                iconClickCount++;
                // Taps 1 to 19 do nothing visible; the panel appears from the 20th tap on.
                if (iconClickCount >= 20) {
                    // The value is cast to boolean, so preferences must hold a Boolean under
                    // "SERVER_STATE".
                    boolean serverOn = (boolean) PreferenceHelper.getInstance().getValue("SERVER_STATE", "Boolean");
                    if (serverOn) {
                        delegate.serverStateText.setText(serverOnText);
                    } else {
                        delegate.serverStateText.setText(serverOffText);
                    }
                    delegate.debugLayout.setVisibility(View.VISIBLE);
                    String defName = PreferenceHelper.getInstance().getString("SERVER_URL_HEAD");
                    // "unKown" is the marker for no saved value; a real saved URL is prefilled
                    // with the cursor placed at its end.
                    if (!defName.equals("unKown")) {
                        delegate.serverUrlEdit.setText(defName);
                        delegate.serverUrlEdit.setSelection(defName.length());
                    }
                }
                break;
            case R.id.setting_about_debug_server_llayout:
                // The success toast comes first, then the flag is inverted and the label updated
                // to match the new value.
                showToast("切换成功,重启APP后生效");
                if ((boolean) PreferenceHelper.getInstance().getValue("SERVER_STATE", "Boolean")) {
                    PreferenceHelper.getInstance().putValue("SERVER_STATE", false);
                    delegate.serverStateText.setText(serverOffText);
                } else {
                    PreferenceHelper.getInstance().putValue("SERVER_STATE", true);
                    delegate.serverStateText.setText(serverOnText);
                }
                // Cached firmware data is cleared on every switch, in either direction.
                FirmwareCache.clearAllCaches();
                break;
            case R.id.setting_about_debug_send_2_gw:
                ToastUtils.show("暂不支持");
                break;
            case R.id.setting_about_debug_save_app:
                String serverUrl = delegate.serverUrlEdit.getText().toString().trim();
                if (!(serverUrl.contains("https") || serverUrl.contains("http"))) {
                    ToastUtils.show("域名必须包含https或http");
                    return;
                }
                // The saved value is what the debug panel prefills the next time it is shown.
                PreferenceHelper.getInstance().putValue("SERVER_URL_HEAD", serverUrl);
                ToastUtils.show("切换成功，重启app后生效");
                break;
            default:
                break;
        }

    }
}
