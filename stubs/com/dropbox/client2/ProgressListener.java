// Stand-in for the Dropbox SDK's com.dropbox.client2.ProgressListener (the SDK cannot be had here).
// Only the members this project calls.
package com.dropbox.client2;

/**
 * Receives progress of an upload made through {@link DropboxAPI.UploadRequest#upload()}.
 */
public abstract class ProgressListener {

    /**
     * Least time in milliseconds between two calls of {@link #onProgress(long, long)} during a
     * transfer; the final call at the end of a transfer is always made.
     */
    public abstract long progressInterval();

    /**
     * @param bytes bytes transferred so far
     * @param total bytes the transfer was declared to have
     */
    public abstract void onProgress(long bytes, long total);
}
