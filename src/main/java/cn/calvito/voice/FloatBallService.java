/*
 * Runs a floating-ball overlay service that opens a voice chat dialog, records speech with the
 * iFlytek recognizer and turns the recognized text into spoken replies and device commands.
 * Tapping the ball calls enterChatMode, as does handler message 600. enterChatMode shows the chat
 * dialog and a RecognizerDialog. Recognition fragments are merged in onRecognized, and the final
 * text goes to checkWakeWord in mode 1 or to dispatchCommand in mode 2. Handler message codes
 * drive timeouts, re-listening and teardown. ListenThread, both recognizer listeners and the
 * handler share the mode, state and resultMap fields, and speaker is assigned only in
 * onStartCommand.
 */
package cn.calvito.voice;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import cn.calvito.le_android_sdk.LAN.MainServiceHelper;
import cn.calvito.le_android_sdk.LAN.callback.BaseCallback;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.command.Translator;
import cn.calvito.le_android_sdk.entity.GatewayInfo;
import cn.calvito.voice.bean.ChatMessage;
import cn.calvito.voice.bean.VoiceItem;
import cn.calvito.voice.new_version.floatball.FloatBall;
import cn.calvito.voice.new_version.floatball.floatball.BallIcon;
import cn.calvito.voice.new_version.floatball.menu.MenuItem;
import cn.calvito.voice.new_version.floatball.menu.MenuLayout;
import cn.calvito.voice.new_version.helper.FloatBallHelper;
import cn.calvito.voice.new_version.utils.DensityUtils;
import cn.calvito.voice.new_version.utils.ResourceUtils;
import cn.calvito.voice.rule.CommandExecutor;
import cn.calvito.voice.rule.VoiceRuleUpdater;
import cn.calvito.voice.rule.pinyin.VoiceCommandExecutor;
import cn.calvito.voice.rule.pinyin.VoiceRuleLoader;
import cn.calvito.voice.utils.ChatRules;
import cn.calvito.voice.utils.HomeKeyReceiverManager;
import cn.calvito.voice.utils.VoiceSpeaker;
import cn.calvito.voice.utils.SpeechResultParser;
import cn.calvito.voice.utils.VoiceCallbackHolder;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.calvito.lskj_base.common.SessionManager;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueHolder;
import com.calvito.lskj_base.event.PlaybackController;
import com.calvito.lskj_base.ui.GuideSteps;
import com.calvito.lskj_base.ui.NetworkUtils;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.StatusMessages;
import com.calvito.lskj_base.ui.ToastUtils;
import com.calvito.lskj_base.receiver.NetStatusReceiver;
import com.calvito.lskj_base.yk.chat.ChatResult;
import com.calvito.lskj_base.yk.chat.ChatRouter;
import com.huayilighting.smart.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import text.charmap.TextConverter;

/**
 * Registered as the VoiceCallbackHolder callback in setupFloatBall and as PlaybackController's
 * action listener in onCreate, so onAction is invoked from outside this class.
 */
