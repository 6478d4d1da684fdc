/*
 * Stores app-wide settings and small JSON arrays in one private preferences file, through static
 * typed get and set helpers. Each getter returns a fixed default when the key is missing.
 * getJSONArray tells a missing key (empty array) apart from unreadable text (null). Writes use
 * apply, so they show at once in memory and reach disk later.
 */
package love.hifibase.persist;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import love.hifibase.util.Util;

import org.json.JSONArray;
import org.json.JSONException;

public class PersistPrefs {
    public static final String PREF_AUTO_UPLOAD             = "PREF_AUTO_UPLOAD";
    public static final String PREF_AUTO_UPLOAD_SOFT_STOPPED= "PREF_AUTO_UPLOAD_SOFT_STOPPED";
    public static final String PREF_NUM_AUTO_UPLOADS        = "PREF_NUM_AUTO_UPLOADS";
    public static final String PREF_IAB_HAS_DROPBOX         = "PREF_IAB_HAS_DROPBOX";
    public static final String PREF_IAB_IS_UNLIMITED        = "PREF_IAB_IS_UNLIMITED";
    public static final String PREF_TWITTER_DATES           = "PREF_TWITTER_DATES";
    public static final String PREF_IS_MONO                 = "PREF_IS_MONO";
    public static final String PREF_FROM_ORIENT             = "PREF_FROM_ORIENT";

    private static HashMap<Context, SharedPreferences> prefMap = new HashMap<Context, SharedPreferences>();
    public static final String PREFS = "PersistPrefs";

    /**
     * Caches one SharedPreferences per application context, so no activity is held. All cached
     * entries map to the same file.
     */
    public static SharedPreferences getPrefs(Context ctx) {
        SharedPreferences sp;
        ctx = ctx.getApplicationContext();
        if (prefMap.containsKey(ctx)) {
            sp = prefMap.get(ctx);
        } else {
            // The file name differs from Persist's, so these settings and the recording entries
            // are kept apart.
            sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            prefMap.put(ctx, sp);
        }
        return sp;
    }

    public static void setInt(Context ctx, String key, int val) {
        SharedPreferences pref = getPrefs(ctx);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(key, val);
        edit.apply();
    }

    public static int getInt (Context ctx, String key) {
        // A missing key reads as -1, so -1 cannot be told apart from a stored -1.
        return getPrefs(ctx).getInt(key, -1);
    }

    public static void setBoolean(Context ctx, String key, boolean val) {
        SharedPreferences pref = getPrefs(ctx);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, val);
        edit.apply();
    }

    public static boolean getBoolean (Context ctx, String key) {
        // A missing flag reads as false, which is what Persist.persist relies on when the
        // auto-upload flags were never set.
        return getPrefs(ctx).getBoolean(key, false);
    }

    public static void setString(Context ctx, String key, String val) {
        SharedPreferences pref = getPrefs(ctx);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, val);
        edit.apply();
    }

    public static String getString (Context ctx, String key) {
        // A missing key gives null.
        return getPrefs(ctx).getString(key, null);
    }
    public static boolean contains (Context ctx, String key) {
        SharedPreferences pref = getPrefs(ctx);
        return pref.contains(key);
    }

    public static JSONArray getJSONArray (Context ctx, String key) {
        JSONArray ret = null;
        JSONException lastError = null;
        SharedPreferences pref = getPrefs(ctx);
        String jString = pref.getString(key,null);
        try {
            // A key that was never written gives an empty array, so callers can append to it
            // without checking.
            if (jString == null) {
                ret = new JSONArray();
            } else {
                ret = new JSONArray(jString);
            }
        } catch (JSONException e) {
            lastError = e;
        }
        // Text that is not a valid JSON array is logged and null is returned, and the bad value
        // stays in place until a later setJSONArray overwrites it.
        if (lastError != null) {
            Util.logException(lastError);
        }
        return ret;
    }

    public static void setJSONArray(Context ctx, String key, JSONArray ja) {
        SharedPreferences pref = getPrefs(ctx);
        SharedPreferences.Editor edit = pref.edit();
        // The array is saved as its JSON text, the form getJSONArray parses back.
        edit.putString(key, ja.toString());
        edit.apply();
    }

}
