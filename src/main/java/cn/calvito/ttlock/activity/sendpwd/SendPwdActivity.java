/*
 * Lets the user pick a password kind, a start and end (full dates, or hours of today for the
 * weekly kind) and a repeat entry. It then requests a keypad password for the current key's lock
 * off the UI thread and shows the result. setupPwdKinds builds five PwdKeyKind entries that decide
 * which rows are visible and which type number is sent. The pickers in onClick write startTime and
 * endTime, which the send branch checks and passes to getKeyboardPwd. A successful result fills
 * generatedPwd and shareText, which the share menu item needs before it will share anything.
 */
package cn.calvito.ttlock.activity.sendpwd;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.huayilighting.smart.R;
import cn.calvito.ttlock.TTLockSDKManger;
import cn.calvito.ttlock.activity.BaseActivity;
import cn.calvito.ttlock.api.TTLockApi;
import cn.calvito.ttlock.util.DateFormatter;
import cn.calvito.ttlock.util.ShareTextUtil;
import cn.calvito.ttlock.model.PwdAllBean;

import com.bigkoo.pickerview.TimePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendPwdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled once in setupPwdKinds. The kind spinner's position indexes this list directly, so the
     * list order must match the adapter's names.
     */
    private List<PwdKeyKind> pwdKinds = new ArrayList<>();
    /**
     * Index into pwdKinds of the current kind spinner entry. The send branch and handlePwdResult
     * both read it.
     */
    private int selectedKindIndex = 0;
    private String[] loopTypes;
    /**
     * Position in the loop spinner. It is added to the type only when the kind at index 4 is
     * selected.
     */
    private int selectedLoop;
    /**
     * True while the kind at index 4 is selected. It switches both date pickers to hour-only mode.
     */
    private boolean useTimeOfDay;
    /**
     * nowCalendar and maxStartCalendar bound the start picker to the range from now to twenty
     * years ahead. startCalendar and maxEndCalendar bound the end picker to the range from the
     * chosen start to one year after it.
     */
    private Calendar nowCalendar, maxStartCalendar, startCalendar, maxEndCalendar;
    /**
     * Epoch milliseconds for the password's validity window. They start as now and one hour after
     * now.
     */
    private long startTime, endTime;
    /**
     * Written by the background task and read in onPostExecute. AsyncTask runs onPostExecute after
     * doInBackground returns, so the write is seen before the read.
     */
    private boolean hasError;
    /**
     * Null until the first successful request. The share item refuses to share while it is null.
     */
    private String generatedPwd;
    private String shareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_pwd);
        setActionBarTitle(getString(R.string.send_pwd_txt));

        pwdKindSpinner = (AppCompatSpinner) findView(R.id.tt_sp_pwd_kind);
        loopLayout = (LinearLayout) findView(R.id.tt_llayout_Loop);
        startDateText = (TextView) findView(R.id.tt_tv_send_key_start_date);
        startDateLayout = (LinearLayout) findView(R.id.tt_llayout_start_date);
        endDateText = (TextView) findView(R.id.tt_tv_send_key_end_date);
        endDateLayout = (LinearLayout) findView(R.id.tt_llayout_end_date);
        sendResultText = (TextView) findView(R.id.tt_tv_send_pwd);
        sendButton = (Button) findView(R.id.tt_btn_send_pwd);
        loopTimeText = (TextView) findView(R.id.tt_tv_send_pwd_time);
        hintTextPrimary = (TextView) findView(R.id.textView3);
        hintTextSecondary = (TextView) findView(R.id.textView2);
        loopSpinner = (AppCompatSpinner) findView(R.id.tt_sp_send_Loop);

        loopLayout.setOnClickListener(this);
        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Must run after the views above are found, because it sets adapters and listeners on
        // them.
        setupPwdKinds();
    }

    private void setupPwdKinds() {
        loopTypes = getResources().getStringArray(R.array.tt_loop_pwd_type);
        // Arguments are position, label, version, type, whether the end date row shows, whether
        // the loop row shows, and the hint text. All five kinds use version 4, and their types are
        // 2, 3, 1, 4 and 5 in list order.
        pwdKinds.add(new PwdKeyKind(0, getString(R.string.permenant_txt), 4, 2, false, false, getString(R.string.pwd_24_hour_txt)));
        pwdKinds.add(new PwdKeyKind(1, getString(R.string.period_txt), 4, 3, true, false, getString(R.string.pwd_24_hour_txt)));
        pwdKinds.add(new PwdKeyKind(2, getString(R.string.once_txt), 4, 1, false, false, getString(R.string.pwd_6_hour_txt)));
        pwdKinds.add(new PwdKeyKind(3, getString(R.string.delete_pwd_txt), 4, 4, false, false, getString(R.string.pwd_24_hour_txt)));
        pwdKinds.add(new PwdKeyKind(4, getString(R.string.weekendrepetual_txt), 4, 5, true, true, getString(R.string.pwd_24_hour_txt)));

        List<String> kindNames = new ArrayList<>();
        for(PwdKeyKind kind : pwdKinds) {
            kindNames.add(kind.name);
        }

        ArrayAdapter<String> kindAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, kindNames);
        pwdKindSpinner.setAdapter(kindAdapter);

        List<String> loopNames = new ArrayList<>();
        for(String s : loopTypes) {
            loopNames.add(s);
        }

        ArrayAdapter<String> loopAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, loopNames);
        loopSpinner.setAdapter(loopAdapter);

        startTime = new Date().getTime();
        // End defaults to one hour after start: 1000 * 60 * 60 = 3,600,000 ms.
        endTime = new Date().getTime() + 1000 * 60 * 60;

        nowCalendar = Calendar.getInstance();
        maxStartCalendar = Calendar.getInstance();
        // Calendar.set with year, month and day keeps the current time of day, so this bound is
        // this moment twenty years on.
        maxStartCalendar.set(nowCalendar.get(Calendar.YEAR) + 20, nowCalendar.get(Calendar.MONTH),
                nowCalendar.get(Calendar.DATE));

        startCalendar = Calendar.getInstance();

        maxEndCalendar = Calendar.getInstance();
        // One year from now at first. The full-date start picker later moves it to one year after
        // the chosen start.
        maxEndCalendar.set(nowCalendar.get(Calendar.YEAR) + 1, nowCalendar.get(Calendar.MONTH),
                nowCalendar.get(Calendar.DATE));

        startDateText.setText(DateFormatter.formatDate(startTime));
        endDateText.setText(DateFormatter.formatDate(endTime));

        pwdKindSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedKindIndex = position;
                PwdKeyKind kind = pwdKinds.get(position);

                // Follows the kind's flags: only the period and weekly kinds show the end date
                // row, and only the weekly kind shows the loop row.
                loopLayout.setVisibility(kind.showLoop ? View.VISIBLE : View.GONE);
                startDateLayout.setVisibility(View.VISIBLE);
                endDateLayout.setVisibility(kind.showTime ? View.VISIBLE : View.GONE);
                loopTimeText.setText(kind.timeText);

                if (kind.keyboardPwdVersion == -1 && kind.keyboardPwdType == -1) {
                    loopTimeText.setText("");
                    sendButton.setText(R.string.tt_set_pwd);
                    hintTextPrimary.setText(R.string.tt_set_pwd_desc);
                    hintTextSecondary.setText("");
                } else {
                    hintTextSecondary.setText(R.string.hint_pwd_use_in);
                    hintTextPrimary.setText(R.string.hint_pwd_use_in_1);
                    sendButton.setText(R.string.hint_pwd_use_in_2);
                }

                // The weekly kind shows only the whole hour of the stored times, so a startTime at
                // 14:37 shows as 14:00. Other kinds show the same values as full dates, so
                // switching kinds keeps the chosen instants.
                if (position == 4) {
                    useTimeOfDay = true;
                    int hour = new Date(startTime).getHours();
                    startDateText.setText(String.format("%02d:%02d", hour, 0));

                    hour = new Date(endTime).getHours();
                    endDateText.setText(String.format("%02d:%02d", hour, 0));
                } else {
                    useTimeOfDay = false;
                    startDateText.setText(DateFormatter.formatDate(startTime));
                    endDateText.setText(DateFormatter.formatDate(endTime));
                }
                useTimeOfDay = position == 4;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        loopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored for the send branch, which adds it to the type only for the weekly kind.
                selectedLoop = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private TimePickerView timePicker;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tt_llayout_Loop) {
            // Tapping the loop row opens the loop spinner's dropdown.
            loopSpinner.performClick();
        } else if (v.getId() == R.id.tt_llayout_start_date) {
            if (useTimeOfDay) {
                // A new picker is built on every tap. The chosen values survive only in the fields
                // and text views.
                timePicker = new TimePickerView.Builder(SendPwdActivity.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Only the hour is kept and applied to today. Picking 9 gives today at
                        // 09:00, with seconds and milliseconds taken from the current moment,
                        // because only hours and minutes are reset.
                        int hour = date.getHours();
                        startDateText.setText(String.format("%02d:%02d", hour, 0));
                        Date result = new Date();
                        result.setHours(hour);
                        result.setMinutes(0);
                        startTime = result.getTime();
                    }
                }).setRangDate(nowCalendar, maxStartCalendar)
                        .setType(new boolean[]{false, false, false, true, false, false})
                        .setTitleSize(18)
                        .setContentSize(16)
                        .build();
            } else {
                timePicker = new TimePickerView.Builder(SendPwdActivity.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        startTime = date.getTime();
                        startDateText.setText(DateFormatter.formatDate(startTime));
                        // Setting a full start date also moves maxEndCalendar to one year after
                        // it, so the end picker's range follows the start.
                        startCalendar.setTime(date);
                        maxEndCalendar.set(startCalendar.get(Calendar.YEAR) + 1, startCalendar.get(Calendar.MONTH),
                                startCalendar.get(Calendar.DATE));
                    }
                }).setRangDate(nowCalendar, maxStartCalendar)
                        .setType(new boolean[]{true, true, true, true, false, false})
                        .setTitleSize(18)
                        .setContentSize(16)
                        .build();
            }
            timePicker.show();
        } else if (v.getId() == R.id.tt_llayout_end_date) {
            if (useTimeOfDay) {
                timePicker = new TimePickerView.Builder(SendPwdActivity.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        int hour = date.getHours();
                        endDateText.setText(String.format("%02d:%02d", hour, 0));

                        Date result = new Date();
                        result.setHours(hour);
                        result.setMinutes(0);
                        endTime = result.getTime();
                    }
                }).setRangDate(startCalendar, maxEndCalendar)
                        .setType(new boolean[]{false, false, false, true, false, false})
                        .setTitleSize(18)
                        .setContentSize(16)
                        .build();
            } else {
                timePicker = new TimePickerView.Builder(SendPwdActivity.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Not compared with startTime here. The order of start and end is checked
                        // when sending.
                        endTime = date.getTime();
                        endDateText.setText(DateFormatter.formatDate(endTime));
                    }
                }).setRangDate(startCalendar, maxEndCalendar)
                        .setType(new boolean[]{true, true, true, true, false, false})
                        .setTitleSize(18)
                        .setContentSize(16)
                        .build();
            }
            timePicker.show();
        } else if (v.getId() == R.id.tt_btn_send_pwd) {
            PwdKeyKind kind = pwdKinds.get(selectedKindIndex);

            if (selectedKindIndex == 5) {
                showToast(getString(R.string.tt_coming_soon));
                return;
            }

            // Type 2 belongs to the permanent kind, and its end time is sent as 0. The chosen end
            // stays for the next request.
            final long sendEnd = kind.keyboardPwdType == 2 ? 0 : endTime;
            // The weekly-repeat kind offsets its type by the chosen loop entry
            final int finalType = kind.keyboardPwdType + (selectedKindIndex == 4 ? selectedLoop : 0);

            // Only indices 1 and 4 are checked, the kinds whose end date row is visible. For the
            // weekly kind both times fall on today, so a start at 18:00 with an end at 09:00 is
            // rejected.
            if (selectedKindIndex != 3 && selectedKindIndex != 2 && selectedKindIndex != 0) {
                if (startTime >= endTime) {
                    showToast(getString(R.string.hint_end_time_more_than_start));
                    return;
                }
            }

            // Both spinners stay disabled until the request finishes. handlePwdResult reads
            // selectedKindIndex later, so the kind cannot change in between.
            pwdKindSpinner.setEnabled(false);
            loopSpinner.setEnabled(false);
            // The network call runs in doInBackground, and onPostExecute runs on the UI thread,
            // where it shows the result and re-enables the spinners.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    hasError = false;
                    // Sends the current key's lock id, version 4, the computed type, the start and
                    // sendEnd. For example, the weekly kind with loop entry 2 sends type 5 + 2 =
                    // 7.
                    String result = TTLockApi.getKeyboardPwd(TTLockSDKManger.getInstance().curKey.getLockId(),
                            4, finalType, startTime , sendEnd);
                    String ret = "";
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A response with "keyboardPwd" is a success; otherwise "description" is
                        // taken as the error text. If parsing fails, the empty string is returned
                        // and hasError is set.
                        if (jsonObject.has("keyboardPwd")) {
                            ret = jsonObject.getString("keyboardPwd");
                        } else {
                            hasError = true;
                            ret = jsonObject.getString("description");
                        }
                    } catch (JSONException e) {
                        hasError = true;
                        e.printStackTrace();
                    }
                    return ret;
                }

                @Override
                protected void onPostExecute(String result) {
                    // Runs before the text is shown. The result view then holds either the
                    // password or the error description, or an empty string after a parse failure.
                    handlePwdResult(result);
                    sendResultText.setText(result);
                    pwdKindSpinner.setEnabled(true);
                    loopSpinner.setEnabled(true);
                }
            }.execute();
        }
    }

    /**
     * On error, shows a toast with the error text and leaves any earlier generatedPwd and
     * shareText in place. On success, builds a password record from the kind's base type (without
     * the loop offset) and the current start and end fields, then turns it into the share text.
     */
    private void handlePwdResult(String result) {
        if (hasError) {
            showToast(getString(R.string.hint_pwd_create_error) + result);
        } else {
            generatedPwd = result;
            PwdKeyKind kind = pwdKinds.get(selectedKindIndex);

            PwdAllBean.ListBean pwdBean = new PwdAllBean.ListBean();
            pwdBean.setKeyboardPwd(generatedPwd);
            pwdBean.setKeyboardPwdType(kind.keyboardPwdType);
            // A zero start is replaced by the current time before it is stored.
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
            pwdBean.setStartDate(startTime);
            pwdBean.setEndDate(endTime);
            shareText = ShareTextUtil.buildShareText(pwdBean);
        }


    }

    /**
     * One entry of the kind spinner: its label, a version and base type, which optional rows it
     * reveals, and the hint text shown in the loop time view.
     */
    public class PwdKeyKind {
        int position, keyboardPwdVersion, keyboardPwdType;
        String name, timeText;
        boolean showTime, showLoop;

        public PwdKeyKind(int pos, String name, int keyboardPwdVersion, int keyboardPwdType,
                          boolean time, boolean loop, String timeText) {
            this.position = pos;
            this.name = name;
            this.keyboardPwdVersion = keyboardPwdVersion;
            this.keyboardPwdType = keyboardPwdType;
            this.showTime = time;
            this.showLoop = loop;
            this.timeText = timeText;
        }

        @Override
        public String toString() {
            return "PwdKeyKind{" +
                    "pos=" + position +
                    ", name='" + name + '\'' +
                    ", keyboardPwdVersion=" + keyboardPwdVersion +
                    ", keyboardPwdType=" + keyboardPwdType +
                    ", isShowTime=" + showTime +
                    ", isShowLoop=" + showLoop +
                    ", time='" + timeText + '\'' +
                    '}';
        }
    }


    /**
     * Assigned in onCreate from the layout. Every other method assumes they are already set.
     */
    Spinner pwdKindSpinner;
    LinearLayout loopLayout;
    TextView startDateText;
    LinearLayout startDateLayout;
    TextView endDateText;
    LinearLayout endDateLayout;
    TextView sendResultText;
    Button sendButton;
    TextView loopTimeText;
    TextView hintTextPrimary;
    TextView hintTextSecondary;
    Spinner loopSpinner;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Adds the share item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tt_share_menu) {
            // Sharing is allowed only after a successful request has set generatedPwd.
            if (generatedPwd == null) {
                showToast(getString(R.string.hint_can_not_shard_pwd));
                return super.onOptionsItemSelected(item);
            }


            Intent shareIntent = ShareCompat.IntentBuilder.from(SendPwdActivity.this)
                    .setType("text/plain")
                    .setText(shareText)
                    .getIntent();

            // The chooser opens only when some activity can handle plain text; otherwise the tap
            // does nothing more.
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_txt)));
            }
        }

        return super.onOptionsItemSelected(item);
    }

}
