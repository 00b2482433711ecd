// Stand-in for the Gizwits SDK, which can't be had here: the scheduler centre, holding the
// schedulers of each device in memory and reporting changes to its listener on the main thread.
package com.gizwits.gizwifisdk.api;

import android.os.Handler;
import android.os.Looper;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizDeviceSchedulerCenterListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GizDeviceSchedulerCenter {

    private static GizDeviceSchedulerCenterListener listener;
    private static final Map<String, List<GizDeviceScheduler>> schedulers = new HashMap<String, List<GizDeviceScheduler>>();

    public static void setListener(GizDeviceSchedulerCenterListener l) {
        listener = l;
    }

    public static synchronized void createScheduler(String name, String remark, GizWifiDevice device,
                                                    GizDeviceScheduler scheduler, List<GizDeviceSchedulerTask> tasks) {
        scheduler.name = name;
        scheduler.remark = remark;
        listOf(device).add(scheduler);
        report(device);
    }

    public static synchronized void deleteScheduler(String name, String remark, GizWifiDevice device,
                                                    GizDeviceSchedulerSuper scheduler) {
        listOf(device).remove(scheduler);
        report(device);
    }

    public static synchronized List<GizDeviceScheduler> getSchedulerListCloud(GizWifiDevice device) {
        return new ArrayList<GizDeviceScheduler>(listOf(device));
    }

    private static List<GizDeviceScheduler> listOf(GizWifiDevice device) {
        List<GizDeviceScheduler> list = schedulers.get(device.getMacAddress());
        if (list == null) {
            list = new ArrayList<GizDeviceScheduler>();
            schedulers.put(device.getMacAddress(), list);
        }
        return list;
    }

    private static void report(final GizWifiDevice device) {
        final List<GizDeviceScheduler> list = new ArrayList<GizDeviceScheduler>(listOf(device));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.didUpdateSchedulers(GizWifiErrorCode.GIZ_SDK_SUCCESS, device, list);
                }
            }
        });
    }
}
