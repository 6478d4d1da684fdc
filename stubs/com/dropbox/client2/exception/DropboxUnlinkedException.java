// Stand-in for the Dropbox SDK's com.dropbox.client2.exception.DropboxUnlinkedException (the SDK cannot be had
// here). Only the members this project calls.
package com.dropbox.client2.exception;

/**
 * The session holds no access token pair (never linked, or unlinked).
 */
public class DropboxUnlinkedException extends DropboxException {

    public DropboxUnlinkedException() {
        super("Session is not linked.");
    }
}
