// Stand-in for the Dropbox SDK's com.dropbox.client2.exception.DropboxFileSizeException (the SDK cannot be had
// here). Only the members this project calls.
package com.dropbox.client2.exception;

/**
 * The file is too big for the call.
 */
public class DropboxFileSizeException extends DropboxException {

    public DropboxFileSizeException(String message) {
        super(message);
    }
}
