/*
 * Lets the user turn a recommended scene, received as a SceneRecomBean under the "recomItem"
 * extra, into a saved scene on the current gateway. Clicks on the group, lights and time rows
 * start picker activities for result. onActivityResult writes their answers into lampNums,
 * areaList, the week flags and openFlag/closeFlag. The finish button checks that lamps are chosen
 * and that the times the scene's timeType requires were picked, and prompts with the delegate's
 * dialog otherwise. saveScene then joins the collected values into one dash-separated string,
 * sends it to the gateway and closes the screen.
 */
package cn.calvito.lskj.activity.detils.scene;

import android.content.Intent;
import android.view.View;

import cn.calvito.le_android_sdk.LAN.DeviceController2;
import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.detils.selectarea.SelectAreaActivity;
import cn.calvito.lskj.activity.detils.selectlight.SelectLightsActivity;
import cn.calvito.lskj.activity.detils.settime.SetTimeActivity;
import cn.calvito.lskj.base.SceneRecomBean;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DeviceUtils2;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueBox;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.Observable;
import java.util.Observer;

public class RecomSceneActivity extends AppCompatActivityPresenter<RecomSceneViews>
        implements View.OnClickListener, RecomSceneViews.OnSaveListener, Observer {
    /**
     * 0x63 is 99, the value the case 99 branch of onActivityResult matches; 0xc8 (200) and 0x12c
     * (300) label the open and close time results, while the lights picker uses the literal 100.
     */
    final int area_lights_num_Code = 0x63;
    final int open_time_code = 0xc8;
    final int close_time_code = 0x12c;
    private SceneRecomBean bean;

    private String areaList = "";
    private String areaName = "";
    /**
     * Holds the lamps from whichever picker returned last; while it is empty the finish button
     * refuses to save.
     */
    private String lampNums = "";
    /**
     * Both week flags stay "FF" unless a time picker returns one, and they are sent as they are.
     */
    private String openWeekflag = "FF";
    private String closeWeekflag = "FF";
    private String lightName = "";
    /**
     * Set only when SetTimeActivity answers with result code 401, and read by checkTimeSet.
     */
    private boolean openFlag = false; // 是否选择过开灯时间
    private boolean closeFlag = false; // 是否选择过关灯时间
    private boolean isDestroy = false; // 是否已经执行了销毁

    @Override
    protected Class<RecomSceneViews> getDelegateClass() {
        return RecomSceneViews.class;
    }

    @Override
    protected void initView() {
        // Without a gateway the screen is still built; only saving and picking lights are blocked
        // later.
        if (MyApplication.appData.currentGateway == null) {
            showToast(getString(R.string.dialog_hint_no_connect));
        }
        delegate.setLayout(R.layout.activity_recom_scene);
        // If the extra is absent, bean stays null and the recommended content is not filled in.
        bean = (SceneRecomBean) getIntent().getSerializableExtra("recomItem");
        if (bean != null) {
            fillRecomInfo();
        }
        // Registered here and removed in finish() or onDestroy(), so the gateway-disconnect
        // event closes this screen.
        EventBus.getInstance().addObserver(this);
    }

    @Override
    protected void initData() {
        delegate.areaText.setOnClickListener(this);
        delegate.lightsText.setOnClickListener(this);
        delegate.finishText.setOnClickListener(this);
        delegate.openTimeItem.setOnClickListener(this);
        delegate.closeTimeItem.setOnClickListener(this);
        delegate.setSaveListener(this);
    }

    @Override
    public void onSave() {
        saveScene();
    }

    // 1: 仅开灯时间, 2: 仅关灯时间, 3: 开灯和关灯时间
    private boolean checkTimeSet(int timeType) {
        // On a missing time it fills in the dialog text, shows the dialog and returns false. For
        // type 3 the open time is checked first, so only that prompt appears when both are
        // missing. Type 0 and any other value pass.
        switch (timeType) {
            case 2: {
                if (!closeFlag) {
                    delegate.setDialogContent(getString(R.string.hint_no_setting_cloes_time));
                    showSettingDialog();
                    return false;
                }
                break;
            }
            case 1: {
                if (!openFlag) {
                    delegate.setDialogContent(getString(R.string.hint_no_setting_open_time));
                    showSettingDialog();
                    return false;
                }
                break;
            }
            case 3: {
                if (!openFlag) {
                    delegate.setDialogContent(getString(R.string.hint_no_setting_open_time));
                    showSettingDialog();
                    return false;
                }
                if (!closeFlag) {
                    delegate.setDialogContent(getString(R.string.hint_no_setting_cloes_time));
                    showSettingDialog();
                    return false;
                }
                break;
            }
            default:
                break;
        }
        return true;

    }

    private void fillRecomInfo() {
        delegate.setTitle(bean.getTitle());
        delegate.icon.setImageResource(bean.getRecomImgResId());
        delegate.introduceText.setText(bean.getContent());
        delegate.setLightsVisible(bean.isHasLight());
        delegate.setMusicVisible(bean.isHasMusic());
        // The same timeType later decides which times checkTimeSet demands.
        delegate.setTimeItemsVisible(bean.getTimeType());
    }

    @Override
    public void finish() {
        // Set before super.finish() so that showSettingDialog no longer opens the dialog on a
        // finishing activity.
        isDestroy = true;
        EventBus.getInstance().deleteObserver(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Also removed here, because the activity can be destroyed without going through finish().
        EventBus.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 99: {
                if (resultCode == 991) { // 灯组
                    areaList = data.getStringExtra("SelectAreaList");
                    // A group pick overwrites lampNums with the group's list; a later lights pick
                    // replaces it again.
                    lampNums = areaList;
                    areaName = data.getStringExtra("selectAreaName");
                    delegate.areaText.setText(areaName);
                }
            }
            break;
            case 100: {
                if (resultCode == 101) { // 灯
                    lampNums = data.getStringExtra("NewLightNum");
                    lightName = data.getStringExtra("SelectLightName");
                    // An empty name keeps the text that was shown before.
                    if (!lightName.equals("")) {
                        delegate.lightsText.setText(lightName);
                    }
                    // The chosen serials, comma-formatted and with type "FF", are sent over the
                    // LAN right away, before the scene is saved.
                    bean.getDeviceInfo().setSn(DeviceUtils2.formatSnListWithCommas(lampNums));
                    bean.getDeviceInfo().setType("FF");
                    LanCommander.getInstance().sendDate(bean.getDeviceInfo());
                }
            }
            break;
            case open_time_code: {
                if (resultCode == 401) {
                    String temp = data.getStringExtra("time");
                    openWeekflag = data.getStringExtra("weekFlag");
                    // The time is read as at least four characters split into hour and minute,
                    // e.g. "0730" gives "07" and "30".
                    delegate.openTimeItem.setTime(temp.substring(0, 2),
                            temp.substring(2, 4));
                    delegate.openTimeItem.setWeekFlagText(DeviceUtils.getWeekDaysText(this, openWeekflag));
                    delegate.openTimeItem.setCheckBoxStatus(true);
                    openFlag = true;
                }
                break;
            }
            case close_time_code: {
                if (resultCode == 401) {
                    String temp = data.getStringExtra("time");
                    closeWeekflag = data.getStringExtra("weekFlag");
                    delegate.closeTimeItem.setTime(temp.substring(0, 2),
                            temp.substring(2, 4));
                    delegate.closeTimeItem.setWeekFlagText(DeviceUtils.getWeekDaysText(this, closeWeekflag));
                    delegate.closeTimeItem.setCheckBoxStatus(true);
                    closeFlag = true;
                }
                break;
            }
            default:
                break;
        }
    }

    private void saveScene() {
        // Saving needs a gateway; without one the screen stays open.
        if (MyApplication.appData.currentGateway == null) {
            showToast(getString(R.string.hint_no_connect_cannot_save));
            return;
        }
        // Fields are joined with "-": the free device code, the lamp serials, the title, then each
        // time with "00" and its week flag appended. For example, if getTime returns "0730" and
        // the flag is "FF", the open field is "073000FF".
        String p = MyApplication.nextFreeDeviceCode() + "-" + DeviceUtils2.formatSnListWithCommas(lampNums);
        p += "-" + bean.getTitle(); // 名字
        p += "-" + delegate.openTimeItem.getTime() + "00"
                + openWeekflag; // 开灯时间
        p += "-" + delegate.closeTimeItem.getTime() + "00"
                + closeWeekflag; // 关灯时间

        DeviceController2
                .getInstance().sendCommandC009(MyApplication.appData.currentGateway, p);
        // The screen closes right after sending; no reply is awaited here.
        finish();
    }


    /**
     * 手机上的按键信息
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recom_scene_area_txt: {
                // Both pickers need a connected gateway; the lights picker also needs at least one
                // known device.
                if (MyApplication.appData.currentGateway == null) {
                    showToast(getString(R.string.hint_no_connect_no_light));
                    return;
                }
                //选择灯组
                Intent intent = new Intent(RecomSceneActivity.this,
                        SelectAreaActivity.class);
                intent.putExtra("selectAreaName", areaName);
                startActivityForResult(intent, area_lights_num_Code);
                break;
            }
            case R.id.recom_scene_lights_txt: {
                if (MyApplication.appData.currentGateway == null) {
                    showToast(getString(R.string.hint_no_connect_no_light));
                    return;
                }

                if (MyApplication.appData.deviceList.size() == 0) {
                    showToast(getString(R.string.hint_no_light_add_light_plz));
                    return;
                }
                //选择灯
                Intent intent = new Intent(RecomSceneActivity.this,
                        SelectLightsActivity.class);
                intent.putExtra("Type", 2);
                // The current selection is passed in so that the picker can start from it.
                if (!lampNums.equals("")) {
                    intent.putExtra("selectLampNums", lampNums);
                }
                if (!areaList.equals("")) {
                    // The chosen group's list goes to the picker as the lampNumS of a SceneInfo
                    // under "Scene".
                    SceneInfo info = new SceneInfo();
                    info.setLampNumS(areaList);
                    intent.putExtra("Scene", info);
                }
                startActivityForResult(intent, 100);
                break;
            }

            //完成 保存
            case R.id.recom_scene_time_finish_txt: {
                // If the time check fails, the dialog's save button reaches onSave, which calls
                // saveScene without repeating the time check. An unset time is then sent with the
                // item's current value and the default "FF" week flag.
                if (lampNums.equals("")) {
                    showToast(getString(R.string.activity_recom_no_lights));
                    return;
                }
                if (checkTimeSet(bean.getTimeType())) {
                    saveScene();
                }


                break;
            }
            //开灯时间
            case R.id.recom_scene_time_open_sti: {
                Intent intent = new Intent(RecomSceneActivity.this,
                        SetTimeActivity.class);
                // The picker receives the current week flag and time, and its result comes back
                // under open_time_code.
                intent.putExtra("WeekFlag", openWeekflag);
                intent.putExtra("HourMin", delegate.openTimeItem.getTime());
                startActivityForResult(intent, open_time_code);
                break;
            }
            //关灯时间
            case R.id.recom_scene_time_cloes_sti: {
                Intent intent = new Intent(RecomSceneActivity.this,
                        SetTimeActivity.class);
                intent.putExtra("WeekFlag", closeWeekflag);
                intent.putExtra("HourMin", delegate.closeTimeItem.getTime());
                startActivityForResult(intent, close_time_code);
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void update(Observable o, Object arg) {
        // Only a KeyValueBox with the disconnect key closes the screen; any other event is
        // ignored.
        if (arg instanceof KeyValueBox) {
            KeyValueBox box = (KeyValueBox) arg;
            if (box.key.equals("gatewayinfo_disconnect")) {
                ToastUtils.show(getString(R.string.hint_disconnect_gateway));
                finish();
            }
        }

    }

    private void showSettingDialog() {
        // The dialog is shown only if it exists, is not already visible and the activity is not
        // finishing. Its text was set by the caller just before.
        if (delegate != null && delegate.dialog != null && !delegate.dialog.isShowing() && !isDestroy) {
            delegate.dialog.show();
        }
    }


}
