/*
 * Creates a new scene, or edits an existing one when a SceneInfo arrives in the "Scene" extra. The
 * area, device and time rows open picker screens with startActivityForResult. onActivityResult
 * copies their results into fields: the lamp list, the week flags and the YK selection. The finish
 * button checks the name, sends the scene to the current gateway through DeviceController2, and
 * stores any YK list in SceneManager. In edit mode, a time is sent as soon as it is picked or its
 * check box is toggled. The activity observes EventBus and closes when the gateway disconnects.
 */
package cn.calvito.lskj.activity.detils.scene;

import android.content.Intent;
import android.view.View;

import cn.calvito.le_android_sdk.LAN.DeviceController2;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.detils.scene.select.SelectDevicesActvity;
import cn.calvito.lskj.activity.detils.selectarea.SelectAreaActivity;
import cn.calvito.lskj.activity.detils.settime.SetTimeActivity;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DeviceUtils2;
import cn.calvito.lskj.view.SetTimeItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huayilighting.smart.R;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueBox;
import com.calvito.lskj_base.ui.ToastUtils;
import com.calvito.lskj_base.yk.scene.SceneManager;
import com.calvito.lskj_base.yk.scene.YKinfo;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AddSceneActivity extends AppCompatActivityPresenter<AddSceneViews> implements View.OnClickListener, SetTimeItem.OnItemCheckListener, Observer {
    private String sceneName;
    /**
     * Lamp numbers of the scene, taken from a picker or from the stored scene. An empty value
     * means no lights are selected, which blocks creating a new scene.
     */
    private String lampNumS = "";
    private SceneInfo sceneInfo;
    /**
     * YK entries already stored for the scene being edited; null in new mode.
     */
    private List<YKinfo> ykScenes;

    /**
     * JSON list of YKinfo returned by the device picker. Null or empty means no YK selection came
     * back.
     */
    private String ykSceneName;
    private String areaName = "";
    private String selectedLightName;
    /**
     * Two-character week flags appended after each time. "FF" stays until fillForm or a time
     * picker replaces it.
     */
    private String openWeekFlag = "FF";
    private String closeWeekFlag = "FF";
    private int mode = 0;  //0 新建模式，1 编辑模式
    private String selectedAreaList = "";
    /**
     * Set only in edit mode, when an area pick, a device pick or a request 500 result comes back.
     * It decides whether finish resends the whole scene or at most a rename.
     */
    private boolean ykChanged = false;

    @Override
    protected Class<AddSceneViews> getDelegateClass() {
        return AddSceneViews.class;
    }

    @Override
    public void onItemChecked(View view, boolean checked) {
        // Toggling a time row's check box sends that time at once. The send methods do nothing
        // outside edit mode.
        switch (view.getId()) {
            case R.id.add_scene_time_open_sti:
                sendOpenTime();
                break;
            case R.id.add_scene_time_cloes_sti:
                sendCloseTime();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        delegate.setContentLayout(R.layout.activity_add_scene);
        sceneInfo = (SceneInfo) getIntent().getSerializableExtra("Scene");

        if (sceneInfo != null && MyApplication.getInstance().currentGateway != null) {
            //编辑
            ykScenes = SceneManager.getInstance().getScenes(sceneInfo.getNum() + "-" + MyApplication.getInstance().currentGateway.getId().substring(8, 16));
            mode = 1;
            delegate.setTitle(sceneInfo.getName());
            fillForm();
        } else {
            mode = 0;
            delegate.setTitle(getString(R.string.activity_add_scene_title));
        }
        // Removed again in finish() and onDestroy().
        EventBus.getInstance().addObserver(this);
    }

    @Override
    protected void initData() {
        delegate.areaText.setOnClickListener(this);
        delegate.lightsText.setOnClickListener(this);
        delegate.finishText.setOnClickListener(this);
        delegate.openTimeItem.setOnClickListener(this);
        delegate.closeTimeItem.setOnClickListener(this);

        delegate.openTimeItem.setListener(this);
        delegate.closeTimeItem.setListener(this);
    }

    @Override
    public void finish() {
        EventBus.getInstance().deleteObserver(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * 保存 YK 场景配置
     * @param num 编号
     * @param isModify 是否为编辑模式
     */
    private void saveYkScene(String num, boolean isModify) {

        // When the picker returned a YK selection, it is parsed and saved under num plus the
        // gateway part. An empty list or a missing gateway skips the save. With no selection, a
        // new scene clears any list stored under its key. An edit leaves the stored list alone
        // here, and the finish branch decides whether to remove it.
        if (ykSceneName != null && ykSceneName.length() > 0) {
            Type ykinfosType = new TypeToken<List<YKinfo>>() {
            }.getType();
            List ykInfos = new Gson().fromJson(ykSceneName, ykinfosType);

            if (ykInfos != null && ykInfos.size() > 0 && MyApplication.instance.currentGateway != null) {
                SceneManager.getInstance().saveScenes(num + "-" + MyApplication.instance.currentGateway.getId().substring(8, 16), ykInfos);
            }


        } else if (!isModify) {
            if (MyApplication.instance.currentGateway == null || MyApplication.instance.currentGateway == null) {
                return;
            }
            SceneManager.getInstance().removeScenes(num + "-" + MyApplication.instance.currentGateway.getId().substring(8, 16));
        }
    }

    // 确定输入是小时
    private boolean isValidHour(String hourS) {
        // Parses the two given characters. Any integer below 32 passes and anything that is not a
        // number fails. Example: "07" gives 7 and true, while "--" throws inside and gives false.
        try {
            int hour = Integer.valueOf(hourS).intValue();
            if (hour < 32) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 填充视图数据
     */
    private void fillForm() {
        delegate.nameEdit.setText(sceneInfo.getName());
        delegate.nameEdit.setSelection(sceneInfo.getName().length());


        // Joins the names of the related scenes with commas, so "Hall" and "Bed" give "Hall,Bed".
        // The same pattern builds the light names below.
        String selectArea = "";
        for (SceneInfo scene : DeviceUtils.getRelatedScenes(sceneInfo)) {
            if (selectArea.equals("")) {
                selectArea = scene.getName();
            } else {
                selectArea = selectArea + "," + scene.getName();
            }
        }
        this.areaName = selectArea;

        String selectLight = "";
        for (DeviceInfo light : DeviceUtils2.getDevices(sceneInfo.getLampNumS())) {
            if (selectLight.equals("")) {
                selectLight = DeviceUtils2.getDeviceName(this, light);
            } else {
                selectLight = selectLight + "," + DeviceUtils2.getDeviceName(this, light);
            }
        }

        // Each YK name is appended with a leading comma after the device names, so the light row
        // lists both kinds.
        if (ykScenes != null && ykScenes.size() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            for (YKinfo yKinfo : ykScenes) {
                stringBuffer.append("," + yKinfo.getName());
            }
            selectLight = selectLight + stringBuffer.toString();
        }

        delegate.areaText.setText(selectArea);
        delegate.lightsText.setText(selectLight);

        lampNumS = sceneInfo.getLampNumS();

        // The stored week flag has four characters: the first two belong to the open time and the
        // last two to the close time.
        openWeekFlag = sceneInfo.getWeekFlag().substring(0, 2);
        closeWeekFlag = sceneInfo.getWeekFlag().substring(2, 4);
        delegate.openTimeItem.setWeekFlagText(DeviceUtils.getWeekFlagText(this, openWeekFlag));
        delegate.closeTimeItem.setWeekFlagText(DeviceUtils.getWeekFlagText(this, closeWeekFlag));
        String openTime = sceneInfo.getOpenTime();
        String closeTime = sceneInfo.getCloseTime();
        // "3200" is shown as "----" and the check box is left as it is. Any other time ticks the
        // check box when its first two characters pass isValidHour.
        if (openTime.equals("3200")) {
            delegate.openTimeItem.setTimeText("----");
        } else {
            if (isValidHour(openTime.substring(0, 2))) {
                delegate.openTimeItem.setCheckBoxStatus(true);
            }
            delegate.openTimeItem.setTimeText(openTime);
        }
        if (closeTime.equals("3200")) {
            delegate.closeTimeItem.setTimeText("----");
        } else {
            if (isValidHour(closeTime.substring(0, 2))) {
                delegate.closeTimeItem.setCheckBoxStatus(true);
            }
            delegate.closeTimeItem.setTimeText(closeTime);
        }
    }


    /**
     * 发送开启时间
     */
    private void sendOpenTime() {
        // Only edit mode sends right away; in new mode the times travel inside the scene command
        // built on finish. The payload is the time, "00", then the week flag. If getTime returns
        // "0730" with flag "FF", it sends "073000FF".
        if (mode == 1 && MyApplication.instance.currentGateway != null) {
            String time = delegate.openTimeItem.getTime();
            DeviceController2.getInstance().sendSetting(MyApplication.instance.currentGateway, sceneInfo.getNum(), time + "00" + openWeekFlag);
        }
    }

    /**
     * 发送关闭时间
     */
    private void sendCloseTime() {
        if (mode == 1 && MyApplication.instance.currentGateway != null) {
            String time = delegate.closeTimeItem.getTime();
            // Same payload format as the open time, but sent through sendCommandC004.
            DeviceController2.getInstance().sendCommandC004(MyApplication.instance.currentGateway, sceneInfo.getNum(), time + "00" + closeWeekFlag);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the device picker returns the YK selection; the area and time screens leave it.
        if (data != null && requestCode == 100) {
            ykSceneName = data.getStringExtra("select_yk_name");
        }
        switch (requestCode) {
            case 99:
                if (resultCode == 991) {
                    selectedAreaList = data.getStringExtra("SelectAreaList");
                    // Picking an area replaces lampNumS with the selected area list, so an area
                    // pick overrides an earlier device pick, and a device pick overrides an area
                    // pick.
                    lampNumS = selectedAreaList;
                    areaName = data.getStringExtra("selectAreaName");
                    delegate.areaText.setText(areaName);
                    // In edit mode, a new area pick makes finish resend the full scene command.
                    if (mode == 1) {
                        ykChanged = true;
                    }
                }
                break;
            case 100:
                if (resultCode == 101) {
                    lampNumS = data.getStringExtra("NewLightNum");
                    selectedLightName = data.getStringExtra("SelectLightName");
                    delegate.lightsText.setText(selectedLightName);
                    if (mode == 1) {
                        ykChanged = true;
                    }
                }
                break;
            case 200:
                if (resultCode == 401) {
                    String time = data.getStringExtra("time");
                    openWeekFlag = data.getStringExtra("weekFlag");
                    // The returned "time" is four digits split into hour and minute, so "0730"
                    // becomes "07" and "30".
                    delegate.openTimeItem.setTime(time.substring(0, 2), time.substring(2, 4));
                    delegate.openTimeItem.setWeekFlagText(DeviceUtils.getWeekFlagText(this, openWeekFlag));
                    delegate.openTimeItem.setCheckBoxStatus(true);
                    if (delegate.openTimeItem.getCheckBoxStatus()) {
                        sendOpenTime();
                    }
                }
                break;
            case 300:
                if (resultCode == 401) {
                    String time = data.getStringExtra("time");
                    closeWeekFlag = data.getStringExtra("weekFlag");
                    delegate.closeTimeItem.setTime(time.substring(0, 2), time.substring(2, 4));
                    delegate.closeTimeItem.setWeekFlagText(DeviceUtils.getWeekFlagText(this, closeWeekFlag));
                    delegate.closeTimeItem.setCheckBoxStatus(true);
                    if (delegate.closeTimeItem.getCheckBoxStatus()) {
                        sendCloseTime();
                    }
                }
                break;
            case 500:
                if (resultCode == 501 && mode == 1) {
                    ykChanged = true;
                }
                break;
        }
    }

    @Override

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_scene_area_txt:
                if (MyApplication.instance.currentGateway == null) {
                    showToast(getString(R.string.hint_no_connect_no_area));
                    return;
                }
                Intent intent = new Intent(this, SelectAreaActivity.class);
                intent.putExtra("selectAreaName", this.areaName);
                startActivityForResult(intent, 99);
                break;
            case R.id.add_scene_lights_txt:
                if (MyApplication.instance.currentGateway == null) {
                    showToast(getString(R.string.hint_no_connect_no_light));
                    return;
                }
                intent = new Intent(this, SelectDevicesActvity.class);
                // Passes the current lamps, any stored YK list and the scene number, so the picker
                // starts from the present selection.
                if (!lampNumS.equals("")) {
                    intent.putExtra("NewLightNum", lampNumS);
                }
                if (ykScenes != null && ykScenes.size() > 0) {
                    intent.putExtra("oldYKscene", (Serializable) ykScenes);
                }
                if (sceneInfo != null) {
                    intent.putExtra("YKsceneSn", sceneInfo.getNum());
                }
                startActivityForResult(intent, 100);
                break;
            case R.id.add_scene_time_open_sti:
                intent = new Intent(this, SetTimeActivity.class);
                intent.putExtra("WeekFlag", openWeekFlag);
                intent.putExtra("HourMin", delegate.openTimeItem.getTime());
                startActivityForResult(intent, 200);
                break;
            case R.id.add_scene_time_cloes_sti:
                intent = new Intent(this, SetTimeActivity.class);
                intent.putExtra("WeekFlag", closeWeekFlag);
                intent.putExtra("HourMin", delegate.closeTimeItem.getTime());
                startActivityForResult(intent, 300);
                break;
            case R.id.add_scene_time_finish_txt:
                sceneName = delegate.nameEdit.getText().toString();
                String newSceneCmd;
                // Counts bytes in the platform default charset, not characters. Under UTF-8, five
                // Chinese characters take 15 bytes and pass, while six take 18 and are rejected.
                if (sceneName.getBytes().length > 15) {
                    showToast(getString(R.string.activity_add_scene_name_too_long));
                    return;
                }
                if (!DeviceUtils.isSafeName(sceneName)) {
                    showToast(getResources().getString(R.string.rename_illegality_txt));
                    return;
                }
                if (sceneName.equals("")) {
                    showToast(getString(R.string.hint_input_secen_plz));
                    return;
                }

                switch (mode) {
                    case 0: //新建场景
                        if (lampNumS.equals("")) {
                            showToast(getString(R.string.add_scene_no_light));
                            return;
                        }
                        // A new scene takes the next free device code from MyApplication as its
                        // number, and that number also keys its YK list.
                        String yksn = MyApplication.nextFreeDeviceCode();
                        // The command reads
                        // number-lamps-name-openTime00openFlag-closeTime00closeFlag. With number
                        // N, formatted lamps L, name "Home", times "0730" and "2200" and both
                        // flags "FF", it reads "N-L-Home-073000FF-220000FF".
                        newSceneCmd = yksn + "-" + DeviceUtils2.formatLampNums(lampNumS)
                                + "-" + sceneName + "-" + delegate.openTimeItem.getTime() + "00" + openWeekFlag
                                + "-" + delegate.closeTimeItem.getTime() + "00" + closeWeekFlag;
                        saveYkScene(yksn, false);

                        if (lampNumS != null && !sceneName.equals("")) {
                            DeviceController2.getInstance().sendCommandC009(MyApplication.instance.currentGateway, newSceneCmd);
                            finish();
                        }
                        break;
                    case 1:   //编辑模式
                        // Compares the trimmed text with the stored name, while the command below
                        // uses sceneName untrimmed.
                        boolean nameChanged = !delegate.nameEdit.getText().toString().trim().equals(sceneInfo.getName());

                        // Runs before the branch below, so a new YK selection is stored even when
                        // only the name changed.
                        saveYkScene(sceneInfo.getNum(), true);
                        // When the area or devices changed, the whole scene is sent again under
                        // its existing number. An empty formatted lamp list stops here with a
                        // toast.
                        if (ykChanged) {
                            String lamps = DeviceUtils2.formatLampNums(lampNumS);
                            if (lamps.length() == 0) {
                                showToast(getString(R.string.add_scene_no_light));
                                return;
                            }
                            newSceneCmd = sceneInfo.getNum() + "-" + lamps
                                    + "-" + sceneName + "-" + delegate.openTimeItem.getTime() + "00" + openWeekFlag
                                    + "-" + delegate.closeTimeItem.getTime() + "00" + closeWeekFlag;
                            if (lampNumS != null && !sceneName.equals("")) {
                                DeviceController2.getInstance().sendCommandC009(MyApplication.instance.currentGateway, newSceneCmd);
                                if (ykScenes != null && ykScenes.size() > 0) {
                                    // If the scene had YK entries and the picker returned none,
                                    // the stored list is removed.
                                    if (ykSceneName == null || ykSceneName.length() == 0) {
                                        if (MyApplication.instance.currentGateway != null) {
                                            SceneManager.getInstance().removeScenes(sceneInfo.getNum() + "-" + MyApplication.instance.currentGateway.getId().substring(8, 16));
                                        }
                                    }
                                }
                                finish();
                            }

                        } else {
                            // With no area or device change, only a new name is sent, through
                            // controlDevice. An unchanged name just closes the screen. A renamed
                            // scene stays open when no gateway is connected.
                            if (nameChanged) {
                                if (MyApplication.instance.currentGateway != null) {
                                    DeviceController2.getInstance().controlDevice(MyApplication.instance.currentGateway, sceneInfo.getNum(), sceneName);
                                    finish();
                                }
                            } else {
                                finish();
                            }
                        }

                        break;
                }
                break;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only a KeyValueBox with key "gatewayinfo_disconnect" matters: it shows a toast and
        // closes the screen, because every scene command here needs currentGateway.
        if (data instanceof KeyValueBox) {
            KeyValueBox keyValueBox = (KeyValueBox) data;
            if (keyValueBox.key.equals("gatewayinfo_disconnect")) {
                ToastUtils.show(getString(R.string.hint_disconnect_gateway));
                finish();
            }
        }
    }

}
