// Stand-in for the Dropbox SDK's com.dropbox.client2.exception.DropboxException (the SDK cannot be had
// here). Only the members this project calls.
package com.dropbox.client2.exception;

/**
 * Base of every failure of a Dropbox call.
 */
public class DropboxException extends Exception {

    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(String message, Throwable cause) {
        super(message, cause);
    }
}
