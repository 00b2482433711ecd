/*
 * Settings screen for voice features. Each control reads its saved value from PreferenceHelper in
 * initViews and writes back through listeners added in bindListeners, so changes persist at once
 * without a save step. Speed and volume are stored 20 above the seek bar progress. The wake-up
 * option is shown only when its service class can be loaded by reflection, and toggling it sends
 * that service a start or release command. The chosen speaker comes from ReporterSelectDialog and
 * is stored by voice name; getCurrentPlayer maps it back, falling back to a default entry.
 */
package cn.calvito.voice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.calvito.voice.model.VoicePlayer;
import cn.calvito.voice.utils.VoiceSpeaker;
import cn.calvito.voice.view.ReporterSelectDialog;

import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.StatusBarUtils;
import com.huayilighting.smart.R;

import java.util.ArrayList;
import java.util.List;

public class VoiceSettingActivity extends Activity implements SeekBar.OnSeekBarChangeListener, ReporterSelectDialog.OnReporterSelectListener {

    private RelativeLayout autoNextLayout;
    private CheckBox autoNextCheck;
    private ImageView wakeUpDivider;
    private RelativeLayout wakeUpLayout;
    private CheckBox wakeUpModeCheck;

    private CheckBox baiduWakeUpCheck;
    private RelativeLayout realWakeUpLayout;
    private CheckBox dialogTypeCheck;
    private TextView wakeUpWordText;
    /**
     * Counts every tap on the auto-next row and is never reset. A tap made while auto-next is
     * checked reveals the hidden wake-up row once the count reaches 15.
     */
    private int clickCount = 0;

    /**
     * True only when the wake-up service class loads in initViews.
     */
    private boolean wakeUpServiceAvailable;

    private LinearLayout playerLayout;
    private TextView playerNameText;

    private SeekBar speedBar;
    private SeekBar volumeBar;
    private Button testButton;
    private AlertDialog warnDialog;
    private ReporterSelectDialog playerDialog;
    /**
     * Built in initPlayers. Until then it is null and getCurrentPlayer skips the lookup.
     */
    private List<VoicePlayer> players;

    private void initViews() {
        autoNextLayout = (RelativeLayout) findViewById(R.id.rl_auto_next);
        autoNextCheck = (CheckBox) findViewById(R.id.cb_voice_auto_next);
        wakeUpDivider = (ImageView) findViewById(R.id.iv_rl_wakeup_div);
        wakeUpLayout = (RelativeLayout) findViewById(R.id.rl_wakeup);
        wakeUpModeCheck = (CheckBox) findViewById(R.id.cb_voice_wakeup_next);
        dialogTypeCheck = (CheckBox) findViewById(R.id.cb_voice_dialog_type);
        realWakeUpLayout = (RelativeLayout) findViewById(R.id.rl_layout_real_wake_up);
        wakeUpWordText = (TextView) findViewById(R.id.tv_voice_wakeup_txt);
        baiduWakeUpCheck = (CheckBox) findViewById(R.id.cb_wakeup_type);

        playerLayout = (LinearLayout) findViewById(R.id.layout_voice_player_name);
        // When the package name equals a fixed value, the speaker row and the test button are both
        // hidden.
        if (getPackageName().equals("com.mnclighting.smart")) {
            playerLayout.setVisibility(View.GONE);
        } else {
            playerLayout.setVisibility(View.VISIBLE);
        }
        speedBar = (SeekBar) findViewById(R.id.sb_player_voice_speed);
        playerNameText = (TextView) findViewById(R.id.tv_reporter_name);

        volumeBar = (SeekBar) findViewById(R.id.sb_player_voice_volume);

        testButton = (Button) findViewById(R.id.btn_test_speak);
        if (getPackageName().equals("com.mnclighting.smart")) {
            testButton.setVisibility(View.GONE);
        } else {
            testButton.setVisibility(View.VISIBLE);
        }


        // Values are restored before bindListeners runs, so these setChecked calls neither write
        // back nor open the warning dialog.
        autoNextCheck.setChecked(PreferenceHelper.getInstance().getBoolean("VOICE_IS_AUTO_NEXT"));
        wakeUpModeCheck.setChecked(PreferenceHelper.getInstance().getBoolean("VOICE_IS_WAKE_UP_MODE"));

        /**
         * 保存的语速和音量比SeekBar的进度大20，所以-20
         */
        speedBar.setProgress(PreferenceHelper.getInstance().getInt("VOICE_SPEAK_SPEED") - 20);
        // For example, a saved volume of 70 shows as progress 50, and onStopTrackingTouch stores
        // progress 50 back as 70.
        volumeBar.setProgress(PreferenceHelper.getInstance().getInt("VOICE_SPEAK_VOLUME") - 20);

        // Restored here, before the listener exists, so it does not rewrite VD_TYPE.
        updateDialogType(PreferenceHelper.getInstance().getInt("VD_TYPE"));

        wakeUpServiceAvailable = false;
        // Class.forName succeeds only if the class is on the classpath; any exception marks the
        // service as unavailable.
        try {
            Class.forName("com.w_u.sdk.lskj.WakeUpService");
            wakeUpServiceAvailable = true;
        } catch (Exception e) {
            wakeUpServiceAvailable = false;
        }

        // The divider and the wake-up row are shown or hidden together.
        findViewById(R.id.iv_rl_wakeup_2_div).setVisibility(wakeUpServiceAvailable ? View.VISIBLE : View.GONE);
        realWakeUpLayout.setVisibility(wakeUpServiceAvailable ? View.VISIBLE : View.GONE);
        boolean bool = PreferenceHelper.getInstance().getBoolean("VOICE_BAIDU_WAKEUP");
        baiduWakeUpCheck.setChecked(bool);
    }

