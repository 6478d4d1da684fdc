package love.hifibase.encode;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.ideaheap.io.VorbisFileInputStream;
import com.ideaheap.io.VorbisFileOutputStream;
import com.ideaheap.io.VorbisInfo;
import com.todoroo.aacenc.AACEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import love.hifibase.Main;
import love.hifibase.editor.soundfile.CheapSoundFile;
import love.hifibase.persist.Persist;
import love.hifibase.service.AudioConverter;
import love.hifibase.util.Util;

import org.valviria.FfmpegController;

/**
 * Converts recordings: WAV to OGG or to AAC and m4a, and AAC to m4a, with one progress count.
 */
public class EncodeUtil {

	/**
	 * These progress counters are shared by every conversion, and each conversion resets them, so
	 * running conversions at once mixes their progress.
	 */
	static long bytesRead, fileSize;

	public static boolean isCancelled = false, isM4a = false;

	public static int getProgress() {
		// Percent done. With fileSize 0 and nothing read, the quotient is NaN, which casts to 0.
		// bytesRead counts the header and each read's bytes, so it ends at fileSize, i.e. 100.
		return (int) ((double) bytesRead / (double) fileSize * 100);
	}

	/**
	 * Copies the persisted AAC file into an m4a file and replaces the stored record.
	 * @param persist
	 */
	public static void aac2m4a(Context ctx, Persist persist) {
		isCancelled = false;
		String fileOut = Util.stripSuffix(persist.fid);
		fileOut += ".m4a";
		
		Util.sendPending(ctx, Main.hScanProg);

		FfmpegController fc = new FfmpegController(ctx);
		fc.copy(persist.fid, fileOut);
		
		Util.sendPending(ctx, Main.hDismissProgScan);

		// The record is pointed at the m4a and saved before the old file is deleted.
		String oldFid = persist.fid;
		persist.fid = fileOut;
		persist.converted = true;
		persist.persist(ctx);

		// delete old file
		Persist.delete(ctx, oldFid);
	}
	
	
	public static void wav2m4a(Context ctx, String wavIn, String aacOut, String m4aOut, int sampleRate, int bitRate, boolean isMono) {
		try {
			isCancelled = false;

			AACEncoder aace = new AACEncoder();
			aace.init(bitRate, isMono ? 1 : 2, sampleRate, 16, aacOut);

			if (wavIn == null || aacOut == null || m4aOut == null) {
				Crashlytics.log("inFile == null || aacFile == null || m4aFile == null");
				return;
			}

			fileSize = new File(wavIn).length();
			bytesRead = 0;

			// process the data
			InputStream ios = null;
			try {
				byte[] tmp = new byte[4096];
				ios = new FileInputStream(wavIn);

				WaveHeader wh = new WaveHeader();
				// Consumes the WAV header so only sample data reaches the encoder.
				bytesRead = wh.read(ios);

				int n;
				while ((n = ios.read(tmp)) != -1) {
					if (isCancelled)
						break;

					bytesRead += n;
					aace.encode(Arrays.copyOf(tmp, n));
				}
			} finally {

				aace.uninit();

				if (ios != null) {
					try {
						ios.close();
					} catch (IOException e) {
						Util.logException(e);
					}
				}
			}

			if (!isCancelled) {
				Bundle b = new Bundle();
				b.putString("m4af", m4aOut);
				b.putString("aacf", aacOut);
				b.putInt("mult", 2);
				Util.sendPendingAndExtras(ctx, Main.hInitPoller, b);

				AudioConverter.publishProgress = false;
				// isM4a is true only while the copy below runs.
				isM4a = true;
				FfmpegController fc = new FfmpegController(ctx);
				fc.copy(aacOut, m4aOut);
				isM4a = false;

				// delete aac file
				new File(aacOut).delete();

				Util.sendPending(ctx, Main.hDismissProgDia);
			}

		} catch (IOException e) {
			Util.logException(e);
		}
	}

	public static void wav2ogg(String in, String out, int sampleRate, float quality, boolean isMono) {
		wav2ogg(in, out, sampleRate, quality, isMono, null);
	}

