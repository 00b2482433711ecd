/*
 * Sends an electronic key for the current lock to another account, typed by hand or filled from a
 * picked contact's phone number. The switch chooses between a permanent key, sent with a start and
 * end of 0, and a timed key whose window comes from two time pickers. startTime and endTime hold
 * the picked values. sendKey copies them into keyStartTime and keyEndTime only after checking
 * them. SendKeyTask then calls the server off the UI thread and closes the screen with RESULT_OK
 * when the reply contains "none error message".
 */
package cn.calvito.ttlock.activity.sendkey;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huayilighting.smart.R;
import cn.calvito.ttlock.TTLockSDKManger;
import cn.calvito.ttlock.activity.BaseActivity;
import cn.calvito.ttlock.api.TTLockApi;
import cn.calvito.ttlock.util.DateFormatter;

import com.bigkoo.pickerview.TimePickerView;

import java.util.Calendar;
import java.util.Date;

public class SendKeyActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    EditText phoneEdit;
    SwitchCompat toggleBtn;
    TextView startDateView;
    LinearLayout startDateLayout;
    TextView endDateView;
    LinearLayout endDateLayout;
    Button sendButton;
    ImageView selectAccountView;

    /**
     * Bounds for the start picker: from the moment the screen was created to about twenty years
     * later.
     */
    private Calendar minCalendar;
    private Calendar maxCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_key);
        setActionBarTitle(getString(R.string.send_key_txt));

        phoneEdit = (EditText) findView(R.id.et_send_key_phone);
        toggleBtn = (SwitchCompat) findView(R.id.toggle_btn_send_key);
        startDateView = (TextView) findView(R.id.tv_send_key_start_date);
        startDateLayout = (LinearLayout) findView(R.id.llayout_start_date);
        endDateView = (TextView) findView(R.id.tv_send_key_end_date);
        endDateLayout = (LinearLayout) findView(R.id.llayout_end_date);
        sendButton = (Button) findView(R.id.btn_send_key);
        selectAccountView = (ImageView) findView(R.id.iv_select_account);

        selectAccountView.setOnClickListener(this);
        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        startTime = System.currentTimeMillis();
        // The default window is one hour: 1000 * 60 * 60 = 3,600,000 ms after now.
        endTime = startTime + 1000 * 60 * 60;

        toggleBtn.setOnCheckedChangeListener(this);
        minCalendar = Calendar.getInstance();
        maxCalendar = Calendar.getInstance();
        // Calendar months count from 0, so 1 is February; the upper bound is 1 February twenty
        // years on, at the current time of day.
        maxCalendar.set(minCalendar.get(Calendar.YEAR) + 20, 1, 1);

        startDateView.setText(DateFormatter.formatDateTime(startTime));
        endDateView.setText(DateFormatter.formatDateTime(endTime));
        // Called after the listener is registered, so if this changes the switch state,
        // onCheckedChanged runs and hides the date rows, making a permanent key the default.
        toggleBtn.setChecked(true);
    }

    /**
     * Expects the cursor to be positioned on a contact row. Looks up every phone row for that
     * contact. Each loop pass overwrites the result, so a contact with several numbers yields the
     * last one. Returns "" when the contact has no number or the lookup finds no rows, and the
     * phones cursor is closed on both paths.
     */
    private String getContactPhone(Cursor cursor) {
        int phoneNum = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        if (phoneNum > 0) {
            //获得联系人的ID号
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            //获得联系人的电话号码
            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                    , null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactId}, null);
            if (phones.moveToFirst()) {
                String stringExtra = "";
                while (!phones.isAfterLast()) {
                    int index = phones.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int typeindex = phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    int phone_type = phones.getInt(typeindex);
                    stringExtra = phones.getString(index);
                    phones.moveToNext();

                }
                if (!phones.isClosed()) {
                    phones.close();
                }
                return stringExtra;
            }
            phones.close();
        }
        return "";
    }

    public void pickContact() {
        Intent intentPick = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        // Request code 1 is the code onActivityResult checks for.
        startActivityForResult(intentPick, 1);
    }

    private TimePickerView timePicker;

    long startTime = 0;

    public void showStartDatePicker() {
        // Picking replaces startTime and its label. The five true flags show year down to minute,
        // with seconds hidden. Nothing here ties the start to endTime, so the start can be moved
        // past the end; sendKey rejects that case.
        timePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                startTime = date.getTime();
                startDateView.setText(DateFormatter.formatDateTime(startTime));
            }
        })
                .setRangDate(minCalendar, maxCalendar)
                .setType(new boolean[]{true, true, true, true, true, false})
                .setTitleSize(18)
                .setContentSize(16)
                .build();
        timePicker.show();
    }

    long endTime = 0;

    public void showEndDatePicker() {
        // The end picker opens at the current start and cannot go below it; a start of 10:00 means
        // the earliest end that can be picked is 10:00. A later move of the start is caught by the
        // check in sendKey.
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(new Date(startTime));
        timePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                endTime = date.getTime();
                endDateView.setText(DateFormatter.formatDateTime(endTime));
            }
        })
                .setDate(currentCalendar)
                .setRangDate(currentCalendar, maxCalendar)
                .setType(new boolean[]{true, true, true, true, true, false})
                .setTitleSize(18)
                .setContentSize(16)
                .build();
        timePicker.show();
    }

    private String targetAccount;

    private long keyStartTime;
    private long keyEndTime;

    public void sendKey() {
        targetAccount = phoneEdit.getText().toString().trim();
        // Keeps only letters and digits, so "+1 (555) 010-1234" becomes "15550101234"; input with
        // no such characters counts as empty.
        targetAccount = targetAccount.replaceAll("[^0-9a-zA-Z]", "");
        if (TextUtils.isEmpty(targetAccount)) {
            showToast(getString(R.string.tt_hint_input_target_account));
        } else {
            if (toggleBtn.isChecked()) {
                // A permanent key is sent with both times 0.
                keyStartTime = 0;
                keyEndTime = 0;
            } else {
                // Rejects an empty or reversed window, e.g. a start of 12:00 with an end of 11:00;
                // equal times are rejected too.
                if (startTime == endTime || startTime > endTime) {
                    showToast(getString(R.string.hint_error_time_plz_check));
                    return;
                }
                keyStartTime = startTime;
                keyEndTime = endTime;
            }

            showProgress(getString(R.string.sending_txt));
            new SendKeyTask().execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the contact-pick result is handled. The cursor is moved to the picked contact
        // before getContactPhone reads from it.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri contactData = intent.getData();
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            String targetAccount = getContactPhone(cursor);
            phoneEdit.setText(targetAccount);
            // Puts the text cursor after the filled-in number.
            phoneEdit.setSelection(targetAccount.length());
            cursor.close();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Checked means a permanent key, so the start and end rows are hidden; unchecking shows
        // them again.
        if (b) {
            startDateLayout.setVisibility(View.GONE);
            endDateLayout.setVisibility(View.GONE);
        } else {
            startDateLayout.setVisibility(View.VISIBLE);
            endDateLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_select_account) {
            pickContact();
        } else if (v.getId() == R.id.llayout_start_date) {
            showStartDatePicker();
        } else if (v.getId() == R.id.llayout_end_date) {
            showEndDatePicker();
        } else if (v.getId() == R.id.btn_send_key) {
            sendKey();
        }
    }


    /**
     * Reads targetAccount, keyStartTime and keyEndTime, which sendKey sets just before execute.
     */
    class SendKeyTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... voids) {
            return TTLockApi.sendKey(TTLockSDKManger.getInstance().curKey.getLockId(),
                    targetAccount, keyStartTime, keyEndTime);
        }

        @Override
        protected void onPostExecute(String s) {
            dismissProgress();

            // Success is recognised from the reply text. On failure the raw reply is appended to
            // the toast, and the screen stays open.
            if (s.contains("none error message")) {
                showToast(getString(R.string.send_success));
                setResult(RESULT_OK);
                finish();
            } else {
                showToast(getString(R.string.send_fail) + s);
            }
        }

    }
}
