/*
 * Shows a device list and lets the user start live video. After the activity is created, initViews
 * wires the live button and UserSession.loadChannels is called. A tap then posts a "play" message
 * with the first channel's uuid to the shared LCobservable, or shows a toast when there is no
 * channel.
 */
package com.lorreno.demo.listview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.huayilighting.smart.R;
import com.lorreno.demo.UserSession;
import com.lorreno.demo.old.LCnotifyMessage;
import com.lorreno.demo.old.LCobservable;

public class LCdevicelistFragment extends Fragment {

    ImageView liveButton;
    RelativeLayout listBackground;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_play_lc, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        UserSession.loadChannels();
    }

    private void initViews() {
        // getView() is non-null here because onActivityCreated runs after onCreateView has
        // returned the inflated layout.
        listBackground = (RelativeLayout) getView().findViewById(R.id.list_bg_device);
        listBackground.setBackgroundResource(R.drawable.list_bg_device);
        liveButton = (ImageView) getView().findViewById(R.id.list_device_livevideo);
        liveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first channel is played. The null and size checks cover a channel list
                // that was never set and one that is empty; both show the no-device toast.
                if (UserSession.channels != null && UserSession.channels.size() > 0) {
                    LCobservable.getInstance().postStatus(new LCnotifyMessage("play", UserSession.channels.get(0).getUuid()));
                } else {
                    Toast.makeText(getContext(), R.string.lc_toast_no_device, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
