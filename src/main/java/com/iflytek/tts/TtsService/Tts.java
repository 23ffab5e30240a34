/*
 * Java side of a native speech synthesizer that plays synthesized PCM through an AudioTrack. The
 * native library calls back into three methods: onJniOutData with audio chunks, onJniWatchCB with
 * progress in bytes, and onJniPlayStatus with play status, which is mapped to PCM states reported
 * to a PcmListener. Each instance is identified to the native code by a tag from 1 to 29. The
 * usual order is construct, then init (from a file or from assets), then speak, pause, resume or
 * stop, and finally destroy. speak starts synthesis on a thread pool at once when the engine is
 * idle or ready; otherwise it waits for the next playing status.
 */
package com.iflytek.tts.TtsService;

import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.util.ThreadPoolUtil;

import java.io.File;

public final class Tts{

	/**
	 * Path of the resource inside the APK assets, used by init(AssetManager).
	 */
	private static final String ASSETS_RES_PATH="tts/Resource.irf";
	private static final String TAG = "TTS_PCM";
	
	static {
		// Runs once when the class loads. All native methods below depend on this library.
		System.loadLibrary("Aisound");
	}
	
	/**
	 * JNI回调方法，音频设备和语音合成输出数据的接口。
	 * 
	 * @param data 一次回调音频数，pcm格式，16位
	 */
	public void onJniOutData(int len, byte[] data) {
		// The first data chunk after any other state marks the instance as playing.
		if (mState != PCM_STATE_PLAY) {
			changePcmState(PCM_STATE_PLAY);
		}
		// Any progress flagged by onJniWatchCB is reported here, so progress events go out on the
		// audio callback thread and only when data arrives.
		updateProgress();
		LogManager.v(TAG,"Tts onJniOutData : tag = " + mTag + ", len = " + len
				+ ", mNeedLocalPlay = "+mNeedLocalPlay + ", isOnlyOutPcm = " + isOnlyOutPcm);
		// When sound is off, even the PcmListener gets no data. Pause and stop rely on this to
		// silence output.
		if (!isEnableSound) {
			return;
		}
		if (pcmListener != null) {
			pcmListener.onPcmData(len, data);
		}
		// 1 is AudioTrack.STATE_INITIALIZED. A released or failed track gets no writes, but the
		// listener has already been given the data.
		if (mAudio == null || mAudio.getState() != 1) {
			return;
		}
		try {
			// Three modes: local play writes the real PCM; with local play off and PCM-only off,
			// the track still plays; with PCM-only on, nothing is written and only the listener
			// sees the data.
			if (mNeedLocalPlay) {
				mAudio.write(data, 0, len);
				mAudio.play();
			}else if (!isOnlyOutPcm){
				// 不在本地播放时写入等长的静音数据
				data = new byte[data.length];
				// The zero-filled buffer has the same length, so the track plays silence for as
				// long as the speech would have lasted.
				mAudio.write(data, 0, len);
				mAudio.play();
			}
		} catch (Exception e) {
		}
			
	}
	
	/**
	 * Progress window in halved byte units: begin is where the last report ended, end is the
	 * latest accepted position, and the length is their difference.
	 */
	private int mBeginPos = 0;
	private int mEndPos = 0;
	private int mUpdateCharsLength = 0;
	private boolean doUpdateProgress = false;
	
	/**
	 * Reports at most once per watch update that was let through. Moving begin to end makes the
	 * next report cover only the new span.
	 */
	private void updateProgress() {
	    if (doUpdateProgress) {
	    	doUpdateProgress = false;
	    	if (progressListener != null) {
	    		progressListener.onProgress(mBeginPos, mEndPos, mUpdateCharsLength);
	    	}
	    	mBeginPos = mEndPos;
	    }
	}
	
	
	private long lastUpdateTime = 0;
	/**
	 * Watch callbacks arriving within this many milliseconds of the last accepted one are dropped.
	 */
	private static final long MIN_INTERVAL_TIME = 20;
	/**
	 * JNI回调方法，音频播放进度。
	 * 
	 * @param nProcBegin 已经播放完毕的音频字节数。
	 * @param nProcLen 本次播放完毕的音频字节数。
	 */
	public void onJniWatchCB(int nProcBegin, int nProcLen) {
		// Both values are halved before use. For example, 100 and 20 become 50 and 10, so the end
		// position is 60; with begin at 40, the reported length is 20.
		nProcBegin /= 2;
		nProcLen /= 2;
		
		long now = System.currentTimeMillis();
		
		// A dropped callback loses no range, because the next accepted one still measures from
		// mBeginPos.
		if (now - lastUpdateTime > MIN_INTERVAL_TIME) {
			lastUpdateTime = now;
			
			mEndPos =  nProcBegin + nProcLen;
			mUpdateCharsLength = mEndPos - mBeginPos;
			doUpdateProgress = true;
		}
	}



