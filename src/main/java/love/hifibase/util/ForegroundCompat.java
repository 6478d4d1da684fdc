/*
 * Starts or stops foreground mode for a Service by looking up startForeground(int, Notification)
 * or stopForeground(boolean) on the service's class through reflection. When the method is found
 * it is invoked and the call returns. Otherwise it falls back to posting or cancelling the
 * notification through the given NotificationManager. Invocation failures are only logged under
 * the "MyApp" tag, so callers get no sign that the foreground state did not change.
 */
package love.hifibase.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ForegroundCompat{


    public static void startForegroundCompat(Service serv,int id, Notification notification, NotificationManager mNM) {
    // If we have the new startForeground API, then use it.
    Method mStartForeground;
    Object[] mStartForegroundArgs = new Object[2];
    try {
    // getMethod finds public methods including inherited ones, so any Service subclass resolves
    // this when the platform defines it.
    mStartForeground = serv.getClass().getMethod("startForeground",
    new Class[] {int.class, Notification.class});
    } catch (NoSuchMethodException e) {
    // Running on an older platform.
    mStartForeground = null;
    }
    if (mStartForeground != null) {
    mStartForegroundArgs[0] = id;
    mStartForegroundArgs[1] = notification;
    try {
    mStartForeground.invoke(serv, mStartForegroundArgs);
    } catch (InvocationTargetException e) {
    // Should not happen.
    Log.w("MyApp", "Unable to invoke startForeground", e);
    } catch (IllegalAccessException e) {
    // Should not happen.
    Log.w("MyApp", "Unable to invoke startForeground", e);
    }
    // Returning here skips the notify fallback, since startForeground already shows the
    // notification.
    return;
    }

    // Fall back on the old API.
    mNM.notify(id, notification);
    }
    
    
    public static void stopForegroundCompat(int notificationId,Service serv,NotificationManager mNM) {
	    // If we have the new stopForeground API, then use it.
	    Method mStopForeground;
	    Object[] mStopForegroundArgs = new Object[1];
	    try {
	        mStopForeground = serv.getClass().getMethod("stopForeground",
	                new Class[] { boolean.class });
	    } catch (NoSuchMethodException e) {
	        // Running on an older platform.
	        mStopForeground = null;
	    }
	    if (mStopForeground != null) {
	        // Passing true asks stopForeground to remove the notification as well, matching the
	        // cancel used in the fallback.
	        mStopForegroundArgs[0] = Boolean.TRUE;
	        try {
	            mStopForeground.invoke(serv, mStopForegroundArgs);
	        } catch (InvocationTargetException e) {
	            // Should not happen.
	            Log.w("MyApp", "Unable to invoke stopForeground", e);
	        } catch (IllegalAccessException e) {
	            // Should not happen.
	            Log.w("MyApp", "Unable to invoke stopForeground", e);
	        }
	        return;
	    }

	    // Fall back on the old API.
	    mNM.cancel(notificationId);
	}
}
