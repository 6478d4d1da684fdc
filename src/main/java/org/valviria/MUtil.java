/*
 * Small file helpers: the download folder under the app's private files dir, a file name taken
 * from a URL, the uncompressed size recorded in a gzip trailer, and a path with its suffix
 * removed.
 */
package org.valviria;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;

public class MUtil {

	/** The folder downloads are saved in, ending in "/". */
	public static String getDownloadPath(Context ctx) {
		return ctx.getFilesDir().getAbsolutePath() + "/download/";
	}

	/** The last path segment of url, e.g. "f.gz" for "http://host/dir/f.gz?x=1". */
	public static String url2Filename(String url) {
		return Uri.parse(url).getLastPathSegment();
	}

	/**
	 * The unpacked length a .gz file records in its last 4 bytes (ISIZE, little-endian, unsigned
	 * 32-bit, so the length modulo 2^32).
	 */
	public static long getGZipLength(String path) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(path, "r");
		try {
			// A file shorter than 4 bytes makes the offset negative, and the seek throws.
			raf.seek(raf.length() - 4);
			byte[] b = new byte[4];
			raf.readFully(b);
			// Masked to long before shifting, so the top byte cannot make the result negative,
			// e.g. bytes 10 27 00 00 give 10000.
			return (b[0] & 0xffL) | ((b[1] & 0xffL) << 8) | ((b[2] & 0xffL) << 16) | ((b[3] & 0xffL) << 24);
		} finally {
			raf.close();
		}
	}

	/** path without its last ".suffix"; a path whose file name has no '.' is returned unchanged. */
	public static String stripSuffix(String path) {
		int dot = path.lastIndexOf('.');
		// Comparing with the last '/' keeps a dot in a folder name from counting, e.g. "/a.b/c"
		// stays whole while "/a.b/c.gz" gives "/a.b/c".
		if (dot <= path.lastIndexOf('/')) {
			return path;
		}
		return path.substring(0, dot);
	}
}
