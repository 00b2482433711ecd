/*
 * Binds a list of DeviceInfo rows to two recycled row layouts, chosen per row by getItemViewType.
 * Type "B2" gets the four-button tough layout and every other type gets the switch layout, where
 * only "B4" shows buttons. Each row reads a channel count and on/off bits from fixed hex positions
 * of the device's control string, and these decide how many buttons appear and which show the on
 * image. Tapping a button calls MyApplication.soundPlayer.play() and passes a one-bit mask to
 * buildCommand, which combines it with the current bits into a command string sent through the
 * shared LanCommander. notifyDataSetChanged refills the list from the application's room device
 * list, online devices first.
 */
package cn.calvito.lskj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.LAN.LanCommander;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.utils.IconResolver;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Device adapter for switches: "B2" devices use the tough switch layout with up to four buttons,
 * "B4" devices show up to three switch buttons.
 */
public class DeviceAdapter extends BaseAdapter {

    /**
     * Index 0 is the on image and index 1 the off image. getView picks index 0 only for a set bit
     * under status "02".
     */
    private final int[] toughIcons;
    /**
     * Uses the same on/off order as toughIcons and serves the "B4" switch buttons.
     */
    private final int[] switchIcons;
    /**
     * Holds the shared instance from LanCommander.getInstance(); sendCommand hands every built
     * command to it.
     */
    private final LanCommander controller;
    private final int whiteColor;
    private final int bgColor;
    /**
     * Stays null until setClickListener is called, and icon taps are ignored until then.
     */
    private DeviceClickListener clickListener;
    /**
     * The constructor keeps the caller's list object itself, and notifyDataSetChanged clears and
     * refills that same object. A null list counts as empty in getCount until the first notify
     * creates one.
     */
    private List<DeviceInfo> devices;
    private Context context;

    public DeviceAdapter(Context context, List<DeviceInfo> list) {
        this.context = context;
        devices = list;
        // Both row background colours are resolved once here and alternated by position in
        // getView.
        whiteColor = context.getResources().getColor(R.color.white);
        bgColor = context.getResources().getColor(R.color.device_bg);
        controller = LanCommander.getInstance();

        toughIcons = new int[]{
                R.drawable.ic_tough_switch_on,
                R.drawable.ic_tough_switch_off
        };
        switchIcons = new int[]{
                R.drawable.ic_new_switch_on,
                R.drawable.ic_new_switch_off
        };


    }

    /**
     * Tests one bit by comparing against 2 to the power index. Value 5 (binary 101) gives true for
     * index 0 and 2 and false for index 1.
     */
    private boolean isBitSet(int value, int index) {
        return (value & (int) Math.pow(2, index)) == (int) Math.pow(2, index);
    }

