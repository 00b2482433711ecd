package cn.calvito.lskj.fragment.device;

import cn.calvito.lskj.view.DeviceHeadView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the camera preview in the device page's header as Home's tabs and lifecycle ask: plays
 * it on the device tab, stops it on the others, clears it when Home goes, and keeps the ids of
 * the cameras added from the camera add screen.
 */
public class CameraHelper {
    public List<String> cameras = new ArrayList<>();
    private final DeviceHeadView headView;

    public CameraHelper(DeviceHeadView headView) {
        this.headView = headView;
    }

    public void resume() {
        headView.startPlay2();
    }

    public void pause() {
        headView.stopPlay();
    }

    public void release() {
        headView.clearList();
    }

    /** A camera was added: it joins the list, and a playing preview reloads its cameras. */
    public void addDevice(String deviceId) {
        if (!cameras.contains(deviceId)) {
            cameras.add(deviceId);
        }
        headView.refreshListIfPlaying();
    }
}
