/*
 * Decodes the first audio track of a file into a list of PCM byte chunks on a new thread, and
 * tracks the sample rate and channel count the decoder reports. Callers set the path and listener,
 * call prepare and then startAsync, and read the chunks and format once completed fires. release
 * stops the loop early, suppresses the callback and frees the decoder and extractor. When prepare
 * finds no audio track, decode returns at once and the listener still fires with no chunks.
 */
package com.ellaza.meldeza.launcher.manager.navi;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.ellaza.meldeza.launcher.LogManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Decodes an audio file (e.g. a WeChat voice message) to 16-bit PCM chunks on a worker thread,
 * so it can be sent to the car like TTS output.
 */
public class AudioCodec {
	private static final String TAG = "AudioCodec";
	/**
	 * Each input or output wait lasts at most 10 ms, so the loop keeps checking the release flag.
	 */
	private static final long TIMEOUT_US = 10000;

	public interface OnCompleteListener {
		void completed();
	}

	private String mPath;
	private MediaExtractor mExtractor;
	private MediaCodec mDecoder;
	/**
	 * These defaults are kept when the file has no audio track. They are replaced from the track's
	 * format and again from the decoder's output format.
	 */
	private int mSampleRate = 16000;
	private int mNumChannels = 1;
	private ArrayList<byte[]> mChunks = new ArrayList<byte[]>();
	private OnCompleteListener mListener;
	private volatile boolean isReleased;

	public static AudioCodec newInstance() {
		return new AudioCodec();
	}

	private AudioCodec() {
	}

	public void setIOPath(String path) {
		mPath = path;
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mListener = listener;
	}

	/** Opens the file and the decoder of its first audio track. */
	public void prepare() {
		try {
			mExtractor = new MediaExtractor();
			mExtractor.setDataSource(mPath);
			for (int i = 0; i < mExtractor.getTrackCount(); i++) {
				MediaFormat format = mExtractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				if (mime != null && mime.startsWith("audio/")) {
					mExtractor.selectTrack(i);
					mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
					mNumChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
					mDecoder = MediaCodec.createDecoderByType(mime);
					mDecoder.configure(format, null, null, 0);
					break;
				}
			}
		} catch (IOException e) {
			LogManager.e(TAG, "prepare " + mPath + " failed", e);
		} catch (RuntimeException e) {
			LogManager.e(TAG, "prepare " + mPath + " failed", e);
		}
	}

	/** Decodes on a worker thread; the listener is called when done (also on failure). */
	public void startAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				decode();
				if (mListener != null && !isReleased) {
					mListener.completed();
				}
			}
		}, TAG).start();
	}

	private void decode() {
		if (mDecoder == null) {
			return;
		}
		try {
			mDecoder.start();
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			boolean inputDone = false;
			boolean outputDone = false;
			// Input and output share one loop. Input stops once the end-of-stream buffer is
			// queued, and the loop ends only when that flag comes back on an output buffer.
			while (!outputDone && !isReleased) {
				if (!inputDone) {
					int inIndex = mDecoder.dequeueInputBuffer(TIMEOUT_US);
					if (inIndex >= 0) {
						ByteBuffer in = mDecoder.getInputBuffer(inIndex);
						int size = mExtractor.readSampleData(in, 0);
						// A negative size means the extractor has no more samples, so an empty
						// buffer carrying the end flag is queued instead.
						if (size < 0) {
							mDecoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							inputDone = true;
						} else {
							mDecoder.queueInputBuffer(inIndex, 0, size, mExtractor.getSampleTime(), 0);
							mExtractor.advance();
						}
					}
				}
				int outIndex = mDecoder.dequeueOutputBuffer(info, TIMEOUT_US);
				if (outIndex >= 0) {
					if (info.size > 0) {
						ByteBuffer out = mDecoder.getOutputBuffer(outIndex);
						// Copies exactly info.size bytes starting at info.offset. For example, a
						// 4096-byte buffer of 16-bit mono PCM holds 2048 samples.
						byte[] chunk = new byte[info.size];
						out.position(info.offset);
						out.get(chunk);
						mChunks.add(chunk);
					}
					mDecoder.releaseOutputBuffer(outIndex, false);
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						outputDone = true;
					}
				} else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					// The decoder's real output format can differ from the container's, so rate
					// and channels are read again here.
					MediaFormat format = mDecoder.getOutputFormat();
					mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
					mNumChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
				}
			}
		} catch (RuntimeException e) {
			LogManager.e(TAG, "decode " + mPath + " failed", e);
		}
	}

	public ArrayList<byte[]> getChunkPCMDataContainer() {
		return mChunks;
	}

	public int getSampleRate() {
		return mSampleRate;
	}

	/** The decoder's PCM output is 16 bit. */
	public int getBitsPerSample() {
		return 16;
	}

	public int getNumChannels() {
		return mNumChannels;
	}

	public void release() {
		// Set before anything is freed, so the decode loop stops and the completion callback is
		// skipped.
		isReleased = true;
		if (mDecoder != null) {
			try {
				mDecoder.stop();
			} catch (IllegalStateException e) {
				// not started
			}
			mDecoder.release();
			mDecoder = null;
		}
		if (mExtractor != null) {
			mExtractor.release();
			mExtractor = null;
		}
	}
}
