// Stand-in for the Dropbox SDK's com.dropbox.client2.exception.DropboxParseException (the SDK cannot be had
// here). Only the members this project calls.
package com.dropbox.client2.exception;

/**
 * The server's answer could not be read.
 */
public class DropboxParseException extends DropboxException {

    public DropboxParseException(String message) {
        super(message);
    }
}
