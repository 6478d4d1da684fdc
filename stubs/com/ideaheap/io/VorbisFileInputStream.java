/*
 * Stand-in for the VorbisFileInputStream of the native JNI Vorbis library (com.ideaheap.io).
 * The stream info comes from ffprobe when the stream is opened; the samples are decoded by
 * ffmpeg to 16-bit little-endian PCM, started at the first read.
 */
package com.ideaheap.io;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.File;

public class VorbisFileInputStream {
	String path;
	VorbisInfo info;
	Process process;
	InputStream in;
	byte[] buf = new byte[0];

	public VorbisFileInputStream(String path) throws IOException {
		this.path = path;
		if (!new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		info = probe(path);
	}

	static VorbisInfo probe(String path) throws IOException {
		ProcessBuilder pb = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a:0",
				"-show_entries", "stream=sample_rate,channels,duration_ts:stream_tags="
						+ VorbisFileOutputStream.QUALITY_TAG,
				"-of", "default=noprint_wrappers=1", path);
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		Process p = pb.start();
		p.getOutputStream().close();
		VorbisInfo vi = new VorbisInfo();
		boolean found = false;
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
		try {
			String line;
			while ((line = r.readLine()) != null) {
				int eq = line.indexOf('=');
				if (eq < 0)
					continue;
				String key = line.substring(0, eq);
				String value = line.substring(eq + 1).trim();
				try {
					if (key.equals("sample_rate")) {
						vi.sampleRate = Integer.parseInt(value);
						found = true;
					} else if (key.equals("channels")) {
						vi.channels = Integer.parseInt(value);
					} else if (key.equals("duration_ts")) {
						vi.length = Long.parseLong(value);
					} else if (key.equalsIgnoreCase("TAG:" + VorbisFileOutputStream.QUALITY_TAG)) {
						vi.quality = Float.parseFloat(value);
					}
				} catch (NumberFormatException e) {
					// "N/A" and the like leave the field at 0
				}
			}
		} finally {
			r.close();
		}
		int exit;
		try {
			exit = p.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("interrupted while probing " + path);
		}
		if (exit != 0 || !found) {
			throw new IOException("not a readable audio file: " + path);
		}
		return vi;
	}

	public VorbisInfo getInfo() {
		return info;
	}

	/**
	 * Fills pcm with decoded 16-bit samples (interleaved for stereo).
	 * @return the number of samples read, -1 at the end of the stream
	 */
	public int read(short[] pcm) throws IOException {
		if (in == null) {
			ProcessBuilder pb = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-i", path,
					"-f", "s16le", "-c:a", "pcm_s16le", "pipe:1");
			pb.redirectError(ProcessBuilder.Redirect.INHERIT);
			process = pb.start();
			process.getOutputStream().close();
			in = process.getInputStream();
		}
		if (buf.length < pcm.length * 2) {
			buf = new byte[pcm.length * 2];
		}
		int want = pcm.length * 2;
		int got = 0;
		while (got < want) {
			int n = in.read(buf, got, want - got);
			if (n == -1)
				break;
			got += n;
		}
		if (got == 0 && want > 0) {
			return -1;
		}
		int samples = got / 2;
		for (int i = 0; i < samples; i++) {
			pcm[i] = (short) ((buf[i * 2] & 0xff) | (buf[i * 2 + 1] << 8));
		}
		return samples;
	}

	public void close() throws IOException {
		if (process != null) {
			in.close();
			process.destroy();
			try {
				process.waitFor();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			process = null;
			in = null;
		}
	}
}
