/*
 * Stand-in for the VorbisInfo holder of the native JNI Vorbis library (com.ideaheap.io).
 * Plain data only; the encoding and decoding are done by ffmpeg in VorbisFileOutputStream and
 * VorbisFileInputStream.
 */
package com.ideaheap.io;

public class VorbisInfo {
	public int sampleRate;
	public int channels;
	/** 0.0 to 1.0, as the app stores it */
	public float quality;
	/** samples per channel */
	public long length;

	public VorbisInfo() {
	}
}
