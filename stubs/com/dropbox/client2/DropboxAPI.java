// Stand-in for the Dropbox SDK's com.dropbox.client2.DropboxAPI (the SDK cannot be had here).
// Only the members this project calls. The "server" is a local folder standing for the user's
// Dropbox app folder: the system property dropbox.folder, by default
// <java.io.tmpdir>/dropbox-app-folder.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DropboxAPI<SESS_T extends Session> {

    private static final int CHUNK_SIZE = 8192;

    private final SESS_T session;

    /**
     * A stored file. {@link #path} is the folder part of its remote path, ending in "/" (e.g. "/"
     * or "/backup/"), and {@link #fileName()} its last segment, so path + fileName() is the whole
     * remote path (e.g. "/name.wav").
     */
    public static class Entry {
        public String path;
        private String fileName;

        Entry(String remotePath) {
            int slash = remotePath.lastIndexOf('/');
            path = remotePath.substring(0, slash + 1);
            fileName = remotePath.substring(slash + 1);
        }

        public String fileName() {
            return fileName;
        }
    }

    /**
     * A prepared upload; {@link #abort()} may be called from another thread while
     * {@link #upload()} runs.
     */
    public interface UploadRequest {
        Entry upload() throws DropboxException;

        void abort();
    }

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    /**
     * Prepares an upload of length bytes read from is to path (e.g. "/name.wav" or "name.wav", taken
     * from the root of the app folder), replacing any file there. Nothing is sent until
     * {@link UploadRequest#upload()}.
     *
     * @throws DropboxUnlinkedException if the session is not linked
     */
    public UploadRequest putFileOverwriteRequest(String path, InputStream is, long length,
            ProgressListener listener) throws DropboxException {
        if (!session.isLinked()) {
            throw new DropboxUnlinkedException();
        }
        String remotePath = path.startsWith("/") ? path : "/" + path;
        return new FileUploadRequest(remotePath, is, length, listener);
    }

    private static File appFolder() {
        String folder = System.getProperty("dropbox.folder");
        if (folder != null) {
            return new File(folder);
        }
        return new File(System.getProperty("java.io.tmpdir"), "dropbox-app-folder");
    }

    /**
     * Copies the stream into the app folder in chunks.
     */
    private static class FileUploadRequest implements UploadRequest {
        private final String remotePath;
        private final InputStream is;
        private final long length;
        private final ProgressListener listener;
        private volatile boolean aborted;

        FileUploadRequest(String remotePath, InputStream is, long length, ProgressListener listener) {
            this.remotePath = remotePath;
            this.is = is;
            this.length = length;
            this.listener = listener;
        }

        @Override
        public Entry upload() throws DropboxException {
            File target = new File(appFolder(), remotePath.substring(1));
            long copied = 0;
            boolean done = false;
            try {
                target.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(target);
                try {
                    byte[] buf = new byte[CHUNK_SIZE];
                    long lastReport = System.currentTimeMillis();
                    while (copied < length && !aborted) {
                        int n = is.read(buf, 0, (int) Math.min(buf.length, length - copied));
                        if (n < 0) {
                            break;
                        }
                        os.write(buf, 0, n);
                        copied += n;
                        long now = System.currentTimeMillis();
                        if (listener != null && copied < length
                                && now - lastReport >= listener.progressInterval()) {
                            lastReport = now;
                            listener.onProgress(copied, length);
                        }
                    }
                } finally {
                    os.close();
                }
                if (aborted) {
                    throw new DropboxPartialFileException("Upload aborted after " + copied + " of " + length + " bytes");
                }
                if (copied < length) {
                    throw new DropboxIOException(new IOException("Stream ended after " + copied + " of " + length + " bytes"));
                }
                done = true;
            } catch (IOException e) {
                throw new DropboxIOException(e);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    // the upload's outcome is already decided
                }
                if (!done) {
                    target.delete();
                }
            }
            if (listener != null) {
                listener.onProgress(copied, length);
            }
            return new Entry(remotePath);
        }

        @Override
        public void abort() {
            aborted = true;
        }
    }
}
