/*
 * Plays a camera's live stream and turns the user's touches on the video into camera moves.
 * onCreate registers two observers and logs in. lcObserver reacts to the login and channel-list
 * notifications by loading channels and choosing the current channelInfo. play() starts the
 * real-time stream through mPlayWin using the chosen stream mode. MyBaseWindowListener gets the
 * player's callbacks: it sends errors to stop(), updates the channel's state, and routes gestures
 * either to pan-tilt-zoom commands or to local zoom and pan, depending on IsPTZOpen. Every stop
 * path resets the sound and PTZ flags before it closes the stream, so isPlaying, isOpenSound and
 * IsPTZOpen stay consistent.
 */
package com.lorreno.demo.mediaplay.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.command.LogUtil2;

import com.huayilighting.smart.R;
import com.lorreno.demo.UserSession;
import com.lorreno.demo.business.ChannelRepository;
import com.lorreno.demo.business.entity.ChannelInfo;
import com.lorreno.demo.business.entity.ChannelPTZInfo;
import com.lorreno.demo.business.util.MediaPlayHelper;
import com.lorreno.demo.common.ProgressDialog;
import com.lorreno.demo.old.DeviceDetailActivity;
import com.lorreno.demo.old.LCnotifyMessage;
import com.lorreno.demo.old.LCobservable;
import com.lorreno.opensdk.listener.LCOpenSDK_EventListener;
import com.lorreno.opensdk.listener.LCOpenSDK_TalkerListener;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueEntry;
import com.calvito.lskj_base.ui.DensityUtils;
import com.calvito.lskj_base.ui.NetworkUtils;
import com.calvito.lskj_base.ui.PreferenceHelper;
import com.calvito.lskj_base.ui.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * @describe：Fragment 封装播放器, 在线视频
 */
public class MediaPlayOnlineFragmentCopy extends MediaPlayFragment implements View.OnClickListener {

    private static final String TAG = "MediaPlayOnlineFragment";

    /**
     * The two stream modes passed as the last argument of playRtspReal. bateMode starts at
     * MediaAssist, and the live_mode button switches between the two values.
     */
    protected final static int MediaMain = 0;
    protected final static int MediaAssist = 1;
    //0：高清，1：流畅
    private int bateMode = MediaAssist;

    /**
     * Talk state. The live_sound button toggles stream audio only while this is talk_close.
     * AudioTalkerListener moves it to talk_open when it gets result "4".
     */
    private enum AudioTalkStatus {
        talk_close,
        talk_opening,
        talk_open
    }

    private AudioTalkStatus mOpenTalk = AudioTalkStatus.talk_close;
    private boolean isRecord = false;
    private ImageView mLiveMode;
    private ImageView mLivePtz;
    private ImageView mLiveSound;
    /**
     * Tracks whether stream audio is on. Both stop overloads clear it and reset the sound icon, so
     * it never stays true after the stream is closed.
     */
    private boolean isOpenSound = false;
    private ImageView mLiveScale;
    private ImageView live_select;
    /**
     * The channel currently shown. It stays null until lcObserver, play(), playByDeviceId, the
     * play button or the select dialog assigns one from UserSession.channels.
     */
    private ChannelInfo channelInfo;
    /**
     * Set to true in onPlayBegan and to false by stop. play() reads it to close a running stream
     * first, and sendCloudOrder, recording and sound toggling all require it.
     */
    private boolean isPlaying;
    private LinearLayout mLiveMenu;
    private LinearLayout ll_onlineOrOff;

    public enum Cloud {
        up,
        down,
        left,
        right,
        leftUp,// 左上
        rightUp,  // 右上
        leftDown,  // 左下
        RightDown,  // 右下
        zoomin,
        zoomout,
        stop
    }

