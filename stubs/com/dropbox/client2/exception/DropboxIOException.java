// Stand-in for the Dropbox SDK's com.dropbox.client2.exception.DropboxIOException (the SDK cannot be had
// here). Only the members this project calls.
package com.dropbox.client2.exception;

import java.io.IOException;

/**
 * Reading or writing the transferred data failed.
 */
public class DropboxIOException extends DropboxException {

    public DropboxIOException(IOException cause) {
        super(cause.getMessage(), cause);
    }
}
