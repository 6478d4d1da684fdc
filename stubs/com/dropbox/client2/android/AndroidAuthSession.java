// Stand-in for the Dropbox SDK's com.dropbox.client2.android.AndroidAuthSession (the SDK cannot be
// had here). Only the members this project calls. Sign-in is a plain stand-in: there is no real
// Dropbox account; startAuthentication approves at once as a signed-in user would.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession extends Session {

    private boolean authSucceeded;

    /**
     * An unlinked session; link it with startAuthentication and finishAuthentication.
     */
    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
        super(appKeyPair, accessType, null);
    }

    /**
     * A session linked at once with a stored token pair.
     */
    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType, AccessTokenPair accessTokenPair) {
        super(appKeyPair, accessType, accessTokenPair);
    }

    /**
     * Approves at once, as a user signing in would; starts no activity.
     */
    public void startAuthentication(Context context) {
        authSucceeded = true;
    }

    public boolean authenticationSuccessful() {
        return authSucceeded;
    }

    /**
     * Issues a new access token pair and links the session.
     *
     * @throws IllegalStateException if authentication was not started or did not succeed
     */
    public void finishAuthentication() throws IllegalStateException {
        if (!authSucceeded) {
            throw new IllegalStateException("Authentication was not successful.");
        }
        // The key and secret are fresh random UUIDs, unlike the SDK, which stores the pair that
        // Dropbox returned through its sign-in activity.
        accessTokenPair = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
    }

    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    @Override
    public void unlink() {
        super.unlink();
        authSucceeded = false;
    }
}
