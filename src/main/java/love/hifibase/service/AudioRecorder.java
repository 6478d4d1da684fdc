/*
 * Runs a bound background service that records microphone audio into a WAV, OGG or AAC file. A
 * client binds through LocalBinder and calls startRecording, which picks output paths, saves a
 * Persist record, opens an AudioRecord and starts BackgroundRecorder. That task reads buffers in a
 * loop into one EncodingStages subclass chosen by format, and posts signal power and elapsed
 * seconds to Main. The loop ends when isRecording goes false, the time limit passes or space runs
 * low; pause and stop are driven through the public isPaused and isRecording fields. The finally
 * blocks save the record, close the encoder, release the AudioRecord and wake lock, and leave the
 * foreground.
 */
package love.hifibase.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;
import android.support.v4.app.NotificationCompat;

import com.ideaheap.io.VorbisFileOutputStream;
import com.ideaheap.io.VorbisInfo;
import com.todoroo.aacenc.AACEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Date;

import love.hifibase.Constants;
import love.hifibase.Main;
import love.hifibase.R;
import love.hifibase.encode.EncodeUtil;
import love.hifibase.encode.WavWriter;
import love.hifibase.persist.GrowthPersist;
import love.hifibase.persist.Persist;
import love.hifibase.util.BillingUtil;
import love.hifibase.util.Bytes;
import love.hifibase.util.ForegroundCompat;
import love.hifibase.util.NetIO;
import love.hifibase.util.SignalUtil;
import love.hifibase.util.Util;

public class AudioRecorder extends Service {
	/**
	 * Returned by every onBind, so all clients share this one service instance.
	 */
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Created fresh on each successful startRecording, acquired just before the task starts, and
	 * released in the task's inner finally or in onDestroy, whichever comes first.
	 */
	PowerManager.WakeLock mWakeLock;
	NotificationManager mNotificationManager;

	AudioRecord recordInstance = null;
	/**
	 * Read on each pass of the read loop; while true the loop sleeps instead of reading, so no
	 * audio is encoded.
	 */
	public boolean isPaused; // setup on start
	/**
	 * Set true only after the AudioRecord initializes; clearing it from outside ends the read loop
	 * on its next pass, and the task's outer finally clears it too.
	 */
	public boolean isRecording;

	public boolean isMono;
	public BackgroundRecorder recorder = null;
	/**
	 * Holds minBuf samples for OGG reads; for the other formats it is replaced by the converted
	 * byte buffer at each signal poll.
	 */
	short[] tempBuffer; // 16bit buffer
	byte[] tempBB; // raw bytes buffer (16bit)
	/**
	 * Final output path; for WAV it is also tempf, while for OGG and AAC tempf is null.
	 */
	String convf;
	String tempf;
	/**
	 * Free storage measured once at start, before any audio is written.
	 */
	long storageSize;
	public int sampleRate;
	public int minBuf;

	public Persist persist;
	float quality;
	String recFormat;

	public boolean IS_UNLIMITED;
	public int REC_TIME_LIMIT;
	public int MAX_SIZE;

	EncodingStages encoder;

	public class LocalBinder extends Binder {
		public AudioRecorder getService() {
			return AudioRecorder.this;
		}
	}

