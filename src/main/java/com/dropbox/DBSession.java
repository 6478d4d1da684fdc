package com.dropbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.TokenPair;

import love.hifibase.util.Util;

/**
 * This class manages the existing session and stores the Dropbox API instance. 
 * It also manages log-in and log-out activities. 
 */
public class DBSession {
	
	public boolean mLoggedIn;
	DropboxAPI<AndroidAuthSession> mApi;
	SharedPreferences mPrefs;
	
	/**
	 * The app key and secret are read on each call. The manifest check runs before authentication
	 * so a missing scheme is logged first.
	 */
	public DBSession(Context ctx, SharedPreferences mPrefs) {
		this.mPrefs = mPrefs;
		AndroidAuthSession session = DBHelper.buildSession(mPrefs, Util.readString("YOUR_APP_KEY"), Util.readString("YOUR_APP_SECRET"));
        mApi = new DropboxAPI<AndroidAuthSession>(session);
        DBHelper.checkAppKeySetup(ctx, Util.readString("YOUR_APP_KEY"), ctx.getPackageManager());
        // True only when buildSession found a stored token pair.
        mLoggedIn = mApi.getSession().isLinked();

        if (!mLoggedIn) mApi.getSession().startAuthentication(ctx);
    }
	
	/**
	 * Call from onResume after startAuthentication. Returns true whenever the auth flow came back
	 * successful, even if finishing it threw. In that case mLoggedIn stays false.
	 */
	public boolean doOnResume(Context ctx) {
		AndroidAuthSession session = mApi.getSession();

        // Completes the authentication started by startAuthentication().
        if (session.authenticationSuccessful()) {
            try {
                // Mandatory call to complete the auth
                session.finishAuthentication();

                // Store it locally in our app for later use
                TokenPair tokens = session.getAccessTokenPair();
                // Persisting here lets the next DBSession start linked without another login.
                DBHelper.storeKeys(mPrefs, tokens.key, tokens.secret);
                
                this.mLoggedIn = true;
                Util.log("AUTH SUCCESS,EXECUTING ONRESUME");
            } catch (IllegalStateException e) {
                showToast(ctx, "Couldn't authenticate with Dropbox:" + e.getLocalizedMessage());
                Util.log("Error authenticating");
            }
            return true;
        }
        return false;
    }
	
	/**
	 * Unlink first, then wipe the prefs. clearKeys empties the whole prefs file passed in.
	 */
	private void logOutBox() {
        // Remove credentials from the session
        mApi.getSession().unlink();

        // Clear our stored keys
        DBHelper.clearKeys(mPrefs);
        // Mark as logged out
        mLoggedIn = false;
    }
	
	private void showToast(Context ctx, String msg) {
        Toast error = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
        error.show();
    }
    
	
}
