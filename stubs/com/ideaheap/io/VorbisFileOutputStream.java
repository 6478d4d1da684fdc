/*
 * Stand-in for the VorbisFileOutputStream of the native JNI Vorbis library (com.ideaheap.io).
 * The PCM is piped into ffmpeg, which encodes it with libvorbis into the .ogg file. The app's
 * quality (0.0 to 1.0) is passed as libvorbis -q:a quality*10 and kept exactly in the
 * QUALITY comment tag, which VorbisFileInputStream reads back. As the library does, it writes the
 * file as it goes: ffmpeg skips probing its raw input and flushes each packet.
 */
package com.ideaheap.io;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class VorbisFileOutputStream {
	static final String QUALITY_TAG = "QUALITY";

	Process process;
	OutputStream out;
	String path;

	public VorbisFileOutputStream(String path, VorbisInfo info) throws IOException {
		this.path = path;
		ProcessBuilder pb = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error",
				"-probesize", "32", "-analyzeduration", "0", "-f", "s16le", "-ar", String.valueOf(info.sampleRate),
				"-ac", String.valueOf(info.channels), "-i", "pipe:0",
				"-c:a", "libvorbis", "-q:a", String.valueOf(info.quality * 10f),
				"-metadata", QUALITY_TAG + "=" + info.quality,
				"-flush_packets", "1", "-y", path);
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
		process = pb.start();
		out = new BufferedOutputStream(process.getOutputStream(), 65536);
	}

	/** Writes 16-bit samples (interleaved for stereo) little-endian to the encoder. */
	public void write(short[] pcm) throws IOException {
		byte[] b = new byte[pcm.length * 2];
		for (int i = 0; i < pcm.length; i++) {
			b[i * 2] = (byte) pcm[i];
			b[i * 2 + 1] = (byte) (pcm[i] >> 8);
		}
		out.write(b);
	}

	/** Ends the stream and waits until ffmpeg has finished the file. */
	public void close() throws IOException {
		out.close();
		int exit;
		try {
			exit = process.waitFor();
		} catch (InterruptedException e) {
			process.destroy();
			Thread.currentThread().interrupt();
			throw new IOException("interrupted while encoding " + path);
		}
		if (exit != 0) {
			throw new IOException("ffmpeg exited with " + exit + " encoding " + path);
		}
	}
}
