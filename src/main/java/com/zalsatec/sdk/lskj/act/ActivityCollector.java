package com.zalsatec.sdk.lskj.act;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens of the add-remote flow (blaster list, type, brand), so that the end of the flow can
 * close them all at once and leave the remote list on top.
 */
public class ActivityCollector {

    private static ActivityCollector instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized ActivityCollector getInstance() {
        if (instance == null) {
            instance = new ActivityCollector();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** Finishes every collected screen that is still open. */
    public synchronized void finishAll() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /** The remote list is on top again, so the flow's screens are gone: forget them. */
    public synchronized void onListResumed() {
        activities.clear();
    }
}
