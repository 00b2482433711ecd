/*
 * Looks up the area detail screen's views and exposes them as fields for the screen that uses this
 * holder. These are the device list, the right-hand drawer list, the OK and edit texts, and the
 * drawer's all-lights switch. No listeners are attached here.
 */
package cn.calvito.lskj.activity.detils.area;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.lskj.activity.base.BaseDetailView;

import com.huayilighting.smart.R;

public class AreaDetailHolder extends BaseDetailView {
    public ListView detailList;
    public TextView okButton;
    public ListView rightList;
    public TextView editButton;
    /**
     * Protected rather than public, so only subclasses and this package reach the drawer itself.
     */
    protected DrawerLayout drawerLayout;
    //侧拉栏 全开关
    public ImageView allLightIcon;
    public FrameLayout allLightFrame;

    @Override
    protected void initView(View rootView) {

        detailList = (ListView) rootView.findViewById(R.id.area_detils_lv);
        okButton = (TextView) rootView.findViewById(R.id.area_detils_ok_btn);
        rightList = (ListView) rootView.findViewById(R.id.lv_area_right);
        editButton = (TextView) rootView.findViewById(R.id.area_detils_edit_txt);
        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout_area);
        //全开关
        allLightFrame = (FrameLayout) rootView.findViewById(R.id.include_all_light_flayout);
        allLightIcon = (ImageView) rootView.findViewById(R.id.include_all_light_iv);

    }
}
