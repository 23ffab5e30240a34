/*
 * Writes a list of recorded PCM chunks to the source file and then has AudioTransfer encode that
 * file to the destination, reporting the result through TransferCallback. A Builder collects the
 * coder, paths, chunks, encode type and callback, and create() wraps them in a thread named for
 * the transfer. Each path through run() ends in at most one callback: onFailed after a log line
 * for a bad coder, a write error or a failed encode, or onSuccess with the params that were used.
 * Both callbacks are called from run(), so they come on this thread once it is started.
 */
package com.ellaza.meldeza.launcher.util;

import com.ellaza.meldeza.launcher.LogManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Converts recorded PCM chunks into an encoded file in the background: the chunks are written to
 * the source file, then AudioTransfer encodes it to the destination.
 */
public class TransferThread extends Thread {
	private static final String TAG = "TransferThread";
	/** coderDecoder value for encoding PCM. */
	public static final int ENCODE = 2;

	public interface TransferCallback {
		void onSuccess(AudioTransfer.AudioTransferParams audioTransferParams);

		void onFailed(String info);
	}

	private final Builder mBuilder;

	private TransferThread(Builder builder) {
		super("welinklauncher_audioTransfer");
		mBuilder = builder;
	}

	@Override
	public void run() {
		TransferCallback callback = mBuilder.mCallback;
		// Only ENCODE is handled; any other coder value fails before the source file is opened.
		if (mBuilder.mCoderDecoder != ENCODE) {
			fail(callback, "unsupported coder " + mBuilder.mCoderDecoder);
			return;
		}
		try {
			// Opening the source path creates or truncates the file, so the file holds only these
			// chunks, in list order.
			FileOutputStream out = new FileOutputStream(mBuilder.mSourcePath);
			try {
				// Null chunk data leaves an empty source file, which is still passed on to the
				// encoder.
				if (mBuilder.mPCMData != null) {
					for (byte[] chunk : mBuilder.mPCMData) {
						out.write(chunk);
					}
				}
			} finally {
				// Closing in finally releases the file even when a write throws; an error from
				// close is reported like a write error.
				out.close();
			}
		} catch (IOException e) {
			fail(callback, "write pcm failed: " + e.getMessage());
			return;
		}
		// The sample rate is fixed at 8000 for every encode, and the Builder has no setter for it.
		AudioTransfer.AudioTransferParams params = new AudioTransfer.AudioTransferParams(mBuilder.mSourcePath,
				mBuilder.mDestination, mBuilder.mEncodeType, 8000);
		if (AudioTransfer.encode(params)) {
			if (callback != null) {
				callback.onSuccess(params);
			}
		} else {
			fail(callback, "encode failed");
		}
	}

	private static void fail(TransferCallback callback, String info) {
		LogManager.e(TAG, info);
		if (callback != null) {
			callback.onFailed(info);
		}
	}

	public static class Builder {
		/**
		 * With these defaults (ENCODE, "audio/3gpp") a caller only has to set the paths, the
		 * chunks and the callback.
		 */
		private int mCoderDecoder = ENCODE;
		private String mSourcePath;
		private String mDestination;
		private ArrayList<byte[]> mPCMData;
		private String mEncodeType = "audio/3gpp";
		private TransferCallback mCallback;

		public Builder setCoderDecoder(int coderDecoder) {
			mCoderDecoder = coderDecoder;
			return this;
		}

		public Builder setSourcePath(String sourcePath) {
			mSourcePath = sourcePath;
			return this;
		}

		public Builder setDestination(String destination) {
			mDestination = destination;
			return this;
		}

		public Builder setPCMData(ArrayList<byte[]> pcmData) {
			mPCMData = pcmData;
			return this;
		}

		public Builder setEncodeType(String encodeType) {
			mEncodeType = encodeType;
			return this;
		}

		public Builder setTransferCallback(TransferCallback callback) {
			mCallback = callback;
			return this;
		}

		/**
		 * create() does not start the thread; the caller calls start() on the result.
		 */
		public TransferThread create() {
			return new TransferThread(this);
		}
	}
}
