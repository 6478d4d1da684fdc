/*
 * Converts a recorded file to OGG or M4A in a bound Android service. A client binds, gets the
 * service through LocalBinder and calls startConverting. That call takes a partial wake lock and
 * launches BackgroundConverter. The task goes to the foreground, starts an AudioInnerConverter
 * thread for the encoding, and polls it once a second to forward progress to Main. When the thread
 * ends, it either updates the Persist record or rolls back and deletes partial files, and
 * onPostExecute then finishes up. killConvert sets cancel flags that the encoders and both
 * completion paths read.
 */
package love.hifibase.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.todoroo.aacenc.AACToM4A;

import java.io.File;
import java.util.LinkedHashMap;

import love.hifibase.Constants;
import love.hifibase.Main;
import love.hifibase.R;
import love.hifibase.encode.EncodeUtil;
import love.hifibase.persist.Persist;
import love.hifibase.util.ForegroundCompat;
import love.hifibase.util.Util;

public class AudioConverter extends Service {

	BackgroundConverter converter;
	PowerManager.WakeLock mWakeLock;
	public boolean isConverting;
	Persist persist;
	String recFormat, convf;
	NotificationManager mNotificationManager;
	public AudioInnerConverter aic;
	public boolean killedByUser;
	long tempSize;
	Vibrator vibrator;
	private final IBinder mBinder = new LocalBinder();
	/**
	 * When false, the polling loop skips progress reports. The code shown only sets it to true, at
	 * the start of each background run.
	 */
	public static boolean publishProgress;

	@Override
	public void onCreate() {
		super.onCreate();
		isConverting = false;
		killedByUser = false;
	}
	
	/**
	 * Releases the wake lock only if it is held. killedByUser makes onPostExecute skip its
	 * completion work and sends the thread into its cancel branch. The two static flags are read
	 * by the encoders.
	 */
	public void killConvert()
	{
		if(mWakeLock!=null)
			if(mWakeLock.isHeld())
				mWakeLock.release();
		killedByUser = true;
		EncodeUtil.isCancelled = true;
		AACToM4A.kill = true;
		ForegroundCompat.stopForegroundCompat(Constants.NOTI_CONVERTING, this, mNotificationManager);
	}

