/*
 * Edits one key's validity period: either permanent, stored as a start and end of 0, or a start
 * and end date-time picked on wheel pickers. Opening a picker dismisses this dialog, and choosing
 * a time or closing the picker shows it again, so only one window is visible at a time. bindKey
 * must run after construction to set the initial state and attach the toggle listener. submit
 * checks the fields, sends the period on a background AsyncTask, and on an errcode of 0 notifies
 * the OnKeyUpdatedListener and closes.
 */
package cn.calvito.ttlock.activity.keymange;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.huayilighting.smart.R;
import cn.calvito.ttlock.api.TTLockApi;
import cn.calvito.ttlock.model.KeyAllBean;
import cn.calvito.ttlock.model.TTlockNetRespon;
import cn.calvito.ttlock.util.DateFormatter;
import cn.calvito.ttlock.util.ScreenUtil;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.calvito.lskj_base.ui.ToastUtils;

import java.util.Calendar;
import java.util.Date;

public class KeyDateDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, com.bigkoo.pickerview.listener.OnDismissListener {

    ToggleButton keyToggle;
    TextView startDateView;
    TextView endDateView;
    Button cancelButton;
    Button okButton;
    /**
     * Picked period in epoch milliseconds; 0 means not picked, and both 0 is what submit sends for
     * a permanent key.
     */
    long startTime;
    long endTime;
    private TimePickerView pickerView;
    private OnKeyUpdatedListener listener;
    boolean dirty = false;
    Context context;
    int keyId;
    /**
     * Picker bounds: minDate is the moment of construction, maxDate is 1 February twenty years
     * later at the current time of day, so built in year Y the last selectable day is 1 February
     * of Y + 20.
     */
    private final Calendar minDate;
    private final Calendar maxDate;

    public KeyDateDialog(@NonNull Context context, int keyId) {
        super(context, R.style.BaseCustomDialog);
        initViews();
        this.context = context;
        this.keyId = keyId;
        minDate = Calendar.getInstance();
        maxDate = Calendar.getInstance();
        maxDate.set(minDate.get(Calendar.YEAR) + 20, Calendar.FEBRUARY, 1);
    }

    private void initViews() {
        setContentView(R.layout.dialog_edit_key_date);


        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The dialog takes five sixths of the screen width, e.g. 900 px on a 1080 px wide screen.
        layoutParams.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 5.f / 6f);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        keyToggle = (ToggleButton) findViewById(R.id.toggle_btn_key);
        startDateView = (TextView) findViewById(R.id.tv_dialog_start_date);
        endDateView = (TextView) findViewById(R.id.tv_dialog_end_date);
        cancelButton = (Button) findViewById(R.id.btn_cancle);
        okButton = (Button) findViewById(R.id.btn_ok);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void showStartPicker() {
        // Dismissed so the picker is shown alone; onTimeSelect or onDismiss brings the dialog
        // back.
        dismiss();
        pickerView = new TimePickerView.Builder(((Activity) context), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                startTime = date.getTime();
                startDateView.setText(context.getString(R.string.tt_take_effect) + DateFormatter.formatDateTime(startTime));
                show();
            }
        }).setRangDate(minDate, maxDate)
                .setType(new boolean[]{true, true, true, true, true, false})
                .setTitleSize(18)
                .setContentSize(16).build();
        pickerView.setOnDismissListener(this);
        pickerView.show();
    }

    public void setListener(OnKeyUpdatedListener listener) {
        this.listener = listener;
    }

    public void bindKey(KeyAllBean.ListBean key) {

        // A dated key shows its stored dates with the toggle unchecked and disabled. startTime and
        // endTime are not filled from the key, so submit asks for both to be picked again.
        if (key.getStartDate() == 0 && key.getEndDate() == 0) {
            //不设置
            keyToggle.setChecked(true);
            keyToggle.setEnabled(true);
            startDateView.setVisibility(View.GONE);
            endDateView.setVisibility(View.GONE);
        } else {
            keyToggle.setChecked(false);
            keyToggle.setEnabled(false);
            startDateView.setVisibility(View.VISIBLE);
            endDateView.setVisibility(View.VISIBLE);
            startDateView.setText(DateFormatter.formatDateTime(key.getStartDate()));
            endDateView.setText(DateFormatter.formatDateTime(key.getEndDate()));
        }
        // Attached only after the setChecked calls above, so binding does not fire
        // onCheckedChanged and overwrite the date labels.
        keyToggle.setOnCheckedChangeListener(this);
    }

    public void showEndPicker() {
        dismiss();
        // Earliest end is the picked start plus 60 milliseconds, or now when no start was picked;
        // a start of 10:00:00.000 allows an end from 10:00:00.060, which the minute wheel shows as
        // 10:00.
        Calendar selectedCal = Calendar.getInstance();
        if (startTime != 0) {
            selectedCal.setTime(new Date(startTime + 60));
        }
        pickerView = new TimePickerView.Builder(((Activity) context), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                endTime = date.getTime();
                endDateView.setText(context.getString(R.string.tt_end) + DateFormatter.formatDateTime(endTime));
                show();
            }
        }).setDate(selectedCal)
                .setRangDate(selectedCal, maxDate)
                .setType(new boolean[]{true, true, true, true, true, false})
                .setTitleSize(18)
                .setContentSize(16).build();
        pickerView.setOnDismissListener(this);
        pickerView.show();
    }

    public void submit() {

        // Checked means permanent and forces both times to 0; otherwise both must be picked and
        // the end may not precede the start, though an equal end passes.
        if (keyToggle.isChecked()) {
            //永久
            startTime = endTime = 0;
        } else {
            if (startTime == 0 || endTime == 0) {
                ToastUtils.show(R.string.tt_has_not_set_up);
                return;
            } else {
                if (endTime < startTime) {
                    ToastUtils.show(R.string.hint_error_time_plz_check);
                    return;
                }
            }
        }

        // Only errcode 0 closes the dialog; any other code shows the server's description and
        // leaves the dialog open for another try.
        new AsyncTask<Integer, Void, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                return TTLockApi.changeKeyPeriod(keyId, startTime, endTime);
            }

            @Override
            protected void onPostExecute(String s) {
                TTlockNetRespon respon = new Gson().fromJson(s, TTlockNetRespon.class);
                if (respon.getErrcode() == 0) {
                    if (listener != null) {
                        listener.onKeyUpdated();
                    }
                    dismiss();
                } else {
                    ToastUtils.show(respon.getDescription());
                }
            }
        }.execute();
    }


    /**
     * Cancel goes through here, so the dialog is dismissed rather than kept hidden.
     */
    @Override
    public void hide() {
        dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            startDateView.setVisibility(View.GONE);
            endDateView.setVisibility(View.GONE);
            startTime = 0;
            endTime = 0;
        } else {
            startDateView.setVisibility(View.VISIBLE);
            endDateView.setVisibility(View.VISIBLE);
            startDateView.setText(R.string.tt_effect_txt_not_set);
            endDateView.setText(R.string.tt_end_txt_not_set);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_dialog_start_date) {
            showStartPicker();
        } else if (v.getId() == R.id.tv_dialog_end_date) {
            showEndPicker();
        } else if (v.getId() == R.id.btn_ok) {
            submit();
        } else if (v.getId() == R.id.btn_cancle) {
            hide();
        }
    }

    @Override
    public void onDismiss(Object o) {
        show();
    }


    /**
     * Called after a successful period change, just before the dialog dismisses itself.
     */
    public interface OnKeyUpdatedListener {
        void onKeyUpdated();
    }
}
