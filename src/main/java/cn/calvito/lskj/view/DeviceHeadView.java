/*
 * Header of the device screen: two tabs ("all" and "area"), an optional lamp summary row when the
 * light list mode is on, and a frame that shows either a static head fragment or a media playback
 * fragment. The media fragment is created by reflection from a class name, one second after
 * initFragments is called, and its methods are cached as Method objects; until then most calls are
 * skipped because those fields are null. The field state records which fragment is showing (2 for
 * the head, 3 for media), and several calls act only in state 3. EventBus events drive stopping
 * playback, showing error toasts and, through a separate login observer, refreshing the channel
 * list.
 */
package cn.calvito.lskj.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calvito.le_android_sdk.command.LogUtil2;
import cn.calvito.le_android_sdk.common.SdkApplication;
import cn.calvito.le_android_sdk.entity.DeviceInfo;
import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.activity.device_control.ui.DeviceEditListActivity;
import cn.calvito.lskj.activity.home.HomeActivity;
import cn.calvito.lskj.fragment.device.HeadFragment;
import cn.calvito.lskj.listener.DeviceClickListener;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.event.EventBus;
import com.calvito.lskj_base.event.KeyValueEntry;
import com.calvito.lskj_base.event.KeyValueItem;
import com.calvito.lskj_base.ui.DensityUtils;
import com.calvito.lskj_base.ui.ToastUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Observable;
import java.util.Observer;

public class DeviceHeadView extends LinearLayout implements View.OnClickListener, Observer {
    private View rootView;
    private LinearLayout allLayout;
    private LinearLayout areaLayout;
    public TextView allText;
    public TextView areaText;
    private ImageView allIcon;
    private ImageView areaIcon;
    private ImageView allLineIcon;
    private ImageView areaLineIcon;

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    /**
     * Created in the delayed block of initFragments; it is null before then.
     */
    private HeadFragment headFragment;//头部item
    private DeviceHeadListener listener;
    /**
     * Written only by setTabText: 0 for the "all" tab, 1 for the area tab.
     */
    public int tabIndex = 0;
    public int state = 2;//显示状态（2：头部item，3：视频预览）


    /**
     * Instantiated reflectively from mediaClassName; it stays null if loading fails or before the
     * delayed initialisation runs.
     */
    private Fragment mediaFragment;
    private String mediaClassName = "com.lorreno.demo.mediaplay.fragment.MediaPlayOnlineFragmentCopy";
    /**
     * Resolved by name in initFragments; each reflective call below checks for null or is wrapped
     * in a catch.
     */
    private Method updateListMethod;

    private Method stopMethod;

    private Method playByDeviceIdMethod;

    private Method clearMethod;
    private Method channelSizeMethod;

    private Method playMethod;
    /**
     * Cooldown in milliseconds during which a repeat head tap with no cameras does not refresh the
     * list again.
     */
    private int retryDelay = 5000;//重试时间间隔

    /**
     * True when the cooldown has expired. A tap with no channels clears it and schedules it to be
     * set again retryDelay ms later.
     */
    private boolean canShowToast = true;

    private LinearLayout deviceListLayout;
    private TextView editText;
    private RelativeLayout iconLayout;
    private ImageView lampIcon;
    private TextView brightnessText;
    /**
     * A separate object, so that login events can be registered and removed independently of this
     * view's own update method.
     */
    private Observer loginObserver;

    public DeviceHeadView(Context context) {
        this(context, null);
    }

