/*
 * Reads only the header of a WAV file to learn its rate, channels and length, and cuts it by
 * copying a byte range of raw samples into a new WAV. ReadFile keeps the input file and derives
 * sample and frame counts. WriteFile reopens that file, parses the header again to reach the data,
 * skips to the first chosen frame and copies up to the last one. It then passes the path and the
 * copied size to WavWriter.writeWavHeader. Both paths accept only 16-bit mono or stereo, checked
 * by checkFormat.
 */
package love.hifibase.editor.soundfile;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import love.hifibase.encode.WavWriter;
import love.hifibase.encode.WaveHeader;
import love.hifibase.util.Util;

/**
 * A 16-bit PCM WAV, mono or stereo, split into frames of SAMPLES_PER_FRAME samples per channel.
 */
public class CheapWAV extends CheapSoundFile {

	static final int SAMPLES_PER_FRAME = 1024;
	/**
	 * The size of a RIFF header holding only fmt and data chunks; that many zero bytes are
	 * reserved at the start of the output.
	 */
	static final int WAV_HEADER_SIZE = 44;

	int mSampleRate;
	int mChannels;
	int mNumSamples;
	int mNumFrames;

	public static CheapSoundFile.Factory getFactory() {
		return new CheapSoundFile.Factory() {
			public CheapSoundFile create() {
				return new CheapWAV();
			}
			public String[] getSupportedExtensions() {
				return new String[] { "wav" };
			}
		};
	}

	public CheapWAV() {
	}

	/**
	 * The sample data ends at the size in the header or the end of the file, whichever comes
	 * first, so a header that claims more data than the file holds is not trusted.
	 */
	public void ReadFile(File inputFile) throws FileNotFoundException, IOException {
		mInputFile = inputFile;
		InputStream in = new FileInputStream(inputFile);
		try {
			WaveHeader wh = new WaveHeader();
			int headerBytes = wh.read(in);
			checkFormat(wh);
			mSampleRate = wh.getSampleRate();
			mChannels = wh.getNumChannels();
			// Each sample takes 2 bytes per channel, e.g. 176400 data bytes in stereo give 44100
			// samples per channel.
			mNumSamples = (int) (dataBytes(wh, headerBytes) / (2 * mChannels));
			// Rounded up so a short last frame still counts, e.g. 44100 samples give 44 frames: 43
			// full and one of 68.
			mNumFrames = (mNumSamples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;
			Util.log("CheapWAV read " + inputFile + ": rate " + mSampleRate + " channels "
					+ mChannels + " samples " + mNumSamples + " frames " + mNumFrames);
		} finally {
			in.close();
		}
	}

	/** The bytes of sample data: the header's size or what the file holds, cut to whole samples. */
	long dataBytes(WaveHeader wh, int headerBytes) {
		// E.g. a header claiming 1000000 bytes in a 500044-byte file with a 44-byte header gives
		// 500000.
		long bytes = Math.min((long) wh.getNumBytes(), mInputFile.length() - headerBytes);
		// Drops a trailing partial sample, e.g. 1003 stereo bytes become 1000.
		return bytes - bytes % (2 * wh.getNumChannels());
	}

	/**
	 * Copies the PCM of the chosen frames out of mInputFile into a new WAV with the same sample
	 * rate and channel count. startTime and endTime are not used; the frames decide.
	 */
	public void WriteFile(Context ctx, File outputFile, int startFrame, int numFrames,
			double startTime, double endTime) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(mInputFile));
		FileOutputStream out = null;
		int sampleRate;
		int channels;
		int dataBytes = 0;
		try {
			WaveHeader wh = new WaveHeader();
			int headerBytes = wh.read(in);
			// The header is parsed again because that leaves the stream at the first sample byte,
			// which pos counts from.
			checkFormat(wh);
			sampleRate = wh.getSampleRate();
			channels = wh.getNumChannels();

			long dataBytesInFile = dataBytes(wh, headerBytes);
			// One frame in bytes, e.g. 1024 samples times 2 bytes times 2 channels gives 4096 in
			// stereo.
			long frameBytes = (long) SAMPLES_PER_FRAME * 2 * channels;
			long begin = startFrame * frameBytes;
			// Clamped to the data actually present, so a range running past the end is cut there.
			long end = Math.min(dataBytesInFile, (startFrame + (long) numFrames) * frameBytes);

			out = new FileOutputStream(outputFile);
			// room for the header, which is written once the data size is known
			out.write(new byte[WAV_HEADER_SIZE]);

			byte[] buf = new byte[65536];
			long pos = 0;
			while (pos < end) {
				// Before begin, reads go only up to begin and are dropped; after it, they go up to
				// end. No read straddles begin, so the byte at begin always starts a written
				// buffer.
				int want = (int) Math.min(buf.length, (pos < begin ? begin : end) - pos);
				int n = in.read(buf, 0, want);
				// A file shorter than expected ends the copy early; dataBytes then counts only
				// what was written.
				if (n == -1) {
					break;
				}
				if (pos >= begin) {
					out.write(buf, 0, n);
					dataBytes += n;
					if (mProgressListener != null) {
						// The fraction of the chosen range written so far, reaching 1 at end.
						mProgressListener.reportProgress(1.0 * (pos + n - begin) / (end - begin));
					}
				}
				pos += n;
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
		// Runs after both streams are closed, with the byte count actually copied; 16 bits and the
		// mono flag match what checkFormat allowed.
		WavWriter.writeWavHeader(outputFile.getAbsolutePath(), dataBytes, sampleRate, 16,
				channels == 1);
		Util.log("CheapWAV wrote " + outputFile + ": " + dataBytes + " bytes");
	}

	/**
	 * Only 16-bit mono or stereo PCM is cut, as that is all WavWriter can describe.
	 */
	static void checkFormat(WaveHeader wh) throws IOException {
		if (wh.getBitsPerSample() != 16 || wh.getNumChannels() < 1 || wh.getNumChannels() > 2) {
			throw new IOException("unsupported WAV: " + wh.getBitsPerSample() + " bits, "
					+ wh.getNumChannels() + " channels");
		}
	}

	@Override
	public String getFiletype() {
		return "WAV";
	}

	@Override
	public int getNumFrames() {
		return mNumFrames;
	}

	@Override
	public int getSamplesPerFrame() {
		return SAMPLES_PER_FRAME;
	}

	@Override
	public int getNumSamples() {
		return mNumSamples;
	}

	@Override
	public int getSampleRate() {
		return mSampleRate;
	}
}
