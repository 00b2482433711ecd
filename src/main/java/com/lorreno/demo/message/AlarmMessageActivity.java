/*
 * Reads the camera serial (extra sn) and channel index (int extra index, default 0), asks
 * ChannelRepository for that channel's alarm messages, and lists them as "time  name" rows. The
 * Handler is made in onCreate on the main thread, so the answer updates the views there. When no
 * row is shown, the empty text says why: no messages, camera offline, or the raw error.
 */
package com.lorreno.demo.message;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.huayilighting.smart.R;
import com.lorreno.demo.business.ChannelRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The alarm messages of one camera channel (extras sn, index), newest as the cloud lists them.
 */
public class AlarmMessageActivity extends Activity {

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
        ((TextView) findViewById(R.id.tv_media_title)).setText(R.string.alarm_message_title);
        final ListView listView = (ListView) findViewById(R.id.lv_media_list);
        final TextView emptyText = (TextView) findViewById(R.id.tv_media_empty);
        // Used as the deviceId of the request.
        String sn = getIntent().getStringExtra("sn");
        // E.g. index 1 is sent as channelId "1"; without the extra, channel "0" is asked for.
        String index = String.valueOf(getIntent().getIntExtra("index", 0));
        ChannelRepository.getInstance().getAlarmMessages(sn, index, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ChannelRepository.BusinessResult result = (ChannelRepository.BusinessResult) msg.obj;
                List<String> rows = new ArrayList<>();
                // Only what 0 fills rows; every other what leaves the list empty.
                if (msg.what == 0) {
                    for (Object alarm : (List) result.resp) {
                        Map map = (Map) alarm;
                        // A record missing a key shows "null" in its place.
                        rows.add(map.get("time") + "  " + map.get("name"));
                    }
                    // Shown only if the successful answer holds no messages.
                    emptyText.setText(R.string.alarm_message_empty);
                } else if (result.desc.contains("DV1007")) {
                    emptyText.setText(R.string.lc_deivice_offline);
                } else {
                    // Any other failure shows the error text as the cloud or exception gave it.
                    emptyText.setText(result.desc);
                }
                listView.setAdapter(new ArrayAdapter<>(AlarmMessageActivity.this, android.R.layout.simple_list_item_1, rows));
                // The empty text shows on every failure, since rows then stay empty.
                emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
