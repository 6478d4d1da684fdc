// Stand-in for the Dropbox SDK's com.dropbox.client2.exception.DropboxServerException (the SDK cannot be had
// here). Only the members this project calls.
package com.dropbox.client2.exception;

/**
 * The server refused the call with an HTTP error code.
 */
public class DropboxServerException extends DropboxException {

    public static final int _401_UNAUTHORIZED = 401;
    public static final int _403_FORBIDDEN = 403;
    public static final int _404_NOT_FOUND = 404;
    public static final int _507_INSUFFICIENT_STORAGE = 507;

    /**
     * The server's error text: userError is meant for the user, error for the developer.
     */
    public static class Body {
        public String userError;
        public String error;
    }

    /** The HTTP error code. */
    public int error;
    public Body body;

    public DropboxServerException(int error, Body body) {
        super("Server error " + error);
        this.error = error;
        this.body = body;
    }
}
