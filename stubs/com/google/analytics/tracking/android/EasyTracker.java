// Stand-in for the Google Analytics (v3) EasyTracker: no tracking, activity starts and stops are
// only written to the Android log.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

    static final String TAG = "EasyTracker";
    private static EasyTracker instance;

    private EasyTracker() {
    }

    public static EasyTracker getInstance(Context ctx) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity act) {
        Log.v(TAG, "activityStart " + act.getClass().getSimpleName());
    }

    public void activityStop(Activity act) {
        Log.v(TAG, "activityStop " + act.getClass().getSimpleName());
    }
}
