/*
 * Shows and edits one device channel picked from the shared UserSession.channels list by the
 * "position" intent extra. onCreate wires the views, then initData resolves the channel and fires
 * independent ChannelRepository queries (motion detection, image reverse, LED, Wi-Fi, record
 * count); each answers through a Handler that updates one view. The three check boxes share
 * onCheckedChanged, which pushes a change to the device and reverts the box if the request fails.
 * Remote calls for delete, rename and SD-card format are started from confirmation dialogs. When a
 * code sets a check box itself, it detaches the listener first so that no set request is echoed
 * back to the device.
 */
package com.lorreno.demo.old;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvito.le_android_sdk.common.SdkApplication;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.huayilighting.smart.R;
import com.lorreno.demo.UserSession;
import com.lorreno.demo.business.ChannelRepository;
import com.lorreno.demo.business.entity.ChannelInfo;
import com.lorreno.demo.listview.RecordListActivity;
import com.lorreno.demo.mediaplay.MediaPlayActivity;
import com.lorreno.demo.message.AlarmMessageActivity;
import com.lorreno.opensdk.api.bean.DeviceAlarmPlan;
import com.lorreno.opensdk.api.client.BaseResponse;
import com.calvito.lskj_base.ui.DialogFactory;
import com.calvito.lskj_base.ui.StatusBarUtils;
import com.calvito.lskj_base.ui.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Receives check changes for the LED, motion-detection and image-reverse boxes; onCheckedChanged
 * tells them apart by view id.
 */
