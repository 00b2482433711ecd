/*
 * Exposes the expandable list from the permission layout so PreManageActivity can attach its
 * adapter to it.
 */
package cn.calvito.lskj.activity.detils.premanage;

import android.view.View;
import android.widget.ExpandableListView;

import cn.calvito.lskj.activity.base.BaseDetailView;

import com.huayilighting.smart.R;

public class PreManageView extends BaseDetailView {
    public ExpandableListView listView;

    @Override
    protected void findViews(View view) {
        listView = (ExpandableListView) view.findViewById(R.id.pre_manage_exlv);
    }
}
