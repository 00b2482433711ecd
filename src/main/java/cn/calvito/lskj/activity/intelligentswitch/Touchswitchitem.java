/*
 * A compound view for one channel of a multi-channel switch: it inflates a layout with an icon and
 * a name. bind gives it a device and a channel index, then shows that channel's state and stored
 * name. Tapping the icon plays a sound and sends a command whose status byte flips this channel's
 * bit in the device's current status byte. bind must run before any refresh or click, because
 * every path reads the device set there.
 */
package cn.calvito.lskj.activity.intelligentswitch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.MyApplication;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.DeviceUtils;
import com.calvito.lskj_base.ui.PreferenceHelper;

public class Touchswitchitem extends LinearLayout {

    /**
     * Two drawables: index 0 is shown when refreshIcon's test passes and index 1 otherwise;
     * setIcons can replace them.
     */
    private int[] iconResIds;
    private View rootView;
    private TextView nameText;
    private ImageView iconView;
    private DeviceInfo deviceInfo;
    private int position;
    private int index;
    private Drawable editIcon;

    /**
     * Chains to the attribute constructor, which inflates the views and sets the icons, then
     * records the position.
     */
    public Touchswitchitem(Context context, int position) {
        this(context, null);
        this.position = position;
    }

    public Touchswitchitem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Touchswitchitem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initIcons();
    }

    /**
     * Chars 2-4 of the control string give the channel count and chars 10-12 the current status
     * byte, masked to that many low bits. Example: count "03" gives key 7 and status "05" gives 5.
     * For mask 4 the bit is set, so with a device status other than "01" the new value is 5-4=1,
     * sent as "01" after prefix "02". For mask 2 the bit is clear, so the value is 5+2=7, sent as
     * "07".
     */
    private String buildCommand(int mask) {
        int commandStatus;
        String command = "";
        String result;
        String addrByte;
        try {
            result = deviceInfo.getControlStr32();
            // A shorter string, or any exception while parsing, leaves the command as the empty
            // string.
            if (result.length() >= 12) {
                String oldStatusHex = result.substring(10, 12);
                addrByte = result.substring(2, 4);
                int addr = Integer.valueOf(addrByte, 16);
                int key = 0;
                // Adds 2^0 through 2^(addr-1), giving a mask of addr low bits; addr 0 gives 0.
                for (int i = 0; i < addr; i++) {//通道数
                    key += Math.pow(2, i);
                }
                int oldStatus = Integer.valueOf(oldStatusHex, 16);
                oldStatus = oldStatus & key;//通道掩码值
                if ((oldStatus & mask) == mask) {
                    // When the device status is "01", only this channel's bit is sent, whether it
                    // was set or clear.
                    commandStatus = deviceInfo.getStatus().equals("01") ? mask : oldStatus - mask;
                    // A result of 0 switches the prefix from "02" to "01".
                    if (commandStatus == 0) {//所有通道都关闭
                        result = Integer.toHexString(commandStatus);
                        // Pads a single hex digit to two characters, so 4 becomes "04".
                        result = (result.length() < 2 ? "0" + result : result);
                        command = "01" + addrByte + "00" + "XXXX" + result + "XXXXXXXXXXXXXXXXXXXX";
                    } else {
                        result = Integer.toHexString(commandStatus);
                        result = (result.length() < 2 ? "0" + result : result);
                        command = "02" + addrByte + "00" + "XXXX" + result + "XXXXXXXXXXXXXXXXXXXX";
                    }
                } else {
                    commandStatus = deviceInfo.getStatus().equals("01") ? mask : mask + oldStatus;
                    result = Integer.toHexString(commandStatus);
                    result = (result.length() < 2 ? "0" + result : result);
                    command = "02" + addrByte + "00" + "XXXX" + result + "XXXXXXXXXXXXXXXXXXXX";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return command;
    }

    private void sendCommand(String command) {
        LanCommander.getInstance().sendData(deviceInfo, command);
    }

    private void initIcons() {
        iconResIds = new int[]{R.drawable.ic_tough_switch_on_256px, R.drawable.ic_tough_switch_off_256px};

    }

    private void initViews() {
        rootView = View.inflate(getContext(), R.layout.item_tough_switch, this);
        iconView = (ImageView) rootView.findViewById(R.id.iv_tough_s_botton);
        nameText = (TextView) rootView.findViewById(R.id.tv_tough_s_botton_txt);
    }

    private void refreshIcon() {
        String controlStatusStr = deviceInfo.getControlStr32();
        if (controlStatusStr.length() >= 12) {
            String statusByte = controlStatusStr.substring(10, 12);
            int intH = Integer.valueOf(statusByte, 16);
            // The first icon shows only when the device status is "02" and this channel's bit is
            // set in chars 10-12; for index 1 the mask is 2.
            int mask = (int) Math.pow(2, index);
            if (deviceInfo.getStatus().equals("02") && (intH & mask) == mask) {
                iconView.setImageResource(iconResIds[0]);
            } else {
                iconView.setImageResource(iconResIds[1]);
            }
        }
    }

    private void bindClick() {
        // Each bind replaces the listener; the listener reads index and deviceInfo when tapped, so
        // it follows the latest bind.
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.soundPlayer.play();
                String command = buildCommand((int) Math.pow(2, index));
                sendCommand(command);
            }
        });
    }

    public void refreshTitle() {
        String new_name = PreferenceHelper.getInstance().getString(DeviceUtils
                .getDeviceKey(deviceInfo) + index);
        // Names are stored under the device key plus the channel index, the keys IntelligentSwitch
        // removes on delete; the value "unKown" means no name is stored, and the default label
        // then counts channels from 1.
        new_name = new_name.equals("unKown") ? "开关 " + (index + 1) : new_name;
        nameText.setText(new_name);
    }

    /**
     * Device and index are set first because refreshIcon, refreshTitle and the click listener all
     * read them.
     */
    public void bind(DeviceInfo device, int index) {
        this.deviceInfo = device;
        this.index = index;
        refreshIcon();
        refreshTitle();
        bindClick();
        editIcon = getResources().getDrawable(R.drawable.ic_pen_32px_grey);
    }

    public void setIcons(int[] resIds) {
        this.iconResIds = resIds;
        // Shows the first new icon at once, whatever the channel state, until the next bind calls
        // refreshIcon.
        iconView.setImageResource(iconResIds[0]);
    }

    public void showEditIcon() {
        nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, editIcon, null);
    }

    public void hideEditIcon() {
        nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public TextView getTextView() {
        return nameText;
    }
}