    public DeviceHeadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceHeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initViews already registers this view with EventBus, so both observers are registered
        // before the view is ever attached.
        initViews();
        loginObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (arg instanceof KeyValueItem) {
                    KeyValueItem item = (KeyValueItem) arg;
                    if (item.key.equals("login_in")) {
                        refreshList();
                    }
                }
            }
        };
        EventBus.getInstance().addObserver(loginObserver);


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding means the constructor's registration and this one do not leave
        // two entries for the same observer; it also restores the observers after a detach.
        EventBus.getInstance().deleteObserver(this);
        EventBus.getInstance().deleteObserver(loginObserver);
        EventBus.getInstance().addObserver(this);
        EventBus.getInstance().addObserver(loginObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached view receives no further events until it is attached again.
        EventBus.getInstance().deleteObserver(this);
        EventBus.getInstance().deleteObserver(loginObserver);
        super.onDetachedFromWindow();
    }


    private void initViews() {
        EventBus.getInstance().addObserver(this);
        // Inflating with this as root attaches the layout to this view, so findViewById on this or
        // on rootView searches the same tree.
        rootView = inflate(getContext(), R.layout.header_devcies_list_view, this);
        allLayout = (LinearLayout) rootView.findViewById(R.id.header_devcies_all_llayout);
        areaLayout = (LinearLayout) rootView.findViewById(R.id.header_devcies_area_llayout);
        allText = (TextView) rootView.findViewById(R.id.header_devcies_all_txt);
        areaText = (TextView) rootView.findViewById(R.id.header_devcies_area_txt);
        allIcon = (ImageView) rootView.findViewById(R.id.header_devcies_all_iv);
        areaIcon = (ImageView) rootView.findViewById(R.id.header_devcies_area_iv);
        allLineIcon = (ImageView) rootView.findViewById(R.id.header_devcies_all_line_iv);
        areaLineIcon = (ImageView) rootView.findViewById(R.id.header_devcies_area_line_iv);
        deviceListLayout = (LinearLayout) rootView.findViewById(R.id.llayout_device_list);
        // The lamp summary row exists only in light list mode. onClick toggles it again when the
        // tabs change.
        deviceListLayout.setVisibility(MyApplication.lightListMode ? VISIBLE : GONE);
        editText = (TextView) findViewById(R.id.tv_lamp_edit);
        iconLayout = (RelativeLayout) findViewById(R.id.icon_flayout);
        lampIcon = (ImageView) findViewById(R.id.iv_lamp_icon);
        brightnessText = (TextView) findViewById(R.id.tv_lamp_brightness);

        allLayout.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        deviceListLayout.setOnClickListener(this);
        editText.setOnClickListener(this);
    }

    /**
     * Asks the media fragment to reload its list, but only after reflection has set it up and only
     * when an account key is present. An empty or null key skips the call.
     */
    private void refreshList() {

        if (updateListMethod != null && mediaFragment != null && !(MyApplication.getInstance().getAccountKey() == null || MyApplication.getInstance().getAccountKey().equals(""))) {
            try {
                updateListMethod.invoke(mediaFragment);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * 隐藏fragment
     */
    private void hideFragments() {
        // This works on the transaction field, so it must run only after showFragment has opened a
        // new transaction.
        if (headFragment != null) {//隐藏设备静态页面
            transaction.hide(headFragment);
        }

        if (mediaFragment != null) {//隐藏设备播放页面
            transaction.hide(mediaFragment);
        }
    }

    /**
     * 刷新设备列表
     */
    public void refresh() {

        // The head fragment is refreshed even when nobody is logged in; the early return below
        // only blocks the channel refresh.
        if (headFragment != null) {
            headFragment.refreshVisibility();
        }

        if (SdkApplication.getInstance().getAccountKey() == null || SdkApplication.getInstance().getAccountKey().equals("")) {
            return;
        }

        try {

            // The channel list is reloaded only when the media fragment reports zero channels, and
            // then only if state is 3 (see refreshListIfPlaying).
            if (channelSizeMethod != null && mediaFragment != null && (int) channelSizeMethod.invoke(mediaFragment) <= 0) {
                refreshListIfPlaying();
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示指定的fragment，隐藏其余的
     */
    public void showFragment(Fragment fragment) {
        // Each call opens a fresh transaction, hides both known fragments, adds the target if it
        // is not yet added, and shows it.
        transaction = fragmentManager.beginTransaction();
        hideFragments();
        if (!fragment.isAdded()) {
            transaction.add(R.id.frame_device_content, fragment);
        }
        transaction.show(fragment);
        // commitAllowingStateLoss does not throw if the activity has already saved its state; the
        // cost is that this change may be lost on restore.
        transaction.commitAllowingStateLoss();//异常问题处理
    }

    /**
     * 绑定设备信息
     */
    public void bindDeviceInfo(DeviceInfo deviceInfo) {

        // Outside light list mode the lamp row is hidden, so binding is skipped; a null device is
        // ignored as well.
        if (!MyApplication.lightListMode) {
            return;
        }
        if (deviceInfo == null) {
            return;
        }

        iconLayout.setOnClickListener(new DeviceClickListener(deviceInfo));
        lampIcon.setImageResource(deviceInfo.getStatus().equals("02") ? R.drawable.btn_light : R.drawable.btn_lightrgb_a);

        // The raw brightness is divided by 10. For example, 1000 gives 100.0, shown as "100%"; 37
        // gives 3.7, truncated to "3%"; and any value up to 5, including 0, is shown as "0.5%".
        float brightness = deviceInfo.getBrightness() / 10f;
        brightnessText.setText(getResources().getString(R.string.brightness_txt) + (brightness <= 0.5 ? "0.5" : (int) brightness) + "%");


    }

    /**
     * 初始化视频片段
     */
    public void initFragments(final HomeActivity context) {
        // The fragment manager is set at once, but the fragments are created only after the
        // one-second delay below. Calling showFragment before then fails.
        fragmentManager = context.getSupportFragmentManager();

        // The Handler binds to the calling thread's looper, so this must be called on a looper
        // thread such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    final Class <?>cls = Class.forName(mediaClassName);
                    // newInstance requires a public no-argument constructor on the loaded class.
                    mediaFragment = (Fragment) cls.newInstance();

                    headFragment = new HeadFragment();

                    // Each lookup needs a public method with exactly this name and these parameter
                    // types. Any mismatch throws into the catch below.
                    stopMethod = cls.getMethod("stop", String.class);
                    updateListMethod = cls.getMethod("updateList");
                    playByDeviceIdMethod = cls.getMethod("playByDeviceId", String.class);
                    clearMethod = cls.getMethod("clear");
                    channelSizeMethod = cls.getMethod("getChannelInfoSize");
                    playMethod = cls.getMethod("play");
                    headFragment.setListener(new HeadFragment.HeadClickListener() {
                        @Override
                        public void onHeadClick() {
                            try {
                                // The media view opens only when the account has at least one
                                // channel; otherwise the toast below is shown.
                                if ((int) channelSizeMethod.invoke(mediaFragment) > 0) {
                                    showFragment(mediaFragment);
                                    state = 3;
                                } else {
                                    ToastUtils.show("您账号下没有摄像头设备");
                                    // The toast shows on every tap, but the list refresh is
                                    // throttled. With taps at 0 s, 2 s and 6 s, refreshList runs
                                    // at 0 s and 6 s, because the flag is reset at 5 s.
                                    if (canShowToast) {
                                        canShowToast = false;
                                        getHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                canShowToast = true;
                                            }
                                        }, retryDelay);
                                        refreshList();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    // The head fragment is the first content shown, so state starts at 2.
                    showFragment(headFragment);
                    state = 2;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);

    }

    /**
     * Shows the media fragment if it exists, without changing state.
     */
    public void restoreFragment(String type) {
        if (mediaFragment == null) {
            return;
        }
        try {
            showFragment(mediaFragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshListIfPlaying() {
        if (state == 3) {
            refreshList();
        }
    }

    /**
     * Playback resumes only while the media fragment is the one showing (state 3).
     */
    public void startPlay2() {
        LogUtil2.logError("startPlay()");
        if (mediaFragment != null && playMethod != null && state == 3) {
            try {
                playMethod.invoke(mediaFragment);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }


    }

    public void clearList() {
        if (mediaFragment != null) {
            try {
                // The media list is cleared first, and the frame then falls back to the head
                // fragment.
                clearMethod.invoke(mediaFragment);
                showFragment(headFragment);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.dispatchTouchEvent(event);
        }

        // Any action other than UP, including MOVE and CANCEL, is reported as onTouchDown. The
        // listener can therefore get many of these calls during a drag. The event is dispatched
        // normally in every case.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            listener.onTouchUp();
        } else {
            listener.onTouchDown();
        }

        return super.dispatchTouchEvent(event);
    }

    public void stopPlay() {
        if (mediaFragment != null && stopMethod != null) {
            try {
                // The stop method receives a localized error text as its single String argument.
                stopMethod.invoke(mediaFragment, getContext().getString(R.string.error_txt));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_devcies_all_llayout:
                if (listener != null) {
                    listener.onAllTabSelected();
                    // Choosing "all" restores the lamp row and, in list mode, sets the header
                    // height to 272 dp.
                    deviceListLayout.setVisibility(MyApplication.lightListMode ? VISIBLE : GONE);
                    if (MyApplication.lightListMode) {
                        this.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(), 272)));
                    }
                }
                // The tab is restyled even when no listener is set.
                setTabText(0);
                break;
            case R.id.header_devcies_area_llayout:
                if (listener != null) {
                    listener.onAreaTabSelected();
                    // Choosing "area" hides the lamp row and, in list mode, shrinks the header to
                    // 220 dp.
                    deviceListLayout.setVisibility(GONE);

                    if (MyApplication.lightListMode) {
                        this.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(), 220)));
                    }
                }

                setTabText(1);
                break;
            case R.id.llayout_device_list:
                if (listener != null) {
                    listener.onDeviceListClick();
                }
                break;
            case R.id.tv_lamp_edit:
                getContext().startActivity(new Intent(getContext(), DeviceEditListActivity.class));
                break;
        }
    }

    public void setListener(DeviceHeadListener listener) {
        this.listener = listener;
    }

    public interface DeviceHeadListener {
        void onAllTabSelected();

        void onAreaTabSelected();

        void onTouchDown();

        void onTouchUp();

        void onDeviceListClick();
    }

    /**
     * Index 0 highlights "all"; any other value highlights the area tab.
     */
    public void setTabText(int index) {
        tabIndex = index;

        if (index == 0) {
            allIcon.setImageResource(R.drawable.icon_complete_a);
            allText.setTextColor(getResources().getColor(R.color.colorPrimary));
            allLineIcon.setVisibility(VISIBLE);

            areaIcon.setImageResource(R.drawable.icon_area_b);
            areaText.setTextColor(getResources().getColor(R.color.tab_b));
            areaLineIcon.setVisibility(INVISIBLE);
        } else {
            allIcon.setImageResource(R.drawable.icon_complete_b);
            allText.setTextColor(getResources().getColor(R.color.tab_b));
            allLineIcon.setVisibility(INVISIBLE);

            areaIcon.setImageResource(R.drawable.icon_area_a);
            areaText.setTextColor(getResources().getColor(R.color.colorPrimary));
            areaLineIcon.setVisibility(VISIBLE);

        }
    }


    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof KeyValueEntry) {
            final KeyValueEntry entry = (KeyValueEntry) arg;
            // Stops playback, returns to the head fragment and resets state to 2.
            if (entry.key.equals("video_stop")) {
                stopPlay();
                showFragment(headFragment);
                state = 2;
            } else if (entry.key.equals("showError")) {//错误信息

                final String msg = (String) entry.value;
                if (null != msg) {
                    //次数已达上限的提示只显示一次
                    if (msg.contains("次数已达上限")) {
                        // MyApplication.flagAf is cleared on first use, so this message is toasted
                        // at most once while the flag stays false.
                        if (MyApplication.flagAf) {
                            MyApplication.flagAf = false;
                            // Posting through the view's handler runs the toast on the UI thread.
                            // The handler is null while the view is detached, and then nothing is
                            // shown.
                            if (getHandler() != null) {
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show(((String) entry.value));
                                    }
                                });

                            }
                        }
                    } else {
                        if (getHandler() != null) {
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(((String) entry.value));
                                }
                            });

                        }
                    }


                }

            } else if (entry.key.equals("bind_success")) {
            }
        }
    }
}
