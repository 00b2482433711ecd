/*
 * Shows one sensor on two swipeable pages, a reading page and a link settings page, for the serial
 * number passed in the intent. onCreate runs initView before loadDevice, because loadDevice writes
 * the title and sets the pager adapter on views that initView finds. loadDevice finds the device
 * in the application's sensor list, builds both fragments around it, and closes the screen if
 * nothing matches. Each gateway message of type 118 looks the device up again by serial number and
 * pushes the fresh object to both fragments.
 */
package cn.calvito.lskj.activity.sensor.detail;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.BaseWatchActivity;
import cn.calvito.lskj.adapter.pager.HomePagerAdapter;
import cn.calvito.lskj.fragment.BaseFragment;
import cn.calvito.lskj.utils.DeviceUtils2;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.StatusBarUtils;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.ArrayList;

public class SensorDetailActivity extends BaseWatchActivity {

    private ViewPager viewPager;
    private DeviceInfo device;
    private TextView titleTxt;
    private ImageView dot1;
    private ImageView dot2;
    /**
     * Both fragments are created in loadDevice and stay null when no device is found;
     * onGatewayMessage returns early while device is null, before it touches them.
     */
    private TempDetailFragment tempDetailFragment;
    private TempLinkPagerFragment tempLinkPagerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimary);
        setContentView(R.layout.activity_sensor_detail);
        initView();
        loadDevice();
    }

    private void loadDevice() {
        String sn = getIntent().getStringExtra("DeviceSn");

        // With no serial number the screen stays open with the default title and an empty pager.
        if(sn==null||sn.equals("")){
            return;
        }

        // Linear search in which the first entry with a matching serial number wins.
        for(int i=0;i<MyApplication.getInstance().sensorDeviceList.size();i++){
            if(MyApplication.getInstance().sensorDeviceList.get(i).getSn().equals(sn)){
                device = MyApplication.getInstance().sensorDeviceList.get(i);
                break;
            }
        }

        if (device != null) {

            titleTxt.setText(DeviceUtils2.getDeviceName(this,device));

            // Page order matters: index 0 is the reading page and index 1 the link page, which is
            // what the dot indicator listener assumes.
            ArrayList<BaseFragment> mBaseFragments = new ArrayList<>();
            tempDetailFragment = new TempDetailFragment(this, device);
            mBaseFragments.add(tempDetailFragment);
            tempLinkPagerFragment = new TempLinkPagerFragment(this, device);
            mBaseFragments.add(tempLinkPagerFragment);
            viewPager.setAdapter(new HomePagerAdapter(mBaseFragments));

            // setDevice on each fragment redraws its views from the device once the pager adapter
            // is in place.
            tempDetailFragment.setDevice(device);
            tempLinkPagerFragment.setDevice(device);
        } else {
            ToastUtils.show("找不到对应设备");
            finish();
        }

    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.base_toolbar);
        titleTxt = (TextView) findViewById(R.id.base_toolbar_title_txt);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTxt.setText(R.string.sensor_txt);

        dot1 = (ImageView) findViewById(R.id.iv_pager_one_dot);
        dot2 = (ImageView) findViewById(R.id.iv_pager_two_dot);

        viewPager = (ViewPager) findViewById(R.id.vp_temp);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Only two pages exist, so any position other than 0 highlights the second dot.
                if (i == 0) {
                    dot1.setImageResource(R.drawable.shape_bg_blue);
                    dot2.setImageResource(R.drawable.shape_bg_grey);
                } else {
                    dot2.setImageResource(R.drawable.shape_bg_blue);
                    dot1.setImageResource(R.drawable.shape_bg_grey);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onGatewayMessage(Object data, int type) {
        // 118: 刷新当前传感器数据
        if (type == 118) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(device==null){
                        return;
                    }
                    for(int i=0;i<MyApplication.getInstance().sensorDeviceList.size();i++){
                        // The shared list may hold a new DeviceInfo object for the same sensor, so
                        // matching is by serial number and the stored reference is replaced; if no
                        // entry matches, the old device and the fragments are left as they are.
                        if(MyApplication.getInstance().sensorDeviceList.get(i).getSn().equals(device.getSn())){
                            device = MyApplication.getInstance().sensorDeviceList.get(i);
                            tempDetailFragment.setDevice(device);
                            tempLinkPagerFragment.setDevice(device);
                            return;
                        }
                    }
                }
            });
        }
    }
}
