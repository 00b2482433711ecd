/*
 * Lazily creates one shared instance that keeps the application context and a weak reference to an
 * activity; finishActivity does nothing when no activity is held or it has already been collected.
 */
package cn.calvito.lskj.utils;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public class ActivityFinisher {

    public static ActivityFinisher instance = null;

    private Context appContext;
    
    private WeakReference<Activity> activityRef;

    private ActivityFinisher(Context context) {
        this.appContext = context;
    }

    public static ActivityFinisher getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the singleton does not
            // hold on to a calling activity.
            instance = new ActivityFinisher(context.getApplicationContext());
        }

        return instance;
    }

    public void clear() {

    }
    
    public void finishActivity() {
    	if(activityRef != null) {
    		Activity activity = activityRef.get();
    		if(activity != null) {
    			activity.finish();
    		}
    	}
    }

}
