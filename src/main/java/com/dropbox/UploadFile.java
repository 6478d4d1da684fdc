package com.dropbox;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import love.hifibase.util.Util;

// Prepares a Dropbox upload of a file and reports its progress.
public abstract class UploadFile {

    /**
     * Application context, so no activity is held past the upload.
     */
    private Context mContext;
    private DropboxAPI<?> mApi;
    private String mPath;
    private DropboxAPI.UploadRequest mRequest;
    private long mFileLen;

    private String mErrorMsg;
    private File mFile;

    /**
     * Creates the upload request for the given file; errors are logged and
     * leave the request unset.
     *
     * @param context
     * @param api
     * @param dropboxPath
     * @param file
     */
    public UploadFile(Context context, DropboxAPI<?> api, String dropboxPath, File file) {
        // We set the context this way so we don't accidentally leak activities
        mContext = context.getApplicationContext();

        // File.length() is 0 for a missing file. bytes2Percent then divides by zero.
        mFileLen = file.length();
        mApi = api;
        mPath = dropboxPath;
        mFile = file;

        FileInputStream fis = null;
        try {
            // By creating a request, we get a handle to the putFile operation,
            // so we can cancel it later if we want to
            fis = new FileInputStream(mFile);
            // dropboxPath must end with a separator: "/backup/" + "a.db" gives "/backup/a.db".
            String path = mPath + mFile.getName();
            // The stream is handed to the request, which overwrites any file already at that path.
            // mRequest stays null if anything here throws, and the stream is then closed below.
            mRequest = mApi.putFileOverwriteRequest(path, fis, mFile.length(),

                    new ProgressListener() {
                        @Override
                        public long progressInterval() {
                            // Report progress every half-second
                            return 500;
                        }

                        @Override
                        public void onProgress(long bytes, long total) {
                            // total is ignored. Progress is measured against mFileLen taken at
                            // construction.
                            doProgress(bytes2Percent(bytes));
                        }

                    });

        } catch (DropboxUnlinkedException e) {
            // This session wasn't authenticated properly or user unlinked
            mErrorMsg = "This app wasn't authenticated properly.";
        } catch (DropboxFileSizeException e) {
            // File size too big to upload via the API
            mErrorMsg = "This file is too big to upload";
        } catch (DropboxPartialFileException e) {
            // We canceled the operation
            mErrorMsg = "Upload canceled";
        } catch (DropboxServerException e) {
            // Server-side exception.  These are examples of what could happen,
            // but we don't do anything special with them here.
            if (e.error == DropboxServerException._401_UNAUTHORIZED) {
                // Unauthorized
                mErrorMsg = "401_UNAUTHORIZED" + e.getMessage();
            } else if (e.error == DropboxServerException._403_FORBIDDEN) {
                // Not allowed to access this
                mErrorMsg = "403_Forbidden" + e.getMessage();
            } else if (e.error == DropboxServerException._404_NOT_FOUND) {
                // path not found (or if it was the thumbnail, can't be
                // thumbnailed)
                 mErrorMsg = "404_NOT_FOUND" + e.getMessage();
            } else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE) {
                // user is over quota
            } else {
                // Something else
                mErrorMsg = e.getMessage();
            }
            // This gets the Dropbox error, translated into the user's language
            mErrorMsg = e.body.userError;
            // Falls back to the untranslated error when the server sent no user-facing text.
            if (mErrorMsg == null) {
                mErrorMsg = e.body.error;
            }
        } catch (DropboxIOException e) {
            // Network error
            mErrorMsg = "Network error.  Try again." + e.getMessage();
        } catch (DropboxParseException e) {
            // Response could not be parsed
            mErrorMsg = "Dropbox error.  Try again." + e.getMessage();
        } catch (DropboxException e) {
            // Unknown error
            mErrorMsg = "Unknown error.  Try again." + e.getMessage();
        } catch (FileNotFoundException e) {
        	// A missing or unreadable file ends here with no request built.
        	mErrorMsg = "FILE NOT FOUND";
        } finally {
        	// Only failures reach Crashlytics. A successful setup leaves mErrorMsg null.
        	if (mErrorMsg != null) {
        		Crashlytics.log(mErrorMsg);
        	}
        	if (mRequest == null && fis != null) {
        		try {
        			fis.close();
        		} catch (IOException e) {
        			Util.logException(e);
        		}
        	}
        }
    }

    /**
     * Returns null when the request was never built or the upload threw. Errors are logged, not
     * rethrown.
     */
    public DropboxAPI.Entry upload() {
    	if (mRequest != null) {
            try {
                return mRequest.upload();
            } catch (DropboxException e) {
                Util.logException(e);
                return null;
            }
        }
    	return null;
        
    }

    public void stop() {
        if (mRequest != null) {
            mRequest.abort();
        }
    }

    /**
     * Only the first value is read, so at least one is required. Example: 250 of 1000 bytes gives
     * 25.5. With mFileLen 0, double division yields Infinity or NaN, not an exception.
     */
    protected double bytes2Percent(Long... progress) {
        return 100.0 * progress[0].longValue() / mFileLen + 0.5;
    }
    
    public abstract void doProgress(double percent);
}
