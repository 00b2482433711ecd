/*
 * Lets the user pick a time of day and, unless it is hidden, the weekdays it repeats on, then
 * returns both with result code 401. The "HourMin" and "WeekFlag" extras preset the picker and the
 * week dialog in SetTimeViews. timeText is kept as a four-digit HHMM string, built from the preset
 * and rebuilt on every picker change. weekFlag is replaced whenever the dialog's OK button reports
 * a new hex value through onWeekFlagChanged.
 */
package cn.calvito.lskj.activity.detils.settime;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TimePicker;

import cn.calvito.lskj.presenter.AppCompatActivityPresenter;

import com.huayilighting.smart.R;

import java.util.Date;

/**
 * 设置时间
 *
 */
public class SetTimeActivity extends AppCompatActivityPresenter<SetTimeViews>
        implements View.OnClickListener, SetTimeViews.WeekFlagListener {

    /**
     * HHMM string returned as "time"; initView fills it, so confirming without touching the picker
     * still returns a value.
     */
    private String timeText = "";
    /**
     * Returned as "weekFlag"; initView overwrites this start value with the extra, so it is null
     * when the caller passes none and the dialog is never confirmed.
     */
    private String weekFlag = "FF";
    private String hourMin;
    private boolean hideWeekFlag;

    @Override
    protected Class<SetTimeViews> getDelegateClass() {
        return SetTimeViews.class;
    }

    /**
     * Stores the hex mask from the dialog and redraws the weekday label and check boxes from it.
     */
    @Override
    public void onWeekFlagChanged(String weekFlag) {
        this.weekFlag = weekFlag;
        delegate.setWeekFlag(weekFlag);
    }

    @Override
    protected void initView() {
        delegate.setContentLayout(R.layout.activity_set_time);
        delegate.setTitle(getString(R.string.activity_set_time_title));

        delegate.timePicker.setIs24HourView(true);

        weekFlag = getIntent().getStringExtra("WeekFlag");
        hourMin = getIntent().getStringExtra("HourMin");

        if (weekFlag != null && !weekFlag.equals("")) {
            delegate.setWeekFlag(weekFlag);
        }

        int hour;
        int minute;
        // HourMin is read as two hour digits and two minute digits, and hours of 32 or more lose
        // 32: for example "3315" gives hour 33, then 1, with minute 15.
        if (hourMin != null) {
            if (hourMin.equals("3200")) {
                hourMin = "0000";
            }
            hour = Integer.valueOf(hourMin.substring(0, 2));
            minute = Integer.valueOf(hourMin.substring(2, 4));

            //小时大于32时减去32
            if (hour >= 32) {
                hour = hour - 32;
            }

            // setHour and setMinute exist from API 23, and older versions use setCurrentHour and
            // setCurrentMinute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                delegate.timePicker.setHour(hour);
                delegate.timePicker.setMinute(minute);
            } else {
                delegate.timePicker.setCurrentHour(hour);
                delegate.timePicker.setCurrentMinute(minute);
            }
        } else {
            // The picker is left unset here, and timeText takes the device's current hour and
            // minute.
            Date d = new Date();
            hour = d.getHours();
            minute = d.getMinutes();
        }

        // Each part is zero-padded to two digits: hour 7 and minute 5 give "0705".
        if (hour < 10) {
            timeText = "0" + hour;
        } else {
            timeText = String.valueOf(hour);
        }

        if (minute < 10) {
            timeText = timeText + "0" + minute;
        } else {
            timeText = timeText + minute;
        }

    }

    @Override
    protected void initData() {
        // When "isHideWeekFlag" is true, the repeat row and its dividers are hidden and get no
        // click listener, so the week dialog cannot be opened.
        hideWeekFlag = getIntent().getBooleanExtra("isHideWeekFlag", false);
        if (hideWeekFlag) {
            delegate.hideWeekViews();
        } else {
            delegate.repeatLayout.setOnClickListener(this);
        }
        delegate.okText.setOnClickListener(this);

        // Rebuilds timeText with the same padding on each change: 13:40 gives "1340".
        delegate.timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {

                if (hour < 10) {
                    timeText = "0" + hour;
                } else {
                    timeText = String.valueOf(hour);
                }

                if (minute < 10) {
                    timeText = timeText + "0" + minute;
                } else {
                    timeText = timeText + minute;
                }
            }
        });

        delegate.setWeekFlagListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Returns the current timeText and weekFlag with result code 401.
            case R.id.set_time_ok_txt:
                Intent it = new Intent();
                it.putExtra("time", timeText);
                it.putExtra("weekFlag", weekFlag);
                setResult(401, it);
                finish();
                break;
            case R.id.set_time_repeat_llayout:
                delegate.weekDialog.show();
                break;
        }
    }
}
