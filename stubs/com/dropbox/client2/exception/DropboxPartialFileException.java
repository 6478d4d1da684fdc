// Stand-in for the Dropbox SDK's com.dropbox.client2.exception.DropboxPartialFileException (the SDK cannot be had
// here). Only the members this project calls.
package com.dropbox.client2.exception;

/**
 * A transfer ended before all of the file was sent, e.g. because it was aborted.
 */
public class DropboxPartialFileException extends DropboxException {

    public DropboxPartialFileException(String message) {
        super(message);
    }
}
