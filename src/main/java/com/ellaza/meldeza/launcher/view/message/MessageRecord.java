package com.ellaza.meldeza.launcher.view.message;

import android.media.MediaRecorder;
import android.os.Environment;

import com.ellaza.meldeza.launcher.LogManager;

import java.io.File;

/**
 * Records a voice reply with the phone's microphone into an AMR file. The temp file is where the
 * car's microphone audio is collected before it is converted to the same AMR file.
 */
public class MessageRecord {
	private static final String TAG = "MessageRecord";
	/** unavailable codes */
	public static final int ERROR_PREPARE = 1;
	public static final int ERROR_START = 2;

	public interface OnRecordListener {
		/** The recorder failed while recording. */
		void onError();

		/** Recording has started. */
		void onPrepared();

		/** Recording could not start (microphone busy or not allowed). */
		void unavailable(int code);
	}

	private static class InstanceHolder {
		private static final MessageRecord INSTANCE = new MessageRecord();
	}

	public static MessageRecord getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private MediaRecorder mRecorder;
	private final File mDir;

	private MessageRecord() {
		mDir = new File(Environment.getExternalStorageDirectory(), "welink/record");
	}

	public String getAMRFilePath() {
		mDir.mkdirs();
		return new File(mDir, "wechat_record.amr").getAbsolutePath();
	}

	public String getAudioTempFilePath() {
		mDir.mkdirs();
		return new File(mDir, "wechat_record_temp.pcm").getAbsolutePath();
	}

	public void startRecord(final OnRecordListener listener) {
		stopRecord();
		File amr = new File(getAMRFilePath());
		if (amr.exists()) {
			amr.delete();
		}
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(amr.getAbsolutePath());
			recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
					LogManager.e(TAG, "record error what=" + what + " extra=" + extra);
					listener.onError();
				}
			});
			recorder.prepare();
		} catch (Exception e) {
			LogManager.e(TAG, "prepare failed", e);
			recorder.release();
			listener.unavailable(ERROR_PREPARE);
			return;
		}
		try {
			recorder.start();
		} catch (Exception e) {
			LogManager.e(TAG, "start failed", e);
			recorder.release();
			listener.unavailable(ERROR_START);
			return;
		}
		mRecorder = recorder;
		listener.onPrepared();
	}

	/** Ends the recording; the AMR file is complete afterwards. */
	public void stopRecord() {
		if (mRecorder != null) {
			MediaRecorder recorder = mRecorder;
			mRecorder = null;
			try {
				recorder.stop();
			} catch (Exception e) {
				LogManager.e(TAG, "stop failed", e);
			}
			recorder.release();
		}
	}

	public void release() {
		stopRecord();
	}
}
