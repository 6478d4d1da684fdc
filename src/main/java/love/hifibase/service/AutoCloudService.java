/*
 * Uploads persisted recordings to Dropbox one at a time in the background, started and stopped by
 * broadcasts sent from the service's own notification buttons. startLoop runs an AsyncTask that
 * walks the persisted items newest first and passes each file that qualifies to doUpload. doUpload
 * streams the file through UploadFile, which reports progress to buildNotif, and on success it
 * records the remote path and increments an upload counter. stopUpload cancels the uploader and
 * the task from a separate thread. isStopped, mUploadTask, fileUploader and mApi are shared
 * between the main thread, the task thread and that stop thread.
 */
package love.hifibase.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.dropbox.DBHelper;
import com.dropbox.UploadFile;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import love.hifibase.Main;
import love.hifibase.R;
import love.hifibase.persist.Persist;
import love.hifibase.persist.PersistPrefs;
import love.hifibase.util.Util;

public class AutoCloudService extends Service {
    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();
    /**
     * Only reset to 0 here, after each doUpload.
     */
    int mTransferred;
    /**
     * True from onCreate until startLoop, and true again after stopUpload or when a pass ends; it
     * picks the notification layout and decides whether a START broadcast begins a new pass.
     */
    public boolean isStopped;
    /**
     * The task of the current pass; startLoop replaces it, and stopUpload clears it only if it
     * still holds the task that stop captured.
     */
    private AsyncTask<String, String, String> mUploadTask;
    /**
     * STOP also turns PREF_AUTO_UPLOAD off, START resumes, and SOFT_STOP halts the current pass
     * but leaves PREF_AUTO_UPLOAD unchanged.
     */
    public final static String ACTION_NOTIF_STOP = "love.hifibase.service.AutoCloudService.ACTION_NOTIF_STOP";
    public final static String ACTION_NOTIF_START = "love.hifibase.service.AutoCloudService.ACTION_NOTIF_START";
    public final static String ACTION_NOTIF_SOFT_STOP = "love.hifibase.service.AutoCloudService.ACTION_NOTIF_SOFT_STOP";
    /**
     * The fid of the file being uploaded; it is null between uploads.
     */
    public String uploadingPID;
    /**
     * Kept so that stopUpload can call stop on the upload in progress; it is not cleared after an
     * upload.
     */
    UploadFile fileUploader;
    /**
     * Rebuilt with a fresh session at the start of every pass.
     */
    DropboxAPI<AndroidAuthSession> mApi;

