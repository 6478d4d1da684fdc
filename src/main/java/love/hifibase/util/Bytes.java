/*
 * Byte-order helpers for audio data: splitting an int or a short into bytes, and joining byte
 * pairs into 16-bit samples, each in big- or little-endian order.
 */
package love.hifibase.util;

/**
 * Converts between numbers and their bytes in either byte order.
 */
public class Bytes {

	/** The 4 bytes of value, most significant first when bigEndian. */
	public static byte[] toByteArray(int value, boolean bigEndian) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			int shift = bigEndian ? 8 * (3 - i) : 8 * i;
			// E.g. 0x01020304 gives 01 02 03 04 big-endian and 04 03 02 01 little-endian; the cast
			// keeps the low 8 bits of each shift.
			b[i] = (byte) (value >> shift);
		}
		return b;
	}

	/** The 2 bytes of value, most significant first when bigEndian. */
	public static byte[] toByteArray(short value, boolean bigEndian) {
		byte[] b = new byte[2];
		if (bigEndian) {
			b[0] = (byte) (value >> 8);
			b[1] = (byte) value;
		} else {
			b[0] = (byte) value;
			b[1] = (byte) (value >> 8);
		}
		return b;
	}

	/**
	 * Reads the first length bytes of src as 16-bit samples, giving length / 2 shorts. A trailing
	 * odd byte is ignored.
	 */
	public static short[] toShortArray(byte[] src, int length, boolean bigEndian) {
		short[] dst = new short[length / 2];
		for (int i = 0; i < dst.length; i++) {
			// Masking keeps a byte's sign from spreading into the upper bits, and the cast to
			// short restores negative samples. E.g. little-endian ff 7f give 0x7fff, and 00 80
			// give -32768.
			int b0 = src[2 * i] & 0xff;
			int b1 = src[2 * i + 1] & 0xff;
			dst[i] = bigEndian ? (short) ((b0 << 8) | b1) : (short) ((b1 << 8) | b0);
		}
		return dst;
	}
}
