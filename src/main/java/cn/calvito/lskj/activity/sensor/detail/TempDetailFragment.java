/*
 * Shows a sensor's temperature with a comfort label and a Celsius or Fahrenheit toggle, plus its
 * humidity as a percentage. refreshTemp decodes the values from the current device and writes them
 * into the views that initView finds. For that reason initView must run before setDevice or a unit
 * click triggers a redraw. SensorDetailActivity calls setDevice whenever fresh sensor data
 * arrives.
 */
package cn.calvito.lskj.activity.sensor.detail;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.fragment.BaseFragment;

import com.huayilighting.smart.R;

public class TempDetailFragment extends BaseFragment {

    private TextView descText;
    private TextView tempText;
    private TextView cText;
    private TextView fText;
    private DeviceInfo device;
    /**
     * Set by the C and F labels; when true, the whole-degree reading is converted to Fahrenheit
     * before it is shown.
     */
    private boolean isFTemp = false;
    private TextView humidityTxt;


    /**
     * The device argument is kept until setDevice replaces it.
     */
    public TempDetailFragment(Activity mActivity, DeviceInfo device) {
        super(mActivity);
        this.device = device;
    }

    @Override
    public void initData() {
    }

    public void refreshTemp(){
        int np = device.getBrightness();
        int temp = np / 256;
        int ext = np % 256;
        // The label uses the Celsius whole part before any conversion: below 16 is cold, 16
        // through 27 is cool, and 28 or more is hot.
        if(temp<16){
            descText.setText("Colding");
            descText.setTextColor(mActivity.getResources().getColor(R.color.tempCold));
        }else if(temp<=27){
            descText.setText("Cooling");
            descText.setTextColor(mActivity.getResources().getColor(R.color.tempCool));
        }else{
            descText.setText("Hotting");
            descText.setTextColor(mActivity.getResources().getColor(R.color.tempHot));
        }
        if (isFTemp) {
            // The fractional byte is ignored and the result is truncated, so 26℃ shows as 78
            // (26*1.8+32 = 78.8).
            temp = (int) (temp * 1.8 + 32);
        }
        tempText.setText(""+temp);

        int dit_4 = Integer.parseInt(device.getControlStr32().substring(6,8),16);
        int dit_5 = Integer.parseInt(device.getControlStr32().substring(8,10),16);
        // Only the byte at positions 6-8 of the control string is shown here, as a whole
        // percentage; for example, "3C" shows as 60%.
        humidityTxt.setText(dit_4+"%");
    }
    public void setDevice(DeviceInfo device){
        this.device = device;
        refreshTemp();
    }

    @Override
    public View initView() {
        mRootView = View.inflate(mActivity, R.layout.pager_temp_detail,null);
        descText = (TextView) mRootView.findViewById(R.id.tv_temp_desc);
        tempText = (TextView) mRootView.findViewById(R.id.tv_temp_value);
        cText = (TextView) mRootView.findViewById(R.id.tv_temp_c);
        fText = (TextView) mRootView.findViewById(R.id.tv_temp_f);
        humidityTxt = (TextView) mRootView.findViewById(R.id.tv_humidity_value);
        // Each unit label highlights itself, dims the other label and redraws the reading in its
        // unit.
        cText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFTemp = false;
                cText.setTextColor(mActivity.getResources().getColor(R.color.txt666));
                fText.setTextColor(mActivity.getResources().getColor(R.color.txtbbb));
                refreshTemp();
            }
        });
        fText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFTemp = true;
                fText.setTextColor(mActivity.getResources().getColor(R.color.txt666));
                cText.setTextColor(mActivity.getResources().getColor(R.color.txtbbb));
                refreshTemp();
            }
        });
        return mRootView;
    }
}
