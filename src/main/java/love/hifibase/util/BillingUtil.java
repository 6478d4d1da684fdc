/*
 * Reads and writes purchase flags through PersistPrefs. upgradePaidToIAB marks any installation
 * that is not the free version as unlimited. The queries read the unlimited and cloud flags, and
 * isPaid is true when either flag is set.
 */
package love.hifibase.util;

import android.app.Activity;
import android.content.Context;

import love.hifibase.persist.PersistPrefs;

public class BillingUtil {
    
    public static void upgradePaidToIAB(Activity act) {
	if (!Util.isFreeVersion(act)) {
	    Util.log("IS FULL,UPGRADED");
	    PersistPrefs.setBoolean(act,"PREF_IAB_IS_UNLIMITED", true);
	} else {
	    Util.log("FREE!");
	}
    }

    public static boolean isPaid(Context ctx) {

	    return PersistPrefs.getBoolean(ctx, "PREF_IAB_IS_UNLIMITED")
		    || PersistPrefs.getBoolean(ctx, "PREF_IAB_HAS_DROPBOX");

    }

    public static boolean isUnlimited(Context ctx) {
	return PersistPrefs.getBoolean(ctx, "PREF_IAB_IS_UNLIMITED");
    }
    public static boolean hasCloud(Context ctx) {
	return PersistPrefs.getBoolean(ctx, "PREF_IAB_HAS_DROPBOX");
    }
}