    /**
     * Registered in onCreate for the three notification actions; it runs on the main thread.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            Util.log("Auto Intent RECEIVED");
            String action = intent.getAction();
            Util.log("Auto Intent ACTION:"+action);

            // A full stop persists the user's choice before stopping, so auto upload stays off,
            // then asks Main to refresh.
            if (action.equals(ACTION_NOTIF_STOP)) {
                PersistPrefs.setBoolean(getApplicationContext(),
                        "PREF_AUTO_UPLOAD", false);
                stopUpload();
                Util.sendPending(getApplicationContext(), Main.hRefresh);
            } else if (action.equals(ACTION_NOTIF_START)) {
                // The soft-stop flag is always cleared, but a pass only starts when none is
                // running (isStopped), so a second tap during an upload does not launch a second
                // task.
                PersistPrefs.setBoolean(getApplicationContext(),
                        "PREF_AUTO_UPLOAD_SOFT_STOPPED", false);
                if (isStopped) {
                    PersistPrefs.setBoolean(getApplicationContext(),
                            "PREF_AUTO_UPLOAD", true);
                    startLoop();
                    Util.sendPending(getApplicationContext(), Main.hRefresh);
                }
            } else if (action.equals(ACTION_NOTIF_SOFT_STOP)) {
                // Records the soft stop separately, so PREF_AUTO_UPLOAD still reads true
                // afterwards.
                stopUpload();
                PersistPrefs.setBoolean(getApplicationContext(),
                        "PREF_AUTO_UPLOAD_SOFT_STOPPED", true);
            }
        }
    };

    /**
     * Lets clients bound in the same process call the service's methods directly.
     */
    public class LocalBinder extends Binder {
        public AutoCloudService getService() {
            return AutoCloudService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Starting in the stopped state means the first START broadcast begins a pass.
        isStopped = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NOTIF_STOP);
        filter.addAction(ACTION_NOTIF_START);
        filter.addAction(ACTION_NOTIF_SOFT_STOP);
        // The receiver lives as long as the service and is unregistered in onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    protected void stopUpload() {
        // Set at once on the caller's thread, so progress callbacks that follow draw the stopped
        // layout; the cancelling work runs on a new thread so the receiver returns immediately.
        isStopped = true;
        // the loop running now, so that a loop started while this thread runs keeps its task
        final AsyncTask<String, String, String> task = mUploadTask;
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (fileUploader != null)
                    fileUploader.stop();
                // cancel(true) makes isCancelled true, so the loop exits before the next item;
                // fileUploader.stop above ends the file in progress.
                if (task != null) {
                    boolean didCancel = task.cancel(true);
                    Util.log("didCancel:"+didCancel);
                }
                // Only a task that had not finished gets the stopped "Click to start upload"
                // notification; isStopped is read again from the field at this point.
                if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
                    buildNotif("", 0, isStopped);
                // This identity check keeps a task that startLoop created after this stop from
                // being cleared.
                if (mUploadTask == task)
                    mUploadTask = null;
            }
        });
        thread.start();
    }

    /**
     * Sets isStopped, then creates and executes a new task; it does not cancel an earlier task,
     * which is why the receiver checks isStopped first.
     */
    public void startLoop() {
        Util.log("START LOOP");
        isStopped = false;

        mUploadTask = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(final String... args) {
                // The session is built from the stored preferences plus two values returned by
                // Util.readString.
                AndroidAuthSession session = DBHelper.buildSession(PersistPrefs
                                .getPrefs(AutoCloudService.this.getApplicationContext()),
                        Util.readString("jacddzbs568gttk"),
                        Util.readString("uyp24dzpw1wntmh"));
                mApi = new DropboxAPI<AndroidAuthSession>(session);

                LinkedHashMap<String, Persist> pi = Persist.getPersistedItems(AutoCloudService.this.getApplicationContext());
                // The key order of the LinkedHashMap is reversed, so keys a, b, c are visited as
                // c, b, a, with the most recently persisted item first.
                List<String> list = new ArrayList<String>(pi.keySet());
                Collections.reverse(list);
                for (String key : list) {
                    // When Util.canCloud returns true, the pass posts hShowCloudUpsell and ends
                    // without uploading anything.
                    if(Util.canCloud(getApplicationContext())) {
                        Util.sendPending(getApplicationContext(), Main.hShowCloudUpsell);
                        break;
                    }
                    // Checked once per item, so a cancel takes effect between files.
                    if (isCancelled()) {
                        Util.log("BREAKING");
                        break;
                    }
                    Persist fPersist = pi.get(key);
                    File pf = new File(fPersist.fid);
                    // Skips files of 500 bytes or less and items that already have a
                    // soundCloudPath; a successful doUpload sets that path, so an item is not
                    // uploaded twice.
                    if (pf.length() > 500 && fPersist.soundCloudPath == null) {
                        doUpload(fPersist);
                        Util.sendPending(getApplicationContext(), Main.hRefresh);
                    }
                }
                // Marks the pass as over, so the next START broadcast can begin a new one; the
                // notification is not updated here.
                AutoCloudService.this.isStopped = true;
                return null;
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Util.log("ON POST EXECUTE AUTOSOUND");
            }

            protected void onCancelled() {
                super.onCancelled();
                Util.log("ON CANCELLED AUTOSOUND");
            }
        };
        mUploadTask.execute();
    }

    /**
     * Uploads the persisted item's file to Dropbox through {@link UploadFile}
     * and records the resulting path. <br />
     *
     * @param persist
     */
    void doUpload(final Persist persist) {
        Util.log("DOING UPLOAD:");
        Util.log(persist.toFullString());
        // Set for the length of one upload and cleared at the end whether or not the upload
        // succeeded.
        uploadingPID = persist.fid;
        File file = new File(uploadingPID);
        // Each progress callback redraws the notification with the current isStopped, so once
        // stopUpload has run, progress shows in the stopped layout.
        fileUploader = new UploadFile(this.getApplicationContext(), mApi, "", file) {
            @Override
            public void doProgress(double percent) {
                buildNotif(persist.title, percent, isStopped);
            }
        };
        // This call blocks the task thread; a null result leaves soundCloudPath null, so the same
        // item is tried again on the next pass.
        DropboxAPI.Entry upload = fileUploader.upload();
        if (upload != null) {
            // The stored path is the entry's path with its file name appended, saved through
            // persistOnly.
            persist.soundCloudPath = upload.path + upload.fileName();
            persist.persistOnly(this.getApplicationContext());
            buildFinalNotif(persist.title);
            int numUploads = PersistPrefs
                    .getInt(getApplicationContext(),
                            "PREF_NUM_AUTO_UPLOADS");
            // A stored value of -1 is treated as no uploads yet, so the count becomes 1; otherwise
            // it is incremented, for example 4 becomes 5.
            if (numUploads == -1) {
                PersistPrefs.setInt(getApplicationContext(),
                        "PREF_NUM_AUTO_UPLOADS", 1);
            } else {
                PersistPrefs.setInt(getApplicationContext(),
                        "PREF_NUM_AUTO_UPLOADS", numUploads + 1);
            }
            Util.sendPending(getApplicationContext(), Main.hRefresh);
        }
        uploadingPID = null;
        mTransferred = 0;
    }

    /**
     * Builds the auto_notif layout on notification id 0, which buildFinalNotif also uses, so each
     * call replaces the last one. While running it shows the progress bar and a stop button that
     * sends ACTION_NOTIF_STOP; when stopped it shows a start button that sends ACTION_NOTIF_START.
     */
    public void buildNotif(String title, double percent, boolean isStopped) {
        // The cast truncates, so 42.7 puts the bar at 42 while the text shows 42.700.
        int progress = (int) percent;
        NotificationManager notiServ = (NotificationManager) getApplicationContext()
                .getSystemService(
                        Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                getApplicationContext());
        RemoteViews notif = new RemoteViews(getApplicationContext()
                .getPackageName(), R.layout.auto_notif);
        if (!isStopped) {
            Intent radio = new Intent(ACTION_NOTIF_STOP);
            notif.setProgressBar(R.id.auto_notif_progress, 100, progress,
                    false);
            // The pattern always gives three decimals and drops a leading zero, so 42.7 becomes
            // "42.700" and 0.5 becomes ".500".
            DecimalFormat df = new DecimalFormat("#.000");
            notif.setTextViewText(R.id.auto_notif_title, title + " ("
                    + df.format(percent) + " %)");
            PendingIntent pMain = PendingIntent.getBroadcast(
                    getApplicationContext(), 0, radio, PendingIntent.FLAG_UPDATE_CURRENT);
            notif.setOnClickPendingIntent(R.id.auto_notif_button_stop, pMain);
            notif.setViewVisibility(R.id.auto_notif_button_start, View.GONE);
            notif.setViewVisibility(R.id.auto_notif_button_stop, View.VISIBLE);
            notif.setViewVisibility(R.id.auto_notif_progress, View.VISIBLE);
        } else {
            Intent radio = new Intent(ACTION_NOTIF_START);
            PendingIntent pMain = PendingIntent.getBroadcast(
                    getApplicationContext(), 0, radio, PendingIntent.FLAG_UPDATE_CURRENT);
            notif.setOnClickPendingIntent(R.id.auto_notif_button_start, pMain);
            notif.setViewVisibility(R.id.auto_notif_button_start, View.VISIBLE);
            notif.setViewVisibility(R.id.auto_notif_button_stop, View.GONE);
            notif.setViewVisibility(R.id.auto_notif_progress, View.GONE);
            notif.setTextViewText(R.id.auto_notif_title, "Click to start upload");
        }
        // Tapping the body of the notification opens Main.
        Intent i = new Intent(getApplicationContext(), Main.class);
        PendingIntent pi = PendingIntent.getActivity(
                getApplicationContext(), 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notif.setOnClickPendingIntent(R.id.auto_notif_layout, pi);
        mBuilder.setSmallIcon(R.drawable.ic_stat_navigation_refresh);
        mBuilder.setContent(notif);
        if (!isStopped) {
            Notification notification = mBuilder.build();
            // While running, the notification cannot be swiped away; the assignment replaces any
            // flags the builder set.
            notification.flags = Notification.FLAG_NO_CLEAR;
            notification.contentIntent = pi;
            notiServ.notify(0, notification);
        } else {
            // The stopped version keeps no flags, so the user can dismiss it.
            Notification notification = mBuilder.build();
            notification.contentIntent = pi;
            notiServ.notify(0, notification);
        }
    }

    /**
     * Replaces the progress notification on id 0 with a completion line and hides every control.
     */
    public void buildFinalNotif(String title) {
        NotificationManager notiServ = (NotificationManager) getApplicationContext()
                .getSystemService(
                        Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                getApplicationContext());
        RemoteViews notif = new RemoteViews(getApplicationContext()
                .getPackageName(), R.layout.auto_notif);
        notif.setViewVisibility(R.id.auto_notif_button_start, View.GONE);
        notif.setViewVisibility(R.id.auto_notif_button_stop, View.GONE);
        notif.setViewVisibility(R.id.auto_notif_progress, View.GONE);
        notif.setTextViewText(R.id.auto_notif_title, "Upload complete: "
                + title);
        mBuilder.setSmallIcon(R.drawable.ic_stat_navigation_refresh);
        Intent i = new Intent(getApplicationContext(), Main.class);
        PendingIntent pi = PendingIntent.getActivity(
                getApplicationContext(), 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notif.setOnClickPendingIntent(R.id.auto_notif_layout, pi);
        mBuilder.setContent(notif);
        Notification notification = mBuilder.build();
        // AUTO_CANCEL removes the notification when it is tapped; the assignment overwrites the
        // flags the builder set.
        notification.flags = Notification.FLAG_AUTO_CANCEL
                | Notification.FLAG_INSISTENT;
        notification.contentIntent = pi;
        notiServ.notify(0, notification);
    }
}
