/*
 * Builds the home screen's view: a toolbar with a custom title text, a drawer whose header holds
 * the menu rows, a footer bar, and a pager of fragments. initViews registers the top-level views
 * and creates the device and scene fragments, plus the service fragment when serveEnabled is set,
 * in that order for the pager adapter. It then wires the drawer header and creates two dialogs.
 * Header rows for optional features are shown or hidden from flags on MyApplication.
 * setToolbarTitle and setGatewayName need initViews to have run first.
 */
package cn.calvito.lskj.activity.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.adapter.pager.HomePagerAdapter;
import cn.calvito.lskj.fragment.BaseFragment;
import cn.calvito.lskj.fragment.device.DeviceListFragment;
import cn.calvito.lskj.fragment.scene.SceneFragment;
import cn.calvito.lskj.fragment.serve.ServeFragment2;
import cn.calvito.lskj.presenter.a.ViewDelegate;
import cn.calvito.lskj.utils.DialogUtils;
import cn.calvito.lskj.view.MyFoorBar;
import com.calvito.lskj_base.view.MyViewPager;

import com.huayilighting.smart.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class HomeView extends ViewDelegate {
    DrawerLayout drawerLayout;
    MyFoorBar footBar;
    MyViewPager viewPager;

    TextView toolbarTitle;
    public Toolbar toolbar;

    CircleImageView userIcon;
    TextView userNameText;
    NavigationView navigationView;
    LinearLayout memberButton;
    LinearLayout gatewayButton;
    LinearLayout accountButton;
    LinearLayout scoreButton;
    LinearLayout feedbackButton;
    LinearLayout settingButton;
    LinearLayout safeCenterButton;
    LinearLayout phoneWarnButton;
    //摄像头
    LinearLayout cameraButton;
    //ttlock锁
    LinearLayout ttLockButton;
    //萤看
    LinearLayout ykButton;
    //侧入栏显示网关名称
    private TextView gatewayNameText;
    //首页Fragment
    private ArrayList<BaseFragment> fragments;
    DeviceListFragment deviceFragment;
    SceneFragment lightFragment;
    ServeFragment2 serveFragment;

    Dialog lanManager;
    Dialog connectDialog;

    /**
     * Reads every menu row from the NavigationView's first header view rather than from the main
     * layout, so navigationView must already be assigned; initViews calls it near its end.
     */
    private void initDrawerHeader() {
        View headerView = navigationView.getHeaderView(0);
        userIcon = (CircleImageView) headerView.findViewById(R.id.left_menu_icon_img);
        userNameText = (TextView) headerView.findViewById(R.id.left_menu_user_txt);
        gatewayNameText = (TextView) headerView.findViewById(R.id.left_menu_gateway);
        memberButton = (LinearLayout) headerView.findViewById(R.id.left_btn_member_llayout);
        gatewayButton = (LinearLayout) headerView.findViewById(R.id.left_btn_gateway_llayout);
        safeCenterButton = (LinearLayout) headerView.findViewById(R.id.left_btn_safe_center_llayout);
        cameraButton = (LinearLayout) headerView.findViewById(R.id.left_btn_camera_llayout);
        ykButton = (LinearLayout) headerView.findViewById(R.id.left_btn_yk_llayout);
        ttLockButton = (LinearLayout) headerView.findViewById(R.id.left_btn_ttlock_llayout);
        accountButton = (LinearLayout) headerView.findViewById(R.id.left_btn_account_llayout);
        phoneWarnButton = (LinearLayout) headerView.findViewById(R.id.left_btn_phone_warn);
        scoreButton = (LinearLayout) headerView.findViewById(R.id.left_btn_score_llayout);
        feedbackButton = (LinearLayout) headerView.findViewById(R.id.left_btn_feedback_llayout);
        settingButton = (LinearLayout) headerView.findViewById(R.id.left_btn_setting_llayout);
        // Optional rows use GONE rather than INVISIBLE, so hidden entries take no space in the
        // drawer. Each flag is read once here, so a later change shows only after the view is
        // built again.
        phoneWarnButton.setVisibility(MyApplication.phoneWarnEnabled ? View.VISIBLE : View.GONE);
        cameraButton.setVisibility(MyApplication.lorrenoSdkFound ? View.VISIBLE : View.GONE);
        ttLockButton.setVisibility(MyApplication.ttLockSdkFound ? View.VISIBLE : View.GONE);
        ykButton.setVisibility(MyApplication.ykanSdkFound ? View.VISIBLE : View.GONE);
        safeCenterButton.setVisibility(MyApplication.safeCenterEnabled ? View.VISIBLE : View.GONE);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void initViews(Context context) {
        super.initViews(context);
        registerView(R.id.toolbar);
        registerView(R.id.drawer_layout);
        registerView(R.id.nav_view);
        registerView(R.id.home_foot_bar);
        registerView(R.id.home_vp);
        registerView(R.id.home_tool_bar_title_txt);
        toolbar = (Toolbar) findView(R.id.toolbar);
        drawerLayout = (DrawerLayout) findView(R.id.drawer_layout);
        navigationView = (NavigationView) findView(R.id.nav_view);
        footBar = (MyFoorBar) findView(R.id.home_foot_bar);
        viewPager = (MyViewPager) findView(R.id.home_vp);
        // With 2 or 3 pages and a limit of 3, every fragment stays created while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.home_tool_bar_title_txt);
        // Clears the built-in toolbar title so only the custom title text view shows text.
        toolbar.setTitle("");
        connectDialog = DialogUtils.createLoginHintDialog(mContext);

        //设置首页Fragment
        fragments = new ArrayList<>();
        // Each fragment casts the context to Activity, so initViews must be given an Activity
        // context.
        deviceFragment = new DeviceListFragment((Activity) context);
        lightFragment = new SceneFragment((Activity) context);
        serveFragment = new ServeFragment2((Activity) context);
        fragments.add(deviceFragment);
        fragments.add(lightFragment);
        // Page order is fixed: devices at index 0, scenes at 1, and the service page at 2 only
        // when enabled.
        if (MyApplication.serveEnabled) {
            fragments.add(serveFragment);
        }
        HomePagerAdapter viewPagerAdapter = new HomePagerAdapter(fragments);
        viewPager.setAdapter(viewPagerAdapter);
        initDrawerHeader();

        //提示连接网关失败
        lanManager = DialogUtils.createHintDialog(context, context.getString(R.string.dialog_hint_disconnect));
    }


    /**
     * Routes clicks on the view with this id to the listener through the base class.
     */
    public void bindToolbarTitle(View.OnClickListener listener, int id) {
        setClickListeners(listener, id);
    }

    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    public void setGatewayName(String name) {
        // Puts the localized gateway label in front of the given name; gatewayNameText is set only
        // in initDrawerHeader, so that must have run.
        gatewayNameText.setText(mContext.getString(R.string.intelligence_gateway_txt) + name);
    }

}
