/*
 * Stand-in for the AACEncoder of the native AAC encoder library (com.todoroo.aacenc).
 * The PCM is piped into ffmpeg, which encodes it with its aac encoder into an ADTS .aac file. As the
 * library does, it writes the file as it goes: ffmpeg skips probing its raw input and flushes each
 * packet.
 */
package com.todoroo.aacenc;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AACEncoder {
	Process process;
	OutputStream out;
	String outFile;

	public AACEncoder() {
	}

	/** The input is taken as 16-bit little-endian PCM; bitsPerSample is not used otherwise. */
	public void init(int bitRate, int channels, int sampleRate, int bitsPerSample, String outFile)
			throws IOException {
		this.outFile = outFile;
		ProcessBuilder pb = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error",
				"-probesize", "32", "-analyzeduration", "0", "-f", "s16le", "-ar", String.valueOf(sampleRate),
				"-ac", String.valueOf(channels), "-i", "pipe:0",
				"-c:a", "aac", "-b:a", String.valueOf(bitRate),
				"-f", "adts", "-flush_packets", "1", "-y", outFile);
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
		process = pb.start();
		out = new BufferedOutputStream(process.getOutputStream(), 65536);
	}

	public void encode(byte[] pcm) throws IOException {
		out.write(pcm);
	}

	/** Ends the stream and waits until ffmpeg has finished the file. */
	public void uninit() throws IOException {
		out.close();
		int exit;
		try {
			exit = process.waitFor();
		} catch (InterruptedException e) {
			process.destroy();
			Thread.currentThread().interrupt();
			throw new IOException("interrupted while encoding " + outFile);
		}
		if (exit != 0) {
			throw new IOException("ffmpeg exited with " + exit + " encoding " + outFile);
		}
	}
}
