/*
 * Stand-in for AACToM4A of the native AAC encoder library (com.todoroo.aacenc): only its two
 * shared flags are used. The AAC to m4a copy itself is org.valviria.FfmpegController, which sets
 * bytesRead as it writes and stops when kill is set.
 */
package com.todoroo.aacenc;

public class AACToM4A {
	/** set to stop a running copy */
	public static volatile boolean kill;
	/** bytes of the m4a written so far */
	public static volatile long bytesRead;
}
