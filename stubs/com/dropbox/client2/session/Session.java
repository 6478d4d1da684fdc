// Stand-in for the Dropbox SDK's com.dropbox.client2.session.Session (the SDK cannot be had here).
// Only the members this project calls.
package com.dropbox.client2.session;

/**
 * A session is linked while it holds an access token pair.
 */
public abstract class Session {

    public enum AccessType {
        APP_FOLDER, DROPBOX
    }

    protected final AppKeyPair appKeyPair;
    protected final AccessType accessType;
    protected AccessTokenPair accessTokenPair;

    protected Session(AppKeyPair appKeyPair, AccessType accessType, AccessTokenPair accessTokenPair) {
        this.appKeyPair = appKeyPair;
        this.accessType = accessType;
        this.accessTokenPair = accessTokenPair;
    }

    public boolean isLinked() {
        return accessTokenPair != null;
    }

    /**
     * Drops the access token pair; the session is no longer linked.
     */
    public void unlink() {
        accessTokenPair = null;
    }
}
