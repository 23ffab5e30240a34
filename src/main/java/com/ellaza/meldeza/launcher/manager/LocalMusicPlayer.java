/*
 * Singleton that wraps AudioTrackBase to play a local song list, relays its callbacks to the local
 * music page, and streams the decoded PCM to the car. The control calls (start, play, next, pre)
 * first pause other sources through MusicHelper and then drive AudioTrackBase. next and pre also
 * wait for VoiceSourceRequestManager to grant the source before skipping. AudioTrackBase reports
 * back through the listener methods: onPlaying passes each PCM chunk to sendMessageToCar, and
 * onStartPlay and onComplete maintain the isLastComplete flag that play reads. StatisticsManager
 * records module play time around starts, pauses and focus changes.
 */
package com.ellaza.meldeza.launcher.manager;

import android.content.Context;
import android.media.AudioManager;
import android.provider.MediaStore;

import com.fgfda.android.launcher.R;
import com.ellaza.android.aitalk.AitalkManager;
import com.ellaza.android.model.BasePage;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.pcm.bean.PcmdataBean;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.PcmTransportFactory;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.impl.BasePcmTransportImpl;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.OnSourceResponseListener;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;
import com.ellaza.meldeza.launcher.view.qplaypage.LocalMusicPage;
import com.ellaza.meldeza.launcher.view.qplaypage.MusicDialog;
import com.ellaza.meldeza.launcher.view.qplaypage.QPlayUtil;
import com.ellaza.meldeza.launcher.widget.AOAToast;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.MusicHelper;
import com.meldeza.welink.music.local.AudioTrackBase;
import com.meldeza.welink.music.local.bean.MP3StreamHeaderInfo;
import com.meldeza.welink.music.local.bean.MusicInfo;

import java.util.List;
import java.util.Vector;