    /**
     * 更新会话窗口类型
     */
    private void updateDialogType(int type) {
        // Only 1 checks the box; 0 and any other value leave it unchecked, matching the 1 or 0
        // that the listener saves.
        if (type == 1) {
            dialogTypeCheck.setChecked(true);
        } else {
            dialogTypeCheck.setChecked(false);
        }
    }


    /**
     * Loads the service class by reflection and sends it a CMD extra of start or release. The
     * preference is written only after startService returns, so if the class fails to load, the
     * saved flag stays unchanged and only a stack trace is printed.
     */
    private void toggleWakeUpService(boolean state) {
        try {
            Class<?> wakeUpService = Class.forName("com.w_u.sdk.lskj.WakeUpService");
            Intent intent = new Intent(this, wakeUpService);
            if (state) {
                intent.putExtra("CMD", "start");
            } else {
                intent.putExtra("CMD", "release");
            }
            startService(intent);
            PreferenceHelper.getInstance().putValue("VOICE_BAIDU_WAKEUP", state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindListeners() {
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        autoNextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                if (autoNextCheck.isChecked()) {
                    // Taps made while unchecked still count. For example, 14 taps with auto-next
                    // off, then checking it and one more tap, reveal the row.
                    if (clickCount >= 15) {
                        wakeUpLayout.setVisibility(View.VISIBLE);
                        wakeUpDivider.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        dialogTypeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.getInstance().putValue("VD_TYPE", isChecked ? 1 : 0);
            }
        });

        // A new dialog is built on each tap, and the choice comes back through onReporterSelected.
        playerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //展示发言人选择框
                playerDialog = new ReporterSelectDialog(VoiceSettingActivity.this);
                playerDialog.setListener(VoiceSettingActivity.this);
                playerDialog.show();
            }
        });


        autoNextCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.getInstance().putValue("VOICE_IS_AUTO_NEXT", isChecked);
            }
        });
        wakeUpModeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.getInstance().putValue("VOICE_IS_WAKE_UP_MODE", isChecked);
            }
        });

        // Both bars share this activity as their listener; onStopTrackingTouch tells them apart by
        // view id.
        speedBar.setOnSeekBarChangeListener(this);
        volumeBar.setOnSeekBarChangeListener(this);
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays a sample with the saved speaker; players is set by then, because
                // initPlayers runs in onCreate.
                VoicePlayer currentPlayer = getCurrentPlayer();
                VoiceSpeaker.getInstance().speakIntroWithSettings(currentPlayer);
            }
        });

        baiduWakeUpCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking opens a warning that has only a positive button and cannot be
                // cancelled. The service starts and auto-next is checked only when that button is
                // pressed. Unchecking releases the service at once.
                if (isChecked) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(VoiceSettingActivity.this);
                    builder.setTitle(R.string.voice_hint_txt);
                    View inflate = LayoutInflater.from(getBaseContext()).inflate(R.layout.voice_dialog_wakeup_warn, null);
                    TextView wakeUpWarnText = (TextView) inflate.findViewById(R.id.wakeup_warn_text);
                    wakeUpWarnText.setText(Html.fromHtml(getString(R.string.wakeup_warn_text)));
                    builder.setView(inflate);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.voice_i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toggleWakeUpService(true);
                            // This fires the auto-next listener, which saves VOICE_IS_AUTO_NEXT as
                            // true.
                            autoNextCheck.setChecked(true);
                            warnDialog.dismiss();
                        }
                    });
                    // Kept in a field so the positive-button handler can dismiss it.
                    warnDialog = builder.show();
                } else {
                    toggleWakeUpService(false);
                }
            }
        });
    }

    /**
     * Defines eight fixed speakers, each with a display name, a voice name key and a description.
     * It must run after initViews, since it writes to playerNameText and wakeUpWordText.
     */
    private void initPlayers() {
        players = new ArrayList<>();
        players.add(new VoicePlayer(getString(R.string.report_name_xiaoyan), "xiaoyan", getString(R.string.young_women)));
        players.add(new VoicePlayer(getString(R.string.report_name_xiaoyu), "xiaoyu", getString(R.string.young_man)));
        players.add(new VoicePlayer(getString(R.string.report_name_vixy), "vixy", getString(R.string.young_women)));
        players.add(new VoicePlayer(getString(R.string.report_name_xiaoqi), "xiaoqi", getString(R.string.young_women)));
        players.add(new VoicePlayer(getString(R.string.report_name_vixf), "vixf", getString(R.string.young_man)));
        players.add(new VoicePlayer(getString(R.string.report_name_xiaoxin), "xiaoxin", getString(R.string.young_boy)));
        players.add(new VoicePlayer(getString(R.string.report_name_nannan), "nannan", getString(R.string.young_gril)));
        players.add(new VoicePlayer(getString(R.string.report_name_vils), "vils", getString(R.string.old_man)));
        VoicePlayer currentPlayer = getCurrentPlayer();
        //发言人显示数据
        playerNameText.setText(currentPlayer.getName());

        // A package name containing a fixed fragment gets an inline wake-up hint instead of the
        // string resource.
        if (getPackageName().contains("kld")) {
            wakeUpWordText.setText("唤醒词：HI小迪\n注意：只有打开悬浮球唤醒词才可以用");
        } else {
            wakeUpWordText.setText(R.string.voice_wake_up_word);
        }
    }


    private VoicePlayer getCurrentPlayer() {
        //读取发音人信息
        String player = PreferenceHelper.getInstance().getString("VOICE_PLAYER_NAME");
        VoicePlayer currentPlayer;
        // A stored "unKown" or a name with no match in players gives a new default xiaoqi entry.
        // For example, a stored "vixy" returns the list's own vixy entry.
        if (player.equals("unKown")) {
            //默认小琪
            currentPlayer = new VoicePlayer(getString(R.string.report_name_xiaoqi), "xiaoqi", getString(R.string.young_women));
        } else {
            if (players != null) {
                for (VoicePlayer player1 : players) {
                    if (player1.getVoiceName().equals(player)) {
                        return player1;
                    }
                }
            }
            currentPlayer = new VoicePlayer(getString(R.string.report_name_xiaoqi), "xiaoqi", getString(R.string.young_women));
        }
        return currentPlayer;
    }


    /**
     * Called by ReporterSelectDialog. It saves the voice name key and shows the display name.
     */
    @Override
    public void onReporterSelected(VoicePlayer voicePlayer) {
        //保存发言人信息
        PreferenceHelper.getInstance().putValue("VOICE_PLAYER_NAME", voicePlayer.getVoiceName());
        playerNameText.setText(voicePlayer.getName());
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //改变状态栏颜色
        StatusBarUtils.setStatusBarColor(this, R.color.colorPrimaryDark);
        setContentView(R.layout.activity_voice_setting);
        // Views are found and values restored before listeners are bound, so restoring does not
        // trigger them. initPlayers runs last because it reads the saved speaker into views found
        // here.
        initViews();
        bindListeners();
        initPlayers();
    }

    /**
     * Progress is not saved while dragging; it is saved only when the drag ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // For example, releasing the speed bar at progress 30 saves a speed of 50.
        if (seekBar.getId() == R.id.sb_player_voice_speed) {
            PreferenceHelper.getInstance().putValue("VOICE_SPEAK_SPEED", seekBar.getProgress() + 20);
        } else if (seekBar.getId() == R.id.sb_player_voice_volume) {
            PreferenceHelper.getInstance().putValue("VOICE_SPEAK_VOLUME", seekBar.getProgress() + 20);
        }

    }
}
