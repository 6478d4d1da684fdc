package love.hifibase.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import love.hifibase.util.Util;

/**
 * Encodes PCM passed to encoder.add into an ADTS AAC file. One thread feeds the codec and another
 * drains it.
 */
public class RealTimeAACEncoder {

	// read by the feeder and drain threads, written by the caller's thread
	volatile boolean isRecording;
	int sampleRate, bitRate, channelCount, minBuf;
	public MyEncoder encoder;
	long totalBytesAdded, totalBytesReadFromInput;
	FileOutputStream fileWriter;

	public class MyEncoder {
		MediaCodec codec;
		volatile ByteBuffer tmpInputBuffer;
		boolean isRunning = true;
		boolean tmpBufferClear = true;

		MyEncoder() {
			try {
				codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);

				MediaFormat format = new MediaFormat();
				format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
				// minBuf, bitRate, channelCount and sampleRate are read here, so the outer
				// constructor must assign them before it creates MyEncoder.
				format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, minBuf);
				format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
				format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
				format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
				// AAC stands for "Advanced Audio Coding." LC is a subset suitable for low
				// complexity applications such as mobile devices.
				format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

				codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				codec.start();
			} catch (Throwable t) {
				// Any failure, including the checked IOException from createEncoderByType, is
				// rethrown unchecked, so callers see it without a throws clause.
				throw sneakyThrow(t);
			}
		}

		public void add(final ByteBuffer input) {
			// source buffer: its data is copied into tmpInputBuffer each time
			if (isRunning) {
				if (tmpInputBuffer == null)
					tmpInputBuffer = ByteBuffer.allocate(input.capacity());

				if (!tmpBufferClear)
					Log.e("audio encoder", "deadline missed");

				synchronized (tmpInputBuffer) {
					tmpInputBuffer.clear();

					// pending from recorder/dos
					totalBytesAdded += input.capacity();
					// The whole input is copied from position 0, whatever its position was on
					// entry.
					input.position(0);
					tmpInputBuffer.put(input);
					input.flip();
					// Marks the data pending, so the feeder takes it even if it is not waiting now,
					// and wakes it if it is waiting on this buffer's monitor.
					tmpBufferClear = false;
					tmpInputBuffer.notifyAll();
				}
			}
		}

		public void start() {
			new Thread() {
				public void run() {
					while (isRecording) {
						ByteBuffer inputBuffer = null;
						if (tmpInputBuffer != null)
							synchronized (tmpInputBuffer) {
								try {
									while (tmpBufferClear && isRecording)
										try {
											tmpInputBuffer.wait();
										} catch (InterruptedException e) {
										}
									// stopped: the drain thread stops the codec
									if (!isRecording)
										break;
									// the encoder takes its input from
									// tmpInputBuffer
									final ByteBuffer[] inputBuffers = codec.getInputBuffers();
									int inputBufferIndex;
									do {
										// Blocks until the codec frees an input slot and retries
										// on a negative index.
										inputBufferIndex = codec.dequeueInputBuffer(-1);
									} while (inputBufferIndex < 0);

									inputBuffer = inputBuffers[inputBufferIndex];
									inputBuffer.clear();
									int capac = tmpInputBuffer.capacity();
									totalBytesReadFromInput += capac;
									inputBuffer.put(tmpInputBuffer.array());

									tmpInputBuffer.clear();

									// pass it to the encoder
									codec.queueInputBuffer(inputBufferIndex, 0, capac, 0, 0);
									tmpBufferClear = true;
								} catch (BufferOverflowException e) {
									// find source
									String msg = "SampleRate:" + sampleRate;
									msg += "\nBitRate" + bitRate;
									msg += "\nPhone" + Build.MANUFACTURER + " " + Build.MODEL;
									try {
										if (inputBuffer != null) {
											msg += "\ninputBuffer.capac(" + inputBuffer.capacity();
											msg += "\ninputBuffer.limit(" + inputBuffer.limit();
											msg += "\ninputBuffer.pos(" + inputBuffer.position();
										}
										if (tmpInputBuffer != null) {
											msg += "\ntmpInputBuffer.capac(" + tmpInputBuffer.capacity();
											msg += "\ntmpInputBuffer.limit(" + tmpInputBuffer.limit();
											msg += "\ntmpInputBuffer.pos(" + tmpInputBuffer.position();
										}
									} finally {
										msg += "\ntotalBytesReadFromInput" + totalBytesReadFromInput;
										// Because this is in finally, the diagnostic is always
										// rethrown with the overflow as its cause, even if reading
										// buffer state fails.
										throw new RuntimeException(msg, e);
									}
								}
							}
					}
				}
			}.start();
		}

		// rethrows a checked exception without declaring it
		@SuppressWarnings("unchecked")
		private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}

	public void stop() {
		// This clears the flag and wakes the feeder. Each thread leaves at its next loop check, and
		// the drain thread then stops and releases the codec and closes the file.
		isRecording = false;
		ByteBuffer pending = encoder.tmpInputBuffer;
		if (pending != null)
			synchronized (pending) {
				pending.notifyAll();
			}

		Util.log("totalBytesAdded:" + totalBytesAdded);
		Util.log("totalBytesRead:" + totalBytesReadFromInput);
	}

	public RealTimeAACEncoder(final String fOut, final int sampleRate, final int bitRate, final int channelCount,
			final int minBuf) {

		try {
			fileWriter = new FileOutputStream(fOut);
		} catch (FileNotFoundException e) {
			// no encoder without its output file
			throw new RuntimeException(e);
		}

		this.minBuf = minBuf;
		this.sampleRate = sampleRate;
		this.bitRate = bitRate;
		this.channelCount = channelCount;
		totalBytesAdded = 0;
		totalBytesReadFromInput = 0;

		// Must be true before either thread starts, or their loops end at once.
		isRecording = true;

		encoder = new MyEncoder();
		encoder.start();
		new Thread() {
			public void run() {
				while (isRecording) {

					final ByteBuffer[] outputBuffers = encoder.codec.getOutputBuffers();
					final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

					// The first dequeue waits up to 10 ms, so a stop is seen even when no more
					// output comes. The inner loop then drains with timeout 0 until it gets a
					// negative index.
					int outputBufferIndex = encoder.codec.dequeueOutputBuffer(bufferInfo, 10000);
					while (outputBufferIndex >= 0) {
						ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
						outputBuffer.position(bufferInfo.offset);
						outputBuffer.limit(bufferInfo.offset + bufferInfo.size);

						// output
						int outBitsSize = bufferInfo.size;
						// The packet size counts the 7-byte header, as addADTStoPacket requires.
						// For example, 364 raw bytes give 371.
						int outPacketSize = outBitsSize + 7; // 7 is ADTS size
						byte[] outData = new byte[outPacketSize];
						EncodeUtil.addADTStoPacket(outData, outPacketSize, sampleRate, channelCount);

						// The raw AAC goes right after the header, at offset 7.
						outputBuffer.get(outData, 7, outBitsSize);
						outputBuffer.position(bufferInfo.offset);
						try {
							fileWriter.write(outData, 0, outData.length);
						} catch (IOException ex) {
							// e.g. a full disk: the encoder stops rather than write on past a lost frame
							Util.logException(ex);
							stop();
						}

						outputBuffer.clear();
						encoder.codec.releaseOutputBuffer(outputBufferIndex, false);
						outputBufferIndex = encoder.codec.dequeueOutputBuffer(bufferInfo, 0);
					}
				}

				// The feeder uses the codec only while it holds its buffer's lock and is recording.
				ByteBuffer pending = encoder.tmpInputBuffer;
				synchronized (pending != null ? pending : encoder) {
					encoder.codec.stop();
					encoder.codec.release();
				}
				try {
					fileWriter.close();
				} catch (IOException e) {
				}
			}
		}.start();
	}
}
