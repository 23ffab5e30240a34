/*
 * Converts a raw PCM file into an AMR file with a synchronous MediaCodec loop. It writes the magic
 * header first, then feeds fixed-size chunks to the encoder while draining encoded frames into the
 * output, until the encoder signals end of stream. Errors are logged and reported as false, and
 * the codec and both streams are released on every path.
 */
package com.ellaza.meldeza.launcher.util;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.ellaza.meldeza.launcher.LogManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes 8 kHz 16-bit mono PCM into an AMR-NB file ("#!AMR\n" and the encoder's frames) with
 * MediaCodec.
 */
public class AudioTransfer {
	private static final String TAG = "AudioTransfer";
	/**
	 * The AMR file magic, which is written before any encoded frame.
	 */
	private static final byte[] AMR_HEADER = { '#', '!', 'A', 'M', 'R', '\n' };
	private static final long TIMEOUT_US = 10000;

	/** What was converted: the PCM source file, the encoded destination and the mime type. */
	public static class AudioTransferParams {
		public final String sourcePath;
		public final String destination;
		public final String encodeType;
		public final int sampleRate;

		public AudioTransferParams(String sourcePath, String destination, String encodeType, int sampleRate) {
			this.sourcePath = sourcePath;
			this.destination = destination;
			this.encodeType = encodeType;
			this.sampleRate = sampleRate;
		}
	}

	/** Encodes the PCM file of the params; true when the destination was written. */
	public static boolean encode(AudioTransferParams params) {
		MediaCodec codec = null;
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			// A channel count of 1 means the source file must hold mono samples.
			MediaFormat format = MediaFormat.createAudioFormat(params.encodeType, params.sampleRate, 1);
			// 12200 bit/s is the highest AMR-NB mode.
			format.setInteger(MediaFormat.KEY_BIT_RATE, 12200);
			codec = MediaCodec.createEncoderByType(params.encodeType);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			in = new FileInputStream(params.sourcePath);
			out = new FileOutputStream(params.destination);
			out.write(AMR_HEADER);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			boolean inputDone = false;
			boolean outputDone = false;
			long presentationUs = 0;
			// At 8000 Hz, 320 bytes of 16-bit mono are 160 samples, which is 20 ms of audio.
			byte[] chunk = new byte[320];
			while (!outputDone) {
				if (!inputDone) {
					int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
					if (inIndex >= 0) {
						ByteBuffer buffer = codec.getInputBuffer(inIndex);
						buffer.clear();
						// Capping the read at buffer.remaining() keeps put from overflowing a
						// smaller input buffer.
						int len = in.read(chunk, 0, Math.min(chunk.length, buffer.remaining()));
						// read returns -1 at end of file, so an empty buffer flagged END_OF_STREAM
						// is queued, and no further input is read.
						if (len <= 0) {
							codec.queueInputBuffer(inIndex, 0, 0, presentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							inputDone = true;
						} else {
							buffer.put(chunk, 0, len);
							codec.queueInputBuffer(inIndex, 0, len, presentationUs, 0);
							// Time advances by the samples just queued. For example, len 320 gives
							// 160 samples, and 160 * 1000000 / 8000 = 20000 µs. An odd len drops
							// its half sample.
							presentationUs += len / 2 * 1000000L / params.sampleRate;
						}
					}
				}
				// Negative indexes, such as "try again later" or a format change, simply fall
				// through to the next pass of the loop.
				int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
				if (outIndex >= 0) {
					// Codec-config buffers are skipped, so the file receives only header and frame
					// bytes.
					if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
						ByteBuffer buffer = codec.getOutputBuffer(outIndex);
						byte[] frame = new byte[info.size];
						buffer.position(info.offset);
						buffer.get(frame);
						out.write(frame);
					}
					// Every dequeued output buffer must be returned, or the encoder runs out of
					// buffers and stalls.
					codec.releaseOutputBuffer(outIndex, false);
					// The loop ends only when the encoder echoes the end-of-stream flag, after all
					// queued input has been drained.
					outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
				}
			}
			return true;
		} catch (IOException | RuntimeException e) {
			LogManager.e(TAG, "encode failed: " + e.getMessage());
			return false;
		} finally {
			if (codec != null) {
				try {
					// stop throws if start was never reached, for example after a failed
					// configure. The exception is caught so that release still runs.
					codec.stop();
				} catch (RuntimeException e) {
					// not started
				}
				codec.release();
			}
			// Both streams are closed on success and on failure alike.
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
