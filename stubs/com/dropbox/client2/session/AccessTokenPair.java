// Stand-in for the Dropbox SDK's com.dropbox.client2.session.AccessTokenPair (the SDK cannot be had
// here). Only the members this project calls.
package com.dropbox.client2.session;

/**
 * The token pair a linked session holds for the signed-in user.
 */
public class AccessTokenPair extends TokenPair {

    public AccessTokenPair(String key, String secret) {
        super(key, secret);
    }
}
