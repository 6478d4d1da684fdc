// Stand-in for the Crashlytics crash-reporting SDK: nothing is sent anywhere, messages and
// exceptions go to the Android log.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

    static final String TAG = "Crashlytics";

    public static void start(Context ctx) {
        Log.i(TAG, "start");
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable e) {
        Log.e(TAG, "logException", e);
    }
}
