/*
 * Builds a 44-byte PCM WAV header in memory and writes it over the start of the given file,
 * keeping any bytes after it.
 */
package love.hifibase.encode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import love.hifibase.util.Bytes;
import love.hifibase.util.Util;

public class WavWriter {
	
	public static void writeWavHeader(String outFile, int totalSamplesInByte, int recordSampleRate, int bps,
			boolean isMono) throws IOException {

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(Bytes.toByteArray(0x52494646, true));
			// The RIFF size counts the 36 header bytes after this field plus the data, so 1000
			// data bytes give 1036.
			baos.write(Bytes.toByteArray(totalSamplesInByte + 36, false));
			baos.write(Bytes.toByteArray(0x57415645, true));
			baos.write(Bytes.toByteArray(0x666d7420, true));
			baos.write(Bytes.toByteArray(16, false));
			baos.write(Bytes.toByteArray((short) 0x01, false));
			int nc = isMono ? 1 : 2;
			baos.write(Bytes.toByteArray((short) nc, false));
			baos.write(Bytes.toByteArray(recordSampleRate, false));
			// Stereo at 44100 Hz and 16 bits gives 2 × 44100 × 16 / 8 = 176400 bytes per second.
			baos.write(Bytes.toByteArray(nc * recordSampleRate * bps / 8, false)); // bytepersec
			baos.write(Bytes.toByteArray((short) (nc * bps / 8), false)); // blockalgn
			baos.write(Bytes.toByteArray((short) bps, false));
			baos.write(Bytes.toByteArray(0x64617461, true));
			baos.write(Bytes.toByteArray(totalSamplesInByte, false));
			
			File file = new File(outFile);
			// The "rw" mode does not truncate, so the write at offset 0 replaces only the first 44
			// bytes.
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			try {
				raf.seek(0);
				raf.write(baos.toByteArray());
			} finally {
				raf.close();
			}
		} catch (IOException e) {
			Util.logException(e);
			// the caller must not take the file for a valid WAV
			throw e;
		}
	}
	
}
