/*
 * Runs an external ffmpeg binary as a child process to rewrap an AAC stream into m4a. Progress and
 * cancellation pass through static fields of AACToM4A. copy resets those fields, starts the
 * process with stderr merged into stdout, and drains its output on a second thread. It then polls
 * every 100 ms for exit, the output size or a kill request, so the call blocks the calling thread
 * until ffmpeg ends.
 */
package org.valviria;

import android.content.Context;

import com.todoroo.aacenc.AACToM4A;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import love.hifibase.util.Util;

/**
 * Runs the ffmpeg executable that Util.copyRawToAppsBin puts in the app's bin dir as "f".
 */
public class FfmpegController {
	Context ctx;

	public FfmpegController(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Copies the AAC stream of in into the m4a container out without re-encoding, and waits for
	 * it. While it runs, AACToM4A.bytesRead holds the bytes written to out so far, and setting
	 * AACToM4A.kill stops it. Failures are logged, not thrown.
	 */
	public void copy(String in, String out) {
		File ffmpeg = new File(ctx.getDir("bin", Context.MODE_PRIVATE), "f");
		File outFile = new File(out);
		// Reset before starting, so a kill left set from an earlier copy does not stop this one.
		AACToM4A.kill = false;
		AACToM4A.bytesRead = 0;

		Process process = null;
		try {
			ProcessBuilder pb = new ProcessBuilder(ffmpeg.getAbsolutePath(), "-y", "-i", in,
					"-c:a", "copy", "-bsf:a", "aac_adtstoasc", out);
			pb.redirectErrorStream(true);
			process = pb.start();
			// ffmpeg is given no input on stdin.
			process.getOutputStream().close();

			// ffmpeg's messages are drained so a full pipe never stalls it
			final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			Thread drain = new Thread() {
				@Override
				public void run() {
					try {
						String line;
						while ((line = reader.readLine()) != null) {
							Util.log("ffmpeg: " + line);
						}
					} catch (IOException e) {
						Util.logException(e);
					}
				}
			};
			drain.start();

			int exit;
			while (true) {
				try {
					// exitValue throws while the process is still running, which makes it a
					// non-blocking check.
					exit = process.exitValue();
					break;
				} catch (IllegalThreadStateException running) {
					// not finished yet
				}
				AACToM4A.bytesRead = outFile.length();
				if (AACToM4A.kill) {
					Util.log("ffmpeg copy killed: " + in);
					process.destroy();
					// waitFor after destroy collects the exit code of the killed process.
					exit = process.waitFor();
					break;
				}
				Thread.sleep(100);
			}
			// Waits for the drain thread, so all output is logged before the final size is read.
			drain.join();
			AACToM4A.bytesRead = outFile.length();

			if (exit != 0) {
				Util.log("ffmpeg copy " + in + " -> " + out + " exited with " + exit);
			}
		} catch (IOException e) {
			Util.logException(e);
		} catch (InterruptedException e) {
			Util.logException(e);
			if (process != null) {
				process.destroy();
			}
		}
	}
}
