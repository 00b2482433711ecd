package cn.calvito.lskj.activity.leftmenu.safe;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvito.lskj.activity.base.BaseDetailView;

import com.huayilighting.smart.R;

/**
 * View of the alarm records: the list and the text shown while it is empty.
 */
public class SafeRecordView extends BaseDetailView {
    public ListView listView;
    public TextView emptyText;

    @Override
    protected void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.safe_record_lv);
        emptyText = (TextView) view.findViewById(R.id.safe_record_empty_txt);
        listView.setEmptyView(emptyText);
    }
}
