/*
 * Lets the user pick lamps and returns their serial numbers and names with result code 101.
 * initView chooses which lamps the DeviceSelectAdapter lists from the "Type" extra and whether a
 * "Scene" was passed. initData restores an earlier selection from "selectLampNums" and wires the
 * listeners. Two event sources feed the screen: the LAN service callback refreshes the list and
 * the light icon, and the EventBus observer closes the screen on gateway disconnect. The adapter's
 * selectedDevice is shared with the DeviceClickListener on the light icon and handed to it again
 * after each refresh.
 */
package cn.calvito.lskj.activity.detils.selectlight;

import android.content.Intent;
import android.view.View;

import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;
import cn.calvito.le_android_sdk.entity.SceneInfo;
import cn.calvito.lskj.adapter.DeviceSelectAdapter;
import cn.calvito.lskj.listener.DeviceClickListener;
import cn.calvito.lskj.listener.ResultListener;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;
import cn.calvito.lskj.utils.DeviceUtils;
import cn.calvito.lskj.utils.DeviceUtils2;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueBox;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * 选择灯
 *
 */
public class SelectLightsActivity extends AppCompatActivityPresenter<SelectLightViews>
        implements View.OnClickListener, ResultListener, Observer {

    private DeviceSelectAdapter adapter;
    /**
     * Value of the "Type" extra, 0 when absent, which picks the lamp source in initView.
     */
    private int lampType;
    /**
     * Serial numbers the caller wants preselected; null when none are passed, in which case
     * nothing is preselected.
     */
    private String lampNums;
    /**
     * Created in initData and null before that, which is why lanCallback checks it before use.
     */
    private DeviceClickListener lightSwitchListener;

    @Override
    protected Class<SelectLightViews> getDelegateClass() {
        return SelectLightViews.class;
    }

    /**
     * Called back by the adapter through setOnSelectListener to show the checked or unchecked
     * all-select icon.
     */
    @Override
    public void onResult(boolean result) {
        if (result) {
            delegate.allSelectIcon.setImageResource(R.drawable.btn_choose_b_white);
        } else {
            delegate.allSelectIcon.setImageResource(R.drawable.btn_choose_white);
        }
    }

    @Override
    protected void initView() {
        // Registered here and again in every onResume, and unregistered only in onDestroy.
        MainServiceHelper.getInstance(this).registerListener(lanCallback);
        delegate.setContentLayout(R.layout.activity_select_lights);

        Intent i = getIntent();
        SceneInfo sceneInfo = (SceneInfo) i.getSerializableExtra("Scene");
        lampNums = i.getStringExtra("selectLampNums");
        lampType = i.getIntExtra("Type", 0);
        // Type 0 lists all lamps with no title set. Type 1 sets the lights title and lists all
        // lamps for a new scene or only editable lamps when a scene is given. Type 2 lists all
        // lamps or only the scene's own lamps. Any other value leaves adapter null.
        switch (lampType) {
            case 0:
                adapter = new DeviceSelectAdapter(this, DeviceUtils2.getAllLampNums());
                break;
            case 1:
                delegate.setTitle(getString(R.string.activity_select_lights));

                if (sceneInfo == null) {
                    adapter = new DeviceSelectAdapter(this, DeviceUtils2.getAllLampNums());
                } else {
                    adapter = new DeviceSelectAdapter(this, DeviceUtils2.getEditableLampNums());
                }
                break;
            case 2:
                delegate.setTitle(getString(R.string.activity_select_scene_lights));
                if (sceneInfo == null) {
                    adapter = new DeviceSelectAdapter(this, DeviceUtils2.getAllLampNums());
                } else {
                    adapter = new DeviceSelectAdapter(this, sceneInfo.getLampNumS());
                }
                break;
        }

        delegate.listView.setAdapter(adapter);

        // Removed again in finish and onDestroy.
        EventBus.getInstance().addObserver(this);
    }

    @Override
    protected void initData() {
        delegate.setClickListener(this, R.id.select_lights_btn);

        // The listener starts with the adapter's current selectedDevice, and lanCallback passes it
        // the device again after each refresh.
        lightSwitchListener = new DeviceClickListener(adapter.selectedDevice);
        delegate.allLightIcon
                .setOnClickListener(lightSwitchListener);

        delegate.allLightLayout.setOnClickListener(this);
        adapter.setOnSelectListener(this);
        // This runs after setOnSelectListener, so any callback the adapter makes while
        // preselecting reaches onResult.
        if (lampNums != null) {
            adapter.selectBySns(lampNums);
        }


    }

    @Override
    public void finish() {
        EventBus.getInstance().deleteObserver(this);

        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_all_light_flayout:
                // The adapter's allSelected flag decides which way to flip, and the icon is set
                // directly here.
                if (adapter.allSelected) {
                    adapter.selectAll(false);
                    delegate.allSelectIcon.setImageResource(R.drawable.btn_choose_white);
                } else {
                    adapter.selectAll(true);
                    delegate.allSelectIcon.setImageResource(R.drawable.btn_choose_b_white);
                }
                break;
            case R.id.select_lights_btn:
                // An empty serial string means nothing is selected, so a toast is shown and the
                // screen stays open.
                if (adapter.getSelectedSns().equals("")) {
                    showToast(getString(R.string.activity_select_error));
                    break;
                }
                // Serials go under "NewLightNum" and names under "SelectLightName", returned with
                // result code 101.
                Intent it = new Intent();
                it.putExtra("NewLightNum", adapter.getSelectedSns());

                //已選灯名称
                it.putExtra("SelectLightName", adapter.getSelectedNames());
                setResult(101, it);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        MainServiceHelper.getInstance(this).unregisterListener(lanCallback);
        EventBus.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        MainServiceHelper.getInstance(this).registerListener(lanCallback);
        super.onResume();
    }

    /**
     * Only a KeyValueBox keyed "gatewayinfo_disconnect" closes the screen, after a toast and
     * without a result.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof KeyValueBox) {
            KeyValueBox box = (KeyValueBox) arg;
            if (box.key.equals("gatewayinfo_disconnect")) {
                ToastUtils.show(getString(R.string.hint_disconnect_gateway));
                finish();
            }
        }
    }


    /**
     * Only result types accepted by DeviceUtils.isValidSceneId refresh the list, the light icon
     * and the icon listener's device; other types are ignored.
     */
    private BaseCallback lanCallback = new BaseCallback() {
        @Override
        public void handleResult(Object command, int type) {
            if (DeviceUtils.isValidSceneId(type)) {
                adapter.notifyDataSetChanged();
                updateLightIcon();
                if (lightSwitchListener != null) {
                    lightSwitchListener.setDeviceInfo(adapter.selectedDevice);
                }
            }
        }
    };

    /**
     * Does nothing while selectedDevice is null; otherwise it shows btn_light when
     * hasSupportedDevice is true and btn_lightrgb_a when it is false.
     */
    private void updateLightIcon() {
        if (adapter.selectedDevice != null) {
            if (adapter.hasSupportedDevice()) {
                delegate.allLightIcon.setImageResource(R.drawable.btn_light);
            } else {
                delegate.allLightIcon.setImageResource(R.drawable.btn_lightrgb_a);
            }
        }
    }
}