	public static void wav2ogg(String in, String out, int sampleRate, float quality, boolean isMono,
			CheapSoundFile.ProgressListener mProgressListener) {
		try {
			Util.log("wav2ogg: in(" + in + ") out:(" + out + ")");
			isCancelled = false;

			VorbisInfo vi = new VorbisInfo();
			vi.channels = isMono ? 1 : 2;
			vi.sampleRate = sampleRate;
			vi.quality = quality;
			VorbisFileOutputStream vfo = new VorbisFileOutputStream(out, vi);

			fileSize = new File(in).length();
			bytesRead = 0;

			// process the data
			InputStream ios = null;
			try {
				byte[] data = new byte[4096];
				ios = new FileInputStream(in);

				WaveHeader wh = new WaveHeader();
				bytesRead = wh.read(ios);

				int n;
				while ((n = ios.read(data)) != -1) {
					if (isCancelled)
						break;

					bytesRead += n;
					ByteBuffer bb = ByteBuffer.wrap(data);
					final short[] pcm = new short[n / 2];
					// The bytes read become 16-bit little-endian samples: a full 4096-byte block
					// gives 4096 / 2 = 2048 shorts.
					bb.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);

					vfo.write(pcm);
					// Progress is a fraction of the file size, e.g. 8192 of 16384 bytes gives 0.5.
					if (mProgressListener != null)
						mProgressListener.reportProgress(1.0f * bytesRead / fileSize);
				}
			} finally {
				vfo.close();
				if (ios != null) {
					try {
						ios.close();
					} catch (IOException e) {
						Util.logException(e);
					}
				}
			}
		} catch (IOException e) {
			Util.logException(e);
		}
	}

	public static double round(double unrounded, int precision, int roundingMode) {
		// new BigDecimal(double) keeps the exact binary value, so 2.345, stored slightly below,
		// rounds to 2.34 at precision 2 with ROUND_HALF_UP.
		BigDecimal bd = new BigDecimal(unrounded);
		BigDecimal rounded = bd.setScale(precision, roundingMode);

		return rounded.doubleValue();
	}

	/**
	 * Add ADTS header at the beginning of each and every AAC packet. This is
	 * needed as MediaCodec encoder generates a packet of raw AAC data.
	 * 
	 * Note the packetLen must count in the ADTS header itself.
	 */
	public static void addADTStoPacket(byte[] packet, int packetLen, int sampleRate, int chanCount) {

		final int[] AUDIO_SAMPLING_RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000,
				11025, 8000, 7350, -1, -1, -1 };
		int freqIdx;
		// an unknown rate leaves freqIdx at the table length
		for (freqIdx = 0; freqIdx < AUDIO_SAMPLING_RATES.length && AUDIO_SAMPLING_RATES[freqIdx] != sampleRate; freqIdx++) {
		}
		int chanCfg = chanCount;

		// fill in ADTS data
		packet[0] = (byte) 0xFF;
		packet[1] = (byte) 0xF9;
		// Holds two profile bits (AACObjectLC minus 1), four sampling-index bits, then the top bit
		// of the 3-bit channel config. For example, 44100 Hz gives freqIdx 4.
		packet[2] = (byte) (((MediaCodecInfo.CodecProfileLevel.AACObjectLC - 1) << 6) + (freqIdx << 2)
				+ (chanCfg >> 2));
		// packetLen is a 13-bit field spread over bytes 3 to 5, so it must stay below 8192. For
		// 371: byte 3 gets 0, byte 4 = 46, byte 5 = 96 + 31 = 127.
		packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
		packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
		packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
		packet[6] = (byte) 0xFC;
	}

	/**
	 * Debug helper: logs the file length and sample count of a Vorbis file.
	 */
	public void testVFIS(String vin) {
		try {
			long flen = new File(vin).length();
			VorbisFileInputStream vfis = new VorbisFileInputStream(vin);

			short[] pcmData = new short[2048];
			int samplesRead, totSamples = 0;
			while ((samplesRead = vfis.read(pcmData)) != -1) {
				totSamples += samplesRead;
			}

			Util.log("TESTV: ogglen:" + flen);
			Util.log("TESTV: samples:" + totSamples);

			vfis.close();
		} catch (IOException e) {
			Util.logException(e);
		}
	}
}
