/*
 * Finds the device code of the channel whose uuid equals the UUID extra, closing at once if none
 * matches, and adds the live-view fragment. The device code waits in a field until onStart, which
 * hands it to the fragment once and then clears it.
 */
package com.lorreno.demo.mediaplay;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.huayilighting.smart.R;
import com.lorreno.demo.UserSession;
import com.lorreno.demo.business.entity.ChannelInfo;
import com.lorreno.demo.mediaplay.fragment.MediaPlayOnlineFragmentCopy;

/**
 * Full-screen live view of one channel (extra UUID), titled by the string resource in MEDIA_TITLE:
 * the live-view fragment, told to play that camera once its views exist.
 */
public class MediaPlayActivity extends FragmentActivity {
    private MediaPlayOnlineFragmentCopy fragment;
    /**
     * Holds the device to play until onStart; null afterwards, or if no channel matched.
     */
    private String deviceCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_play_lc);
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_media_title)).setText(getIntent().getIntExtra("MEDIA_TITLE", R.string.live_play_name));
        String uuid = getIntent().getStringExtra("UUID");
        // No break, so the last channel with this uuid gives the device code.
        for (ChannelInfo info : UserSession.channels) {
            if (info.getUuid().equals(uuid)) {
                deviceCode = info.getDeviceCode();
            }
        }
        if (deviceCode == null) {
            finish();
            return;
        }
        fragment = new MediaPlayOnlineFragmentCopy();
        // The add is committed asynchronously; super.onStart runs pending transactions, so the
        // fragment's views exist by the play call below.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_media_play, fragment).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // True only on the first onStart after a successful onCreate.
        if (deviceCode != null) {
            fragment.playByDeviceId(deviceCode);
            // Cleared so that coming back to this screen later does not start playing again.
            deviceCode = null;
        }
    }
}
