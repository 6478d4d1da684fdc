/*
 * Uploads one persisted item on demand: an ACTION_SINGLE_UPLOAD broadcast carries the item's key
 * in EXTRA_SINGLE_PID, and ACTION_NOTIF_STOP from the notification stops the upload. startSingle
 * runs an AsyncTask that looks the item up and, if it qualifies, passes it to doUpload, which
 * records uploadingPID and shows the progress notification at 0 %. stopUpload cancels from a
 * separate thread and redraws the notification in its stopped form, whose start button sends the
 * single-upload broadcast again for persistPid. Notifications share id 0 and the auto_notif
 * layout.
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

import java.io.File;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;

import love.hifibase.Main;
import love.hifibase.R;
import love.hifibase.persist.Persist;
import love.hifibase.util.Util;

import org.apache.http.client.methods.HttpUriRequest;

public class SingleSoundCloudService extends Service {
	// Binder given to clients
	private final IBinder mBinder = new LocalBinder();
	/**
	 * stopUpload aborts this request when it is non-null.
	 */
	HttpUriRequest mUploadRequest;
	int mTransferred;
	NotificationManager notiServ;
	/**
	 * The key from the last upload broadcast; the stopped notification's start button reuses it to
	 * retry the same item.
	 */
	public String persistPid;
	public String uploadingPID;
	/**
	 * Starts false here, unlike in AutoCloudService.
	 */
	boolean isStopped;
	private AsyncTask<String, String, String> mUploadTask;
	public final static String ACTION_NOTIF_STOP = "love.hifibase.service.SingleSoundCloudService.ACTION_NOTIF_STOP";
	public final static String ACTION_SINGLE_UPLOAD = "love.hifibase.service.SingleSoundCloudService.ACTION_SINGLE_UPLOAD";
	public final static String EXTRA_SINGLE_PID = "love.hifibase.service.SingleSoundCloudService.EXTRA_SINGLE_PID";

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			Util.log("Single Intent RECEIVED");
			String action = intent.getAction();
			Util.log("Single Intent ACTION:" + action);
			if(action.equals(ACTION_SINGLE_UPLOAD)) {
				// The key is stored before the upload starts so that the stopped notification can
				// send it again.
				persistPid = intent.getStringExtra(EXTRA_SINGLE_PID);
				Util.log("Single Intent PID:"+persistPid);
				startSingle(persistPid);
				Util.sendPending(getApplicationContext(),
						Main.hRefresh);
			} else if (action.equals(ACTION_NOTIF_STOP)) {
				stopUpload();
			}
		}
	};

	public class LocalBinder extends Binder {
		public SingleSoundCloudService getService() {
			return SingleSoundCloudService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.isStopped = false;
		// Cached once; both notification builders depend on it, so it is set before the receiver
		// can fire.
		this.notiServ = (NotificationManager) getApplicationContext()
				.getSystemService(Service.NOTIFICATION_SERVICE);
		
		// Register receivers
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_NOTIF_STOP);
		filter.addAction(ACTION_SINGLE_UPLOAD);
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

	/**
	 * Unlike the auto service, this clears mUploadTask unconditionally and always redraws the
	 * notification.
	 */
	protected void stopUpload() {
		this.isStopped = true;
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (mUploadRequest != null)
					mUploadRequest.abort();
				if (mUploadTask != null) {
					boolean didCancel = mUploadTask.cancel(true);
					Util.log("didCancel:"+didCancel);
				}
				mUploadTask = null;
				// Shows the stopped layout with a start button for persistPid, even if no task was
				// running.
				buildNotif("", 0, isStopped);
			}
		});
		thread.start();
	}

	/**
	 * Replaces mUploadTask without cancelling an earlier task.
	 */
	protected void startSingle(final String pid) {
		Util.log("START SINGLE");
		isStopped = false;
		
		mUploadTask = new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(final String... args) {
				// Loads the whole persisted map on each call in order to find one key.
				LinkedHashMap<String, Persist> pi = Persist.getPersistedItems(
						SingleSoundCloudService.this.getApplicationContext());
					Persist fPersist = pi.get(pid);
					File pf = new File(fPersist.fid);
					// Uses the same filter as the auto service: files over 500 bytes that have no
					// soundCloudPath. Otherwise no notification is shown.
					if (pf.length() > 500 && fPersist.soundCloudPath == null) {
						doUpload(pf, fPersist);
					}
				return null;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Util.log("ON POST EXECUTE SINGLESOUND");
			}

			protected void onCancelled() {
				super.onCancelled();
				Util.log("ON CANCELLED SINGLESOUND");
			}
		};
		mUploadTask.execute();
	}

	/**
	 * Marks the given file as uploading and shows the upload notification.
	 * <br />
	 * 
	 * @param pf
	 * @param fPersist
	 */
	void doUpload(File pf, Persist fPersist) {
		Util.log("DOING UPLOAD:");
		Util.log(fPersist.toFullString());
		uploadingPID = fPersist.fid;
		// At 0 the bar is empty and the title reads "title (.000 %)", because "#.000" drops the
		// leading zero.
		buildNotif(fPersist.title, 0, isStopped);
		mTransferred = 0;
	}

	/**
	 * Same layout as the auto service, but with no content intent, and the stopped start button
	 * carries the item key as an extra.
	 */
	public void buildNotif(String title, double percent, boolean isStopped) {
		int progress = (int) percent;
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(getApplicationContext());
		RemoteViews notif = new RemoteViews(getApplicationContext()
				.getPackageName(), R.layout.auto_notif);
		if (!isStopped) {
			Intent radio = new Intent(ACTION_NOTIF_STOP);
			notif.setProgressBar(R.id.auto_notif_progress, 100, progress,
					false);
			DecimalFormat df = new DecimalFormat("#.000");
			notif.setTextViewText(R.id.auto_notif_title, title + " ("
					+ df.format(percent) + " %)");
			PendingIntent pMain = PendingIntent.getBroadcast(
					getApplicationContext(), 0, radio,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notif.setOnClickPendingIntent(R.id.auto_notif_button_stop, pMain);
			notif.setViewVisibility(R.id.auto_notif_button_start, View.GONE);
			notif.setViewVisibility(R.id.auto_notif_button_stop, View.VISIBLE);
			notif.setViewVisibility(R.id.auto_notif_progress, View.VISIBLE);
		} else {
			Intent radio = new Intent(ACTION_SINGLE_UPLOAD);
			// With request code 0 and FLAG_UPDATE_CURRENT, each rebuild replaces the extra with
			// the current persistPid.
			radio.putExtra(EXTRA_SINGLE_PID, this.persistPid);
			PendingIntent pMain = PendingIntent.getBroadcast(
					getApplicationContext(), 0, radio,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notif.setOnClickPendingIntent(R.id.auto_notif_button_start, pMain);
			notif.setViewVisibility(R.id.auto_notif_button_start, View.VISIBLE);
			notif.setViewVisibility(R.id.auto_notif_button_stop, View.GONE);
			notif.setViewVisibility(R.id.auto_notif_progress, View.GONE);
			notif.setTextViewText(R.id.auto_notif_title, "Click to start upload");
		}
		mBuilder.setSmallIcon(R.drawable.ic_stat_navigation_refresh);
		mBuilder.setContent(notif);
		if (!isStopped) {
			Notification notification = mBuilder.build();
			// While running, the notification cannot be swiped away; when stopped it keeps the
			// builder's flags.
			notification.flags = Notification.FLAG_NO_CLEAR;
			notiServ.notify(0, notification);
		} else
			notiServ.notify(0, mBuilder.build());
	}

	/**
	 * Replaces id 0 with a completion line, hides all controls, and is removed when tapped.
	 */
	public void buildFinalNotif(String title) {
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(getApplicationContext());
		RemoteViews notif = new RemoteViews(getApplicationContext()
				.getPackageName(), R.layout.auto_notif);
		notif.setViewVisibility(R.id.auto_notif_button_start, View.GONE);
		notif.setViewVisibility(R.id.auto_notif_button_stop, View.GONE);
		notif.setViewVisibility(R.id.auto_notif_progress, View.GONE);
		notif.setTextViewText(R.id.auto_notif_title, "Upload complete: "
				+ title);
		mBuilder.setSmallIcon(R.drawable.ic_stat_navigation_refresh);
		mBuilder.setContent(notif);
		Notification notification = mBuilder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
		notiServ.notify(0,notification);
	}
}
