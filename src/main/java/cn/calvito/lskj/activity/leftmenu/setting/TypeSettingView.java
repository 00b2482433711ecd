/*
 * Binds the ListView that TypeSettingActivity fills with one row per visible device category.
 */
package cn.calvito.lskj.activity.leftmenu.setting;

import android.view.View;
import android.widget.ListView;

import cn.calvito.lskj.activity.base.BaseDetailView;

import com.huayilighting.smart.R;

public class TypeSettingView extends BaseDetailView {

    public ListView typeListView;

    @Override
    protected void bindViews(View view) {
        typeListView = (ListView) view.findViewById(R.id.type_lv);
    }
}
