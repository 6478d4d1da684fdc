// Stand-in for the Dropbox SDK's com.dropbox.client2.session.TokenPair (the SDK cannot be had here).
// Only the members this project calls.
package com.dropbox.client2.session;

/**
 * A key and its secret.
 */
public class TokenPair {
    public final String key;
    public final String secret;

    public TokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
