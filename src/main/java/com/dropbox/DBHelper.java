/*
 * Keeps a Dropbox access token pair in SharedPreferences and turns it into an AndroidAuthSession.
 * buildSession reads the pair through getKeys and returns a session that already carries the token
 * when both parts are stored, or a bare one otherwise. storeKeys writes the pair under the same
 * two names once authentication has finished, and clearKeys empties the preferences.
 * checkAppKeySetup only logs when no activity answers the db-<app key> URL scheme.
 */
package com.dropbox;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.List;

import love.hifibase.util.Util;

public class DBHelper {
    final private static String ACCESS_KEY_NAME = "ACCESS_KEY";
    final private static String ACCESS_SECRET_NAME = "ACCESS_SECRET";

    final static private Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;


	public static void checkAppKeySetup(Context ctx, String APP_KEY, PackageManager pm) {
		// Check if the app has set up its manifest properly.
		Intent testIntent = new Intent(Intent.ACTION_VIEW);
		String scheme = "db-" + APP_KEY;
		String uri = scheme + "://1/test";
		testIntent.setData(Uri.parse(uri));
		@SuppressWarnings("deprecation")
		List<ResolveInfo> activities = pm.queryIntentActivities(testIntent, 0);
		// An empty list means no installed activity handles the scheme, so the authentication
		// redirect would have nowhere to land; the method only logs and does not throw.
		if (activities.size() == 0) {
			Util.log("URL scheme in your app's " +
					"manifest is not set up correctly. You should have a " +
					"com.dropbox.client2.android.AuthActivity with the " +
					"scheme: " + scheme);
		}
	}

	/**
	 * Reads the stored access key pair; returns null when either part is missing.
	 */
	public static String[] getKeys(SharedPreferences prefs, String ACCESS_KEY_NAME, String ACCESS_SECRET_NAME) {
		String key = prefs.getString(ACCESS_KEY_NAME, null);
		String secret = prefs.getString(ACCESS_SECRET_NAME, null);

		if (key != null && secret != null) {
			String[] ret = new String[2];
			ret[0] = key;
			ret[1] = secret;
			return ret;
		} else {
			return null;
		}
	}

	public static AndroidAuthSession buildSession(SharedPreferences prefs, String APP_KEY, String APP_SECRET) {
		AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
		AndroidAuthSession session;

		// Passes the class constants, so the names read here match the ones storeKeys writes.
		String[] stored = getKeys(prefs, ACCESS_KEY_NAME, ACCESS_SECRET_NAME);
		if (stored != null) {
			AccessTokenPair accessToken = new AccessTokenPair(stored[0], stored[1]);
			session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, accessToken);
		} else {
			session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE);
		}

		return session;
	}

	public static void storeKeys(SharedPreferences mPrefs, String key, String secret) {
		// Save the access key for later
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putString(ACCESS_KEY_NAME, key);
		edit.putString(ACCESS_SECRET_NAME, secret);
		edit.apply();
	}
	
	public static void clearKeys(SharedPreferences mPrefs) {
		SharedPreferences.Editor edit = mPrefs.edit();
		// clear removes every entry in these preferences, not only the two token names.
		edit.clear();
		edit.apply();
	}

}
