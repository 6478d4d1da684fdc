/*
 * Parses the start of a RIFF/WAVE stream chunk by chunk up to the data chunk, keeping the fmt
 * values it meets and the data chunk's declared size. read leaves the stream at the first sample
 * byte, so a caller can go on to read samples from the same stream. Little-endian helpers decode
 * the fields, and readFully and skipFully turn a stream that ends early into an EOFException
 * instead of a silent stop.
 */
package love.hifibase.encode;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the header of a RIFF/WAVE file: the fmt chunk's values and the size of the data chunk.
 * Chunks other than fmt and data are skipped.
 */
public class WaveHeader {

	int numChannels;
	int sampleRate;
	int byteRate;
	int bitsPerSample;
	int numBytes;

	public WaveHeader() {
	}

	/**
	 * Reads up to the first sample byte of the data chunk and leaves the stream there. Returns the
	 * number of header bytes read. Throws IOException if the stream is not a WAV file.
	 */
	public int read(InputStream in) throws IOException {
		byte[] b = new byte[16];
		// The 12-byte preamble: the "RIFF" tag, a total size that is not checked, and "WAVE".
		readFully(in, b, 12);
		if (!tag(b, 0, "RIFF") || !tag(b, 8, "WAVE")) {
			throw new IOException("not a RIFF/WAVE stream");
		}
		int count = 12;
		boolean hasFmt = false;

		while (true) {
			readFully(in, b, 8);
			count += 8;
			// The mask reads the size as unsigned, so sizes of 2^31 or more stay positive in the
			// long.
			long size = le32(b, 4) & 0xffffffffL;

			if (tag(b, 0, "data")) {
				if (!hasFmt) {
					throw new IOException("WAVE data chunk before fmt chunk");
				}
				numBytes = (int) size;
				// The data size is not added, so the count is exactly the bytes consumed so far.
				return count;
			}

			// Chunks are padded to an even length.
			long chunkLen = size + (size & 1);
			if (tag(b, 0, "fmt ")) {
				// fmt must hold at least the 16 bytes of the basic PCM fields; any extra bytes are
				// skipped after them.
				if (size < 16) {
					throw new IOException("WAVE fmt chunk too short");
				}
				readFully(in, b, 16);
				// Offsets within the fmt body: channels at 2, rate at 4, byte rate at 8 and bits
				// per sample at 14; the format code at 0 and block align at 12 are not kept.
				numChannels = le16(b, 2);
				sampleRate = le32(b, 4);
				byteRate = le32(b, 8);
				bitsPerSample = le16(b, 14);
				hasFmt = true;
				// E.g. a size of 17 pads to 18, so 2 bytes are skipped, the pad byte included.
				skipFully(in, chunkLen - 16);
			} else {
				skipFully(in, chunkLen);
			}
			// E.g. 12 + 8 + 16 = 36 after a 16-byte fmt; with data next, read returns 44.
			count += chunkLen;
		}
	}

	public int getByteRate() {
		return byteRate;
	}

	public int getNumChannels() {
		return numChannels;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getBitsPerSample() {
		return bitsPerSample;
	}

	/** The size of the data chunk in bytes, as the header gives it. */
	public int getNumBytes() {
		return numBytes;
	}

	private static boolean tag(byte[] b, int off, String id) {
		for (int i = 0; i < 4; i++) {
			if (b[off + i] != (byte) id.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	private static int le16(byte[] b, int off) {
		return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8);
	}

	/**
	 * Built as a signed int, so a value with the top bit set comes back negative.
	 */
	private static int le32(byte[] b, int off) {
		return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16)
				| ((b[off + 3] & 0xff) << 24);
	}

	private static void readFully(InputStream in, byte[] b, int len) throws IOException {
		int off = 0;
		while (off < len) {
			// InputStream.read may return fewer bytes than asked, so it loops until len bytes are
			// in.
			int n = in.read(b, off, len - off);
			if (n < 0) {
				throw new EOFException("end of stream in WAVE header");
			}
			off += n;
		}
	}

	private static void skipFully(InputStream in, long len) throws IOException {
		byte[] buf = new byte[4096];
		while (len > 0) {
			int n = in.read(buf, 0, (int) Math.min(buf.length, len));
			if (n < 0) {
				throw new EOFException("end of stream in WAVE header");
			}
			len -= n;
		}
	}
}
