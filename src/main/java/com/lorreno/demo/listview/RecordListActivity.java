/*
 * Finds the channel whose uuid equals the UUID extra in UserSession.channels, closing at once if
 * none matches. It asks ChannelRepository for that channel's records from 1970-01-01 00:00:00 to
 * the end of today. The Handler, made in onCreate on the main thread, turns the answer into "begin
 * - end" rows or an empty-state text.
 */
package com.lorreno.demo.listview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.huayilighting.smart.R;
import com.lorreno.demo.UserSession;
import com.lorreno.demo.business.ChannelRepository;
import com.lorreno.demo.business.entity.ChannelInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The local (SD card) records of one channel (extra UUID), up to the end of today, titled by the
 * string resource in MEDIA_TITLE.
 */
public class RecordListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list_lc);
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_media_title)).setText(getIntent().getIntExtra("MEDIA_TITLE", R.string.local_records_name));
        ChannelInfo channelInfo = null;
        String uuid = getIntent().getStringExtra("UUID");
        // No break, so if several channels share the uuid the last one wins; an empty list leaves
        // channelInfo null.
        for (ChannelInfo info : UserSession.channels) {
            if (info.getUuid().equals(uuid)) {
                channelInfo = info;
            }
        }
        if (channelInfo == null) {
            finish();
            return;
        }
        final ListView listView = (ListView) findViewById(R.id.lv_media_list);
        final TextView emptyText = (TextView) findViewById(R.id.tv_media_empty);
        // Today's date in the phone's default time zone, followed by 23:59:59.
        String endTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 23:59:59";
        // Any type other than "queryRecordNum" asks for the record list, so resp holds a List of
        // Maps.
        ChannelRepository.getInstance().queryRecords(channelInfo, "1970-01-01 00:00:00", endTime, "queryRecordList", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ChannelRepository.BusinessResult result = (ChannelRepository.BusinessResult) msg.obj;
                List<String> rows = new ArrayList<>();
                // All of what -1000, 1 and 2 fall to the two branches below.
                if (msg.what == 0) {
                    for (Object record : (List) result.resp) {
                        Map map = (Map) record;
                        rows.add(map.get("beginTime") + " - " + map.get("endTime"));
                    }
                    // Set on success too, but shown only when the list came back empty.
                    emptyText.setText(R.string.record_list_empty);
                } else if (result.desc.contains("DV1007")) {
                    emptyText.setText(R.string.lc_deivice_offline);
                } else {
                    // Any other failure shows the raw error text, e.g. "DV1030:…".
                    emptyText.setText(result.desc);
                }
                listView.setAdapter(new ArrayAdapter<>(RecordListActivity.this, android.R.layout.simple_list_item_1, rows));
                // The empty text shows on every failure, since rows then stay empty.
                emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
