/*
 * Holds the views of the area selection screen as public fields so SelectAreaActivity can use them
 * directly. The fields stay null until bindViews has run, so the activity must not touch them
 * before its content layout is set.
 */
package cn.calvito.lskj.activity.detils.selectarea;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.lskj.activity.base.BaseDetailView;

import com.huayilighting.smart.R;

/**
 * 选择area
 */
public class SelectAreaViews extends BaseDetailView {

    public ListView listView;
    public TextView selectTxt;
    public FrameLayout allAreaLayout;
    public ImageView allSelectIcon;

    /**
     * Each cast assumes the layout declares that id with that widget type, and an id absent from
     * the view leaves its field null.
     */
    @Override
    protected void bindViews(View view) {
        allAreaLayout = (FrameLayout) view.findViewById(R.id.include_all_area_flayout);
        allSelectIcon = (ImageView) view.findViewById(R.id.include_all_select_iv);
        listView = (ListView) view.findViewById(R.id.select_area_listView);
        selectTxt = (TextView) view.findViewById(R.id.select_area_txt);
    }
}