	private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
	private static final int SAMPLE_RATE  = 16000;
	private static final int ONE_CHARACTER_LENGTH = 2;
	/**
	 * Buffer size in bytes handed to AudioTrack for 16 kHz mono 16-bit PCM streaming.
	 */
	private static final int BUFF_SIZE = 5120;
	private PcmListener pcmListener;
	
	private AudioTrack mAudio;
	private static final int C_MSC_PLAY_STATUS_UNKNOWN = 0;//未知状态
	private static final int C_MSC_PLAY_STATUS_OPEN = 1;//播放开始
	private static final int C_MSC_PLAY_STATUS_PLAYING = 2;//播放中
	private static final int C_MSC_PLAY_STATUS_PAUSE = 3;//播放暂停
	private static final int C_MSC_PLAY_STATUS_END = 4;//播放结束
	
	private static final int PCM_STATE_INIT = 0; //初始化未开始
	private static final int PCM_STATE_PAUSE = 3; //暂停
	private static final int PCM_STATE_RESUME = 5; //恢复
	private static final int PCM_STATE_STOP = 7; //终止
	private static final int PCM_STATE_PLAY = 2; //播放
	private static final int PCM_STATE_FINISH = 6; //播放结束
	private static final int PCM_STATE_READY = 8; //播放准备就绪
	private static final int PCM_STATE_LOADING = 1; //播放准备
	/**
	 * Starts at 0, the same value as PCM_STATE_INIT, so a new instance can speak at once.
	 */
	private int mState=0;
	private boolean mNeedLocalPlay = true;
	private boolean isOnlyOutPcm = false;
	
	private interface WaitPlayListener{
		void onPlay();
	}

	/**
	 * The tag is passed to every native call. Values outside 1 to 29 throw before any audio track
	 * is created.
	 */
	public Tts(int tag) {
		if (tag <= 0 || tag >= 30) {
			throw new RuntimeException("TTS tag value must be int and from 1 to 29.");
		}
		mTag = tag;
		mAudio = new AudioTrack(STREAM_TYPE ,SAMPLE_RATE,AudioFormat.CHANNEL_CONFIGURATION_MONO,  
				AudioFormat.ENCODING_PCM_16BIT, BUFF_SIZE, AudioTrack.MODE_STREAM);
	}
	
	/**
	 * Sets the flag that onJniOutData checks first. Turning sound off while the track plays also
	 * pauses it and flushes buffered audio, so no queued speech is heard.
	 */
	void enableSound(boolean on) {
		this.isEnableSound = on;
		if (!isEnableSound && mAudio != null && mAudio.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			mAudio.pause();
			mAudio.flush();
		}
	}
	
	
	/**
	 * Clears progress and sets lastUpdateTime to 0, so the first watch callback of the next
	 * utterance always passes the throttle.
	 */
	public void reset() {
		mBeginPos = 0;
		mEndPos = 0;
		mUpdateCharsLength = 0;
		doUpdateProgress = false;
		lastUpdateTime = 0;
	}
	