public class DeviceDetailActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private Dialog loadingDialog;
    private SimpleDraweeView img_device;
    private TextView tv_display_name;
    private TextView tv_bindTime;
    private TextView tv_wifi;
    private TextView tv_alarm_video_num;
    /**
     * The channel shown here, taken from UserSession.channels in initData; every click handler and
     * callback reads it, so it must be set before any of them run.
     */
    private ChannelInfo channelInfo;
    private LinearLayout ll_alarm_video;
    private LinearLayout llLED;
    private CheckBox scLED;
    private CheckBox scSportCheck;
    private CheckBox cb_is_reverse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setColor(this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_device_detail_lc);
        // Views and listeners are bound before initData, because the query callbacks that initData
        // starts write into these views.
        findView();
        // initData returns true when it has already called finish(), and initView is then skipped
        // because channelInfo may be missing.
        if (initData())
            return;
        initView();
    }


    /**
     * Binds the views and attaches the click handlers; the handlers read channelInfo only when
     * clicked, not when they are attached.
     */
    private void findView() {
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img_device = (SimpleDraweeView) findViewById(R.id.img_video_device);
        tv_display_name = (TextView) findViewById(R.id.tv_display_name);
        tv_bindTime = (TextView) findViewById(R.id.tv_bindTime);
        tv_wifi = (TextView) findViewById(R.id.tv_wifi);
        llLED = (LinearLayout) findViewById(R.id.ll_led);
        ll_alarm_video = (LinearLayout) findViewById(R.id.ll_alarm_video);
        tv_alarm_video_num = (TextView) findViewById(R.id.tv_alarm_video_num);
        findViewById(R.id.tv_unbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDeviceDialog();
            }
        });
        findViewById(R.id.ll_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog(tv_display_name.getText().toString());
            }
        });
        findViewById(R.id.ll_alarm_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceDetailActivity.this, RecordListActivity.class);
                intent.putExtra("UUID", channelInfo.getUuid());
                intent.putExtra("TYPE", 2);
                // Passes the string resource id as an int, not the resolved text.
                intent.putExtra("MEDIA_TITLE", R.string.local_records_name);
                startActivity(intent);
            }
        });
        findViewById(R.id.ll_alarm_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceDetailActivity.this, AlarmMessageActivity.class);
                intent.putExtra("sn", channelInfo.getDeviceCode());
                intent.putExtra("UUID",channelInfo.getUuid());
                intent.putExtra("index",channelInfo.getIndex());
                startActivity(intent);
            }
        });
        findViewById(R.id.ll_sdcard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInitSDcardDialog();
            }
        });
        findViewById(R.id.tv_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceDetailActivity.this, MediaPlayActivity.class);
                intent.putExtra("UUID", channelInfo.getUuid());
                intent.putExtra("TYPE", 1);
                intent.putExtra("MEDIA_TITLE", R.string.live_play_name);
                // Starts the player with request code 0; this class does not override
                // onActivityResult.
                startActivityForResult(intent, 0);
            }
        });
        scLED = (CheckBox) findViewById(R.id.sc_led);
        scSportCheck = (CheckBox) findViewById(R.id.sc_dynamic_check);
        cb_is_reverse = (CheckBox) findViewById(R.id.cb_is_reverse);
        // A single listener, this activity, serves all three boxes.
        scLED.setOnCheckedChangeListener(this);
        scSportCheck.setOnCheckedChangeListener(this);
        cb_is_reverse.setOnCheckedChangeListener(this);
    }

    /**
     * Returns true after calling finish() when the channel cannot be resolved; otherwise it starts
     * the background queries and returns false. Position -1 (extra missing), a position past the
     * list end, or a null entry all end the screen.
     */
    private boolean initData() {
        int pos = getIntent().getIntExtra("position", -1);
        if (pos < 0) {
            finish();
            return true;
        }
        // When the list is shorter than expected, it is reloaded before closing, so that a later
        // open can find the entry.
        if (UserSession.channels.size() <= pos){
            UserSession.loadChannels();
            finish();
            return true;
        }
        channelInfo = UserSession.channels.get(pos);
        if (channelInfo == null) {
            finish();
            return true;
        }
        //查询动检（报警计划）状态
        ChannelRepository.getInstance().getMotionDetect(channelInfo.getDeviceCode(), String.valueOf(channelInfo.getIndex()), new Handler() {
            // Handlers built here with no looper argument bind to the thread running onCreate, the
            // UI thread, so their callbacks may touch views.
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    // The result object is serialized back to JSON and checked by substring, not
                    // parsed into fields.
                    String str = new Gson().toJson(msg.obj);
                    if (str.contains("\"enable\":true")) {
                        scSportCheck.setOnCheckedChangeListener(null);
                        scSportCheck.setChecked(true);
                        scSportCheck.setOnCheckedChangeListener(DeviceDetailActivity.this);
                    } else if(str.contains("\"rules\":[]")) {
                        DeviceAlarmPlan.ResponseData.RulesElement rulesElement = new DeviceAlarmPlan.ResponseData.RulesElement();
                        rulesElement.beginTime = "00:00:00";
                        rulesElement.endTime = "23:59:59";
                        rulesElement.period = "Monday,Tuesday,Wednesday,Thursday,Friday,Saturday,Sunday";
                        rulesElement.enable = true;
                        String time = String.valueOf(System.currentTimeMillis());
                        // Drops the last three digits of the millisecond clock to get whole
                        // seconds, for example 1234567890123 becomes 1234567890.
                        rulesElement.timestamp = Long.valueOf(time.substring(0, time.length() - 3));
                        ArrayList<DeviceAlarmPlan.ResponseData.RulesElement> list = new ArrayList<>();
                        list.add(rulesElement);
                        //对于没有任何报警计划的设备，设置一个全天启用的默认计划
                        ChannelRepository.getInstance().setAlarmPlan(channelInfo.getDeviceCode(), String.valueOf(channelInfo.getIndex()), list, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // This reply is not checked for msg.what; the box is only ticked
                                // if the returned JSON carries an enabled flag.
                                String str = new Gson().toJson(msg.obj);
                                if (str.contains("\"enable\":true")) {
                                    scSportCheck.setOnCheckedChangeListener(null);
                                    scSportCheck.setChecked(true);
                                    scSportCheck.setOnCheckedChangeListener(DeviceDetailActivity.this);
                                }
                            }
                        });
                    }
                }
            }
        });
        ChannelRepository.getInstance().getImageReverse(channelInfo.getDeviceCode(), String.valueOf(channelInfo.getIndex()), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    String str = new Gson().toJson(msg.obj);
                    // Any occurrence of the word in the serialized reply ticks the box.
                    if (str.contains("reverse")) {
                        cb_is_reverse.setOnCheckedChangeListener(null);
                        cb_is_reverse.setChecked(true);
                        cb_is_reverse.setOnCheckedChangeListener(DeviceDetailActivity.this);
                    }
                }
            }
        });
        //查询时设备否有LED功能
        ChannelRepository.getInstance().getLedStatus(channelInfo.getDeviceCode(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Code 2 hides the whole LED row; code 0 shows it, and the box is ticked only when
                // the status is "on".
                if (msg.what == 2) { //无LED功能
                    llLED.setVisibility(View.GONE);
                } else if(msg.what == 0) {
                    llLED.setVisibility(View.VISIBLE);
                    String str = new Gson().toJson(msg.obj);
                    if (str.contains("\"status\":\"on\"")) {
                        scLED.setOnCheckedChangeListener(null);
                        scLED.setChecked(true);
                        scLED.setOnCheckedChangeListener(DeviceDetailActivity.this);
                    }
                }
            }
        });
        //查询当前设备wifi信息
        ChannelRepository.getInstance().getWifiInfo(channelInfo.getDeviceCode(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    BaseResponse response = ((ChannelRepository.BusinessResult) msg.obj).response;
                    try {
                        // Parse failures and a null result, data or SSID along the chain all end
                        // in the catch block, leaving the Wi-Fi text unchanged.
                        CurrentWifi currentWifi = new Gson().fromJson(response.getBody(), CurrentWifi.class);
                        if (currentWifi != null) {
                            tv_wifi.setText(currentWifi.getResult().getData().getSsid());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //查询录像数量，设备离线时显示离线
        String _dateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 23:59:59";
        ChannelRepository.getInstance().queryRecords(channelInfo, "2017-05-17 00:00:00", _dateStr, "queryRecordNum", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    // The count arrives in arg1; zero or negative values both show as 0.
                    if (msg.arg1 > 0)
                        tv_alarm_video_num.setText(String.valueOf(msg.arg1));
                    else
                        tv_alarm_video_num.setText(String.valueOf(0));
                } else {
                    // A failure whose text contains this error code marks the channel offline in
                    // the shared list and shows the offline label instead of a count; other
                    // failures leave the field as it was.
                    if (msg.obj.toString() != null && msg.obj.toString().contains("DV1007")) {
                        channelInfo.setState(ChannelInfo.ChannelState.Offline);
                        tv_alarm_video_num.setText(R.string.lc_deivice_offline);
                    }
                }
            }
        });
        return false;
    }

    /**
     * Fills the static fields; the code shown in the bind-time field is the device code.
     */
    private void initView() {
        tv_display_name.setText(channelInfo.getName());
        tv_bindTime.setText(channelInfo.getDeviceCode());
        img_device.setImageURI(channelInfo.getBackgroudImgURL());
    }

    /**
     * Asks for confirmation, then deletes the device remotely behind a loading dialog.
     */
    private void showDeleteDeviceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.lc_dialog_titel_tip);
        builder.setMessage(R.string.lc_device_detail_if_continue_delete_device);
        builder.setNegativeButton(R.string.lc_cancel_txt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.lc_dialog_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                loadingDialog = DialogFactory.createLoadingDialog(DeviceDetailActivity.this, getString(R.string.lc_device_detail_deleting));
                loadingDialog.show();
                ChannelRepository.getInstance().deleteDevice(channelInfo.getDeviceCode(), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        ChannelRepository.BusinessResult businessResult = (ChannelRepository.BusinessResult) msg.obj;

                        if (msg.what == 0) {
                            ToastUtils.showToast(getString(R.string.lc_device_detail_delete_success));
                            // On success the channel is dropped from the shared list and observers
                            // are notified with the removed channel, so any list built on
                            // UserSession.channels loses the entry. The device is then unbound
                            // from the current account and phone.
                            UserSession.channels.remove(channelInfo);
                            LCobservable.getInstance().postStatus(new LCnotifyMessage("updete", channelInfo));
                            UserSession.unbindDevice(SdkApplication.getInstance().getAccountKey(), UserSession.phone, UserSession.userType,
                                    channelInfo.getDeviceCode());
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), businessResult.errorMessage, Toast.LENGTH_SHORT).show();
                        }
                        // The loading dialog is dismissed on both outcomes.
                        loadingDialog.dismiss();
                    }
                });
            }
        });
        builder.show();
    }

    private void showInitSDcardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.lc_dialog_titel_tip);
        builder.setMessage(R.string.le_device_detail_delete_sd_tip);
        builder.setNegativeButton(R.string.lc_cancel_txt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.lc_dialog_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The confirm dialog stays open until the device answers. On success, the
                // record count is reset to 0.
                ChannelRepository.getInstance()
                    .formatSdcard(channelInfo.getDeviceCode(), String.valueOf(channelInfo.getIndex()), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Only a success resets the visible record count; the dialog is closed
                            // either way.
                            if (msg.what == 0)
                                tv_alarm_video_num.setText(String.valueOf(0));
                            dialog.dismiss();
                        }
                    });

            }
        });
        builder.show();
    }

    @SuppressLint("RestrictedApi")
    private void showRenameDialog(String oldName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.lc_device_detail_rename_device);
        final EditText editText = new EditText(this);
        if (oldName != null) {
            editText.setText(oldName);
            editText.setSelection(oldName.length());
        }
        // setView with padding is a restricted support-library API, which is why the method
        // carries the RestrictedApi suppression.
        builder.setView(editText, 20, 20, 20, 20);
        builder.setNegativeButton(R.string.lc_cancel_txt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.lc_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The name is trimmed, so input made of spaces only counts as empty and is
                // rejected with a toast.
                final String name = editText.getText().toString().trim();
                if (name.length() == 0) {
                    ToastUtils.showToast(getString(R.string.lc_name_unalbe_null));
                } else {
                    ChannelRepository.getInstance()
                        .renameDevice(String.valueOf(channelInfo.getIndex()), name, channelInfo.getDeviceCode(), new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                dialog.dismiss();
                                if (msg.what == 0) {
                                    // The label and the shared channel are updated only after the
                                    // device confirms, and listeners are then told to refresh.
                                    tv_display_name.setText(name);
                                    channelInfo.setName(name);
                                    LCobservable.getInstance().postStatus(new LCnotifyMessage("updete", ""));
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.lc_rename_fail, Toast.LENGTH_SHORT)
                                        .show();
                                }
                            }
                        });
                }

            }
        });
        builder.show();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        if (buttonView.getId() == R.id.sc_led) {
            // The LED request takes the strings "on" and "off", not a boolean.
            final String status = isChecked ? "on" : "off";
            ChannelRepository.getInstance().setLed(status, channelInfo.getDeviceCode(), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what != 0) {
                        scLED.setOnCheckedChangeListener(null);
                        scLED.setChecked(!isChecked);
                        scLED.setOnCheckedChangeListener(DeviceDetailActivity.this);
                    }
                }
            });
        } else if (buttonView.getId() == R.id.sc_dynamic_check) {
            ChannelRepository.getInstance()
                .setMotionDetect(isChecked, channelInfo.getDeviceCode(), String.valueOf(channelInfo.getIndex()), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what != 0) {
                            scSportCheck.setOnCheckedChangeListener(null);
                            scSportCheck.setChecked(!isChecked);
                            scSportCheck.setOnCheckedChangeListener(DeviceDetailActivity.this);
                        }
                    }
                });
        } else if (buttonView.getId() == R.id.cb_is_reverse) {
            ChannelRepository.getInstance()
                .setImageReverse(isChecked, channelInfo.getDeviceCode(), String.valueOf(channelInfo.getIndex()), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what != 0) {
                            cb_is_reverse.setOnCheckedChangeListener(null);
                            cb_is_reverse.setChecked(!isChecked);
                            cb_is_reverse.setOnCheckedChangeListener(DeviceDetailActivity.this);
                        }
                    }
                });
        }
    }
}
