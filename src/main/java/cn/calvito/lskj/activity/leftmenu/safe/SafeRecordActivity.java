/*
 * Loads every stored SecurityRecordBean through the application's DAO session and sorts them by
 * alarm time. The inner RecordAdapter holds no copy of the data and reads the activity's records
 * field on every call. loadRecords swaps that field for the loaded list and then notifies the
 * adapter, so the adapter must exist first: initView creates it before the first load, and
 * onNewIntent reuses it.
 */
package cn.calvito.lskj.activity.leftmenu.safe;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.calvito.lskj.MyApplication;
import cn.calvito.lskj.base.SecurityRecordBean;
import cn.calvito.lskj.presenter.AppCompatActivityPresenter;

import com.huayilighting.smart.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 报警记录: the alarms SecurityAlarm stored, newest first, each with its message and time. The
 * alarm notification opens it on top, so a new intent reloads the list.
 */
public class SafeRecordActivity extends AppCompatActivityPresenter<SafeRecordView> {

    /**
     * Starts as an empty list so the adapter can report zero rows before anything is loaded.
     */
    private List<SecurityRecordBean> records = new ArrayList<>();
    private RecordAdapter adapter;

    @Override
    protected Class<SafeRecordView> getDelegateClass() {
        return SafeRecordView.class;
    }

    @Override
    protected void initView() {
        super.initView();
        delegate.setLayout(R.layout.activity_safe_record);
        delegate.setTitle(getString(R.string.safe_record_title));
        // The adapter is created before loadRecords, which calls notifyDataSetChanged on it.
        adapter = new RecordAdapter();
        delegate.listView.setAdapter(adapter);
        loadRecords();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadRecords();
    }

    private void loadRecords() {
        // The field is replaced rather than filled; because the adapter reads records on each
        // call, the notify below is enough for it to show the new list.
        records = MyApplication.getAppInstance().getDaoSession().getSecurityRecordBeanDao().loadAll();
        Collections.sort(records, new Comparator<SecurityRecordBean>() {
            @Override
            public int compare(SecurityRecordBean o1, SecurityRecordBean o2) {
                // The arguments are swapped to sort descending. For alarm times 1000 and 2000,
                // compare(record at 1000, record at 2000) returns 1, so the record at 2000 comes
                // first.
                return Long.compare(o2.getAlarmDate(), o1.getAlarmDate());
            }
        });
        adapter.notifyDataSetChanged();
    }

    class RecordAdapter extends BaseAdapter {
        /**
         * No locale or time zone is passed, so the device defaults apply.
         */
        private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: one is inflated only when there is none to reuse, and both texts
            // are set every time so no old values remain.
            if (convertView == null) {
                convertView = View.inflate(SafeRecordActivity.this, R.layout.item_safe_record, null);
            }
            SecurityRecordBean record = records.get(position);
            ((TextView) convertView.findViewById(R.id.item_safe_record_message_txt)).setText(record.getMessageType());
            ((TextView) convertView.findViewById(R.id.item_safe_record_time_txt)).setText(format.format(new Date(record.getAlarmDate())));
            return convertView;
        }
    }
}
