// Stand-in for the Dropbox SDK's com.dropbox.client2.session.AppKeyPair (the SDK cannot be had here).
// Only the members this project calls.
package com.dropbox.client2.session;

/**
 * The app's key and secret.
 */
public class AppKeyPair extends TokenPair {

    public AppKeyPair(String key, String secret) {
        super(key, secret);
    }
}
