/*
 * Holds the views of the light selection screen as public fields for SelectLightsActivity.
 * bindViews caches each id through BaseDetailView and reads the widgets back with findView. The
 * confirm button is only cached, not stored in a field, because the activity attaches its listener
 * by id through setClickListener.
 */
package cn.calvito.lskj.activity.detils.selectlight;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import cn.calvito.lskj.activity.base.BaseDetailView;

import com.huayilighting.smart.R;

/**
 * 选择灯
 *
 */
public class SelectLightViews extends BaseDetailView {

    public ListView listView;
    public ImageView allLightIcon;
    public ImageView allSelectIcon;
    public FrameLayout allLightLayout;

    @Override
    protected void bindViews(View view) {
        // Each id is cached before the matching findView lookup.
        cacheView(R.id.select_lights_btn);
        cacheView(R.id.select_lights_lv);
        listView = (ListView) findView(R.id.select_lights_lv);
        cacheView(R.id.include_all_light_flayout);
        cacheView(R.id.include_all_light_iv);
        cacheView(R.id.include_all_select_iv);

        allLightLayout = (FrameLayout) findView(R.id.include_all_light_flayout);
        allLightIcon = (ImageView) findView(R.id.include_all_light_iv);
        allSelectIcon = (ImageView) findView(R.id.include_all_select_iv);

    }
}
