/*
 * Holds the set-time screen's views and the weekday dialog, and converts between the dialog's
 * seven check boxes and a week mask. The mask is an int in which box i, counted from sunCb to
 * staCb, owns the bit with value 2 to the power i. Each check or uncheck adds or subtracts that
 * bit. setWeekFlag goes the other way, reading a string through ConvertUtils.toBinary8 and
 * checking the matching boxes. The dialog's OK button sends the int back as an upper-case string
 * from ConvertUtils.toHexByte through WeekFlagListener.
 */
package cn.calvito.lskj.activity.detils.settime;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.calvito.le_android_sdk.command.ConvertUtils;
import cn.calvito.lskj.activity.base.BaseDetailView;
import cn.calvito.lskj.utils.DialogUtils;

import com.huayilighting.smart.R;

import java.util.ArrayList;

/**
 * 设置时间
 *
 */
public class SetTimeViews extends BaseDetailView implements View.OnClickListener {

    public LinearLayout repeatLayout;
    private TextView weekFlagText;
    public TimePicker timePicker;
    public Dialog weekDialog;
    public android.widget.TextView okText;

    private CheckBox sunCb, monCb, tueCb, wedCb, thuCb, friCb, staCb;
    /**
     * Order matters: a box's position here is the bit it controls and, through setWeekFlag, the
     * week name it shows.
     */
    private ArrayList<CheckBox> checkBoxes;//存储复选框的集合
    /**
     * Starts at 128 with no day bits; checking index 0 adds 1 to give 129, then index 2 adds 4 to
     * give 133.
     */
    private int weekFlag = 128;

    private WeekFlagListener weekListener;
    private ImageView divider1;
    private ImageView divider2;

    @Override
    protected void bindViews(View view) {
        timePicker = (TimePicker) view.findViewById(R.id.set_time_tp);
        repeatLayout = (LinearLayout) view.findViewById(R.id.set_time_repeat_llayout);
        weekFlagText = (TextView) view.findViewById(R.id.set_time_weekflag_txt);
        okText = (TextView) view.findViewById(R.id.set_time_ok_txt);

        divider1 = (ImageView) view.findViewById(R.id.iv_div);
        divider2 = (ImageView) view.findViewById(R.id.iv_div_2);

        //重复日期选择dialog
        weekDialog = DialogUtils.createWeekSelectDialog(context);
        sunCb = (CheckBox) weekDialog.findViewById(R.id.dialog_week_sun_cb);
        monCb = (CheckBox) weekDialog.findViewById(R.id.dialog_week_mon_cb);
        tueCb = (CheckBox) weekDialog.findViewById(R.id.dialog_week_tue_cb);
        wedCb = (CheckBox) weekDialog.findViewById(R.id.dialog_week_wed_cb);
        thuCb = (CheckBox) weekDialog.findViewById(R.id.dialog_week_thu_cb);
        friCb = (CheckBox) weekDialog.findViewById(R.id.dialog_week_fri_cb);
        staCb = (CheckBox) weekDialog.findViewById(R.id.dialog_week_sta_cb);
        checkBoxes = new ArrayList<>();//初始化集合
        checkBoxes.add(sunCb);
        checkBoxes.add(monCb);
        checkBoxes.add(tueCb);
        checkBoxes.add(wedCb);
        checkBoxes.add(thuCb);
        checkBoxes.add(friCb);
        checkBoxes.add(staCb);
        weekDialog.findViewById(R.id.dialog_week_ok_btn).setOnClickListener(this);


        //为每个复选框兑现设置事件监听对象，在其内部进行处理 传入每个复选框是星期几
        for (int i = 0; i < checkBoxes.size(); i++) {
            checkBoxes.get(i).setOnCheckedChangeListener(new WeekCheckListener(i));
        }

    }

    public void setWeekFlagListener(WeekFlagListener listener) {
        weekListener = listener;
    }

    /**
     * Hides the repeat row together with the two dividers around it.
     */
    public void hideWeekViews() {
        divider1.setVisibility(View.GONE);
        repeatLayout.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);
    }

    public interface WeekFlagListener {
        void onWeekFlagChanged(String weekFlag);
    }

    /**
     * dialog中复选框点击监听对象
     */
    class WeekCheckListener implements CompoundButton.OnCheckedChangeListener {

        private int dayIndex;

        public WeekCheckListener(int i) {
            this.dayIndex = i;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // selectIndex runs from 1 for index 0 up to 64 for index 6. Adding and subtracting
            // stays consistent because a CompoundButton only fires this listener when its checked
            // state actually changes.
            int selectIndex = (int) Math.pow(2, dayIndex);
            if (isChecked) {
                //将选中的 1 位加到weekFlag中
                weekFlag = selectIndex + weekFlag;
            } else {
                //取消选择
                weekFlag = weekFlag - selectIndex;
            }
        }
    }

    /**
     * The binary string's first character is skipped, and the remaining seven run from the highest
     * day bit down, so character i maps to box 6 - i. For 10000101, i=4 checks box 2 and i=6
     * checks box 0, and the label lists week name 2 and then week name 0. Checking a box fires
     * WeekCheckListener, which adds its bit to the int mask. Boxes whose bit is 0 are left as they
     * were.
     */
    public void setWeekFlag(String weekFlag) {
        String param = ConvertUtils.toBinary8(weekFlag);
        String weekText = "";
        String[] weekArray = context.getResources().getStringArray(R.array.week_name);
        String weekBinary = param.substring(1, param.length());
        for (int i = 0; i < weekBinary.length(); i++) {
            if (weekBinary.charAt(i) == '1') {
                checkBoxes.get(6 - i).setChecked(true);
                weekText = weekText + " " + weekArray[6 - i];
            }
        }
        weekFlagText.setText(weekText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_week_ok_btn:
                if (weekListener != null) {
                    weekDialog.dismiss();
                    weekListener.onWeekFlagChanged(ConvertUtils.toHexByte(weekFlag).toUpperCase());
                }
                break;
        }
    }
}
