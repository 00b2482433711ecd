// Stand-in for the Android-PickerView library, which is not served on Maven Central: a date and
// time picker dialog built in code from NumberPickers (one wheel per field switched on by
// setType: year, month, day, hour, minute, second), kept inside the range given.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnDismissListener;

import java.util.Calendar;
import java.util.Date;

/**
 * A date and time picker dialog built from NumberPickers, one for each field switched on by
 * setType. The wheels do not adjust to one another: the day wheel always runs from 1 to 31, and
 * only the year wheel honours the range. A day past the month's end, or a date outside the range,
 * is clamped only when the choice is confirmed. The library's wheels instead change the day, month
 * and lower fields as the others turn.
 */
public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar date;
        private Calendar start;
        private Calendar end;
        private boolean[] type = {true, true, true, false, false, false};
        private int titleSize = 18;
        private int contentSize = 18;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setTitleSize(int titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        public Builder setContentSize(int contentSize) {
            this.contentSize = contentSize;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final Builder builder;
    private final Dialog dialog;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private OnDismissListener onDismissListener;

    private TimePickerView(final Builder b) {
        builder = b;
        Context context = b.context;
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.titleSize);
        Button submit = new Button(context);
        submit.setText("确定");
        submit.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.titleSize);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(submit, new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(bar);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        Calendar shown = (Calendar) (b.date != null ? b.date : Calendar.getInstance()).clone();
        for (int i = 0; i < FIELDS.length; i++) {
            if (i >= b.type.length || !b.type[i]) {
                continue;
            }
            NumberPicker wheel = new NumberPicker(context);
            if (FIELDS[i] == Calendar.YEAR) {
                int from = b.start != null ? b.start.get(Calendar.YEAR) : shown.get(Calendar.YEAR) - 100;
                int to = b.end != null ? b.end.get(Calendar.YEAR) : shown.get(Calendar.YEAR) + 100;
                wheel.setMinValue(from);
                wheel.setMaxValue(to);
            } else if (FIELDS[i] == Calendar.MONTH) {
                wheel.setMinValue(1);
                wheel.setMaxValue(12);
            } else if (FIELDS[i] == Calendar.DAY_OF_MONTH) {
                wheel.setMinValue(1);
                wheel.setMaxValue(31);
            } else if (FIELDS[i] == Calendar.HOUR_OF_DAY) {
                wheel.setMaxValue(23);
            } else {
                wheel.setMaxValue(59);
            }
            int value = shown.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0);
            wheel.setValue(Math.max(wheel.getMinValue(), Math.min(wheel.getMaxValue(), value)));
            wheels[i] = wheel;
            row.addView(wheel);
            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.contentSize);
            row.addView(label);
        }
        root.addView(row);
        dialog.setContentView(root);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date picked = picked();
                dialog.dismiss();
                if (builder.listener != null) {
                    builder.listener.onTimeSelect(picked, null);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(TimePickerView.this);
                }
            }
        });
    }

    /** The wheels' values over the shown date, held inside the range. */
    private Date picked() {
        Calendar c = (Calendar) (builder.date != null ? builder.date : Calendar.getInstance()).clone();
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] == null) {
                continue;
            }
            if (FIELDS[i] == Calendar.DAY_OF_MONTH) {
                c.set(Calendar.DAY_OF_MONTH, Math.min(wheels[i].getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
            } else if (FIELDS[i] == Calendar.MONTH) {
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.MONTH, wheels[i].getValue() - 1);
            } else {
                c.set(FIELDS[i], wheels[i].getValue());
            }
        }
        if (builder.start != null && c.before(builder.start)) {
            c = (Calendar) builder.start.clone();
        }
        if (builder.end != null && c.after(builder.end)) {
            c = (Calendar) builder.end.clone();
        }
        return c.getTime();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void show() {
        dialog.show();
    }
}
