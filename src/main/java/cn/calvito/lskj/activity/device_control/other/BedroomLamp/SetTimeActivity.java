/*
 * Edits one schedule entry, made of a time of day and a two-digit hex week code, and returns it to
 * the caller. initData reads the "week" and "time" extras, seeds the TimePicker, and marks the
 * matching row in a four-row repeat list. initListeners wires picker changes, row clicks and the
 * confirm button of the custom-day dialog; all of these write into one shared TimeInfo. The OK
 * button runs saveAndFinish, which settles the week code, adding or removing the 128 repeat bit
 * for custom days, and returns the TimeInfo string as the "time" extra with RESULT_OK.
 */
package cn.calvito.lskj.activity.device_control.other.BedroomLamp;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.calvito.le_android_sdk.command.DeviceUtils;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class SetTimeActivity extends ActivityPresenter<SleepTimeView> implements View.OnClickListener, TimePicker.OnTimeChangedListener {

    /**
     * Incoming week code; set to "FF" when absent, and handed back to the day dialog when the
     * custom row is reopened.
     */
    private String week;
    /**
     * Raw incoming time; characters 0–1 hold the hour and characters 2–3 hold the minute.
     */
    private String time;
    /**
     * Collects hour, minute and week as the user edits; its toString form is the result.
     */
    private TimeInfo timeInfo;

    private List<String> optionLabels;
    private OptionAdapter adapter;
    /**
     * Row currently marked; the last row (index 3 with four labels) means custom days.
     */
    private int selectedIndex = 0;
    /**
     * Whether custom days repeat, that is, whether saveAndFinish gives the week code the 128 bit.
     */
    private boolean customRepeat;
    /**
     * True only when the incoming code matched none of the three presets, so the day dialog
     * restores those days when opened.
     */
    private boolean hasCustomWeek;
    private List<MyDate> selectedDates;

    /**
     * Lists optionLabels, giving the last row a different layout that holds a repeat checkbox.
     */
    class OptionAdapter extends BaseAdapter{

        public String getOption(int position){
            return optionLabels.get(position);
        }

        @Override
        public int getCount() {
            return optionLabels.size();
        }

        @Override
        public Object getItem(int position) {
            return getOption(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // 自定义选项
            if (position == optionLabels.size()-1){
                // The last row is the custom-days option.
                view = View.inflate(SetTimeActivity.this,R.layout.item_dialog_area_list2,null);
                // The checkbox is made non-focusable below because a focusable child in a list row
                // keeps the ListView from delivering onItemClick for that row.
                CheckBox cb = (CheckBox) view.findViewById(R.id.item_dialog_area_is_repeat_cb);

                // 避免抢占焦点
                cb.setFocusable(false);
                cb.setFocusableInTouchMode(false);

                // 根据当前设备的日程周期，勾选是否重复
                if (customRepeat){
                    // Reached when the custom week is currently marked as repeating; initData seeds
                    // this from a stored custom week above 128, then the checkbox keeps it.
                    cb.setChecked(true);
                    customRepeat = true;
                }else{
                    cb.setChecked(false);
                }
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // customRepeat is read only by saveAndFinish. The setChecked call above
                        // runs before this listener is attached, so it sets customRepeat itself.
                        customRepeat = isChecked;
                    }
                });
            }else{
                // The other rows use the plain layout; convertView is not reused, so every call
                // inflates a new row.
                view = View.inflate(SetTimeActivity.this,R.layout.item_dialog_area_list,null);
            }
            String option = optionLabels.get(position);
            TextView nameTxt = (TextView)view.findViewById(R.id.item_dialog_area_name_txt);
            ImageView checkImg = (ImageView) view.findViewById(R.id.item_dialog_area_check_cb);
            checkImg.setFocusableInTouchMode(false);
            // The check icon follows selectedIndex, so a row click must be followed by
            // notifyDataSetChanged to move it.
            checkImg.setImageResource(position == selectedIndex ? R.drawable.ic_device_select : R.drawable.ic_device_dis_select);
            nameTxt.setText(option);

            return view;
        }
    }


    @Override
    public void initStatusBar() {
        StatusBarUtils.setStatusBarColor(this,R.color.colorPrimary);
        delegate.initTitleBar("");
    }

    @Override
    protected void initData() {
        // 接收时间单元数据
        week = getIntent().getStringExtra("week");
        time = getIntent().getStringExtra("time");

        // 设置时间选择器，24小时格式
        delegate.timePicker.setIs24HourView(true);
        // An hour of 32 or more has 32 removed; for example "4015" gives hour 40 - 32 = 8 and
        // minute "15".
        int hour = Integer.valueOf(time.substring(0, 2));
        if (hour >= 32){
            hour = hour - 32;
        }

        // 初始化时间信息对象
        timeInfo = new TimeInfo();
        // The hour is stored zero-padded, so hour 8 becomes "08" even after the offset is removed.
        timeInfo.setHour(String.format("%02d", hour));
        timeInfo.setMinute(time.substring(2,4));

        // 初始化时间选择器
        delegate.timePicker.setCurrentHour(hour);
        delegate.timePicker.setCurrentMinute(Integer.valueOf(time.substring(2,4)));

        // 预设选项：每天，周一到周五，周末，以及用户选择的日期
        optionLabels = new ArrayList<>();
        optionLabels.add(getString(R.string.set_time_every_day));
        optionLabels.add(getString(R.string.set_time_one_to_five));
        optionLabels.add(getString(R.string.set_time_weekend));
        optionLabels.add(getString(R.string.set_time_custom));
        adapter = new OptionAdapter();
        delegate.timeListView.setAdapter(adapter);

        // 初始化选择状态
        if (week != null && week.length() > 0)
        {
            if (week.equals("C1")){ // 周末
                selectedIndex = 2;
            }else if (week.equals("BE")){ // 周一到周五
                selectedIndex = 1;
            }else
            if (week.equals("FF")){ // 每天
                selectedIndex = 0;
            }else
            { // 用户自定义日期
                selectedIndex = optionLabels.size()-1;// 选中最后一项
                hasCustomWeek = true;
                // Only values above 128 count as repeating: "BF" (191) repeats, "3E" (62) does
                // not, and "80" (exactly 128) does not.
                customRepeat = DeviceUtils.parseHex(week) > 128;
            }
            // Redraws so the check mark moves from row 0 to the restored row.
            adapter.notifyDataSetChanged();
        }else
        {
            // A missing or empty code means every day, which matches the default selectedIndex of
            // 0.
            week = "FF";
        }
        // TimeInfo starts with the incoming code; row clicks and saveAndFinish may replace it.
        timeInfo.setWeek(week);
    }

    @Override
    protected void initListeners() {
        // The OK text is the only registered id; onClick sends it to saveAndFinish.
        delegate.setClickListeners(this, R.id.set_time_ok_txt);

        // 时间选择监听
        delegate.timePicker.setOnTimeChangedListener(this);

        // 周期选择监听
        delegate.timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row is marked before the week code is touched.
                selectedIndex = position;

                if (position == optionLabels.size() - 1) { // 当前选择的是自定义日期选项
                    // The custom row only opens the day dialog; timeInfo keeps its week until
                    // saveAndFinish reads the WeekAdapter mask.
                    delegate.dialog.show();
                    // 处理已经自定义过的周期的情况
                    if (hasCustomWeek){
                        // Rebuilds the dialog's check marks and mask from the incoming code; when
                        // there was no custom week, the adapter keeps whatever it already held.
                        delegate.timeAdapter.applyWeekCode(week);
                    }

                }else if (position == 0) // 每天
                {
                    timeInfo.setWeek("FF");
                }else if (position == 1) // 工作日
                {
                    timeInfo.setWeek("BE");
                }else if (position == 2) // 周末
                {
                    timeInfo.setWeek("C1");
                }
                adapter.notifyDataSetChanged();
            }
        });

        // 日期选择对话框确认
        delegate.dialog.findViewById(R.id.dialog_ok_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭对话框
                delegate.dialog.dismiss();
                // 更新日期列表引用
                selectedDates  = delegate.timeAdapter.getDays();
            }
        });

    }

    @Override
    protected Class<SleepTimeView> getDelegateClass() {
        return SleepTimeView.class;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The custom row builds the code from the mask and the repeat flag; row 0 sets "ff"; rows 1
     * and 2 keep the code set by their click.
     */
    private void saveAndFinish(){
        Intent intent = new Intent();

        // 自定义日期选项
        if (selectedIndex == optionLabels.size()-1){
            if (customRepeat){
                // 用户未对周期进行修改就直接保存
                if (delegate.timeAdapter.selectedMask == 0){
                    // A mask of 0 is read as "days not changed", so the stored week is reused.
                    // Example: a stored 0x3E (62) with the flag gives 190; 0x85 stays 0x85.
                    int mask = DeviceUtils.parseHex(timeInfo.getWeek());
                    mask |= 128; // 加上是否重复的标志位
                    timeInfo.setWeek(DeviceUtils.toHexByte(mask));
                }else
                {// 周期更改过的情况
                    // An edited mask gets 128 added; for example a mask of 6 becomes 134.
                    int mask = delegate.timeAdapter.selectedMask;
                    mask +=128; // 加上是否重复的标志
                    timeInfo.setWeek(DeviceUtils.toHexByte(mask));
                }
            }else
            {
                // 用户选择过日期
                if (delegate.timeAdapter.selectedMask != 0){
                    // A one-off week drops the bit above 128, so 134 becomes 6.
                    int mask = delegate.timeAdapter.selectedMask;
                    if (mask > 128){ // 高位的1是标志位
                        mask -= 128; // 一次性周期要把高位的1去掉，剩下的周期跟重复周期是一样的
                    }
                    String userWeek = DeviceUtils.toHexByte(mask);
                    System.out.println(userWeek);
                    timeInfo.setWeek(userWeek);
                }else // 不重复，且未更改日期
                {
                    // Days not edited and no repeat: the stored code is reused without its flag,
                    // so a parsed 190 becomes 62.
                    int mask = DeviceUtils.parseHex(timeInfo.getWeek());
                    if (mask > 128){
                        mask -= 128;
                    }
                    String userWeek = DeviceUtils.toHexByte(mask);
                    System.out.println(userWeek);
                    timeInfo.setWeek(userWeek);
                }
            }
        }else if (selectedIndex == 0){ // 每天
            // Every day is written here as lowercase "ff".
            timeInfo.setWeek("ff");
        }

        // The result carries TimeInfo's own string form of hour, minute and week.
        intent.putExtra("time", timeInfo.toString());

        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the OK text is handled, since initListeners registers no other id with this
        // listener.
        switch (v.getId()){
            case R.id.set_time_ok_txt:
                saveAndFinish();
                break;
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Picker values are zero-padded, so 7:05 is stored as "07" and "05".
        String hour2 = String.format("%02d", hourOfDay);
        String minute2 = String.format("%02d", minute);

        timeInfo.setHour(hour2);
        timeInfo.setMinute(minute2);
    }
}
