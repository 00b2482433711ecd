/*
 * Shows the device list held in UserSession.channels and leads the user through binding their
 * phone number, with every server result arriving at one observer registered on LCobservable.
 * onCreate registers that observer before building the views. When the session is not logged in,
 * it opens a prompt whose next button goes one of two ways: packages containing "calvito.qm" get a
 * no-SMS binding dialog, and all others get an SMS code dialog. The observer routes messages by
 * their type string: bind and SMS results update the open dialog, login success loads channels,
 * and "updete" refreshes the list. finish and onDestroy both unregister the observer.
 */
package com.lorreno.demo.old;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.huayilighting.smart.R;
import com.lorreno.demo.UserSession;
import com.calvito.lskj_base.ui.StatusBarUtils;

import java.util.Observable;
import java.util.Observer;

public class ManageDeviceListActivity extends Activity {
    /**
     * onActivityResult reloads channels only when a result comes back with this code and
     * RESULT_OK.
     */
    private final static int REQUESTCODE_ADD = 100;
    private String loginPhoneNum;
    private ListView listView;
    private DeviceListAdapter adapter;
    /**
     * Seconds left before another SMS may be requested. The SMS success branch sets it to 60, the
     * handler counts it down to 0, and the get-code button sends a request only while it is 0 or
     * less.
     */
    private int mTime = 0;
    private EditText mAuthCodeEdit;
    private Button mGetAuthCodeBtn;
    private TextView mNoticeText;
    private boolean isNeedBackToAdd;

    private AlertDialog alertdialog;
    private AlertDialog bindingDialog;