    /**
     * Builds the command string that toggles the channel given by clickedMask.
     */
    private String buildCommand(DeviceInfo item, int clickedMask) {
        // Starts empty and is assigned only at the end of a branch. A control string shorter than
        // 12 characters, or any exception while parsing, therefore returns the empty string.
        String bytesStr = "";
        try {
            String status32 = item.getControlStr32();
            if (status32.length() >= 12) {
                // Characters 10-11 hold the on/off bits and characters 2-3 the channel count, both
                // read as hex. The count's two characters are also copied unchanged into the
                // command.
                String statusStr = status32.substring(10, 12);
                String bytesStrtemp = status32.substring(2, 4);
                int total = Integer.valueOf(bytesStrtemp, 16);
                int queS = 0;
                // Mask covering all channels of the device
                for (int i = 0; i < total; i++) {
                    // Builds one set bit per channel: a count of 3 gives 1+2+4 = 7.
                    queS += Math.pow(2, i);
                }
                // Bits above the channel count are dropped: status "0F" with 3 channels becomes 7.
                int currentStateMask = Integer.valueOf(statusStr, 16) & queS;

                int clickedBit = clickedMask;
                int finalCommandValue = 0;

                // The branch depends on whether the clicked bit is already set in the masked
                // current state.
                if ((currentStateMask & clickedBit) == clickedBit) {
                    // Clicked channel is set: unless the status is "01", remove it from the current state.
                    finalCommandValue = clickedBit;
                    if (!item.getStatus().equals("01")) {
                        // Example: current state 5 (channels one and three) and a click on mask 4
                        // give 1. Under status "01" the value is just the clicked mask, 4.
                        finalCommandValue = currentStateMask - clickedBit;
                    }

                    // Pads to two hex digits: 1 becomes "01" and 10 becomes "0a".
                    String newStatusHex = Integer.toHexString(finalCommandValue);
                    if (newStatusHex.length() < 2) {
                        newStatusHex = "0" + newStatusHex;
                    }
                    if (finalCommandValue == 0) {
                        // No channel left on
                        bytesStr = "01" + bytesStrtemp + "00XXXX" + newStatusHex + "XXXXXXXXXXXXXXXXXXXX";
                    } else {
                        // A non-zero value keeps the prefix "02", the same prefix the other branch
                        // always uses.
                        bytesStr = "02" + bytesStrtemp + "00XXXX" + newStatusHex + "XXXXXXXXXXXXXXXXXXXX";
                    }

                } else {
                    // Clicked channel is not set: unless the status is "01", add it to the current state.
                    finalCommandValue = clickedBit;
                    if (!item.getStatus().equals("01")) {
                        // Example: current state 5 and a click on mask 2 give 7, written as "07".
                        // Under status "01" the value is the clicked mask alone, 2, written as
                        // "02".
                        finalCommandValue = currentStateMask + clickedBit;
                    }
                    String newStatusHex = Integer.toHexString(finalCommandValue);
                    if (newStatusHex.length() < 2) {
                        newStatusHex = "0" + newStatusHex;
                    }
                    // The value here always includes the clicked bit, so it is never 0 and the
                    // prefix is always "02".
                    bytesStr = "02" + bytesStrtemp + "00XXXX" + newStatusHex + "XXXXXXXXXXXXXXXXXXXX";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytesStr;
    }

    /**
     * Passes the string unchanged to the shared LanCommander together with the device it targets.
     */
    private void sendCommand(DeviceInfo item, String command) {
        controller.sendData(item, command);
    }

    public DeviceInfo getDevice(int position) {
        return devices.get(position);
    }

    public void setClickListener(DeviceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list asks getView and getItemViewType for no
        // position.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so the list keeps a separate recycle
        // pool for each layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type "B2" maps to the tough layout (1). Every other type, including "B4", maps to the
        // switch layout (0).
        if (devices.get(position).getType().equals("B2")) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        // The view type decides both which layout is inflated and which holder class is stored as
        // the tag.
        int viewType = getItemViewType(position);
        ToughHolder holder;
        SwitchHolder switchHolder;
        switch (viewType) {
            case 0: {
                // A fresh row is inflated here, and its views are looked up once into a
                // SwitchHolder kept as the tag.
                if (converView == null) {
                    switchHolder = new SwitchHolder();
                    converView = View.inflate(context, R.layout.item_intelligent_switch, null);
                    switchHolder.root = (RelativeLayout) converView
                            .findViewById(R.id.rl_to_control_list);
                    switchHolder.iconLayout = (LinearLayout) converView
                            .findViewById(R.id.itme_devcies_icon_llayout);
                    switchHolder.icon = (ImageView) converView
                            .findViewById(R.id.item_devcies_icon_img);

                    switchHolder.nameText = (TextView) converView
                            .findViewById(R.id.item_devcies_name_txt);
                    switchHolder.statusText = (TextView) converView
                            .findViewById(R.id.item_devcies_status);
                    switchHolder.onlineText = (TextView) converView
                            .findViewById(R.id.item_devcies_online_txt);
                    switchHolder.switchOne = (ImageView) converView
                            .findViewById(R.id.iv_switch_one);
                    switchHolder.switchTwo = (ImageView) converView
                            .findViewById(R.id.iv_switch_two);
                    switchHolder.switchThree = (ImageView) converView
                            .findViewById(R.id.iv_switch_three);
                    converView.setTag(switchHolder);
                } else {
                    // The cast holds because a recycled view is handed back only for a position of
                    // the same view type.
                    switchHolder = (SwitchHolder) converView.getTag();
                }

                DeviceInfo item = getDevice(position);
                // Only "B4" shows switch buttons; other types reaching this layout hide all three
                // buttons below.
                if (item.getType().equals("B4")) {
                    try {
                        // Both substrings throw on a control string shorter than 12 characters.
                        // The catch below then hides the buttons, so a reused row keeps none of
                        // another device's.
                        int total = Integer.parseInt(item.getControlStr32().substring(2, 4), 16);
                        int status = Integer.parseInt(item.getControlStr32().substring(10, 12), 16);
                        // Hiding all three first clears whatever a recycled row showed for another
                        // device before the count turns some back on.
                        switchHolder.switchOne.setVisibility(View.GONE);
                        switchHolder.switchTwo.setVisibility(View.GONE);
                        switchHolder.switchThree.setVisibility(View.GONE);
                        // A total of 1 shows button one, 2 shows buttons one and two, and 3 or more
                        // shows all three.
                        if (total >= 1) {
                            switchHolder.switchOne.setVisibility(View.VISIBLE);
                        }
                        if (total >= 2) {
                            switchHolder.switchTwo.setVisibility(View.VISIBLE);
                        }
                        if (total >= 3) {
                            switchHolder.switchThree.setVisibility(View.VISIBLE);
                        }

                        // Set click listeners for each switch
                        switchHolder.switchOne.setOnClickListener(new SwitchClickListener(item, 1));
                        // Indices here are 1-based; SwitchClickListener converts 1, 2 and 3 into
                        // masks 1, 2 and 4.
                        switchHolder.switchTwo.setOnClickListener(new SwitchClickListener(item, 2));
                        switchHolder.switchThree.setOnClickListener(new SwitchClickListener(item, 3));
                        // UI update using isBitSet()

                        if ((item.getStatus().equals("02"))) {
                            // Under status "02" each button follows one bit, with bit 0 for button
                            // one. Status 0x05 shows buttons one and three on and button two off.
                            switchHolder.switchOne.setImageResource(switchIcons[isBitSet(status, 0) ? 0 : 1]);
                            switchHolder.switchTwo.setImageResource(switchIcons[isBitSet(status, 1) ? 0 : 1]);
                            switchHolder.switchThree.setImageResource(switchIcons[isBitSet(status, 2) ? 0 : 1]);
                        } else {
                            // Any other status shows all three buttons off, whatever the bits are.
                            switchHolder.switchOne.setImageResource(switchIcons[1]);
                            switchHolder.switchTwo.setImageResource(switchIcons[1]);
                            switchHolder.switchThree.setImageResource(switchIcons[1]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        switchHolder.switchOne.setVisibility(View.GONE);
                        switchHolder.switchTwo.setVisibility(View.GONE);
                        switchHolder.switchThree.setVisibility(View.GONE);
                    }

                } else {
                    // Devices other than "B4" in the switch layout get no buttons.
                    switchHolder.switchOne.setVisibility(View.GONE);
                    switchHolder.switchTwo.setVisibility(View.GONE);
                    switchHolder.switchThree.setVisibility(View.GONE);
                }

                // Even positions get white and odd ones the device_bg colour, so a recycled row is
                // always repainted.
                if (position % 2 == 0) {
                    switchHolder.root.setBackgroundColor(whiteColor);
                } else {
                    switchHolder.root.setBackgroundColor(bgColor);
                }
                switchHolder.icon.setImageResource(IconResolver.getDeviceIconRes(item));
                // A new listener on each bind keeps the tap tied to the device this row now shows.
                switchHolder.iconLayout.setOnClickListener(new DeviceIconClickListener(item));
                // For the name "?", the serial is read as hex and shown in decimal after the
                // unkownname string: serial "1A" shows as 26.
                if (item.getName().equals("?")) {
                    int j = Integer.valueOf(item.getSn(), 16);
                    switchHolder.nameText.setText(context.getString(R.string.unkownname) + " "
                            + j);
                } else {
                    // A leading digit is dropped: "3Kitchen" shows "Kitchen". An empty name shows
                    // empty.
                    if (!item.getName().isEmpty() && Character.isDigit(item.getName().charAt(0))) {
                        switchHolder.nameText.setText(item.getName().substring(1));
                    } else {
                        switchHolder.nameText.setText(item.getName());
                    }
                }
                // Only getOnLine() equal to 1 counts as online. Any other value gets the txt999
                // colour and the offline text.
                if (item.getOnLine() == 1) {
                    switchHolder.nameText.setTextColor(context.getResources()
                            .getColor(R.color.txt333));
                    switchHolder.statusText.setText(context.getString(R.string.online_txt3));
                } else {
                    switchHolder.nameText.setTextColor(context.getResources()
                            .getColor(R.color.txt999));
                    switchHolder.statusText.setText(context.getString(R.string.offline_txt3));
                }
                break;
            }
            case 1: {
                // The tough layout gets its own holder with four buttons. Its status text uses a
                // different view id from the switch layout.
                if (converView == null) {
                    holder = new ToughHolder();
                    converView = View.inflate(context, R.layout.item_intelligent_tough_switch, null);
                    holder.root = (RelativeLayout) converView
                            .findViewById(R.id.rl_to_control_list);
                    holder.iconLayout = (LinearLayout) converView
                            .findViewById(R.id.itme_devcies_icon_llayout);
                    holder.icon = (ImageView) converView
                            .findViewById(R.id.item_devcies_icon_img);
                    holder.nameText = (TextView) converView
                            .findViewById(R.id.item_devcies_name_txt);
                    holder.statusText = (TextView) converView
                            .findViewById(R.id.item_devcies_status_txt);
                    holder.toughOne = (ImageView) converView
                            .findViewById(R.id.tv_tough_one);
                    holder.toughTwo = (ImageView) converView
                            .findViewById(R.id.tv_tough_two);
                    holder.toughThree = (ImageView) converView
                            .findViewById(R.id.tv_tough_three);
                    holder.toughFour = (ImageView) converView
                            .findViewById(R.id.tv_tough_four);
                    converView.setTag(holder);
                } else {
                    holder = (ToughHolder) converView.getTag();
                }

                DeviceInfo item = getDevice(position);
                if (position % 2 == 0) {
                    holder.root.setBackgroundColor(whiteColor);
                } else {
                    holder.root.setBackgroundColor(bgColor);
                }
                holder.icon.setImageResource(IconResolver.getDeviceIconRes(item));
                holder.iconLayout.setOnClickListener(new DeviceIconClickListener(item));
                if (item.getName().equals("?")) {
                    int j = Integer.valueOf(item.getSn(), 16);
                    holder.nameText.setText(context.getString(R.string.unkownname) + " "
                            + j);
                } else {
                    if (!item.getName().isEmpty() && Character.isDigit(item.getName().charAt(0))) {
                        holder.nameText.setText(item.getName().substring(1));
                    } else {
                        holder.nameText.setText(item.getName());
                    }
                }
                if (item.getOnLine() == 1) {
                    holder.nameText.setTextColor(context.getResources()
                            .getColor(R.color.txt333));
                    holder.statusText.setText(context.getText(R.string.online_txt3));
                } else {
                    holder.nameText.setTextColor(context.getResources()
                            .getColor(R.color.txt999));
                    holder.statusText.setText(context.getText(R.string.offline_txt3));
                }
                // The tough buttons are shown only when the control string has at least 12
                // characters.
                String status32 = item.getControlStr32();
                if (status32.length() >= 12) {
                    try {
                        String statusStr = status32.substring(10, 12);
                        // Characters 2-3 give the button count: "03" shows three buttons and "00"
                        // shows none.
                        updateToughVisibility(holder, Integer.valueOf(status32.substring(2, 4), 16).intValue());
                        int status = Integer.valueOf(statusStr, 16);

                        // toughOne
                        if (item.getStatus().equals("02") && ((int) Math.pow(2, 0) & status) == ((int) Math.pow(2, 0))) {
                            // Each tough button shows on only under status "02" with its bit set.
                            // Status 0x0A lights buttons two and four.
                            holder.toughOne.setImageResource(toughIcons[0]);
                        } else {
                            holder.toughOne.setImageResource(toughIcons[1]);
                        }

                        // toughTwo
                        if (item.getStatus().equals("02") && ((int) Math.pow(2, 1) & status) == ((int) Math.pow(2, 1))) {
                            holder.toughTwo.setImageResource(toughIcons[0]);
                        } else {
                            holder.toughTwo.setImageResource(toughIcons[1]);
                        }

                        // toughThree
                        if (item.getStatus().equals("02") && ((int) Math.pow(2, 2) & status) == ((int) Math.pow(2, 2))) {
                            holder.toughThree.setImageResource(toughIcons[0]);
                        } else {
                            holder.toughThree.setImageResource(toughIcons[1]);
                        }
                        // toughFour
                        if (item.getStatus().equals("02") && (status & (int) Math.pow(2, 3)) == ((int) Math.pow(2, 3))) {
                            holder.toughFour.setImageResource(toughIcons[0]);
                        } else {
                            holder.toughFour.setImageResource(toughIcons[1]);
                        }
                        // Set click listeners for each tough button
                        holder.toughOne.setOnClickListener(new ToughClickListener(item, 0));
                        // Indices here are 0-based and become masks 1, 2, 4 and 8 in
                        // ToughClickListener.
                        holder.toughTwo.setOnClickListener(new ToughClickListener(item, 1));
                        holder.toughThree.setOnClickListener(new ToughClickListener(item, 2));
                        holder.toughFour.setOnClickListener(new ToughClickListener(item, 3));
                    } catch (Exception e) {
                        // A non-hex character in either field ends up here, and all four buttons
                        // are hidden.
                        holder.toughOne.setVisibility(View.GONE);
                        holder.toughTwo.setVisibility(View.GONE);
                        holder.toughThree.setVisibility(View.GONE);
                        holder.toughFour.setVisibility(View.GONE);
                    }
                } else {
                    // A control string under 12 characters hides all four buttons.
                    updateToughVisibility(holder, 0);
                }
                break;
            }
        }
        return converView;
    }

    // Shows as many tough buttons as the device has channels
    private void updateToughVisibility(ToughHolder holder, int online) {
        // All four buttons are made visible first, so a count of 4 or more, or a negative count,
        // matches no case and leaves all four shown.
        holder.toughOne.setVisibility(View.VISIBLE);
        holder.toughTwo.setVisibility(View.VISIBLE);
        holder.toughThree.setVisibility(View.VISIBLE);
        holder.toughFour.setVisibility(View.VISIBLE);
        switch (online) {
            case 0: {
                holder.toughOne.setVisibility(View.GONE);
                holder.toughTwo.setVisibility(View.GONE);
                holder.toughThree.setVisibility(View.GONE);
                holder.toughFour.setVisibility(View.GONE);
                break;
            }
            case 1: {
                holder.toughOne.setVisibility(View.VISIBLE);
                holder.toughTwo.setVisibility(View.GONE);
                holder.toughThree.setVisibility(View.GONE);
                holder.toughFour.setVisibility(View.GONE);
                break;
            }
            case 2: {
                holder.toughOne.setVisibility(View.VISIBLE);
                holder.toughTwo.setVisibility(View.VISIBLE);
                holder.toughThree.setVisibility(View.GONE);
                holder.toughFour.setVisibility(View.GONE);
                break;
            }
            case 3: {
                holder.toughOne.setVisibility(View.VISIBLE);
                holder.toughTwo.setVisibility(View.VISIBLE);
                holder.toughThree.setVisibility(View.VISIBLE);
                holder.toughFour.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Ignores what the list held before. It creates a list if there is none, otherwise clears
        // the existing object, then fills it from MyApplication's roomDeviceList sorted online
        // first before redrawing.
        if (devices == null) {
            devices = new ArrayList<>();
        } else {
            devices.clear();
        }
        devices.addAll(DeviceUtils.sortOnlineFirst(MyApplication.instance.roomDeviceList));
        super.notifyDataSetChanged();
    }

    /**
     * Implemented by whatever wants device icon taps; it receives the DeviceInfo of the tapped
     * row.
     */
    public interface DeviceClickListener {
        void onDeviceClick(DeviceInfo device);
    }

    /**
     * Holds the views of one switch row, looked up once on inflate and kept as the row's tag.
     */
    static class SwitchHolder {
        RelativeLayout root;
        LinearLayout iconLayout;
        TextView onlineText;
        ImageView icon;
        TextView nameText;
        TextView statusText;
        ImageView switchOne;
        ImageView switchTwo;
        ImageView switchThree;
    }

    /**
     * Holds the views of one tough row, cached as the row's tag.
     */
    static class ToughHolder {
        RelativeLayout root;
        LinearLayout iconLayout;
        ImageView icon;
        TextView nameText;
        TextView statusText;
        ImageView toughOne;
        ImageView toughTwo;
        ImageView toughThree;
        ImageView toughFour;
    }



    /**
     * Click listener for each switch button.
     */
    class SwitchClickListener implements View.OnClickListener {

        /**
         * The DeviceInfo bound to the row when the listener was made. Its control string is read
         * at click time, inside buildCommand.
         */
        private DeviceInfo info;
        private int index = 0;

        public SwitchClickListener(DeviceInfo info, int index) {
            this.info = info;
            this.index = index - 1; // index is 1-based, we want 0-based for the mask calculation
        }

        @Override
        public void onClick(View v) {
            // play() runs before the command is built, so it is called even when buildCommand
            // returns an empty string.
            MyApplication.soundPlayer.play();
            // Index 2 gives mask 4, which buildCommand sets or clears in the device's current
            // bits.
            String command = buildCommand(info, (int) Math.pow(2, index));
            sendCommand(info, command);
        }
    }

    /**
     * Click listener for each tough switch button.
     */
    public class ToughClickListener implements View.OnClickListener {

        /**
         * Holds a 0-based index, unlike SwitchClickListener, so no conversion is needed.
         */
        private int index;
        private DeviceInfo info;

        public ToughClickListener(DeviceInfo info, int index) {
            this.index = index;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            MyApplication.soundPlayer.play();
            // Index 3 gives mask 8, the fourth channel's bit.
            String command = buildCommand(info, (int) Math.pow(2, index));
            sendCommand(info, command);
        }
    }

    /**
     * Forwards an icon tap with the row's device to the listener set by setClickListener, and does
     * nothing while none is set.
     */
    class DeviceIconClickListener implements View.OnClickListener {

        private DeviceInfo info;

        public DeviceIconClickListener(DeviceInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onDeviceClick(info);
            }
        }
    }

}