public class FloatBallService extends Service implements VoiceCallbackHolder.Callback, PlaybackController.ActionListener {
    /**
     * Spoken when a mode 2 session times out or its recognizer fails. It is static, so the
     * package-based override in onCreate holds for the whole process.
     */
    private static String sleepReply = "我去休息了，有事再叫我";
    private ListenThread listenThread;
    private SpeechRecognizer speechRecognizer;
    private int mode = 1;//1唤醒监听，2语义监听
    public int state = 6;//3：正在录音，4.录音完成，5：正在解析，6.准备录音
    /**
     * Delay before a reposted timeout message 100. The first 100 arms awaitingReply and reposts
     * itself after this many milliseconds, and the second one ends the session.
     */
    private int replyTimeoutMs = 8000;
    /**
     * True while a chat dialog is open. The handler drops every message but 600 while it is false,
     * and ListenThread loops only while it is true; every dismiss listener resets it.
     */
    private boolean dialogShowing = false;
    private BaseVoiceDialog chatDialog;
    private GatewayInfo gatewayInfo;
    /**
     * Dialog type that chatDialog was last built with, cached by createDialog so enterChatMode can
     * rebuild the dialog when the VD_TYPE preference changes.
     */
    private int vdType = 0;
    private FloatBall floatBall;
    private FloatBallHelper floatBallHelper;
    private VoiceSpeaker speaker;
    private String wakeWord = "小乐";// 唤醒词
    /**
     * Acknowledgements chosen at random for result code 0; filled in onCreate, so dispatchCommand
     * relies on onCreate having run.
     */
    private String[] replyTexts;
    private RecognizerDialog recognizerDialog;
    /**
     * Set by the first timeout message 100 in mode 2 and cleared when dispatchCommand hands text
     * to a command executor; when it is already set, the next 100 speaks sleepReply.
     */
    private boolean awaitingReply;
    private String engineType = SpeechConstant.TYPE_CLOUD;
    /**
     * Reloads voice rules for the code it receives, using the same Translator.translationEnabled
     * switch that dispatchCommand uses to pick VoiceCommandExecutor or CommandExecutor. Registered
     * in onCreate and onStartCommand and unregistered in onDestroy.
     */
    private BaseCallback lanListener = new BaseCallback() {
        @Override
        public void handleResult(Object o, int i) {

            if (Translator.translationEnabled) {
                VoiceRuleLoader.loadByCode(i);
            } else {
                VoiceRuleUpdater.updateByType(i);
            }

        }
    };
    /**
     * Codes handled: 100 reply timeout, 200 reopen the recognizer, 300 return to wake-word
     * listening, 400 recording finished, 500 stop everything, 600 open chat mode. Created in a
     * field initializer, so it runs on the thread that created the service.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 600 must pass with no dialog open, because it is what opens one; any other code
            // arriving after a dismissal is stale and ignored.
            if (!dialogShowing && msg.what != 600)
                return;
            switch (msg.what) {
                // Back to wake-word mode only on network type 1, which the toast treats as Wi-Fi,
                // and only with the wake-up preference on; otherwise the dialogs close. The fresh
                // ListenThread starts with state 6, so its first pass starts the recognizer at
                // once.
                case 300: {
                    //监听
                    if (recognizerDialog != null && recognizerDialog.isShowing()) {
                        recognizerDialog.dismiss();
                    }

                    int status = NetworkUtils.getNetworkType(getApplicationContext());
                    if(status==1){
                        wifiConnected = true;
                    }else{
                        wifiConnected = false;
                    }
                    if (wifiConnected) {
                        if (isWakeUpMode()) {
                            mode = 1;
                            //开启监听
                            state = 6;
                            listenThread = null;
                            listenThread = new ListenThread();
                            listenThread.start();
                        } else {
                            dismissDialogs();
                        }
                    } else {
                        ToastUtils.show("您未连接wifi，无法通过唤醒词来叫醒我");
                        dismissDialogs();
                    }
                    break;
                }
                // Two-step timeout, active only with auto-next on. In mode 2 the first 100 sets
                // awaitingReply and reposts itself after replyTimeoutMs. If no command has cleared
                // the flag by then, the second 100 cancels any pending 300 and speaks sleepReply.
                // For example, a 100 at 4 s arms the flag, and the reposted 100 at 12 s speaks.
                case 100:
                    if (PreferenceHelper.getInstance().getBoolean("VOICE_IS_AUTO_NEXT")) {
                        if (mode == 2) {

                            if (awaitingReply) {
                                handler.removeMessages(300);
                                int status = NetworkUtils.getNetworkType(getApplicationContext());
                                if (status==1&&isWakeUpMode()) {
                                    speaker.speakWithDelay(sleepReply, 300);

                                } else {
                                    speaker.speakWithDelay(sleepReply, 300);
                                }
                            } else {
                                awaitingReply = true;
                                removeMessages(100);
                                handler.sendEmptyMessageDelayed(100, replyTimeoutMs);
                            }
                        } else {
                            //如果mode不为2，则取消之前发出的信号100
                            removeMessages(100);
                        }
                    }


                    break;
                // Reopens the recognizer for another utterance when auto-next is on. It is sent
                // after an empty result and after text that matched no command.
                case 200:
                    //解析
                    if (PreferenceHelper.getInstance().getBoolean("VOICE_IS_AUTO_NEXT")) {
                        showRecognizerDialog();
                    }

                    break;
                // State 4 makes onRecognized only accumulate fragments, so a result arriving after
                // this is not acted on.
                case 400://没有识别到人说话，准备继续监听的动作

                    state = 4;
                    if (recognizerDialog != null && recognizerDialog.isShowing()) {
                        recognizerDialog.dismiss();
                    }


                    break;

                // Full stop: closes both dialogs, interrupts ListenThread, whose catch block ends
                // its loop, and stops the recognizer's current session.
                case 500:
                    dismissDialogs();

                    if (listenThread != null) {
                        listenThread.interrupt();
                    }

                    speechRecognizer.stopListening();
                    break;
                case 600: {
                    enterChatMode();
                    break;
                }
            }
        }
    };
    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
        }
    };
    /**
     * Listener for the mode 2 RecognizerDialog. It records whether the fragment is the last one
     * before passing it to the same onRecognized used by the wake-word listener.
     */
    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult recognizerResult, boolean b) {
            lastFragment = b;
            onRecognized(recognizerResult);
        }

        @Override
        public void onError(SpeechError speechError) {
            if (recognizerDialog != null && recognizerDialog.isShowing()) {
                recognizerDialog.dismiss();
                ToastUtils.show(speechError.getErrorDescription());
            }
            // In mode 2 an error ends the conversation with sleepReply; in wake mode, state 6 lets
            // ListenThread start a new session.
            if (mode == 2) {
                int status = NetworkUtils.getNetworkType(getApplicationContext());
                if (status == 1 && isWakeUpMode()) {
                    speaker.speakWithDelay(sleepReply, 300);
                } else {
                    speaker.speakWithDelay(sleepReply, 300);
                }

            } else {
                state = 6;
            }
        }
    };

    /**
     * Refreshed from the network type on each 300 message and by the network listener registered
     * in onCreate; type 1 counts as Wi-Fi.
     */
    private boolean wifiConnected = false;

    private void showFloatBall(int resId) {
        setupFloatBall(resId, false);
    }

    /**
     * Builds the ball, recognizer and chat dialog together, and only while floatBall is null, so
     * repeated onStartCommand calls do not stack overlays. Passing true releases the current ball
     * first and forces a full rebuild, as the SessionManager checker does.
     */
    private void setupFloatBall(int resId, boolean smallersize) {
        if (smallersize) {
            if (floatBall != null) {
                floatBall.release();
            }
            floatBall = null;
        }
        if (floatBall == null) {

            // configureRecognizer and ListenThread call speechRecognizer directly, so it has to be
            // created here before any listening starts.
            VoiceCallbackHolder.setCallback(this);
            speechRecognizer = SpeechRecognizer.createRecognizer(this, initListener);

            chatDialog = createDialog();
            // Dismissing the dialog ends the session: pending handler messages are cleared, later
            // ones are dropped and playback resumes.
            chatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    dialogShowing = false;
                    handler.removeCallbacksAndMessages(null);

                    PlaybackController.getInstance().dispatchStatus(PlaybackController.START);
                    VoiceCallbackHolder.sdkListener = null;
                }
            });
            // The ball must exist before setupCallbacks and the click listener below, which both
            // call methods on floatBall.
            buildFloatBall(true, resId);
            setupCallbacks();
            floatBall.setClickListener(new FloatBall.ClickListener() {
                @Override
                public void onClick() {
                    enterChatMode();
                }
            });
            floatBall.show();

            // Playback starts with the ball and is paused again each time enterChatMode opens a
            // chat.
            PlaybackController.getInstance().dispatchStatus(PlaybackController.START);
        }

    }

    /**
     * The ball is 45 dp; with the menu enabled the menu area is 180 by 40 dp. showMenu runs only
     * after floatBall is assigned, because it adds its items to it.
     */
    private void buildFloatBall(boolean menuEnable, int resId) {

        int size = DensityUtils.dp2px(this, 45);

        Drawable drawbale = getApplication().getResources().getDrawable(resId);

        BallIcon ballIcon = new BallIcon(size, drawbale);

        if (menuEnable) {
            int width = DensityUtils.dp2px(this, 180);  //菜单宽度
            int height = DensityUtils.dp2px(this, 40);  //菜单高度

            MenuLayout menuLayout = new MenuLayout(width, height);

            floatBall = new FloatBall(getApplicationContext(), ballIcon, menuLayout);

            showMenu();

        } else {
            floatBall = new FloatBall(getApplicationContext(), ballIcon);

        }
    }

    /**
     * Recognized fragments keyed by each result's sn field. The LinkedHashMap keeps arrival order,
     * so joining the values rebuilds the sentence, and a repeated sn replaces its earlier text. On
     * a JSON parse failure the key is null, which the map accepts as one more key.
     */
    private HashMap<String, String> resultMap = new LinkedHashMap();
    /**
     * Set by both listeners just before onRecognized runs, which reads it to tell the final
     * fragment of an utterance.
     */
    private boolean lastFragment;

    /**
     * Listener for the background SpeechRecognizer used in wake-word mode. It only moves state,
     * which ListenThread polls, and forwards results to onRecognized.
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            state = 3;
        }

        @Override
        public void onEndOfSpeech() {
            // Stays in progress until the result or an error arrives.
            state = 3;
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean b) {
            lastFragment = b;
            onRecognized(recognizerResult);

        }

        @Override
        public void onError(SpeechError speechError) {
            // Back to 6 so that ListenThread starts a new session on its next pass.
            state = 6;
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
        }

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {

        }
    };

    private boolean isWakeUpMode() {
        return PreferenceHelper.getInstance().getBoolean("VOICE_IS_WAKE_UP_MODE");
    }

    /**
     * Closes both dialogs. The chat dialog's dismiss listener then clears handler messages and
     * sets dialogShowing to false, which also ends ListenThread's loop.
     */
    private void dismissDialogs() {

        if (recognizerDialog != null && recognizerDialog.isShowing()) {
            recognizerDialog.dismiss();
        }

        // 关闭对话框
        if (chatDialog != null && chatDialog.isShowing()) {
            chatDialog.dismiss();
            // Empties the chat history; this does nothing for VoiceDialog.
            chatDialog.clearChat();
        }
    }

    private int vdType() {
        return PreferenceHelper.getInstance().getInt("VD_TYPE");
    }

    /**
     * VD_TYPE 1 gives ChatDialog with a message list; 0 and any other value give VoiceDialog. The
     * type read is cached in vdType.
     */
    private BaseVoiceDialog createDialog() {

        vdType = vdType();
        BaseVoiceDialog dialog;
        if (vdType == 0) {
            dialog = new VoiceDialog(getBaseContext());
        } else if (vdType == 1) {
            dialog = new ChatDialog(getBaseContext());
        } else {
            dialog = new VoiceDialog(getBaseContext());
        }
        return dialog;
    }

    /**
     * Synchronized on the service, the same lock ListenThread takes to clear resultMap, so a clear
     * and a merge never interleave.
     */
    private synchronized void onRecognized(RecognizerResult recognizerResult) {
        // In state 4 or 5, or before the last fragment, a fragment is only accumulated. Only the
        // last fragment arriving in another state sets state 5 and acts on the whole text.
        if (state == 5 || state == 4 || !lastFragment) {
            // Stores this fragment under its sn so the final fragment can join the whole
            // utterance.
            String resultText = SpeechResultParser.parseSpeechJson(recognizerResult.getResultString());
            String sn = null;
            try {
                JSONObject ast = new JSONObject(recognizerResult.getResultString());
                sn = ast.optString("sn");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            resultMap.put(sn, resultText);
            StringBuffer words = new StringBuffer();
            for (String key : resultMap.keySet()) {
                words.append(resultMap.get(key));
            }
        } else {
            // State 5 is set first, so a fragment arriving while the text below is handled is only
            // accumulated.
            state = 5;
            String resultText = SpeechResultParser.parseSpeechJson(recognizerResult.getResultString());
            String sn = null;
            try {
                JSONObject ast = new JSONObject(recognizerResult.getResultString());
                sn = ast.optString("sn");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            resultMap.put(sn, resultText);
            StringBuffer words = new StringBuffer();
            for (String key : resultMap.keySet()) {
                words.append(resultMap.get(key));
            }

            String recog = words.toString();
            // Nothing was heard: state 6 lets ListenThread restart in wake mode, and message 200
            // after 500 ms reopens the recognizer dialog when auto-next is on.
            if (recog.equals("")) {
                state = 6;
                handler.sendEmptyMessageDelayed(200, 500);
            } else {

                // Mode 1 only searches the text for the wake word. Mode 2 cancels pending messages
                // 100 and 300 and runs the text as a command, but only while the recognizer dialog
                // is still showing.
                if (mode == 1) {
                    checkWakeWord(recog);
                } else if (mode == 2) {
                    if (mode == 2) {
                        handler.removeMessages(100);
                        handler.removeMessages(300);
                    }
                    if (recognizerDialog.isShowing()) {
                        dispatchCommand(recog);
                    }

                } else {
                    state = 6;
                }
            }
        }

    }

    /**
     * The icon comes from the ICON_RES_ID preference. One package-name match always gets a fixed
     * icon, and an unset value of 0 falls back to the default ball image.
     */
    private int getIconResId() {
        int resId = (Integer) PreferenceHelper.getInstance().getValue("ICON_RES_ID", "Integer");

        if (getPackageName().contains("credee.kld")) {
            resId = R.drawable.iv_voice_default;
        } else if (resId == 0) {
            resId = R.drawable.floatball;
        }
        return resId;

    }

    /**
     * The wake-up toggle is added first, so it is item 0, and its click handler updates its icon
     * by that index.
     */
    private void showMenu() {
        String text_lan = "wakeup_off";
        boolean wake_up_on = PreferenceHelper.getInstance().getBoolean("VOICE_BAIDU_WAKEUP");
        if (wake_up_on) {
            text_lan = "wakeup_on";
        }
        // Turning wake-up on also sets VOICE_IS_AUTO_NEXT, which gates the handler's 100 and 200
        // cases, and dispatches START; turning it off dispatches RELEASE. Both swap the icon and
        // redraw the menu.
        MenuItem wakeUpItem = new MenuItem(ResourceUtils.loadIcon(text_lan, this)) {
            @Override
            public void onClick() {
                boolean is_run = PreferenceHelper.getInstance().getBoolean("VOICE_BAIDU_WAKEUP");
                if (is_run) {
                    PreferenceHelper.getInstance().putValue("VOICE_BAIDU_WAKEUP", false);
                    PlaybackController.getInstance().dispatchStatus(PlaybackController.RELEASE);
                    floatBall.getMenuItems().get(0).icon = ResourceUtils.loadIcon("wakeup_off", getBaseContext());

                } else {
                    PreferenceHelper.getInstance().putValue("VOICE_BAIDU_WAKEUP", true);
                    PreferenceHelper.getInstance().putValue("VOICE_IS_AUTO_NEXT", true);
                    PlaybackController.getInstance().dispatchStatus(PlaybackController.START);
                    floatBall.getMenuItems().get(0).icon = ResourceUtils.loadIcon("wakeup_on", getBaseContext());
                }
                floatBall.refreshMenu();
                floatBall.invalidate();

            }
        };

        MenuItem logoItem = new MenuItem(ResourceUtils.loadIcon("logo", this)) {
            @Override
            public void onClick() {
                GuideSteps.showAllSteps();
            }
        };

        MenuItem deleteItem = new MenuItem(ResourceUtils.loadIcon("ic_delete", this)) {
            @Override
            public void onClick() {
                GuideSteps.showThirdStep();
            }
        };

        // The two guide items are added only when LogUtil2.enabled is set.
        if (LogUtil2.enabled) {
            floatBall.addMenuItem(wakeUpItem).addMenuItem(logoItem).addMenuItem(deleteItem)
                    // call refreshMenu() after addMenuItem()
                    .refreshMenu();
        } else {
            floatBall.addMenuItem(wakeUpItem)
                    // call refreshMenu() after addMenuItem()
                    .refreshMenu();
        }
    }

    /**
     * On a match the service switches to mode 2, which ends ListenThread's loop. It arms timeout
     * 100 only in wake-up mode and greets the user. With no match, state returns to 6 and the
     * recognizer listens again.
     */
    private void checkWakeWord(String s) {
        if (mode == 1) {
            if (s.contains(wakeWord)) {
                mode = 2;
                handler.removeMessages(100);
                handler.removeMessages(300);
                if (isWakeUpMode()) {
                    handler.sendEmptyMessageDelayed(100, replyTimeoutMs);
                }
                speaker.speakWithDelay("您好，有什么可以帮到您", 200);
            } else {
                //已经由主动说话停止了
                state = 6;
                speechRecognizer.startListening(recognizerListener);
            }
        }
    }

    /**
     * Fills SessionManager.appContext if it is still null, because the ball callbacks pass it on.
     * onOpen releases FloatBallHelper with that context and returns true; isAllowed defers to
     * FloatBallHelper.check.
     */
    private void setupCallbacks() {
        if (SessionManager.appContext == null) {
            SessionManager.appContext = getApplication().getBaseContext();
        }
        floatBallHelper = new FloatBallHelper();

        floatBall.setActionCallback(new FloatBall.ActionCallback() {
            @Override
            public boolean onOpen() {
                onClose(SessionManager.appContext);
                return true;
            }

            @Override
            public boolean isAllowed(Context context) {
                return floatBallHelper.check(context);
            }

            public void onClose(Context context) {
                floatBallHelper.release(context);
            }

        });
    }


    /**
     * Opens a chat session: mode 2, dialogShowing true, the current gateway captured, playback
     * paused, then the recognizer dialog. The chat dialog is rebuilt when VD_TYPE differs from its
     * cached type; for example, a change from 0 to 1 replaces VoiceDialog with ChatDialog.
     */
    private void enterChatMode() {
        mode = 2;
        dialogShowing = true;
        gatewayInfo = SdkApplication.getInstance().currentGateway;
        int voicedialog = vdType();
        if (voicedialog != vdType) {
            chatDialog = createDialog();
        }

        if (chatDialog != null) {
            if (!chatDialog.isShowing()) {
                chatDialog.show();
            }

        } else {
            chatDialog = createDialog();
            chatDialog.show();

        }

        PlaybackController.getInstance().dispatchStatus(PlaybackController.PAUSE);

        // Set on every entry because chatDialog may have just been rebuilt above.
        chatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PlaybackController.getInstance().dispatchStatus(PlaybackController.START);
                dialogShowing = false;
                handler.removeCallbacksAndMessages(null);
                VoiceCallbackHolder.sdkListener = null;

            }
        });
        handler.sendEmptyMessageDelayed(100, replyTimeoutMs);


        showRecognizerDialog();
    }

    /**
     * Acts only in mode 2. Each call builds a new RecognizerDialog, and state 3 is set before it
     * shows so that its final fragment is handled rather than only accumulated.
     */
    private void showRecognizerDialog() {
        if (mode == 2) {
            // Cleared so fragments from the previous utterance do not prefix the new one.
            resultMap.clear();
            if (recognizerDialog != null && recognizerDialog.isShowing()) {
                recognizerDialog.dismiss();
            }
            // Drops every pending message, including a timeout queued just before by
            // enterChatMode, so the reply timer that remains is the one set when this dialog is
            // dismissed.
            handler.removeCallbacksAndMessages(null);
            //语音识别
            recognizerDialog = new RecognizerDialog(getBaseContext(), initListener);
            // TYPE_SYSTEM_ALERT lets a window appear from a Service context, which has no activity
            // window of its own; it requires the overlay permission.
            recognizerDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            configureRecognizer();
            state = 3;
            recognizerDialog.setListener(recognizerDialogListener);
            recognizerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Each dismissal schedules timeout 100 after 4 s, which starts the two-step
                    // awaitingReply check.
                    handler.sendEmptyMessageDelayed(100, 4000);
                }
            });
            recognizerDialog.show();

        }


    }

    public void configureRecognizer() {
        // 清空参数
        this.speechRecognizer.setParameter(SpeechConstant.PARAMS, null);
        // 设置听写引擎
        this.speechRecognizer.setParameter(SpeechConstant.ENGINE_TYPE, this.engineType);
        // 设置返回结果格式
        this.speechRecognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");

        // Parameters are cleared with null first, then set to the cloud engine, JSON results
        // (which SpeechResultParser and the sn lookup expect), the iat domain, Mandarin accent and
        // zh_cn language.
        this.speechRecognizer.setParameter(SpeechConstant.DOMAIN, "iat");
        this.speechRecognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
        this.speechRecognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");

    }

    /**
     * ChatRouter gets the first chance at the text: a handled chat with a reply speaks it and
     * returns, and one with an empty reply counts as code 0. Otherwise the text, turned into
     * toneless pinyin when translation is enabled, goes to the matching executor. Its numeric code
     * is then mapped to a spoken reply below.
     */
    public void dispatchCommand(String command) {
        int code = -1;

        ChatResult chatResult = ChatRouter.getInstance().route(command);
        if (chatResult.isHandled()) {
            EventBus.getInstance().post(new KeyValueHolder("chat_i", command));
            if (chatResult.getReply().length() > 0) {
                speaker.speakWithDelay(chatResult.getReply(), 200);
                return;
            }
            code = 0;
        } else {

            String command_ = command;
            if (Translator.translationEnabled) {
                command_ = TextConverter.convert(command, "", PinyinFormat.WITHOUT_TONE);
            }


            // Cleared so the next timeout 100 arms again instead of ending the session.
            awaitingReply = false;
            int vdType = PreferenceHelper.getInstance().getInt("VD_TYPE");
            // VoiceDialog has no message list, so type 0 shows the command as a toast.
            if (vdType == 0) {
                ToastUtils.show(command_);
            }

            // Posted as chat_i, which the EventBus observer in onCreate adds to the chat dialog.
            EventBus.getInstance().post(new KeyValueHolder("chat_i", command));

            if (Translator.translationEnabled) {
                code = VoiceCommandExecutor.executeVoiceCommand(command_);
            } else {
                code = CommandExecutor.executeCommand(command_);
            }

        }

        // NO_REPLY stays silent; 1000 and -1 mean no action was matched and go to the else branch;
        // every other code speaks a reply.
        if (code != VoiceItem.NO_REPLY)
            if (code != 1000 && code != -1) {
                // Code 0 picks one of the replyTexts at random. 8 and 9 report the brightness
                // limits, 5 a disconnected gateway, 6 no matching lamp, 4 and 3 an unsupported
                // operation or type, 7 no colour change, and 2000 and 2001 unsupported warmer or
                // cooler commands. Any other code speaks an unknown-result reply.
                if (code == 0) {
                    Random random = new Random();
                    int i = random.nextInt(replyTexts.length);
                    speaker.speakWithDelay(replyTexts[i], 200);
                } else if (code == 8) {
                    speaker.speakWithDelay("已经最亮了,不能再亮了", 200);

                } else if (code == 9) {

                    speaker.speakWithDelay("已经最暗了,不能再暗了", 200);

                } else if (code == 5) {
                    speaker.speakWithDelay("网关已断开,无法控制", 200);

                } else if (code == 6) {
                    speaker.speakWithDelay("对不起，没有找到对应的灯具", 200);

                } else if (code == 4) {
                    speaker.speakWithDelay("对不起，不支持此操作", 200);

                } else if (code == 3) {
                    speaker.speakWithDelay("对不起，不支持此类型", 200);

                } else if (code == 7) {
                    speaker.speakWithDelay("对不起，设备不支持颜色变化", 200);

                } else if (code == 2000) {
                    speaker.speakAndLog("对不起，设备不支持 暖一点 指令", 200);

                } else if (code == 2001) {
                    speaker.speakAndLog("对不起，设备不支持 冷一点 指令", 200);

                } else {

                    speaker.speakWithDelay("抱歉，未知控制结果", 200);
                }
            } else {

                // Text that is not a chat phrase gives two 50 ms vibrations, each after a 50 ms
                // pause, with no repeat. Message 200 then reopens the recognizer so the user can
                // speak again.
                if (!ChatRules.matchChat(command)) {
                    Vibrator t = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                    t.vibrate(new long[]{50, 50, 50, 50}, -1);
                    handler.sendEmptyMessage(200);
                }

            }

    }


    /**
     * Dialog without a message list; its chat methods do nothing.
     */
    class VoiceDialog extends BaseVoiceDialog {

        public VoiceDialog(Context context) {
            super(context, R.style.VoicCustomDialog);
        }

        @Override
        public void clearChat() {

        }

        @Override
        public void addUserMessage(String context) {

        }

        @Override
        public void addRobotMessage(String context) {

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = View.inflate(getBaseContext(), R.layout.dialog_voice, null);
            setContentView(view);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

            // Tapping v_voice_other dismisses the dialog, and its dismiss listener ends the
            // session.
            view.findViewById(R.id.v_voice_other).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // Both the switch to mode 2 and the interrupt end ListenThread's loop before the
            // recognizer dialog opens.
            view.findViewById(R.id.ibtn_show_voice_diloag).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mode = 2;

                    if (listenThread != null) {
                        listenThread.interrupt();
                    }

                    showRecognizerDialog();
                }
            });
        }
    }

    /**
     * Dialog with a scrolling chat list; lines are appended through the EventBus observer
     * registered in onCreate.
     */
    class ChatDialog extends BaseVoiceDialog {
        private ChatAdapter chatAdapter;
        private ListView chatList;
        private Context context;

        public ChatDialog(Context context) {
            super(context, R.style.VoicCustomDialog);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = View.inflate(getBaseContext(), R.layout.activity_chat, null);
            setContentView(view);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            view.findViewById(R.id.iv_cloes_dialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialogs();
                }
            });
            view.findViewById(R.id.iv_show_help).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FloatBallService.this, VoiceHelpActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service
                    // context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    dismissDialogs();
                }
            });
            chatList = (ListView) view.findViewById(R.id.lv_chat);
            chatAdapter = new ChatAdapter(context);
            chatList.setAdapter(chatAdapter);

            // Same switch as VoiceDialog's button: mode 2, stop ListenThread, open the recognizer.
            view.findViewById(R.id.iv_begin_chat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mode = 2;
                    if (listenThread != null) {
                        listenThread.interrupt();
                    }
                    showRecognizerDialog();
                }
            });
        }


        /**
         * chatAdapter is created in onCreate on first show, so it is null before that; the null
         * checks here and below cover that case.
         */
        @Override
        public void clearChat() {
            if (chatAdapter != null) {
                chatAdapter.clear();
            }
        }


        @Override
        public void addUserMessage(String context) {
            ChatMessage message = new ChatMessage(0, context);
            // A pending StatusMessages.message is attached to this message only and then reset, so
            // it appears once.
            if (!StatusMessages.message.equals("")) {
                message.setStatusMessage(StatusMessages.message);
                StatusMessages.message = "";
            }

            if (chatAdapter != null) {
                chatAdapter.addItem(message);
                // Selecting the last row scrolls the list to the newest message.
                chatList.setSelection(chatAdapter.getCount() - 1);

            }
        }

        @Override
        public void addRobotMessage(String context) {
            ChatMessage message = new ChatMessage(1, context);
            if (chatAdapter != null) {
                chatAdapter.addItem(message);
                chatList.setSelection(chatAdapter.getCount() - 1);

            }
        }


    }

    /**
     * Shared base so the service can call the chat methods on either dialog type; the defaults do
     * nothing.
     */
    class BaseVoiceDialog extends Dialog {
        public BaseVoiceDialog(Context context, int theme) {
            super(context, theme);
        }

        public void clearChat() {

        }


        public void addUserMessage(String context) {

        }

        public void addRobotMessage(String context) {

        }
    }

    /**
     * PlaybackController action callback: speaks a short acknowledgement after 600 ms and resets
     * chatDialog's dismiss listener to the one that ends the session.
     */
    @Override
    public void onAction() {
        speaker.speakWithDelay("在", 600);
        chatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PlaybackController.getInstance().dispatchStatus(PlaybackController.START);
                dialogShowing = false;
                handler.removeCallbacksAndMessages(null);
                VoiceCallbackHolder.sdkListener = null;
            }
        });
    }


    /**
     * Wake-word loop: each pass starts a recognizer session when state is 6, then waits while
     * state is 3. It stops when dialogShowing turns false, when mode leaves 1 or when it is
     * interrupted.
     */
    class ListenThread extends Thread {
        @Override
        public void run() {
            while (dialogShowing && mode == 1) {
                try {
                    if (state == 6) {
                        // Cleared under the service lock so this cannot interleave with
                        // onRecognized, which is synchronized on the same object.
                        synchronized (FloatBallService.this) {
                            resultMap.clear();
                        }
                        // State 3 is set before startListening so the inner loop below waits for
                        // this session.
                        state = 3;
                        speechRecognizer.startListening(recognizerListener);
                    } else {
                        sleep(200);
                    }
                    while (dialogShowing) {
                        // State 3 means a session is in progress, so the thread polls every 200 ms
                        // until the listener moves state on.
                        if (state == 3) {

                            sleep(200);
                        } else {
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    // Interrupts come from message 500, the dialog buttons and the exit_dialog
                    // extra; any of them ends the thread.
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * The service is only started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil2.logError("voiceService onCreate");

        PlaybackController.getInstance().setActionListener(this);

        // check reports whether the ball is shown; when f is false and the ball is shown, the ball
        // is rebuilt through setupFloatBall with a forced release.
        SessionManager.getInstance().setChecker(new SessionManager.ValueChecker() {
            @Override
            public boolean check(boolean f) {
                boolean can_show_alert = false;
                if (floatBall != null) {
                    can_show_alert = floatBall.isShown();
                    if (!f && can_show_alert) {
                        setupFloatBall(getIconResId(), true);
                    }
                }
                return can_show_alert;
            }
        });

        // For these package names sleepReply becomes a single space; the field is static, so this
        // holds for the whole process.
        if (getPackageName().contains("calvito.xbw")
                || getPackageName().contains("calvito.qm")
                || getPackageName().contains("calvito.qtzm")
        ) {
            sleepReply = " ";
        }
        // Acknowledgements for code 0 in dispatchCommand.
        replyTexts = new String[]{"好", "好的", "没问题", "已执行"};
        //监听广播
        HomeKeyReceiverManager.registerHomeReceiver(getApplicationContext());

        //注册网络监听
        NetStatusReceiver.register(new NetStatusReceiver.NetworkListener() {
            @Override
            public void onDisconnected() {

            }

            @Override
            public void onConnected() {
                int status = NetworkUtils.getNetworkType(getApplicationContext());
                if (status == 1) {
                    wifiConnected = true;
                } else {
                    wifiConnected = false;
                }
            }

            @Override
            public void onNetworkChanged() {
                int status = NetworkUtils.getNetworkType(getApplicationContext());
                if (status == 1) {
                    wifiConnected = true;
                } else {
                    wifiConnected = false;
                }


            }
        });
        // chat_robot events go to addUserMessage and chat_i events to addRobotMessage on the
        // current chat dialog. Events arriving while chatDialog is null are dropped, and values
        // are cast to String.
        EventBus.getInstance().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (arg instanceof KeyValueHolder) {
                    KeyValueHolder kkHolde = (KeyValueHolder) arg;
                    if (chatDialog != null) {
                        if (kkHolde.key.equals("chat_robot")) {
                            chatDialog.addUserMessage((String) kkHolde.value);
                        } else if (kkHolde.key.equals("chat_i")) {
                            chatDialog.addRobotMessage((String) kkHolde.value);
                        }
                    }
                }
            }
        });
        MainServiceHelper.getInstance(SdkApplication.getInstance()).registerListener(lanListener);
    }

    /**
     * Teardown undoes onCreate and setupFloatBall: the callback is cleared, the LAN listener is
     * unregistered, the ball and playback are released and the home receiver is unregistered.
     */
    @Override
    public void onDestroy() {
        LogUtil2.logError("voiceService onDestroy");
        VoiceCallbackHolder.setCallback(null);
        MainServiceHelper.getInstance(getApplicationContext()).unregisterListener(lanListener);
        floatBall.release();
        floatBall = null;
        PlaybackController.getInstance().dispatchStatus(PlaybackController.RELEASE);
        HomeKeyReceiverManager.unregisterHomeReceiver(getApplicationContext());
        chatDialog = null;
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Each start shows the ball, which is built only once, applies the exit_dialog and
     * should_show_dialog extras, then initializes the speaker with the handler.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        final int resId = getIconResId();

        MainServiceHelper.getInstance(SdkApplication.getInstance()).registerListener(lanListener);
        showFloatBall(resId);
        if (intent != null) {
            boolean exit_dialog = intent.getBooleanExtra("exit_dialog", false);
            if (exit_dialog) {
                dismissDialogs();
                handler.removeCallbacksAndMessages(null);
                if (listenThread != null) {
                    // Setting dialogShowing to false ends ListenThread's loops even if the
                    // interrupt arrives outside a sleep.
                    dialogShowing = false;
                    listenThread.interrupt();
                }
            }
            boolean should_show_dialog = intent.getBooleanExtra("should_show_dialog", false);
            if (should_show_dialog) {

                // A fresh dialog is shown with dialogShowing true, but the recognizer opens only
                // when a dialog button is tapped or message 600 arrives.
                chatDialog = createDialog();
                chatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogShowing = false;
                        handler.removeCallbacksAndMessages(null);
                        PlaybackController.getInstance().dispatchStatus(PlaybackController.START);
                        VoiceCallbackHolder.sdkListener = null;
                    }
                });

                dialogShowing = true;
                chatDialog.show();
            }
        }

        // speaker is assigned only here, so every path that speaks depends on a start command
        // having completed.
        speaker = VoiceSpeaker.getInstance();
        speaker.init(getApplicationContext(), handler);
        // 1 is START_STICKY, so the system may restart the service with a null intent, which the
        // check above allows.
        return 1;
    }
}