	public class LocalBinder extends Binder {
		public AudioConverter getService() {			
			return AudioConverter.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {		
		return mBinder;
	}
	

	/**
	 * Refuses to start while an earlier task is not FINISHED or the encoder thread is not
	 * TERMINATED, and dismisses the progress dialog instead. For example, a second call while a
	 * thread is RUNNABLE keeps the first job and only sends hDismissProgDia.
	 */
	public void startConverting(Persist persist, String recFormat) {
		Util.log("AudioConverter.startConverting: PersistID:" + persist.fid);
		boolean convGo=true;
		if (converter != null) {
			if (converter.getStatus() != AsyncTask.Status.FINISHED) {
				System.out.println("converter.getStatus() != AsyncTask.Status.FINISHED");
				convGo=false;
			}
		}
		if (aic != null) {
			if(aic.getState()!= Thread.State.TERMINATED){
				Util.log("aic is alive");
				convGo=false;
			}
		}	
		
		if(convGo){			
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			killedByUser=false;
			vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
			killedByUser=false;
			this.persist = persist;
			this.recFormat = recFormat;
			this.convf = persist.fid;
			// Acquired before execute so the CPU stays on during encoding. It is released in
			// onPostExecute or killConvert.
			mWakeLock.acquire();
			converter = new BackgroundConverter();
			converter.execute();
		}
		else Util.sendPending(getApplicationContext(), Main.hDismissProgDia);
	}
	
	/**
	 * Sends persist.fid, which after a completed run is already finalF, because the thread
	 * rewrites fid before it terminates.
	 */
	public void sendOnConversionStopMsg() {
		Bundle ret = new Bundle();				
		Util.log("sendOnConversionStopMsg(). persist:"+persist.toFullString());
		ret.putString("persistId", persist.fid);
		Util.sendPendingAndExtras(getApplicationContext(), Main.hOnConversionStop,
				ret);
	}

	public class BackgroundConverter extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			ForegroundCompat.startForegroundCompat(AudioConverter.this, Constants.NOTI_CONVERTING, genNotif(R.string.uit_compressing),
					mNotificationManager);
			Util.log("BackgroundConverter.start");
			isConverting = true;
			// Records the source file's length before encoding starts.
			tempSize = new File(convf).length();
			publishProgress = true;
			aic = new AudioInnerConverter(persist.sampleRate, persist.quality);
			aic.start();
			// poll the encoder thread once a second and report its progress
			while(aic.getState()!= Thread.State.TERMINATED){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {}
				if(publishProgress){					
					Util.log(""+EncodeUtil.getProgress());
					publishProgress(EncodeUtil.getProgress());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// After a kill nothing happens here, since killConvert already left the foreground and
			// released the lock.
			if (!killedByUser && isConverting) {
				if (mWakeLock != null)
					if (mWakeLock.isHeld())
						mWakeLock.release();
				Util.log("Converter.onPostExecute");
				ForegroundCompat.stopForegroundCompat(Constants.NOTI_CONVERTING, AudioConverter.this, mNotificationManager);
				// Uses its own notification id, separate from the foreground notification's.
				notifyComplete();
				isConverting = false;
				converter = null;
				sendOnConversionStopMsg();
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			Bundle bun = new Bundle();
			// values[0] holds the single value that EncodeUtil.getProgress returned during
			// polling.
			bun.putInt(Main.E_PROG_UPDATE, values[0]);
			Util.sendPendingAndExtras(getApplicationContext(), Main.hProgUpdate, bun);
		}

	}
	public class AudioInnerConverter extends Thread {		
		
		int sampleFreq;
		float quality;
		String aacF, finalF;

		AudioInnerConverter(int sampleFreq, float quality){
			this.sampleFreq = sampleFreq;
			this.quality = quality;
		}
		
		public void run(){
			Util.log("AIC.start recFormat=" + recFormat + "persist:"+persist.toFullString());
			LinkedHashMap<String,Persist> persistedItems = Persist.getPersistedItems(getApplicationContext());
			// recFormat is the requested target. Any value other than "OGG" takes the M4A path,
			// and both outputs are named from fid with its suffix stripped.
			if (recFormat.equals("OGG")) {				
				finalF = Util.stripSuffix(persist.fid) + ".ogg";
				// Both paths read convf. aacF stays null here.
				EncodeUtil.wav2ogg(convf, finalF, sampleFreq, quality, persist.isMono);			
			} else {		
				String m4a = Util.stripSuffix(persist.fid) + ".m4a";
				aacF = Util.stripSuffix(persist.fid) + ".aac";
				finalF = Util.stripSuffix(persist.fid) + ".m4a";
				EncodeUtil.wav2m4a(getApplicationContext(), convf, 
						aacF, m4a, sampleFreq, Util.qual2Bitrate(quality), persist.isMono);
				Util.log("TOTAL KB");
				// delete the temporary source file and the persisted temporary AAC entry
				if (persist.recFormat.equals("AAC")&& !killedByUser) {
					File f = new File(persist.tempfid);
					if (f.exists()) 
						f.delete();
					
					if (persistedItems.containsKey(aacF)) {
						Persist.delete(getApplicationContext(), aacF);
					}
				}
			}
			Util.log("AIC.conversionFinished");
			Util.log("killedByUser:"+killedByUser);
			Util.log("isConverting:"+isConverting);
			// Success needs both no kill and isConverting still true. Only then does the record
			// point at the new file and get marked converted.
			if (!killedByUser && isConverting) {
				Util.log("Conversion run to completetion");
				persist.converted = true;
				persist.fid = finalF;
				persist.recFormat = recFormat;
				persist.persist(getApplicationContext());
			} else {
				Util.log("Conversion cancelled");
				// A cancelled AAC source reverts the record to its WAV temp file, so the entry
				// still points at a playable file.
				if (persist.recFormat.equals("AAC")) {
					Util.log("AAC");
					String wavFid = persist.tempfid;
					persist.fid = wavFid;
					persist.tempfid = wavFid;
					persist.recFormat = "WAV";
					persist.converted = false;
					persist.persist(getApplicationContext());
					
					// revert to the WAV file and delete the temporary AAC file
					String m4af = Util.stripSuffix(persist.fid);
					File f = new File(m4af + ".aac");
					if (f.exists()) {
						f.delete();
					}
					LinkedHashMap<String, Persist> pids = Persist.getPersistedItems(getApplicationContext());
					if (pids.containsKey(m4af+".aac"))
						Persist.delete(getApplicationContext(), m4af+".aac");
				}

				// if conversion is killed delete partially converted file
				Util.log("deleting partially converted file");
				// On the OGG path aacF stays null, so only finalF is removed there.
				if (finalF != null) {
					File f = new File(finalF);
					if (f.exists())
						f.delete();
				}
				if (aacF != null) {
					File f = new File(aacF);
					if (f.exists())
						f.delete();
				}
				
			}
		}
	}

	public void notifyComplete() {
		// Posts under NOTI_REC_FINISHED, then vibrates for 200 ms.
		mNotificationManager.notify(Constants.NOTI_REC_FINISHED, genNotif(R.string.uit_recording_ready));
		vibrator.vibrate(200);
	}

	public Notification genNotif(int notif) {
		Intent notificationIntent = new Intent(getApplicationContext(), Main.class);
		// Request code 0 and no flags, so every notification opens Main with the same plain
		// intent.
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent, 0);
					NotificationCompat.Builder mBuilder =
				    new NotificationCompat.Builder(this)
				    .setSmallIcon(R.drawable.ic_notif)
				    .setContentTitle(getString(notif))
				    .setContentText(getString(notif))
				    .setContentIntent(contentIntent)
				    .setAutoCancel(true);
	
				return mBuilder.build();
	}

}