	@Override
	public void onCreate() {
		Util.log("onCreate");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Releases the wake lock if the task's finally has not already done so.
		Util.log("onDestroy");
		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * startRecording overwrites IS_UNLIMITED from BillingUtil, so this only changes the current
	 * take; the loop rereads the flag at each one-second tick.
	 */
	public void setUnlimited(boolean isUnlimited) {
		Util.log("SETTING UNLIMT!");
		this.IS_UNLIMITED = isUnlimited;
	}

	public boolean startRecording(String _recFormat, int _sampleRate,
			float quality, boolean _isMono) {
		Util.log("startRecording");

		IS_UNLIMITED = BillingUtil.isUnlimited(getApplicationContext());
		// Base limit in seconds from a string resource plus 60 s per GrowthPersist count; for
		// example a resource value of 300 with a count of 2 gives 420.
		REC_TIME_LIMIT = Integer.parseInt(getApplicationContext()
				.getResources().getString(R.string.lite_rec_time))
				+ GrowthPersist.getNumTwit(getApplicationContext()) * 60;

		MAX_SIZE = Integer.parseInt(getApplicationContext().getString(
				R.string.fullSize));

		// The Settings choice sets the channel choice, the Persist record and the encoders.
		isMono = _isMono;
		// Each start clears pause so a new take begins recording at once.
		isPaused = false;

		this.quality = quality;
		this.sampleRate = _sampleRate;
		this.recFormat = _recFormat;
		boolean recGo;
		// A new take may start only when no task exists or the previous one has finished.
		if (recorder == null) {
			recGo = true;
		} else if (recorder != null
				&& recorder.getStatus() == AsyncTask.Status.FINISHED) {
			recGo = true;
		} else {
			recGo = false;
		}

		// Otherwise nothing starts and the method still returns true.
		if (isRecording == false && recGo) {
			PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					this.getClass().getName());
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			int audioChannel;
			if (isMono)
				audioChannel = AudioFormat.CHANNEL_IN_MONO;
			else
				audioChannel = AudioFormat.CHANNEL_IN_STEREO;

			// Zero or a negative error code means this rate and channel mix is unsupported, so
			// start fails before any file or record is created.
			minBuf = AudioRecord.getMinBufferSize(_sampleRate, audioChannel,
					AudioFormat.ENCODING_PCM_16BIT);
			if (minBuf <= 0)
				return false;

			// Cleared so the worker thread builds a fresh encoder for this take's format.
			encoder = null;

			Date now = new Date();
			String title = Persist.getDateFormatter().format(now);
			tempf = Util.fileNameFilter(
					Util.createOutPath(".wav", getApplicationContext()), title);

			// Only the WAV branch writes a file through tempf; OGG and AAC encode straight into
			// convf.
			if (recFormat.equals("OGG")) {
				convf = Util.fileNameFilter(
						Util.createOutPath(".ogg", getApplicationContext()),
						title);
				tempf = null;
			} else if (recFormat.equals("AAC")) {
				convf = Util.fileNameFilter(
						Util.createOutPath(".aac", getApplicationContext()),
						title);
				tempf = null;
			} else {
				Util.log("setting convf on wav");
				convf = Util.fileNameFilter(
						Util.createOutPath(".wav", getApplicationContext()),
						title);
				tempf = convf;
			}

			// The record is saved with recTime 0 before any audio exists; the finally updates
			// recTime when the take ends.
			persist = new Persist(convf, tempf, _recFormat,
					Persist.getDateFormatter().format(now), now, _sampleRate,
					quality, 0, isMono);
			Util.log("persist.isMonoREC:" + persist.isMono);
			// Compressed formats are marked converted up front; WAV's closeMeta sets it false at
			// the end.
			if (recFormat.equals("OGG") || recFormat.equals("AAC")) {
				persist.converted = true;
			}
			persist.persistOnly(getApplicationContext());

			String dev = minBuf + "__" + Util.getDeviceString();
			NetIO.asyncWGET(getApplicationContext(),
					"http://stats-host.example/t.html?" + dev);

			// AAC reads use at least 4096 bytes; for example minBuf 3528 becomes 4096, giving 4096
			// shorts, 4096 bytes and an AudioRecord buffer of 4096 × 4 = 16384 bytes.
			if (recFormat.equals("AAC") && minBuf < 4096)
				minBuf = 4096;

			tempBuffer = new short[minBuf];
			tempBB = new byte[minBuf];

			storageSize = Util.getAvailableMemory(getApplicationContext());
			recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC,
					_sampleRate, audioChannel,
					AudioFormat.ENCODING_PCM_16BIT, tempBuffer.length * 4);

			Util.log((recordInstance.getState() == AudioRecord.STATE_INITIALIZED) ? "STATE:init"
					: "STATE:uninit");
			Util.log("SAMPLERATE:" + recordInstance.getSampleRate());
			Util.log("minBuf" + minBuf);
			// A record that could not open the microphone stays uninitialized, so none starts.
			if (recordInstance.getState() != AudioRecord.STATE_INITIALIZED) {
				recordInstance.release();
				recordInstance = null;
				return false;
			}

			// Order matters: isRecording must be true before the task runs, or its loop would exit
			// at once.
			isRecording = true;
			mWakeLock.acquire();
			ForegroundCompat.startForegroundCompat(this, Constants.NOTI_RECORDING, genNotif(),
					mNotificationManager);

			recorder = new BackgroundRecorder();
			recorder.execute();
		}
		return true;
	}

	public class BackgroundRecorder extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// The thread that reads audio runs at audio priority.
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

			// The encoder is built on the worker thread, so on the main thread encoder stays null
			// until this runs.
			if (recFormat.equals("WAV")) {
				encoder = new WavEncoder(minBuf);
			} else if (recFormat.equals("OGG")) {
				encoder = new OggEncoder(minBuf);
			} else if (recFormat.equals("AAC")) {
				encoder = new AACEncoder2(minBuf);
			}

			try {
				// wait until the recorder is initialized
				while (recordInstance.getState() != AudioRecord.STATE_INITIALIZED) {
				}

				long lastSignalPoll;
				long lastDigitsTime;
				int elapsedSeconds = 0;
				int secondsBeforePause = 0;
				long secondsSinceStart;

				long startRecordingTime;
				try {
					// A failed init ends the take before the read loop, through the finally below.
					encoder.initEncode();
					startRecordingTime = System.currentTimeMillis();
					lastSignalPoll = startRecordingTime;
					lastDigitsTime = startRecordingTime;

					recordInstance.startRecording();
					while (isRecording) {
						long now = System.currentTimeMillis();

						if (isPaused) {
							Thread.sleep(50);
							startRecordingTime = System.currentTimeMillis();
							secondsBeforePause = elapsedSeconds;
							// The clock was reset just after the sleep, so now is about 50 ms
							// earlier and the integer division gives 0. elapsedSeconds therefore
							// stays frozen at secondsBeforePause while paused. For example, 12 s then
							// pause holds 12, and 3 s after resume shows 15.
							secondsSinceStart = (int) (now - startRecordingTime) / 1000;
							elapsedSeconds = secondsBeforePause + (int) secondsSinceStart;
							sendDigitsMsg(elapsedSeconds);
							continue;
						}

						// OGG consumes 16-bit samples; WAV and AAC consume raw bytes. Only what a
						// read returned is encoded, and nothing after an error code.
						if (recFormat.equals("OGG")) {
							int n = recordInstance.read(tempBuffer, 0,
									tempBuffer.length);
							if (n > 0)
								encoder.encodeShort(n < tempBuffer.length ? Arrays.copyOf(tempBuffer, n) : tempBuffer);
						} else {
							int n = recordInstance.read(tempBB, 0, minBuf);
							if (n > 0)
								encoder.encodeBB(n < tempBB.length ? Arrays.copyOf(tempBB, n) : tempBB);
						}

						// Power is sampled at most about four times a second, from the latest
						// buffer.
						if ((now - lastSignalPoll) > 250) {
							lastSignalPoll = now;
							if (recFormat.equals("OGG"))
								; // already have shorts
							else
								tempBuffer = Bytes
										.toShortArray(
												tempBB,
												tempBB.length,
												ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
							double sp = SignalUtil.calcSigPower(tempBuffer, 0,
									tempBuffer.length);
							float scaledPower = (float) sp;
							sendPowerMsg(scaledPower);
						}
						// Once a second the counter is updated and both stop conditions are
						// checked; for example 5.4 s after start, with 0 s before any pause, gives
						// 5.
						if ((now - lastDigitsTime) > 1000) {
							lastDigitsTime = now;
							secondsSinceStart = (int) (now - startRecordingTime) / 1000;
							elapsedSeconds = secondsBeforePause + (int) secondsSinceStart;
							sendDigitsMsg(elapsedSeconds);

							// The check is strict, so with a limit of 420 the take ends at the
							// first tick showing 421, after Main is asked to show the upsell.
							if (!IS_UNLIMITED && elapsedSeconds > REC_TIME_LIMIT) {
								Util.sendPending(getApplicationContext(),
										Main.hShowTimeUpsell);
								break;
							}
							// Leaving the loop by break runs the finally block and then closeMeta.
							if (Util.isRunOutOfSpace(storageSize,
									encoder.getBytesWritten(), quality,
									getApplicationContext(), MAX_SIZE)) {
								break;
							}
						}
					}
				} finally {
					// Runs on every exit from the inner try, including a failed initEncode, so the
					// record gets the seconds counted so far.
					persist.recTime = elapsedSeconds;
					// AAC uses persistOnly here while WAV and OGG use persist.
					if (recFormat.equals("AAC"))
						persist.persistOnly(getApplicationContext());
					else
						persist.persist(getApplicationContext());

					try {
						encoder.closeEncode();
						Util.log("finally: closeEncode: "
								+ System.currentTimeMillis());
					} finally {
						// stop() only while actually recording; release() always, even when the
						// encoder failed to close.
						if (recordInstance.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
							Util.log("STOOPING");
							recordInstance.stop();
						}
						Util.log("REC INSTANCE STOPED");
						recordInstance.release();
						recordInstance = null;
						System.gc();
						if (mWakeLock != null && mWakeLock.isHeld())
							mWakeLock.release();
						Util.log("Finished with wakelock");
					}
				}

				// This is reached only when the loop exits normally. An exception from the loop or
				// from the finally block goes straight to the catch, so closeMeta is skipped.
				encoder.closeMeta();
				Util.log("encoder.closeMeta()");
			} catch (IOException e) {
				Util.logException(e);
			} catch (InterruptedException e) {
				Util.logException(e);
			} finally {
				// After an error too, the take ends and Main is told, so a new one can start.
				isRecording = false;
				ForegroundCompat.stopForegroundCompat(Constants.NOTI_RECORDING, AudioRecorder.this,
						mNotificationManager);
				// Clearing recorder lets the next startRecording pass the recGo check without
				// waiting for FINISHED status.
				recorder = null;

				// Main receives the output path of the take, whatever way the take ended.
				Util.sendRecordClick(getApplicationContext(), convf);
				Util.log("AudioRecorder Finished");
			}
			return null;
		}

	}

	/**
	 * Posts elapsed seconds to Main under hDigitsFlag; called at each one-second tick and on each
	 * 50 ms pass while paused.
	 */
	public void sendDigitsMsg(int sec) {
		final Bundle b = new Bundle();
		b.putInt(Main.E_DIGITS_SECONDS, sec);
		Util.sendPendingAndExtras(getApplicationContext(), Main.hDigitsFlag, b);
	}

	/**
	 * Posts the latest signal power to Main under hSigPowerFlag.
	 */
	public void sendPowerMsg(float power) {
		Bundle b = new Bundle();
		b.putFloat(Main.E_SIG_POWER, power);
		Util.sendPendingAndExtras(getApplicationContext(),
				Main.hSigPowerFlag, b);
	}

	/**
	 * Builds the ongoing notification shown while in the foreground; tapping it opens Main.
	 */
	public Notification genNotif() {
		Intent notificationIntent = new Intent(getApplicationContext(),
				Main.class);
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent, 0);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_notif)
				.setContentTitle(getString(R.string.uit_recording))
				.setContentText(getString(R.string.uit_recording))
				.setContentIntent(contentIntent);
		return mBuilder.build();
	}

	/**
	 * Each format follows one lifecycle: initEncode once before reading, encodeBB or encodeShort
	 * per buffer, closeEncode in the finally, then closeMeta only on a normal exit.
	 */
	public abstract class EncodingStages {
		/**
		 * Only WavEncoder updates this; the other formats report the output file's length instead.
		 */
		long bytesWritten = 0;
		int minBufferSize;
		boolean crashed;

		public abstract void initEncode() throws IOException;

		public abstract void encodeBB(byte[] bufArr) throws IOException;

		public abstract void encodeShort(short[] buf) throws IOException;

		public abstract void closeEncode() throws IOException;

		public abstract void closeMeta();

		public abstract long getBytesWritten();

		public EncodingStages(int min) {
			Util.log("EncodingStages constructor");
			this.minBufferSize = min;
		}

	}

	/**
	 * Writes raw PCM bytes after a placeholder header, then rewrites the header with the final
	 * data size on close.
	 */
	public class WavEncoder extends EncodingStages {
		FileOutputStream fos;

		public WavEncoder(int min) {
			super(min);
		}

		@Override
		public void initEncode() throws IOException {
			// Opened in append mode, so any bytes already in the file at tempf stay ahead of the
			// placeholder.
			fos = new FileOutputStream(tempf, true);
			// reserve space for the 44-byte WAV header written on close
			String pad = "";
			for (int i = 0; i < 44; i++)
				pad += " ";
			fos.write(pad.getBytes());
		}

		@Override
		public void closeEncode() throws IOException {
			if (fos != null) {
				fos.close();
			}
			// The header is written after the stream closes, from the byte count; for example
			// 88200 bytes of mono 16-bit audio at 44100 Hz is one second.
			WavWriter.writeWavHeader(tempf, (int) bytesWritten, sampleRate, 16,
					isMono);
		}

		@Override
		public void closeMeta() {
			// WAV output stays unconverted in the saved record.
			persist.converted = false;
		}

		@Override
		public long getBytesWritten() {
			return bytesWritten;
		}

		@Override
		public void encodeBB(byte[] bufArr) throws IOException {
			// This count feeds both the header's data size and the space check.
			bytesWritten += bufArr.length;
			fos.write(bufArr);
		}

		@Override
		public void encodeShort(short[] buf) throws IOException {
			// The read loop passes WAV only bytes, so this does nothing.
			;
		}
	}

	/**
	 * Streams 16-bit samples to a Vorbis file at convf, using the recording's rate, quality and
	 * channel count.
	 */
	public class OggEncoder extends EncodingStages {
		VorbisFileOutputStream vfs;

		public OggEncoder(int min) {
			super(min);
		}

		@Override
		public void initEncode() throws IOException {
			Util.log("OGG:initEncode()");
			VorbisInfo vi = new VorbisInfo();
			vi.sampleRate = sampleRate;
			vi.quality = quality;
			vi.channels = isMono ? 1 : 2;
			vfs = new VorbisFileOutputStream(convf, vi);
		}

		@Override
		public void encodeBB(byte[] bufArr) throws IOException {
			// The read loop passes OGG only shorts, so this does nothing.
			;
		}

		@Override
		public void encodeShort(short[] buf) throws IOException {
			vfs.write(buf);
		}

		@Override
		public void closeEncode() throws IOException {
			try {
				Util.log("Closing VorbisFileOutStream");
			} finally {
				// null when the output could not be opened, as WavEncoder's fos
				if (vfs != null)
					vfs.close();
				// Clearing vfs makes a second close do nothing.
				vfs = null;
				Util.log("Closed");
			}
		}

		@Override
		public void closeMeta() {
			persist.converted = true;
		}

		// the encoded output so far, which the space check compares with the free space
		@Override
		public long getBytesWritten() {
			return new File(convf).length();
		}
	}

	/**
	 * Wraps the native AAC encoder, then converts the raw AAC file to M4A on close.
	 */
	public class AACEncoder2 extends EncodingStages {
		AACEncoder encoder;

		public AACEncoder2(int min) {
			super(min);
		}

		@Override
		public void initEncode() throws IOException {
			Util.log("AAC2:initEncode()");
			encoder = new AACEncoder();
			// The AAC encoder is set up for the recording's channels and 16-bit samples.
			encoder.init(Util.qual2Bitrate(quality), isMono ? 1 : 2,
					sampleRate, 16, convf);
		}

		@Override
		public void encodeBB(byte[] bufArr) throws IOException {
			// Receives each read's bytes, at most minBuf, which startRecording raised to at least
			// 4096 for AAC.
			encoder.encode(bufArr);
		}

		@Override
		public void encodeShort(short[] buf) throws IOException {
			;
		}

		@Override
		public void closeEncode() throws IOException {
			encoder.uninit();
			// The conversion runs after uninit, so it works on the finished AAC file, and it gets
			// the Persist record that persistOnly has already saved.
			EncodeUtil.aac2m4a(getApplicationContext(), persist);
		}

		@Override
		public void closeMeta() {
		}

		// the encoded output so far, which the space check compares with the free space
		@Override
		public long getBytesWritten() {
			return new File(convf).length();
		}
	}
}