    private int errorNum;//绑定验证码错误次数
    /**
     * Bind and SMS results change views inside runOnUiThread; the other cases run directly on
     * whatever thread delivers the notification.
     */
    private Observer lcObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            if (o instanceof LCnotifyMessage) {
                final LCnotifyMessage message = (LCnotifyMessage) o;
                switch (message.type) {
                    case "bind":
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Unboxes the payload, so a bind message must carry a non-null
                                // Boolean or this line throws.
                                if((Boolean)message.object == true) {
                                    // A success resets the wrong-code count, closes the code
                                    // dialog if it is open, refreshes the saved session, and then
                                    // switches bindingDialog, when it is showing, to its success
                                    // text.
                                    errorNum = 0;
                                    if(alertdialog != null && alertdialog.isShowing()) {
                                        alertdialog.dismiss();
                                    }
                                    UserSession.reloginSaved();
                                    showBindSuccessDialog();
                                } else {
                                    // Packages containing "calvito.qm" bind without an SMS code
                                    // through bindingDialog, so a failure goes to that dialog.
                                    // Other packages count wrong codes on the code dialog's notice
                                    // line.
                                    if(getPackageName().contains("calvito.qm")){
                                        showBindFailDialog();
                                    } else {
                                        // The count is never reset on failure, so after a second
                                        // wrong code the notice reads the code-error text, then 2,
                                        // then the check-later text.
                                        errorNum++;
                                        mNoticeText.setText(getString(R.string.lc_device_list_code_error) + errorNum + getString(R.string.lc_device_check_later_input));
                                        mNoticeText.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                        break;
                    }
                    case "GetLeTokenSuccess":
                    {
                        UserSession.reloginSaved();
                        break;
                    }
                    case "SMS":
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if((Boolean)message.object == true) {
                                    // Starts the countdown by posting a message whose what is 60,
                                    // the same value as mTime.
                                    mTime = 60;
                                    handler.obtainMessage(mTime).sendToTarget();
                                    mNoticeText.setVisibility(View.VISIBLE);
                                } else {
                                    mNoticeText.setText(R.string.lc_device_list_view_get_code_fail);
                                    mNoticeText.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        break;
                    }
                    case "UserLoginSuccess":
                    {
                        UserSession.loadChannels();
                        break;
                    }
                    case "updete":
                    {
                        // Same empty-placeholder check as initView, repeated here because the
                        // channel list may have changed before the adapter gets the new data.
                        if (UserSession.channels.size() == 0) {
                            findViewById(R.id.ll_no_device).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.ll_no_device).setVisibility(View.GONE);
                        }
                        adapter.setData(UserSession.channels);
                        break;
                    }
                }

            }
        }
    };
    // Counts down the resend button once per second
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // mTime-- posts the value from before the decrement. Starting at 60, the message with
            // what 60 is handled twice, and the label shows 59, then 58, down to 0. mTime ends at
            // 0, and the message with what 1 restores the plain label.
            if (msg.what > 1) {
                sendEmptyMessageDelayed(mTime--, 1000);
                mGetAuthCodeBtn.setText(getString(R.string.lc_device_list_again_get) + mTime + ")");
            } else if (msg.what <= 1) {
                mGetAuthCodeBtn.setText(getString(R.string.lc_device_list_again_get));
                mGetAuthCodeBtn.setTextColor(Color.BLUE);
            }
        }
    };

    /**
     * Wires the back button, hides the add button, makes the bind button open the binding prompt
     * for loginPhoneNum, and opens DeviceDetailActivity for a tapped row.
     */
    private void initView() {
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //去掉添加设备功能按钮
        findViewById(R.id.iv_device_add).setVisibility(View.GONE);
        findViewById(R.id.btn_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnbindDialog(loginPhoneNum);
            }
        });
        if (UserSession.channels.size() == 0) {
            findViewById(R.id.ll_no_device).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_no_device).setVisibility(View.GONE);
        }
        listView = (ListView) findViewById(R.id.lv_manage_device_list);
        adapter = new DeviceListAdapter(getBaseContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ManageDeviceListActivity.this, DeviceDetailActivity.class);
                // Only the row index is passed, so the detail screen must look the device up
                // itself.
                intent.putExtra("position", position);
                ManageDeviceListActivity.this.startActivity(intent);
            }
        });
    }

    //绑定用户弹出框
    private void showBindDialog(String message) {
        // Builds the non-cancelable SMS code dialog. mAuthCodeEdit, mGetAuthCodeBtn and
        // mNoticeText stay null until this method runs, yet the observer's SMS branch and the
        // failed-bind branch for non-"calvito.qm" packages write to mNoticeText and the handler
        // writes to mGetAuthCodeBtn.
        alertdialog = new AlertDialog.Builder(ManageDeviceListActivity.this).create();
        alertdialog.setTitle(getString(R.string.lc_device_list_user_bind_title));

        View view = View.inflate(getBaseContext(), R.layout.lc_dialog_user_bind, null);
        alertdialog.setView(view);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the code dialog also leaves the screen.
                alertdialog.dismiss();
                ManageDeviceListActivity.this.finish();
            }
        });
        view.findViewById(R.id.bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String authCode = mAuthCodeEdit.getText().toString().trim();
                // The code is trimmed first, so an input of only spaces counts as empty and
                // triggers the toast instead of a request.
                if(authCode.length() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.lc_device_list_code_unable_null, Toast.LENGTH_LONG).show();
                } else {
                    UserSession.verifyBindCode(UserSession.token, loginPhoneNum, UserSession.userType, authCode);
                }
            }
        });

        mAuthCodeEdit = (EditText) view.findViewById(R.id.authCodeEdit);
        mGetAuthCodeBtn = (Button) view.findViewById(R.id.getAuthCode);
        mGetAuthCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during the countdown are ignored.
                if(mTime <= 0 ) {
                    UserSession.requestBindSms(UserSession.token, loginPhoneNum, UserSession.userType);
                }
            }
        });

        mNoticeText = (TextView) view.findViewById(R.id.authCodeNotice);
        // The argument is the phone number that showUnbindDialog received, appended after the
        // notice text.
        mNoticeText.setText(getString(R.string.bind_user_notice) + message);
        alertdialog.setCancelable(false);
        alertdialog.show();
    }

    private void showBindFailDialog() {
        // Does nothing unless bindingDialog is open. Otherwise it hides the progress bar, shows
        // the failure help text, and reveals the OK button that was hidden at creation.
        if (bindingDialog != null && bindingDialog.isShowing()) {
            bindingDialog.findViewById(R.id.progressbar).setVisibility(View.GONE);
            ((TextView)bindingDialog.findViewById(R.id.tv_show_tip)).setText(R.string.lc_device_list_bind_fail_help);
            bindingDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        }
    }
    private void showBindSuccessDialog() {
        // Same steps as the failure case, with the success text.
        if(bindingDialog != null && bindingDialog.isShowing()){
            bindingDialog.findViewById(R.id.progressbar).setVisibility(View.GONE);
            ((TextView)bindingDialog.findViewById(R.id.tv_show_tip)).setText(R.string.lc_deivce_list_bind_success);
            bindingDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        }
    }
    private void showBindingDialog(Object obj) {
        // The no-SMS bind request is sent before the dialog exists. The result handlers change
        // bindingDialog only while it is showing.
        UserSession.bindPhoneWithoutSms(UserSession.token, loginPhoneNum, UserSession.userType);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.lc_dialog_titel_tip);
        builder.setView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.lc_dialog_bind_ing, null, false));
        builder.setCancelable(false);
        bindingDialog = builder.create();
        bindingDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.lc_dialog_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        bindingDialog.show();
        // AlertDialog creates its buttons only once it is shown, so the button is hidden after
        // show(). The success and fail handlers reveal it again, and pressing it finishes the
        // screen.
        bindingDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
    }

    /**
     * obj is the phone number. Cancel leaves the screen, and next picks the no-SMS or SMS path by
     * package name.
     */
    private void showUnbindDialog(final Object obj) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ManageDeviceListActivity.this);
        builder.setTitle(R.string.lc_dialog_titel_tip);
        builder.setMessage(R.string.lc_deivice_list_if_have_device);
        builder.setNegativeButton(R.string.lc_cancel_txt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ManageDeviceListActivity.this.finish();
            }
        });
        builder.setPositiveButton(R.string.lc_next_txt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Same package split as the "bind" result handler: "calvito.qm" takes the no-SMS
                // path, other packages the SMS code dialog.
                if(getPackageName().contains("calvito.qm")){
                    showBindingDialog(obj);
                } else {
                    showBindDialog((String) obj);
                }
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void finish() {
        super.finish();
        // Unregistering here stops notifications from reaching this screen's views as soon as it
        // finishes. Removing it again in onDestroy leaves Observable unchanged.
        LCobservable.getInstance().deleteObserver(lcObserver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUESTCODE_ADD && resultCode == RESULT_OK) {
            UserSession.loadChannels();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_manage_device_list_lc);
        // The phone number must be captured before initView, because the bind button and both
        // binding paths send loginPhoneNum.
        loginPhoneNum = UserSession.phone;
        LCobservable.getInstance().addObserver(lcObserver);
        initView();
        isNeedBackToAdd = getIntent().getBooleanExtra("isNeedBackToAdd", false);
        // A user who is not logged in is prompted to bind straight away.
        if(!UserSession.loggedIn) {
            showUnbindDialog(loginPhoneNum);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LCobservable.getInstance().deleteObserver(lcObserver);

    }

}
