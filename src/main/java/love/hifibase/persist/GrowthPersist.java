/*
 * Keeps a rolling list of tweet times, in ms since the epoch, as a JSON array in the
 * PREF_TWITTER_DATES preference. Each read through getTwitterDates drops entries older than
 * ONE_WEEK and writes the shorter list back, and addTwitterDate and getNumTwit both go through
 * that read, so they only see the past week.
 */
package love.hifibase.persist;

import android.content.Context;

import love.hifibase.util.Util;

import org.json.JSONArray;
import org.json.JSONException;

public class GrowthPersist {

    /**
     * number of ms (7 days) within which stored tweet dates are kept
     */
    static final long ONE_WEEK = 604800000L;

    /**
     * returns the dates of the tweets made during the past week,
     * dropping older dates from the stored list
     */
    public static JSONArray getTwitterDates(Context ctx) {
        JSONArray ret = PersistPrefs.getJSONArray(ctx, PersistPrefs.PREF_TWITTER_DATES);
        if (ret != null) {
            long now = System.currentTimeMillis();
            boolean changed = false;
            JSONArray newArr = new JSONArray();

            try {
                for (int i=0; i<ret.length(); i++) {
                    long date = ret.getLong(i);
                    // Strictly greater, so a date exactly 604800000 ms old is still kept on this
                    // read.
                    if ((now-date) > ONE_WEEK) {
                        changed = true;
                        continue;
                    }
                    newArr.put(date);
                }

                // Saves only when something was dropped, so a plain read does not write the
                // preference.
                if (changed) {
                    ret = newArr;
                    PersistPrefs.setJSONArray(ctx, PersistPrefs.PREF_TWITTER_DATES, ret);
                }
            } catch (JSONException e) {
                Util.logException(e);
            }
        }
        return ret;
    }

    public static void addTwitterDate (Context ctx) {
        JSONArray ret = getTwitterDates(ctx);
        // A null here means the stored text failed to parse, and the new one-entry array replaces
        // it.
        if (ret == null) ret = new JSONArray();
        ret.put(System.currentTimeMillis());
        PersistPrefs.setJSONArray(ctx, PersistPrefs.PREF_TWITTER_DATES, ret);
    }

    public static int getNumTwit(Context ctx) {
        int ret = 0;
        JSONArray td = getTwitterDates(ctx);
        if (td != null && td.length() > 0) {
            ret = td.length();
        }
        return ret;
    }
}