    /**
     * Receives the play window's callbacks once onActivityCreated attaches it. Work that touches
     * views or strings is posted through mHander.
     */
    class MyBaseWindowListener extends LCOpenSDK_EventListener {
        @Override
        public void onPlayerResult(int winId, final String resultId, final
        int resultType) {

            // For resultType 99, every resultId is treated as a failure. "DV1007" stops the stream
            // with the offline tip and marks channelInfo Offline. Any other id stops it with the
            // generic play-error tip.
            if (resultType == 99) {
                if (mHander != null) {
                    mHander.post(new Runnable() {
                        @Override
                        public void run() {

                            // The posted runnable can run after the fragment is detached.
                            // getString and showErrorTip need an attached fragment, so it returns
                            // early in that case.
                            if (!isAdded()) return;
                            if ("DV1007".equals(resultId)) {
                                stop(Integer.valueOf(R.string.lc_deivice_offline));
                                channelInfo.setState(ChannelInfo.ChannelState.Offline);
                                ToastUtils.showToast(getString(R.string.lc_check_camera_if_link_net));
                            } else {
                                stop(Integer.valueOf(R.string.video_monitor_play_error));
                            }

                        }
                    });
                }
            } else {
                // For other result types, only the ids "0", "1", "3" and "7" count as failures and
                // stop playback. The id "4" marks the channel Online. Any other id is ignored.
                if (resultId.equals("0") || resultId.equals("1") ||
                        resultId.equals("3") || resultId.equals("7")) {
                    //这里可以区分，是网络错误还是play错误
                    if (mHander != null) {
                        mHander.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) return;
                                if ("DV1007".equals(resultId)) {
                                    stop(Integer.valueOf(R.string.lc_deivice_offline));
                                    channelInfo.setState(ChannelInfo.ChannelState.Offline);
                                    ToastUtils.showToast(R.string.lc_check_camera_if_link_net);
                                } else {
                                    stop(Integer.valueOf(R.string.video_monitor_play_error));
                                }
                            }
                        });
                    }
                } else if (resultId.equals("4")) {
                    // Unlike the failure branches, this is not posted and runs on the thread that
                    // delivered the callback.
                    channelInfo.setState(ChannelInfo.ChannelState.Online);
                }
            }
        }

        @Override
        public void onPlayBegan(int winId) {
            isPlaying = true;
            // Playing has started, so the loading spinner that play() showed is hidden here.
            mProgressDialog.stopLoading();
        }

        @Override
        public void onZoomEnd(int id, ZoomType type) {
            // With PTZ on, a finished pinch becomes a single short zoom command. With PTZ off, the
            // pinch is handled in onZooming as a local scale instead.
            if (IsPTZOpen) {
                sendCloudOrder(type == ZoomType.ZOOM_IN ? Cloud.zoomin : Cloud.zoomout, false);
            }
        }

        @Override
        public void onZooming(int id, float value) {
            if (!IsPTZOpen) {
                mPlayWin.doScale(value);
            }
        }

        @Override
        public void onWindowLongPressBegin(int id, Direction direction, float x, float y) {
            // A long press sends a move with Long duration. The matching onWindowLongPressEnd
            // sends Stop. Both do nothing unless PTZ is open and the stream is playing.
            sendCloudOrder(direction2Cloud(direction), true);
        }

        @Override
        public void onWindowLongPressEnd(int id) {
            sendCloudOrder(Cloud.stop, false);
        }

        /**
         * Maps the player's eight gesture directions onto Cloud. Any direction without a case
         * returns null.
         */
        private Cloud direction2Cloud(Direction direction) {

            Cloud cloud = null;
            switch (direction) {
                case Up:
                    cloud = Cloud.up;
                    break;
                case Down:
                    cloud = Cloud.down;
                    break;
                case Left:
                    cloud = Cloud.left;
                    break;
                case Right:
                    cloud = Cloud.right;
                    break;
                case Left_up:
                    cloud = Cloud.leftUp;
                    break;
                case Left_down:
                    cloud = Cloud.leftDown;
                    break;
                case Right_up:
                    cloud = Cloud.rightUp;
                    break;
                case Right_down:
                    cloud = Cloud.RightDown;
                    break;
            }
            return cloud;
        }

        @Override
        public boolean onSlipBegin(int id, Direction direction, float x, float y) {

            // When PTZ is off and the picture is zoomed past 1, a slip is a drag that onSlipping
            // handles. Otherwise the slip becomes a short PTZ move, which sendCloudOrder drops
            // when PTZ is off. Returning true reports the gesture as handled.
            if (!IsPTZOpen && mPlayWin.getScale() > 1) {
                //拖拽
            } else {
                sendCloudOrder(direction2Cloud(direction), false);
            }
            return true;
        }

        @Override
        public void onSlipping(int id, Direction direction, final float X, final float Y, final float dx, final float dy) {
            if (!IsPTZOpen && mPlayWin.getScale() > 1) {
                // Pans the zoomed picture by the finger's delta. It only works while zoomed in,
                // because at scale 1 there is nothing to move.
                mPlayWin.doTranslate(dx, dy);
            }
        }

        @Override
        public void onSlipEnd(int id, Direction direction, float x, float y) {
            if (!IsPTZOpen && mPlayWin.getScale() > 1) {
            }
        }

        @Override
        public void onWindowDBClick(int id, float x, float y) {

        }

        /**
         * 视频流回调
         */
        @Override
        public void onStreamCallback(int winId, byte[] streamData, int mWindowType) {

            //TODO: 自定义支持播放器的视频流缓存等外面存储
            try {
                // Appends each received chunk to streamCallback.ts in the app's files directory.
                // The file is opened in append mode, so data from successive callbacks and
                // sessions builds up in the same file. The PTZ toggle in onClick and both stop
                // overloads switch mPlayWin.setStreamCallback between 1 and 0.
                File file = new File(getContext().getFilesDir(), "streamCallback.ts");
                FileOutputStream fos = new FileOutputStream(file, true);
                try {
                    fos.write(streamData);
                } finally {
                    // The stream is closed in finally even when the write throws. The outer catch
                    // then prints the error and drops the chunk.
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }

    /**
     * Talk callbacks. Toasts are posted and guarded with isAdded, but the status change happens
     * straight away.
     */
    class AudioTalkerListener extends LCOpenSDK_TalkerListener {

        @Override
        public void onTalkPlayReady() {

        }

        @Override
        public void onTalkResult(String resultId, int errorCode) {

            // errorCode 99, or any of the ids "-1000", "0", "1" or "3", counts as a failure to
            // open talk and only shows a toast. The status is left as it was.
            if (errorCode == 99 || resultId.equals("-1000") ||
                    resultId.equals("0") || resultId.equals("1") || resultId.equals("3")) {
                if (mHander != null) {
                    mHander.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) return;
                            toast(R.string.video_monitor_talk_open_error);
                        }
                    });
                }
            } else if (resultId.equals("4")) {
                if (mHander != null) {
                    mHander.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) return;
                            toast(R.string.video_monitor_media_talk_ready);
                        }
                    });
                }
                // Set outside the posted runnable, so the talk state changes even if the fragment
                // has already been detached.
                mOpenTalk = AudioTalkStatus.talk_open;
            }
        }
    }

    /**
     * When true, gestures drive the camera through sendCloudOrder. When false, they scale and pan
     * the picture locally. It is turned on and off only by the live_ptz button, and both stop
     * overloads reset it.
     */
    private boolean IsPTZOpen = false;

    /**
     * Index into UserSession.channels. It stays -1 until a channel is picked by index. The
     * live_scale guard and the select dialog use it, and the dialog recalculates it from
     * channelInfo.
     */
    private int positionChannelInfo = -1;//当前的下标
    private String isHasDeivceId;//在设备列表页面是否选择了某个设备，有的话直接播放它


    // 账号观察者
    private Observer lcObserver = new Observer() {

        @Override
        public void update(Observable arg0, Object arg1) {

            // Handles two message types. "updete" arrives after the channel list is loaded.
            // "UserLoginSuccess" causes the channel list to be loaded.
            if (arg1 instanceof LCnotifyMessage) {
                switch (((LCnotifyMessage) arg1).type) {
                    case "updete":
                        // A pending device id is tried first, and then cleared whether or not it
                        // matched. If playByDeviceId found nothing, channelInfo is still null and
                        // falls back to index 0. For example, with pending id "X" and channels [A,
                        // B], neither matching, A becomes current but is not played.
                        if (UserSession.channels.size() > 0) {
                            if (isHasDeivceId != null && !isHasDeivceId.equals("")) {
                                playByDeviceId(isHasDeivceId);
                                isHasDeivceId = null;
                            }

                            if (channelInfo == null) {
                                channelInfo = UserSession.channels.get(0);
                                positionChannelInfo = 0;//默认第一个
                            }
                        } else {
                            showErrorTip(getString(R.string.lc_no_camera));// 获取不到设备
                        }
                        break;
                    case "UserLoginSuccess":
                        // Runs updateList on the UI thread, whatever thread delivered the
                        // notification.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateList();
                            }
                        });
                        break;
                }
            }
        }
    };

    private Observer baseObserver = new Observer() {
        @Override
        public void update(Observable arg0, Object arg1) {
            // On "login_out", empties the shared channel list and the repository cache.
            // channelInfo and positionChannelInfo keep their values.
            if (arg1 instanceof KeyValueEntry) {
                String key = ((KeyValueEntry) arg1).key;
                if ("login_out".equals(key)) {
                    UserSession.channels.clear();
                    //清楚token
                    ChannelRepository.getInstance().clearCache("");
                }
            }
        }
    };

    private void login() {

        // For packages containing "calvito.qm", the phone number is fetched on a worker thread.
        // Every failure path posts "UserLoginFail" so observers still get an answer.
        // The header calls updateList before it adds this fragment, so no getContext() here.
        if (SdkApplication.getInstance().getPackageName().contains("calvito.qm")) {
            // The network fetch runs off the calling thread. The result is delivered only as an
            // observable notification, never as a return value.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    String userInfo = UserSession.fetchUserInfo(SdkApplication.getInstance().getAccountKey());
                    if (userInfo != null) {
                        try {
                            JSONObject mJSONObject = new JSONObject(userInfo);

                            // A missing key makes get throw, and so does a value that is not a
                            // String when it is cast. Both reach the catch and post UserLoginFail.
                            // A phone value whose length is not 11 fails the same way.
                            String phone = (String) mJSONObject.get("lechen_phone");
                            if (phone != null && phone.length() == 11) {
                                UserSession.setCredentialsAndLogin(
                                        phone, SdkApplication.getInstance().getAccountKey());
                            } else {
                                LCobservable.getInstance().postStatus(new LCnotifyMessage(
                                        "UserLoginFail", null));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            //2,提示错误
                            LCobservable.getInstance().postStatus(new LCnotifyMessage(
                                    "UserLoginFail", null));
                        }
                    } else {
                        //2,提示错误
                        LCobservable.getInstance().postStatus(new LCnotifyMessage(
                                "UserLoginFail", null));
                    }
                }
            }).start();
        } else {
            // Other packages log in straight away on the calling thread, using the user name saved
            // in preferences under "login_user_name".
            UserSession.setCredentialsAndLogin(
                    (String) PreferenceHelper.getInstance().getValue("login_user_name", "String"),
                    SdkApplication.getInstance().getAccountKey());
        }
    }

    /**
     * 发送云台控制命令
     *
     * @param direction 方向或缩放
     * @param ispress   是否长按
     */
    private void sendCloudOrder(Cloud direction, final boolean ispress) {
        // Does nothing unless PTZ is open and the stream is playing. Every command except stop is
        // a Move. Stop carries a null direction. For example, a long press Up sends Move/Up/Long,
        // and releasing it sends Stop/null/Short.
        if (IsPTZOpen) {
            if (!isPlaying) {
                return;
            }

            ChannelPTZInfo.Operation operation = ChannelPTZInfo.Operation.Move;
            ChannelPTZInfo.Direction dir = null;
            switch (direction) {
                case up:
                    dir = ChannelPTZInfo.Direction.Up;
                    break;
                case down:
                    dir = ChannelPTZInfo.Direction.Down;
                    break;
                case left:
                    dir = ChannelPTZInfo.Direction.Left;
                    break;
                case right:
                    dir = ChannelPTZInfo.Direction.Right;
                    break;
                case zoomin:
                    dir = ChannelPTZInfo.Direction.ZoomIn;
                    break;
                case zoomout:
                    dir = ChannelPTZInfo.Direction.ZoomOut;
                    break;
                case stop:
                    operation = ChannelPTZInfo.Operation.Stop;
                    break;
            }

            ChannelPTZInfo ptzInfo = new ChannelPTZInfo(operation, dir);
            // Short is the default. Only a long press (ispress) upgrades the duration to Long.
            ptzInfo.setDuration(ChannelPTZInfo.Duration.Short);

            if (ispress) {
                ptzInfo.setDuration(ChannelPTZInfo.Duration.Long);
            }

            // The reply arrives on the Handler's looper, which is the thread that called
            // sendPtzCommand. Any non-zero msg.what shows the control-failed toast. Success is
            // silent.
            ChannelRepository.getInstance().sendPtzCommand(channelInfo.getUuid(), ptzInfo, new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    // The reply can come after the fragment or activity is gone, and toast would
                    // then fail. Both cases return early.
                    if (!isAdded()) return;

                    if (getActivity() == null) return;//activity 已经 为null

                    ChannelRepository.BusinessResult businessResult = (ChannelRepository.BusinessResult) msg.obj;
                    if (msg.what != 0) {
                        toast(getString(R.string.lc_control_fail_later_try));
                    }
                }
            });
        }
    }

    /**
     * 打开语音
     *
     * @return
     */
    public boolean openAudio() {
        // Reports success only when the play window returns 1. Any other return value counts as a
        // failure.
        return mPlayWin.playAudio() == 1 ? true : false;
    }

    /**
     * 关闭语音
     *
     * @return
     */
    public boolean closeAudio() {
        return mPlayWin.stopAudio() == 1 ? true : false;
    }

    /**
     * 获取通道数量
     *
     * @return
     */
    public int getChannelInfoSize() {
        // Returns 0 instead of throwing when the shared list is null.
        return UserSession.channels != null ? UserSession.channels.size() : 0;
    }

    /**
     * 视频流播放
     */
    public void play() {
        // 0 is not a positive id, so play(int) shows the default common_loading text.
        play(0);
    }

    /**
     * Saves the id as pending first. If a channel with the same device code exists now, it is
     * played and the pending id is cleared. If not, the id stays pending until lcObserver's
     * "updete" tries it again. positionChannelInfo is not changed here.
     */
    public void playByDeviceId(String deiviceId) {
        isHasDeivceId = deiviceId;//不管是否有这个设备，就先做个标识，设备列表更新后再处理
        for (ChannelInfo channelsTemp : UserSession.channels) {
            if (deiviceId.equals(channelsTemp.getDeviceCode())) {//如果有这个设备的话
                channelInfo = channelsTemp;
                play(-1);
                isHasDeivceId = null;//找到了这个设备之后，就马上清空
                return;
            }
        }

        if (isHasDeivceId != null) {//没有找到，等设备列表更新后再播放
        }
    }

    /**
     * 视频流播放
     */
    public void play(int showTip) {

        // The non-Wi-Fi notice is only a warning. Playback still goes ahead on mobile data.
        if (!NetworkUtils.isWifi(getContext())) {
            ToastUtils.showToast(getString(R.string.lc_current_is_not_wifi_notice_your_gprs));
        }

        // Returns with no feedback while the channel list is empty. This covers an onResume that
        // runs before login has loaded any channels.
        if (UserSession.channels == null || UserSession.channels.size() == 0) {
            return;
        }
        // Shown before the login's "updete" has picked a channel: play the first, as the play
        // button does.
        if (channelInfo == null) {
            channelInfo = UserSession.channels.get(0);
            positionChannelInfo = 0;
        }

        LogUtil2.logError("play ------1" + isPlaying);

        // Restarting closes the running stream through stop(-1). That also turns off sound and
        // PTZ, and no tip is shown because -1 is not positive. The flag is then set back to true
        // before the new stream is requested.
        if (isPlaying) {
            stop(Integer.valueOf(-1));
            isPlaying = true;
        }
        // A positive showTip is a string resource id to show while loading. For example, the
        // live_mode button passes the stream-change text. Values of 0 or -1 fall back to
        // common_loading.
        if (showTip > 0) {
            showLoading(showTip);
        } else {
            showLoading(R.string.common_loading);
        }

        LogUtil2.logError("play ------2");

        // Uses the repository token and the current stream mode. When the channel has no encrypt
        // key, the device code is passed in its place.
        mPlayWin.playRtspReal(
                ChannelRepository.getInstance().getToken(),
                channelInfo.getDeviceCode(),
                channelInfo.getEncryptKey() != null ? channelInfo.getEncryptKey() : channelInfo.getDeviceCode(),
                channelInfo.getIndex(), bateMode);
    }


    /**
     * 视频流停止播放
     */
    public void stop(Integer string) {
        // Teardown order: hide loading, close sound, turn PTZ and the stream callback off, stop
        // the stream only if one is playing, then clear isPlaying. The tip is posted last and
        // shown only when the id is positive. For example, stop(-1) from play() and clear() shows
        // nothing.
        if (mProgressDialog != null) {
            mProgressDialog.stopLoading();
        }
        if (isOpenSound) {
            closeAudio();
            isOpenSound = false;
            mLiveSound.setImageResource(R.drawable.live_btn_sound_off);
        }
        if (IsPTZOpen) {//云台
            // Turning PTZ off also passes 0 to setStreamCallback, which matches the PTZ toggle in
            // onClick.
            mPlayWin.setStreamCallback(0);
            IsPTZOpen = false;
            mLivePtz.setImageResource(R.drawable.live_btn_ptz_off);
        }

        if (mPlayWin != null && isPlaying) {
            LogUtil2.logError("close camera.-1");
            mPlayWin.stopRtspReal();
        }
        isPlaying = false;
        if (mHander != null) {
            mHander.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    if (string > 0) showErrorTip(string);
                }
            });
        }
    }

    /**
     * 视频流停止播放
     */
    public void stop(final String string) {
        // Does the same teardown as the Integer overload, but always posts the given text as the
        // tip.
        if (mProgressDialog != null) {
            mProgressDialog.stopLoading();
        }
        if (isOpenSound) {
            closeAudio();
            isOpenSound = false;
            mLiveSound.setImageResource(R.drawable.live_btn_sound_off);
        }
        if (IsPTZOpen) {
            mPlayWin.setStreamCallback(0);
            IsPTZOpen = false;
            mLivePtz.setImageResource(R.drawable.live_btn_ptz_off);
        }

        if (mPlayWin != null && isPlaying) {
            LogUtil2.logError("close camera.-2");
            mPlayWin.stopRtspReal();
        }
        isPlaying = false;
        if (mHander != null) {
            mHander.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    showErrorTip(string);
                }
            });
        }
    }

    /**
     * 屏幕转向处理
     */
    @Override
    protected void resetViews(Configuration newConfig) {
        // Tags the scale button with the new orientation after the base class has rearranged its
        // views. Other orientation values leave the tag unchanged.
        super.resetViews(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLiveScale.setTag("LANDSCAPE");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mLiveScale.setTag("PORTRAIT");
        }
    }

    /**
     * 清理当前数据缓存
     */
    public void clear() {
        // Stops without showing a tip and empties the shared channel list. channelInfo is not
        // reset.
        stop(-1);
        UserSession.channels.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's live_window must sit inside a LinearLayout. Otherwise the cast of its
        // layout params throws.
        View view = inflater.inflate(R.layout.fragment_media_live_copy, container, false);

        mSurfaceParentView = (ViewGroup) view.findViewById(R.id.live_window);//窗口
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSurfaceParentView.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        mSurfaceParentView.setLayoutParams(params);

        // The play window is attached to live_window_content here. Its listener is only set in
        // onActivityCreated, and onDestroyView undoes this with uninitPlayWindow.
        mPlayWin.initPlayWindow(getActivity(), (ViewGroup) view.findViewById(R.id.live_window_content), 0);

        mProgressDialog = (ProgressDialog) view.findViewById(R.id.live_play_load);
        mReplayTip = (TextView) view.findViewById(R.id.live_play_pressed);//播放时监听
        mLiveMenu = (LinearLayout) view.findViewById(R.id.live_menu);
        mLiveMode = (ImageView) view.findViewById(R.id.live_mode);
        mLivePtz = (ImageView) view.findViewById(R.id.live_ptz);
        mLiveSound = (ImageView) view.findViewById(R.id.live_sound);
        mLiveScale = (ImageView) view.findViewById(R.id.live_scale);
        live_select = (ImageView) view.findViewById(R.id.live_select);
        ll_onlineOrOff = (LinearLayout) view.findViewById(R.id.list_shade);// 列表遮罩
        // All six clickable views share this fragment as their listener, and onClick tells them
        // apart by id.
        mReplayTip.setOnClickListener(this);
        mLiveMode.setOnClickListener(this);
        mLivePtz.setOnClickListener(this);
        mLiveSound.setOnClickListener(this);
        mLiveScale.setOnClickListener(this);
        live_select.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is stored in the inherited field and attached to the window. It also
        // enables the touch gestures that the listener turns into zoom, pan and PTZ moves.
        listener = new MyBaseWindowListener();
        mPlayWin.setWindowListener(listener);
        mPlayWin.openTouchListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Observers added here are removed in onDestroy. login() results come back through
        // lcObserver.
        LCobservable.getInstance().addObserver(lcObserver);
        // Both observers are registered before login() runs, so any notification it posts can
        // reach lcObserver. onDestroy removes them.
        EventBus.getInstance().addObserver(baseObserver);
        login(); // 登录
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mPlayWin.uninitPlayWindow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LCobservable.getInstance().deleteObserver(lcObserver);
        EventBus.getInstance().deleteObserver(baseObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil2.logError("fragment onPause");
        // Every pause closes the stream and leaves the play_txt string as the tip. onResume starts
        // it again.
        stop(Integer.valueOf(R.string.play_txt));
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil2.logError("fragment onResume");

        // Restarts only when the fragment is visible and not already playing. If the channels are
        // not loaded yet, play() returns without doing anything.
        if (!isHidden() && !isPlaying) {
            play();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        LogUtil2.logError("fragment onStop");

    }

    public void updateList() {

        // With a token, the channel list is loaded, and its result comes back to lcObserver as
        // "updete". Without one, login() runs. A successful login then calls updateList again
        // through the "UserLoginSuccess" notification.
        if (ChannelRepository.getInstance().getToken() != null
                && !ChannelRepository.getInstance().getToken().equals("")) {
            UserSession.loadChannels();//获取 lechang 账号设备列表
        } else {
            login();
        }

    }

    /**
     * Holds the target path of the most recent startRecord call. capture uses its own local path
     * instead.
     */
    String path = null;

    /**
     * 开始录制
     *
     * @return
     */
    public boolean startRecord() {
        // Recording requires a live stream. The file name comes from the channel name with "-"
        // removed, so "Cam-01" becomes "Cam01". Only a return of 1 from startRecord counts as
        // success.
        if (!isPlaying) {
            toast(R.string.video_monitor_video_record_failed);
            return false;
        }
        String name = "";
        if (channelInfo != null) {
            name = channelInfo.getName();
        }
        name = name.replace("-", "");
        path = MediaPlayHelper.getCaptureAndVideoPath(MediaPlayHelper.DHFilesType.DHVideo, name);
        if (mPlayWin.startRecord(path) == 1) {
            return true;
        } else {
            toast(R.string.video_monitor_video_record_failed);
            return false;
        }
    }


    /**
     * Saves a snapshot named after the channel, with "-" removed. On success the file is handed to
     * the media scanner and its path is returned. On failure it returns null.
     */
    public String capture() {
        String path = null;
        String name = "";
        if (channelInfo != null) {
            name = channelInfo.getName();
        }
        name = name.replace("-", "");
        path = MediaPlayHelper.getCaptureAndVideoPath(MediaPlayHelper.DHFilesType.DHImage, name);
        if (mPlayWin.snapShot(path) == 1) {
            MediaScannerConnection.scanFile(getActivity(), new String[]{path}, null, null);
            Toast.makeText(getActivity(), R.string.video_monitor_image_capture_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.video_monitor_image_capture_failed, Toast.LENGTH_SHORT).show();
            path = null;
        }
        return path;
    }

    /**
     * Builds a dialog listing every channel, with a close button underneath. Picking a channel
     * other than the current one switches to it and plays it. Picking the current one just closes
     * the dialog.
     */
    private void showSelectDialog() {
        final AlertDialog disPlayDialog = new AlertDialog.Builder(getActivity()).create();
        disPlayDialog.setTitle(getString(R.string.lc_change_switch_device));
        ListView listView = new ListView(getActivity());

        SelectCameraAdapter sca = new SelectCameraAdapter(getContext(), positionChannelInfo);
        sca.setData(UserSession.channels);


        //update,每次都需要更新，防止其他地方的数据更改过
        int index = UserSession.channels.indexOf(channelInfo);
        // indexOf matches by equals. If channelInfo is no longer in the list, the index is -1 and
        // the previous positionChannelInfo stays selected.
        if (index != -1) {
            positionChannelInfo = index;
            sca.setSelectPos(index);
        }

        listView.setAdapter(sca);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position maps straight onto UserSession.channels, because the adapter was
                // given that same list.
                if (position == positionChannelInfo) {
                    //auto close
                } else {
                    positionChannelInfo = position;
                    //auto play
                    channelInfo = UserSession.channels.get(positionChannelInfo);
                    play(-1);
                }

                disPlayDialog.dismiss();
            }
        });

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);


        // Adds 8dp of padding above the list.
        listView.setPadding(0, DensityUtils.dipToPx(getActivity().getApplicationContext(), 8), 0, 0);
        layout.addView(listView, lp);


        Button btn_updateSateOrClose = new Button(getContext());
        btn_updateSateOrClose.setText(R.string.lc_close_show);
        btn_updateSateOrClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disPlayDialog.dismiss();
                // Closing the dialog also posts a "video_stop" event on the shared EventBus.
                EventBus.getInstance().post(new KeyValueEntry("video_stop", null));
            }
        });


        // The button is 40dp high, with 16dp side margins and 8dp margins above and below.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dipToPx(getContext(), 40));
        lp2.setMargins(DensityUtils.dipToPx(getContext(), 16), DensityUtils.dipToPx(getContext(), 8),
                DensityUtils.dipToPx(getContext(), 16), DensityUtils.dipToPx(getContext(), 8));


        btn_updateSateOrClose.setBackgroundResource(R.drawable.shape_bg_blue_lc);
        btn_updateSateOrClose.setTextColor(getResources().getColor(R.color.white));
        btn_updateSateOrClose.setTextSize(16);

        layout.addView(
                btn_updateSateOrClose,
                lp2);


        disPlayDialog.setView(layout);

        disPlayDialog.show();

    }

    @Override
    public void onClick(View v) {
        // Sends each click to its handler by view id. Ids that match none of the branches are
        // ignored.
        if (v.getId() == R.id.live_ptz) {
            //云台控制
            if (channelInfo == null) {
                ToastUtils.showToast(getString(R.string.lc_unselete_camera));
                return;
            }

            // 0x40：云台控制能力位
            if ((channelInfo.getAbility() & 0x40) != 0) {
                if (IsPTZOpen) {
                    mPlayWin.setStreamCallback(0);
                    IsPTZOpen = false;
                    mLivePtz.setImageResource(R.drawable.live_btn_ptz_off);
                } else {
                    mPlayWin.setStreamCallback(1);
                    IsPTZOpen = true;
                    mLivePtz.setImageResource(R.drawable.live_btn_ptz_on);
                }
            } else {
                toast(getString(R.string.lc_device_unable_console_control));
            }

        } else if (v.getId() == R.id.live_scale) {
            //画面比例
            if (positionChannelInfo < 0) {
                ToastUtils.showToast(R.string.lc_unselete_camera);
                return;
            }

            if (UserSession.channels.size() == 0) {
                ToastUtils.showToast(R.string.lc_no_camera);
                return;
            }

            // 跳转到设备详情界面
            Intent intent1 = new Intent(getActivity(), DeviceDetailActivity.class);
            intent1.putExtra("position", positionChannelInfo);
            getActivity().startActivity(intent1);

        } else if (v.getId() == R.id.live_mode) {
            //标清流畅
            if (channelInfo == null) {
                ToastUtils.showToast(R.string.lc_unselete_camera);
                return;
            }
            // Switches the stream mode and restarts the stream with a matching tip. For example,
            // from MediaAssist (1) it goes to MediaMain (0), shows the HD icon and calls play with
            // the HD text.
            if (bateMode == MediaMain) {
                bateMode = MediaAssist;
                mLiveMode.setImageResource(R.drawable.live_btn_fluent);
                play(R.string.video_monitor_change_stream_normal);
            } else if (bateMode == MediaAssist) {
                bateMode = MediaMain;
                mLiveMode.setImageResource(R.drawable.live_btn_hd);
                play(R.string.video_monitor_change_stream_hd);
            }
        } else if (v.getId() == R.id.live_sound) {
            //音频播放
            if (channelInfo == null) {
                ToastUtils.showToast(R.string.lc_unselete_camera);
                return;
            }
            // Sound can only be toggled while playing and not talking. The icon and isOpenSound
            // change only when the audio call reports success, so a failed call leaves the state
            // as it was.
            if (mOpenTalk == AudioTalkStatus.talk_close && isPlaying) {
                if (isOpenSound) {
                    if (closeAudio()) {
                        mLiveSound.setImageResource(R.drawable.live_btn_sound_off);
                        toast(R.string.video_monitor_sound_close);
                        isOpenSound = false;
                    }
                } else {
                    if (openAudio()) {
                        mLiveSound.setImageResource(R.drawable.live_btn_sound_on);
                        toast(R.string.video_monitor_sound_open);
                        isOpenSound = true;
                    }
                }
            } else {
                toast(R.string.video_monitor_load_talk_sound_error);
            }
        } else if (v.getId() == R.id.live_play_pressed) {
            //播放按钮
            if (UserSession.channels == null || UserSession.channels.size() <= 0) {
                ToastUtils.showToast(R.string.lc_no_camera);
                return;
            }

            // When nothing has been picked yet, the play button defaults to the first channel, in
            // the same way as play(int).
            if (channelInfo == null) {
                channelInfo = UserSession.channels.get(0);
                positionChannelInfo = 0;
            }

            play(-1);
        } else if (v.getId() == R.id.live_select) {
            //设备列表
            showSelectDialog();
        }
    }

}