	public void setPcmListener(PcmListener lis) {
		pcmListener = lis;
	}
	
	
	private ProgressListener progressListener;
	public void setProgressListener(ProgressListener pgs) {
		progressListener = pgs;
	}
	
	
	/**
	 * JNI回调方法，音频播放状态 播放开始、播放结束、暂停，恢复
	 * 
	 * @param status 播放状态
	 */
	public void onJniPlayStatus(int status) {
		LogManager.v(TAG,"Tts onJniPlayStatus : tag = " + mTag + ", playStatus = " + status);
		// Native status codes map to PCM states: unknown becomes stop, open becomes loading,
		// playing becomes ready, end becomes finish. A pause status passes the literal 4, and
		// other codes are ignored.
		switch (status) {
		case C_MSC_PLAY_STATUS_UNKNOWN:
			changePcmState(PCM_STATE_STOP);
			break;
		case C_MSC_PLAY_STATUS_OPEN:
			changePcmState(PCM_STATE_LOADING);
			break;
		case C_MSC_PLAY_STATUS_PLAYING:
			changePcmState(PCM_STATE_READY);
			// A speak call that had to wait runs here once, and is then cleared so it cannot fire
			// again.
			if (mWaitPlayListener != null) {
				mWaitPlayListener.onPlay();
				mWaitPlayListener = null;
			}
			break;
		case C_MSC_PLAY_STATUS_PAUSE:
			changePcmState(4);
			break;
		case C_MSC_PLAY_STATUS_END:
			changePcmState(PCM_STATE_FINISH);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each state change goes to the PcmListener on whichever thread made it: a native callback
	 * thread or the caller of pause, resume, init or destroy.
	 */
	private void changePcmState(int state) {
		LogManager.is(TAG, (" tag = " +mTag+ ", state = " + state));
		mState = state;
		if (pcmListener != null) {
			pcmListener.onPcmStateChanged(state);
		}
	}

	/**
	 * 创建一个Tts对象时，需要先创建JniHandle对象，本步骤需要放到其他调用库函数的语句之前做。
     *
     * @param resPathName 合成资源所在路径+文件名。
     * @return 错误码。
     */
    public native int JniCreate(String resPathName, int ttsTag);
    
    /**
     * Same as JniCreate but reads the resource from the APK assets through the given AssetManager.
     */
    public native int JniCreateByAsset(String resPathName, int ttsTag, AssetManager assetManager);
	
    /**
     * 调用完成后，JniHandle对象就不再可用了
     *
     * @return 错误码
     */
    public native int JniDestory(int ttsTag);

    /**
     * 根据参数ID获得设置的值
     *
     * @param ParamID 希望获取设置的合成相关参数
     * @return int值
     */
    public native int JniGetParam(int ttsTag, int ParamID );

    /**
     * 根据参数ID，设置合成参数的数值
     *
     * @param ParamID 需要设置的参数标签
     * @param Value 参数值
     * @return 错误码。
     */
    public native int JniSetParam(int ttsTag, int ParamID, int Value );

    /**
     * 文本合成函数。
     *
     * @param pszConent 待合成的文本内容。
     * @return 错误码。
     */
    public native int JniSpeak(String pszConent, int ttsTag);

	// 是否正在播放中的语音
    public native int JniIsPlaying();

    /**
     * 暂停当前播放的语音。
     *
     * @return 错误码。
     */
    public native int JniPause(int ttsTag);

	/**
     * 继续播放已合成成功、未播放完的语音。
     */
    public native boolean JniContinue(int ttsTag);

    /**
     * 停止语音播放与合成。
     *
     * @return 错误码。
     */
    public native int JniStop(int ttsTag);

	
	// 初始化TTS，在使用该模块输出语音之前调用
	public void init() {	
		// The resource file must already exist at TtsResource.RES_FILE_PATH. Otherwise init throws
		// and no native instance is created.
		File file = new File(TtsResource.RES_FILE_PATH);
		
		boolean isExistSource = false; //标记文件是否准备就绪
		if(file.exists()){
			isExistSource = true;
		}
		if(isExistSource){
			ensureAudio();
			// The native return code is ignored, and the state becomes INIT whether creation
			// succeeded or not.
			JniCreate(TtsResource.RES_FILE_PATH, mTag);
			
			changePcmState(PCM_STATE_INIT);
		}else{
			throw new RuntimeException("TTS needs resource file(Resource.irf) in SD card, but don't have.");
		}
		
	}
	
	/**
	 * Does not check that the asset exists; it recreates the audio track if destroy released it,
	 * then creates the native instance.
	 */
	public void init(AssetManager asset) {

		ensureAudio();
		JniCreateByAsset(ASSETS_RES_PATH, mTag, asset);
		changePcmState(PCM_STATE_INIT);
	}
	
	/**
	 * 同步调用
	 * @param str
	 */
	void syncSpeak(String str) {
		// Runs on the caller's thread, so the call blocks for as long as JniSpeak takes.
		reset();
		JniSpeak(str, mTag);
	}
	
	
	void speak(final String text) {
		reset(); //重置播放进度
		enableSound(true);
		// Only INIT and READY count as free to start. In any other state the text waits for the
		// next playing status from the native code.
		if(mState == PCM_STATE_INIT || mState == PCM_STATE_READY){
			asyncSpeak(text);	
		}else{
			// Only one pending text is kept, so a second speak before the playing status replaces
			// the first.
			setWaitPlayListener(new WaitPlayListener() {
				@Override
				public void onPlay() {
					asyncSpeak(text);
				}
			});
		}
	}
	
	/**
	 * Java调用JNI 异步调用时,需要一个新的线程来调用.
	 * 
	 */
	void asyncSpeak(final String str) {
		// Synthesis runs on a pool thread, so callbacks from the native code arrive off the
		// caller's thread.
		ThreadPoolUtil.getsInstance().execute(new SpeakTask(str, mTag));
	}

	/**
	 * Captures the text and tag when it is created, so a queued task keeps the values it was built
	 * with.
	 */
	private class SpeakTask implements Runnable {
		private String text;
		private int tag;

		public SpeakTask(String text1, int tag1) {
			this.text = text1;
			this.tag = tag1;
		}

		@Override
		public void run() {
			JniSpeak(text, tag);
		}
	}
	
	/**
	 *  暂停当前播放的音频
	 */
	public void pause() {
		// The state is set before the native pause, and enableSound(false) flushes audio already
		// buffered in the track.
		changePcmState(PCM_STATE_PAUSE);
		
		enableSound(false);
		
		JniPause(mTag);
	}
	
	
	/**
	 *  恢复当前播放的音频
	 */
	public void resume() {
		changePcmState(PCM_STATE_RESUME);
		
		enableSound(true);
		
		JniContinue(mTag);
	}
	
	
	/**
	 * 
	 *  Tts终止音频
	 */
	public void stop() {	
		// Only silences output and stops the native side; the state changes only through later
		// native status callbacks.
		enableSound(false);
		JniStop(mTag);
	}
	
	
	/**
	 * 销毁tts对象
	 */
	public void destroy() {
		// The native instance is destroyed before the track is released. AudioTrack.stop can throw
		// on a track that was never started, so that is ignored.
		JniDestory(mTag);
		if (mAudio != null) {
			try {
				mAudio.stop();
			} catch (Exception e) {
			}
			mAudio.release();
			mAudio = null;
		}
		// After destroy the state reads INIT, but a new init call is needed before speaking again.
		changePcmState(PCM_STATE_INIT);
	}

	/**
	 * Recreates the track with the constructor's settings only when destroy has released it.
	 */
	private void ensureAudio() {
		if (mAudio == null) {
			mAudio = new AudioTrack(STREAM_TYPE ,SAMPLE_RATE,AudioFormat.CHANNEL_CONFIGURATION_MONO,  
					AudioFormat.ENCODING_PCM_16BIT, BUFF_SIZE, AudioTrack.MODE_STREAM);
		}
	}
	
	
	/**
	 * 当前tts对象状态
	 * <p>PCM_STATE_INIT		--初始化未开始
	 * <p>PCM_STATE_PAUSE 	--暂停
	 * <p>PCM_STATE_RESUME     --恢复
	 * <p>PCM_STATE_STOP    --终止
	 * <p>PCM_STATE_PLAY    --播放
	 * <p>PCM_STATE_FINISH  --播放结束
	 * <p>PCM_STATE_READY   --播放准备就绪
	 * <p>PCM_STATE_LOADING --播放准备 
	 * @return 当前tts对象状态码
	 */
	public int getState() {
		return mState;
	}
	
	
	/**
	 * tts对象是否正在 播放
	 * @return
	 */
	public boolean isPlaying() {
		// True only between the first audio chunk and the next state change.
		return mState == PCM_STATE_PLAY;
	}
	
	
	private boolean isEnableSound = true;
	
	private WaitPlayListener mWaitPlayListener;
	private int mTag;/*tag标志*/
	
	/**
	 * Holds at most one waiter, and each call replaces the previous one.
	 */
	private void setWaitPlayListener(WaitPlayListener listener) {
		mWaitPlayListener = listener;
	}
	
	/**
	 * pcm播放监听
	 * 
	 */
	public interface PcmListener {
		/**
		 * Called with each PCM state code from changePcmState.
		 */
		void onPcmStateChanged(int state);
		
		void onPcmData(int len, byte[] data);
	}
	
	
	public interface ProgressListener {
		void onProgress(int beginPos, int endPos, int updateCharsLength);
	}
	
	
	/**
	 * 设置TTS是否需要本地播放
	 * @param needLocalPlay
	 */
	void setNeedLocalPcmPlay(boolean needLocalPlay) {
		LogManager.is(TAG, " --> tag = " + mTag + ", need = " + needLocalPlay);
		this.mNeedLocalPlay = needLocalPlay;
	}
	
	/**
	 * 是否只输出PCM数据
	 * @param isOnlyOutPcm
	 */
	void setOnlyOutPcm(boolean isOnlyOutPcm) {
		LogManager.is(TAG," --> tag = " + mTag + ", isOnlyOutPcm = "+isOnlyOutPcm);
		this.isOnlyOutPcm = isOnlyOutPcm;
	}
}