public class LocalMusicPlayer implements MusicHelper.OnInformationListener,
		MusicHelper.OnPlayStateChangeListener,
		MusicHelper.OnProgressListener {

	private static LocalMusicPlayer mLocalMusicPlayer = null;

	private LocalMusicPage localMusicPage;
	private Context mContext;

	/**
	 * In this class only stop touches this thread; it interrupts the thread and clears the
	 * reference.
	 */
	public Thread thread;

	private LocalMusicPageListener localMusicPageListener = null;

	private boolean isStopPcmThread = false;
	/**
	 * Set when the first chunk goes out together with the stream header. After that, later chunks
	 * are forwarded only while it stays true.
	 */
	public boolean isSendFirst = false;

	private PlayErrorListener playErrorListener;
	
	
	private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			LogManager.d("pcm", "onAudioFocusChange -- focusChange :  " + focusChange);
			// Focus changes are handled only when no car is connected, or when the car is
			// connected over Bluetooth and the video record view is full screen. In all other
			// cases they are ignored.
			if (!Configs.isConnectCar || (Configs.isConnectCarBT && MainActivity.getInstance().getVideoRecord().isFullScreen())) {

				// Regained focus resumes what a focus loss paused, unless the voice view is shown.
				if (focusChange == AudioManager.AUDIOFOCUS_GAIN
						&& MusicConfigs.isPause && !Configs.isShowAitalkView) {
					if (mContext != null)
						audioTrackBase.musicPlay(focusChange);
				}

				// Full volume comes back on gain only if neither the voice view nor a navigation
				// broadcast is active.
				if (focusChange == AudioManager.AUDIOFOCUS_GAIN && !Configs.isShowAitalkView && !Configs.navi_Brocast) { // 重新获得焦点
					audioTrackBase.setVolume(1f);
				} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
					StatisticsManager.onEvent_ModuleTime(mContext, "Module_LocalMusic_Time", false,
							System.currentTimeMillis());
					audioTrackBase.musicPause(focusChange);// 长期丢失焦点，彻底失去
				} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) { // 短暂丢失焦点，有可能重新获得焦点
					// Ducks to 30% volume unless the voice view is showing with no navigation
					// broadcast and no Aitalk playback.
					if (!Configs.isShowAitalkView || Configs.navi_Brocast || AitalkManager.getInstance(MainApplication.getInstance()).isPlaying())
						audioTrackBase.setVolume(0.3f);
				} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) { // 短暂性丢失焦点
					StatisticsManager.onEvent_ModuleTime(mContext, "Module_LocalMusic_Time", false,
							System.currentTimeMillis());
					audioTrackBase.musicPause(focusChange);
				}
			}
		}
	};

	/**
	 * Registers this object and the focus listener with AudioTrackBase, so every playback callback
	 * arrives here.
	 */
	private LocalMusicPlayer(Context context) {
		this.mContext = context;
		audioTrackBase = AudioTrackBase.instance(mContext);
		audioTrackBase.setOnInformationListener(this);
		audioTrackBase.setOnPlayStateChangeListener(this);
		audioTrackBase.setOnFocusChangeListener(mAudioFocusChangeListener);
		audioTrackBase.setOnProgressListener(this);
	}

	private AudioTrackBase audioTrackBase;

	/**
	 * onFocusPause and onFocusPlay cast the stored Context to MainActivity, so the first caller
	 * must pass the MainActivity.
	 */
	public static LocalMusicPlayer getInstance(Context context) {
		if (mLocalMusicPlayer == null) {
			synchronized (LocalMusicPlayer.class) {
				if (mLocalMusicPlayer == null) {
					mLocalMusicPlayer = new LocalMusicPlayer(context);
				}
			}
		}
		return mLocalMusicPlayer;
	}

	public void setLocalMusicPage(BasePage localMusicPage) {
		// The page must be a LocalMusicPage, otherwise this cast throws.
		this.localMusicPage = (LocalMusicPage) localMusicPage;
	}

	public void setList(List<MusicInfo> list) {
		audioTrackBase.setList(list);
	}

	public List<MusicInfo> getList() {
		return audioTrackBase.getList();
	}

	public void start(int index) {
		MusicHelper.pauseOther(mContext, 2);
		audioTrackBase.start(index);
		if (localMusicPageListener != null)
			localMusicPageListener.onUpdatePlayState();
	}

	public void playPcmMusic() {

	}

	public String getSong() {
		// Throws if the list is empty or the current index is outside it, and so does
		// getAlbumName.
		return audioTrackBase.getList().get(getCurrentIndex()).getSong();
	}

	public String getSinger() {
		int index = getCurrentIndex();
		String singName = getList().get(index).getArtist();
		// A null artist or one containing MediaStore's unknown marker is shown as 未知.
		if (singName == null || singName.contains(MediaStore.UNKNOWN_STRING)) {
			singName = "未知";
		}
		return singName;
	}

	// 播放、暂停、状态切换
	public void play(int playState) {
		MusicHelper.pauseOther(mContext, 2);
		// 上次播放已结束时以状态0重新播放
		if (isLastComplete && playState == 2) {
			audioTrackBase.play(0);
			LogManager.d("Music", "=======LOCALMUSIC IDLE=============");
		} else {
			audioTrackBase.play(playState);
			// State 2 starts the module timer and sets background 2. States 1 and 3 stop the timer
			// and set background 1.
			switch (playState) {
				case 1:
					StatisticsManager.onEvent_ModuleTime(mContext, "Module_LocalMusic_Time", false,
							System.currentTimeMillis());
					if (localMusicPage != null) {
						localMusicPage.setPlayBackground(1);
						localMusicPage.sendSongMessage();
					}
					break;
				case 2:
					StatisticsManager.onEvent_ModuleTime(mContext, "Module_LocalMusic_Time", true, System.currentTimeMillis());
					if (localMusicPage != null) {
						localMusicPage.setPlayBackground(2);
						localMusicPage.sendSongMessage();
					}
					break;
				case 3:
					StatisticsManager.onEvent_ModuleTime(mContext, "Module_LocalMusic_Time", false, System.currentTimeMillis());
					if (localMusicPage != null) {
						localMusicPage.setPlayBackground(1);
						localMusicPage.sendSongMessage();
					}
					break;
			}
		}
	}

	private long curNextTime = 0L;
	private long curPreTime = 0;

	// 下一首
	public void next(final int state) {
		MusicHelper.pauseOther(mContext, 2);
		// Calls within 500 ms of the last accepted one are dropped. For example, with the last
		// call at 10000 ms, a call at 10300 ms returns here, while other sources have already been
		// paused above.
		if (System.currentTimeMillis() - curNextTime < 500) return;
		curNextTime = System.currentTimeMillis();
		// The skip is deferred: AudioTrackBase.next runs only when the source request for type 1
		// answers with true, and interruptions are ignored.
		VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
			@Override
			public void onResult(int musicType, boolean result) {
				if (result) {
					audioTrackBase.next(state, false);
				}
			}

			@Override
			public void onInterrupt(int musicType, boolean isInterrupt) {

			}
		});

	}

	// 上一首
	public void pre(final int state) {
		MusicHelper.pauseOther(mContext, 2);
		// Uses the same 500 ms debounce as next, with its own timestamp.
		if (System.currentTimeMillis() - curPreTime < 500) return;
		curPreTime = System.currentTimeMillis();
		VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
			@Override
			public void onResult(int musicType, boolean result) {
				if (result) {
					audioTrackBase.pre(state);
				}
			}

			@Override
			public void onInterrupt(int musicType, boolean isInterrupt) {

			}
		});
	}

	public boolean isPlaying() {
		// Returns false rather than throwing if the track has not been created.
		return audioTrackBase != null ? audioTrackBase.isPlaying() : false;
	}

	public void setPlayMode(int playMode) {
		audioTrackBase.setPlayModel(playMode);
	}

	public void setProgress(long msec) {
		audioTrackBase.setProgress(msec);
	}

	public int getPlayMode() {
		return audioTrackBase.getPlayMode();
	}

	public int getCurrentIndex() {
		return audioTrackBase.getCurrentIndex();
	}

	public int getDuration() {
		return audioTrackBase.getDurition();
	}

	public int getCurrentPosition() {
		return audioTrackBase.getCurrentPosition();
	}

	private Vector<PcmdataBean> mVector = new Vector<PcmdataBean>();
	/**
	 * Set by onComplete, cleared by onStartPlay, and read by play.
	 */
	private boolean isLastComplete;

	private void sendMessageToCar(byte[] pcm, boolean isFirst) {
		if (MusicConfigs.isConnectCar) {
			// Chunks are forwarded only once the header has gone out or when the chunk is itself
			// the first one.
			if (isSendFirst || isFirst) {
				BasePcmTransportImpl musicPcm = PcmTransportFactory.cratePcmTransport(1, mContext);

				
				// When recordMusicPlay is not 2, the transport thread is cancelled and the chunk
				// is dropped.
				if (MusicConfigs.recordMusicPlay != 2) {
					musicPcm.cancelTransportThread();
					return;
				}
				
				if (isFirst) {
					MP3StreamHeaderInfo headerInfo = audioTrackBase.getMP3StreamHeaderInfo();

					// A header without a sample rate falls back to 44100 Hz.
					if (headerInfo.sampleRate == 0)
						headerInfo.sampleRate = 44100;
					if (headerInfo.bitsPerSample == 0)
						headerInfo.bitsPerSample = 16;

					// A header reporting 2 channels maps to config 1, and any other count maps to
					// 2. A stereo MP3 therefore sends 1.
					int channelConfig = 2;
					if (headerInfo.numChannels == 2) {
						channelConfig = 1;
					}
					musicPcm.setVoiceHeadInfo(headerInfo.sampleRate, 16, channelConfig, 1);
					isSendFirst = true;

					// The first data chunk is preceded by an empty chunk with flag 1. Later chunks
					// use flag 0, and an empty chunk uses flag 2.
					musicPcm.producePcm(new byte[0], 1, 0);
					musicPcm.producePcm(pcm, 0, 0);
				} else {
					if (pcm.length > 0) {
						musicPcm.producePcm(pcm, 0, 0);
					} else {
						musicPcm.producePcm(pcm, 2, 0);
					}
				}
			}
		}
	}

	@Override
	public void onProgress(int total, int progress) {
		// setLocalMusicPage must have been called before progress callbacks arrive.
		localMusicPage.onProgress(total, progress);
	}

	public void start() {

	}

	public void stop() {
		// Only interrupts the helper thread; AudioTrackBase playback is not stopped here.
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	public String getAlbumName() {
		return audioTrackBase.getList().get(getCurrentIndex()).getAlbum();
	}

	@Override
	public void onNotify(int notifyCode) {
		// Code 2 uses localMusicPage directly, so the page must be set before that code arrives.
		// Code 4 only refreshes the song message.
		switch (notifyCode) {
			case 0://已经是最后一首了
				AOAToast.makeText(mContext, mContext.getString(R.string.local_last_song), 2000).show();
				break;
			case 1://已经是第一首了
				AOAToast.makeText(mContext, mContext.getString(R.string.local_first_song), 2000).show();
				break;
			case 2://该文件没有歌曲
				localMusicPage.setPlayBackground(1);
				localMusicPage.sendSongMessage();
				AOAToast.makeText(mContext, mContext.getString(R.string.local_file_not_song), 2000).show();
				break;
			case 3://该歌曲播放错误，下一首
				AOAToast.makeText(mContext, mContext.getString(R.string.local_song_error_next), 2000).show();
				break;
			case 4:
				if (localMusicPage != null) localMusicPage.sendSongMessage();
				break;
		}
	}

	@Override
	public void onPlaying(byte[] temp, boolean isFirst) {
		sendMessageToCar(temp, isFirst);
	}

	@Override
	public void onComplete(int index) {

		if (localMusicPage != null)
			localMusicPage.sendSongMessage();
		MusicDialog musicDialog = QPlayUtil.musicDialog;
		if (musicDialog != null && musicDialog.isShowing()) {
			musicDialog.onReceiveData(1, index);
		}

		// The flag is set only when the last local song has finished and playback has actually
		// stopped.
		if (MusicConfigs.isLastLocalMusic && !isPlaying()) {
			isLastComplete = true;
		}
	}

	@Override
	public void onError() {
		// Clearing both timestamps lets the error listener's next skip pass the 500 ms debounce at
		// once; this happens only when a listener is registered.
		if (playErrorListener != null) {
			// 重置切歌间隔
			curPreTime = 0;
			curNextTime = 0;
			playErrorListener.onError();
		}

	}

	@Override
	public void onFocusPause() {
		((MainActivity)mContext).sendToPage(1, 40, null);
		if (localMusicPage != null)
			localMusicPage.setPlayBackground(1);
	}

	@Override
	public void onFocusPlay() {
		((MainActivity)mContext).sendToPage(1, 41, null);
		if (localMusicPage != null)
			localMusicPage.setPlayBackground(2);
		StatisticsManager.onEvent_ModuleTime(mContext, "Module_LocalMusic_Time", true, System.currentTimeMillis());
	}

	@Override
	public void onDestroy() {
		StatisticsManager.onEvent_ModuleTime(mContext, "Module_LocalMusic_Time", false, System.currentTimeMillis());
	}

	@Override
	public void onReadyPlayMusic(int currIndex) {
		if (localMusicPage != null) {
			localMusicPage.setMusicInfo();

		}
	}

	@Override
	public void onStartCode() {

	}

	@Override
	public void onStartPlay() {
		// Restarts the module timer, refreshes the page's song info and ID3 data, and clears
		// isLastComplete so that play resumes normally.
		StatisticsManager.onEvent_ModuleTime(mContext, "Module_LocalMusic_Time", true, System.currentTimeMillis());
		if (localMusicPage != null) {
			localMusicPage.setMusicInfo();
			localMusicPage.sendSongMessage();
			localMusicPage.sendID3Info();
		}
		isLastComplete = false;
	}

	public void setPlayErrorListener(PlayErrorListener playErrorListener) {
		this.playErrorListener = playErrorListener;
	}

	public interface PlayErrorListener {
		public void onError();
	}
}
