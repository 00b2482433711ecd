/*
 * Bottom navigation bar with three tabs (devices, scene, and server/account). Each tab can be
 * picked by tapping either its text or its icon. setSelect redraws the highlight, and onClick also
 * tracks the selected index, calling the listener only when that index changes. The third tab's
 * layout is hidden unless MyApplication.flagS is set. The account label switches to help text for
 * package names containing a given fragment.
 */
package cn.calvito.lskj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calvito.lskj.MyApplication;

import com.huayilighting.smart.R;
import com.calvito.lskj_base.ui.DensityUtils;

public class MyFoorBar extends LinearLayout implements View.OnClickListener {


    private TextView devicesText;
    private TextView sceneText;
    private TextView accountText;

    private ImageView devicesIcon;
    private ImageView sceneIcon;
    private ImageView serverIcon;

    private LinearLayout devicesLayout;
    private LinearLayout sceneLayout;
    private LinearLayout serverLayout;

    private View rootView;
    private OnTabChangedListener changedListener;
    /**
     * Starts at 0, so a first tap on the devices tab triggers no callback.
     */
    private int selectedIndex = 0;

    public MyFoorBar(Context context) {
        super(context);
        init();
    }

    public MyFoorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyFoorBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化视图
     */
    private void init() {
        rootView = inflate(getContext(), R.layout.foot_menu_bar, this);
        devicesText = (TextView) rootView.findViewById(R.id.tv_foot_devices);
        sceneText = (TextView) rootView.findViewById(R.id.tv_foot_scene);
        accountText = (TextView) rootView.findViewById(R.id.tv_foot_account);

        devicesIcon = (ImageView) rootView.findViewById(R.id.foot_devices_img);
        sceneIcon = (ImageView) rootView.findViewById(R.id.foot_scene_img);
        serverIcon = (ImageView) rootView.findViewById(R.id.foot_server_img);

        devicesLayout = (LinearLayout) rootView.findViewById(R.id.foot_devices_llayout);
        sceneLayout = (LinearLayout) rootView.findViewById(R.id.foot_scene_llayout);
        serverLayout = (LinearLayout) rootView.findViewById(R.id.foot_server_llayout);
        // Only the third tab's container is hidden; its icon and text keep their click listeners.
        if (!MyApplication.flagS) {
            serverLayout.setVisibility(GONE);
        }

        // Only the scene and server icons get the 3 dp inset here. The devices icon keeps its
        // layout padding until setSelect calls resetTabs.
        int padding = DensityUtils.dp2px(getContext().getApplicationContext(), 3f);
        sceneIcon.setPadding(padding, padding, padding, padding);
        serverIcon.setPadding(padding, padding, padding, padding);

        if (getContext().getPackageName().contains("credee.kld")) {
            accountText.setText(R.string.help_txt);
        }
        bindClicks();
    }

    /**
     * 绑定单击事件
     */
    private void bindClicks() {
        // Listeners go on the texts and icons, not on the layouts; the layouts are only exposed
        // through the getters below.
        devicesText.setOnClickListener(this);
        sceneText.setOnClickListener(this);
        accountText.setOnClickListener(this);
        serverIcon.setOnClickListener(this);
        sceneIcon.setOnClickListener(this);
        devicesIcon.setOnClickListener(this);
    }

    /**
     * 重置底部导航栏数据
     */
    private void resetTabs() {

        // Puts every tab in the unselected look: "b" icons, a 3 dp inset, grey text and 10 sp
        // size. setSelect then highlights a single tab.
        devicesIcon.setImageResource(R.drawable.tag_ep_b);
        sceneIcon.setImageResource(R.drawable.tag_sn_b);
        serverIcon.setImageResource(R.drawable.tag_sr_b);


        int padding = DensityUtils.dp2px(getContext().getApplicationContext(), 3f);
        devicesIcon.setPadding(padding, padding, padding, padding);
        sceneIcon.setPadding(padding, padding, padding, padding);
        serverIcon.setPadding(padding, padding, padding, padding);

        //设置文本颜色
        devicesText.setTextColor(getResources().getColor(R.color.txt666));
        sceneText.setTextColor(getResources().getColor(R.color.txt666));
        accountText.setTextColor(getResources().getColor(R.color.txt666));

        devicesText.setTextSize(10);
        sceneText.setTextSize(10);
        accountText.setTextSize(10);
    }

    public LinearLayout getFoot_devices_llayout() {
        return devicesLayout;
    }

    public LinearLayout getFoot_scene_llayout() {
        return sceneLayout;
    }

    public LinearLayout getFoot_server_llayout() {
        return serverLayout;
    }
    public OnTabChangedListener getmChangedListener() {
        return changedListener;
    }

    @Override
    public void onClick(View v) {

        // Kept so that the listener fires only when the tap actually moves the selection.
        int lastSelect = selectedIndex;
        switch (v.getId()) {
            case R.id.tv_foot_devices:
            case R.id.foot_devices_img:
                setSelect(0);
                selectedIndex = 0;
                break;
            case R.id.tv_foot_scene:
            case R.id.foot_scene_img:
                setSelect(1);
                selectedIndex = 1;
                break;
            // The server icon and the account text both select tab 2.
            case R.id.foot_server_img:
            case R.id.tv_foot_account:
                setSelect(2);
                selectedIndex = 2;
                break;
        }

        // A tap on the tab that is already selected still restyles it but sends no callback. From
        // index 1, tapping the scene text sends nothing, while tapping the server icon sets index
        // 2 and calls onTabChanged(2).
        if (changedListener != null) {
            if (selectedIndex != lastSelect) {
                changedListener.onTabChanged(selectedIndex);
            }
        }

    }

    public void setOnChangedListener(OnTabChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    /**
     * This does not update selectedIndex. After setSelect(1) is called from code while the index
     * is 0, a tap on scene still sends onTabChanged(1).
     */
    public void setSelect(int index) {

        resetTabs();

        // An index outside 0 to 2 leaves every tab unselected after the reset.
        switch (index) {
            case 0:
                devicesIcon.setImageResource(R.drawable.tag_ep_a);
                devicesIcon.setPadding(0, 0, 0, 0);//去除padding值，让这个图标凸显
                devicesText.setTextColor(getResources().getColor(R.color.colorPrimary));
                devicesText.setTextSize(12);
                break;
            case 1:
                sceneIcon.setImageResource(R.drawable.tag_sn_a);
                sceneIcon.setPadding(0, 0, 0, 0);
                sceneText.setTextColor(getResources().getColor(R.color.colorPrimary));
                sceneText.setTextSize(12);
                break;
            case 2:
                serverIcon.setImageResource(R.drawable.tag_sr_a);
                serverIcon.setPadding(0, 0, 0, 0);
                accountText.setTextColor(getResources().getColor(R.color.colorPrimary));
                accountText.setTextSize(12);
                break;
        }
    }


    /**
     * Receives 0, 1 or 2, and only when the selection changes through a tap.
     */
    public interface OnTabChangedListener {
        void onTabChanged(int index);
    }
}
