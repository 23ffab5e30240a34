/*
 * Singleton that turns incoming messages into speech and clip playback, tracking system audio
 * focus along the way. play(WeMessage, callback) picks a helper by platform and content type, and
 * each helper builds a spoken sentence. That sentence goes to one of the play overloads, which ask
 * VoiceSourceRequestManager for a sound source and only speak through TTSManager once it is
 * granted. TTSManager reports back through onSoundChanged, which fires the stored callbacks once
 * and clears them, so callbacks must be stored before playback ends. Voice messages take one of
 * two paths: decoded to PCM with AudioCodec when connected to the car, or else spoken as text
 * first with the clip played afterwards by MessagePlayerAction.
 */
package com.ellaza.android.aitalk;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.text.TextUtils;

import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.bean.message.WeMessage;
import com.ellaza.meldeza.launcher.manager.CacheManager;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.manager.navi.AudioCodec;
import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.OnSourceResponseListener;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;
import com.ellaza.meldeza.launcher.util.OutRecordingManager;
import com.ellaza.meldeza.launcher.util.StringUtil;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.OnAitalkTTSListener;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.meldeza.launcher.view.message.MessagePlayerAction;
import com.ellaza.meldeza.launcher.view.message.VoiceBroadcast;

import java.io.File;
import java.util.ArrayList;

/**
 * @Description: 语音、tts合成
 */
public class AitalkManager implements OnTTSListener {
	/**
	 * Set only when a transient focus loss pauses TTS; resumePlay checks and clears it, so a
	 * resume without that pause does nothing.
	 */
	private boolean isPause = false;
	// 是否是微信消息拦截
	private boolean isWXIntercept;

	public boolean isWXIntercept() {
		return isWXIntercept;
	}

	public void setWXIntercept(boolean WXIntercept) {
		isWXIntercept = WXIntercept;
	}

	/**
	 * Created lazily by getInstance and cleared by release, so the next getInstance builds a new
	 * instance with a new TTSManager.
	 */
	private static AitalkManager sAitalkManager;
	private TTSManager mTTSManager = null;
	private WeMessage mWeMessage = null;
	private MessagePlayerAction mMessagePlayer = null;
	/**
	 * One-shot: every path that delivers status 1 to it also sets it to null.
	 */
	public MessageBroadcastCallback mMessageBroadcastCallback = null;
	/**
	 * Set only on the non-car voice path; onSoundChanged fires it in place of
	 * mMessageBroadcastCallback so the clip can play before the message is reported done.
	 */
	public VoiceSpliceCallback mVoiceSpliceCallback = null;
	private OnAitalkTTSListener mAitalkTTSListener;
	/**
	 * True from the clip player's start status until its end or error status, so isPlaying stays
	 * true while a clip plays after TTS has finished.
	 */
	private boolean mIsStartPlaying = false;
	private Context mContext;
	/**
	 * Set when a type 3 request is granted and cleared when TTS reports completion;
	 * onConnectStateChanged reads it to restart weather.
	 */
	private boolean mIsPlayingWeather = false;
	/**
	 * Set only through stop(callback); plain stop leaves it alone, and it fires on the next TTS
	 * completion.
	 */
	private SoundRecordManager.GuidanceCallback mGuidanceCallback = null;

	private AitalkManager(Context context) {
		mContext = context;
		// Root of external storage plus a folder, ending in a separator, handed to
		// TTSManager.init.
		String appPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + "mapbar" + File.separator;
		// Passing this as the OnTTSListener routes TTSManager start and finish events into
		// onSoundChanged.
		mTTSManager = new TTSManager(this);
		mTTSManager.init(context, appPath);
		mMessagePlayer = new MessagePlayerAction();
	}

	/**
	 * The context from the first call is kept for the instance's life; later callers' contexts are
	 * ignored.
	 */
	public static AitalkManager getInstance(Context context) {
		if (sAitalkManager == null) {
			synchronized (AitalkManager.class) {
				if (sAitalkManager == null) {
					sAitalkManager = new AitalkManager(context);
				}
			}
		}
		return sAitalkManager;
	}
	
	//减音
	public void setLowVoice() {
        // Low, high and mute apply the same factor to both channels of both players: 0.3, 1.0 and
        // 0.
        if (mTTSManager != null)
            mTTSManager.setVolume(0.3f, 0.3f);

        if (mMessagePlayer != null)
            mMessagePlayer.setVolume(0.3f, 0.3f);
    }
	
	//加音
	public void setHeighVoice() {
        if (mTTSManager != null)
            mTTSManager.setVolume(1.0f, 1.0f);

        if (mMessagePlayer != null)
            mMessagePlayer.setVolume(1.0f, 1.0f);
    }
	
	//静音
	public void setMuteVoice() {
        if (mTTSManager != null)
            mTTSManager.setVolume(0f, 0f);

        if (mMessagePlayer != null)
            mMessagePlayer.setVolume(0f, 0f);
    }

	public boolean isPlaying() {
		// The ternary binds loosest, so this reads null ? false : (isPlaying || mIsStartPlaying);
		// for example TTS done but a clip still playing gives true.
		return mTTSManager == null ? false : mTTSManager.isPlaying()
				|| mIsStartPlaying;
	}

	/**
	 * 微信文本|语音
	 */
	public void play(WeMessage weMessage,
			MessageBroadcastCallback messageBroadcastCallback) {
		if (weMessage != null) {
			// A running broadcast flagged this way is stopped first; stop clears mWeMessage, which
			// is why the new message is stored after it.
			if (Configs.isNoWxMessagePlaying) {
				stop();
				Configs.isNoWxMessagePlaying = false;
			}
			mWeMessage = weMessage;
			mMessageBroadcastCallback = messageBroadcastCallback;

			// Platforms other than the two handled are stored but nothing plays and the callback
			// is never called.
			int source = mWeMessage.getPlatform();

			switch (source) {
			case 0:// wechat
				wechatPlay();
				break;

			case 5:// weather
				weatherContentPlay();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 天气消息播报
	 */
	private void weatherContentPlay() {
		// Weather is spoken as plain content with type 3, so the granted handler marks weather
		// state.
		if (mWeMessage != null && !TextUtils.isEmpty(mWeMessage.getContent())) {
			play(mWeMessage.getContent(), 3);
		}
	}

	/**
	 * 微信消息的播报
	 */
	private void wechatPlay() {
		int contentType = mWeMessage.getContentType();
		switch (contentType) {
		case 1:
			textPlay();
			break;
		case 2:
			audioPlay();
			break;
		case 3:
			locationPlay();
			break;
		case 4:
			tipsPlay();
			break;
		default:
			textPlay();// default to flag as text type
			break;
		}
	}

	/**
	 * 文本消息
	 */
	private void textPlay() {
		String content = wechatContentFormat();
		play(content, 2);
	}

	/**
	 * 微信提示消息播放
	 */
	private void tipsPlay() {
		// Tips are spoken as-is with no sender prefix, unlike textPlay.
		String content = mWeMessage.getContent();
		play(content, 2);
	}

	/**
	 * Shared with the codec completion listener to log decode time; a second decode started before
	 * the first finishes overwrites it.
	 */
	private long timestamp;

	/**
	 * 语音消息
	 */
	private void audioPlay() {
		// 接入车机
		if (Configs.isConnectCar) {
			LogManager.ds("yuwei", "AitalkManager audioPlay :  mWeMessage= "
					+ mWeMessage.toString());
			if (mWeMessage != null) {
				String audioPath = mWeMessage.getExtra();
				File audioFile = CacheManager.getFile(audioPath);
				LogManager.ds(
						"yuwei",
						"AitalkManager audioPlay :  audioFile= "
								+ (audioFile == null ? "null" : audioFile
										.getAbsolutePath()));
				// Only an existing, non-empty file is decoded; otherwise the message falls back to
				// text only.
				if (audioFile != null && audioFile.exists()
						&& audioFile.length() > 0) {
					final AudioCodec audioCodec = AudioCodec.newInstance();
					audioCodec.setIOPath(audioFile.getAbsolutePath());
					audioCodec.prepare();
					timestamp = System.currentTimeMillis();
					// The completion listener is registered before startAsync so it is in place
					// when decoding runs.
					audioCodec
							.setOnCompleteListener(new AudioCodec.OnCompleteListener() {
								@Override
								public void completed() {
									long cost = System.currentTimeMillis()
											- timestamp;
									LogManager.ds("yuwei",
											"AitalkManager convert completed["
													+ cost + "ms]");
									ArrayList<byte[]> chunkPCMDataContainer = audioCodec
											.getChunkPCMDataContainer();
									// The decoded format is given to TTSManager before the chunks
									// are played, so they are read with the clip's sample rate,
									// bit depth and channels.
									mTTSManager.setVoiceHeadInfo(
											audioCodec.getSampleRate(),
											audioCodec.getBitsPerSample(),
											audioCodec.getNumChannels());
									String content = wechatContentFormat();
									play(content, chunkPCMDataContainer,
											2);
									// The codec is released only after its chunk list and format
									// have been handed over.
									audioCodec.release();
								}
							});
					audioCodec.startAsync();
				} else {
					String content = wechatContentFormat();
					play(content, 2);
				}
			} else {
				String content = wechatContentFormat();
				play(content, 2);
			}
		} else {
			mVoiceSpliceCallback = new VoiceSpliceCallback() {
				@Override
				public void onStatus(int status) {
					// Only status 1, sent by onSoundChanged after the spoken header finishes,
					// starts the second phase.
					switch (status) {
					case 1:
						if (mWeMessage != null) {
							String audioPath = mWeMessage.getExtra();
							File audioFile = CacheManager.getFile(audioPath);
							if (audioFile != null && audioFile.exists()
									&& audioFile.length() > 0) {
								playAudioFile(audioFile);
							} else {
								// With no clip to play, completion is reported at once, since
								// nothing else will call the message callback.
								mIsStartPlaying = false;
								if (mMessageBroadcastCallback != null) {
									mMessageBroadcastCallback
											.onStatus(1);
									mMessageBroadcastCallback = null;
								}
							}
						} else {
							mIsStartPlaying = false;
							if (mMessageBroadcastCallback != null) {
								mMessageBroadcastCallback
										.onStatus(1);
								mMessageBroadcastCallback = null;
							}
						}
						break;
					}
				}
			};

			String content = wechatContentFormat();
			play(content, 2);
		}
	}

	/**
	 * A non-empty title is spoken as-is; otherwise the sentence names the sender and group, the
	 * shared location and a confirm-or-cancel navigation prompt.
	 */
	public void locationPlay() {
		StringBuilder sb = new StringBuilder();
		String title = mWeMessage.getTitle();
		if (!TextUtils.isEmpty(title)) {
			sb.append(title);
		} else {
			try {
				String source = mWeMessage.getSource();
				String sourceGroup = mWeMessage.getSourceGroup();

				sb.append("微信");
				if (TextUtils.isEmpty(sourceGroup)) {
					sb.append("好友");
					sb.append(source);
				} else {
					if (!TextUtils.isEmpty(sourceGroup)) {
						int length = sourceGroup.length();
						if (length > 10) {
							// Group names over 10 characters are cut: a 12-character name becomes
							// its first 10 plus the marker.
							sourceGroup = sourceGroup.substring(0, 10) + "等";
						}
					}
					sb.append(sourceGroup);
					sb.append("好友");
					sb.append(source);
				}
				sb.append("发来一条位置分享消息,");
				sb.append(mWeMessage.getContent());
				sb.append(",");
				sb.append("需要导航请说确认，不需要请说取消");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// If an exception stops building midway, whatever was appended so far is spoken.
		String content = sb.toString();
		play(content, 2);
	}

	/**
	 * Speech starts only inside onResult after the source manager grants the request for this
	 * type; until then nothing plays.
	 */
	public void play(final String content, int type) {
		playText = content;
		// onResult speaks the content passed to this call, so a second play call made before the
		// source is granted does not change the text the first request will speak.
		if (type == 2
				&& !Configs.isNoWxMessagePlaying) {
			VoiceBroadcast.getInstance(mContext).setBroadcasting(true);
		}
		VoiceSourceRequestManager.getInstance(mContext)
				.setOnSourceResponseListener(type,
						new OnSourceResponseListener() {

							@Override
							public void onResult(int type, boolean isSuccess) {
								if (!isSuccess) {
									dealWxReqNg(type);
								} else {
									AudioManager audioManager = (AudioManager) mContext
											.getSystemService(Context.AUDIO_SERVICE);
									// Transient ducking focus is taken before each granted
									// utterance, and the shared listener then tracks focus changes
									// during playback.
									audioManager
											.requestAudioFocus(
													mAudioFocusChangeListener,
													AudioManager.STREAM_MUSIC,
													AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
									// Weather requests mark weather playing and clear
									// AudioStateManager's weather wait before speaking.
									if (type == 3) {
										mIsPlayingWeather = true;
										AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER
												.setWeatherWait(false);
									}
									LogManager.d("pcm", "playText: " + content);
									mTTSManager.play(content, type);
								}
							}

							@Override
							public void onInterrupt(int type,
									boolean isInterrupt) {

							}
						});
	}

	/**
	 * Only a denied type 2 request does anything: it sets message disturb mode and queues a
	 * dialog; other denials are ignored and no callback fires.
	 */
	private void dealWxReqNg(int type) {
		if (type == 2) {
			OutRecordingManager.messageDisturb(mContext, true);
			PopDialogManager.getInstance(mContext).addDialogID(
					65);
		}
	}

	/**
	 * Same flow as play(String, int) but carries decoded PCM chunks; it does not set the weather
	 * flag for type 3.
	 */
	public void play(final String content, final ArrayList<byte[]> voiceData,
			final int type) {
		playText = content;
		LogManager.ds("yuwei", "AitalkManager play type= " + type
				+ " & isNoWxMessagePlaying=" + Configs.isNoWxMessagePlaying);
		if (type == 2
				&& !Configs.isNoWxMessagePlaying) {
			VoiceBroadcast.getInstance(mContext).setBroadcasting(true);
		}
		VoiceSourceRequestManager.getInstance(mContext)
				.setOnSourceResponseListener(type,
						new OnSourceResponseListener() {
							@Override
							public void onResult(int type, boolean isSuccess) {
								LogManager.ds("yuwei",
										"AitalkManager onResult type= " + type
												+ " & isSuccess=" + isSuccess);
								if (!isSuccess) {
									dealWxReqNg(type);
								} else {
									AudioManager audioManager = (AudioManager) mContext
											.getSystemService(Context.AUDIO_SERVICE);
									audioManager
											.requestAudioFocus(
													mAudioFocusChangeListener,
													AudioManager.STREAM_MUSIC,
													AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
									mTTSManager.play(content, voiceData, type);
								}
							}

							@Override
							public void onInterrupt(int type,
									boolean isInterrupt) {

							}
						});
	}

	/**
	 * Calls TTSManager directly, with no source request or focus request; the listener is cleared
	 * after it receives completion.
	 */
	public void playAitalkText(String content, int type,
			OnAitalkTTSListener listener) {
		mAitalkTTSListener = listener;
		mTTSManager.play(content, type);
	}

	private String playText;

	// 播放微信消息 自动加上来自哪个微信群的哪个微信好友发来的微信消息
	/**
	 * 针对消息的播报格式进行处理
	 * @return
	 */
	private String wechatContentFormat() {
		// Example: a private message from "A" saying "hi" gives 微信好友A说,hi; in a group, content
		// starting with @ drops 说, and is reformatted by StringUtil.aiteFormat.
		String result;
		boolean isAite = false;
		try {
			String content = mWeMessage.getContent();
			String source = mWeMessage.getSource();
			String sourceGroup = mWeMessage.getSourceGroup();

			StringBuilder sb = new StringBuilder();
			sb.append("微信");
			if (TextUtils.isEmpty(sourceGroup)) {
				sb.append("好友");
				if (!TextUtils.isEmpty(source)) {
					sb.append(source);
				}
			} else {
				if (!TextUtils.isEmpty(sourceGroup)) {
					int length = sourceGroup.length();
					if (length > 10) {
						sourceGroup = sourceGroup.substring(0, 10) + "等";
					}
					sb.append(sourceGroup);
				}
				sb.append("好友");
				if (!TextUtils.isEmpty(source)) {
					sb.append(source);
				}
				if (!TextUtils.isEmpty(content)) {
					isAite = content.startsWith("@");// 是否艾特使用
					content = StringUtil.aiteFormat(mContext, content);
				}
			}
			// The @ check runs only for group messages, so private content always gets the 说,
			// separator.
			if (!isAite)
				sb.append("说,");
			if (!TextUtils.isEmpty(content))
				sb.append(content);
			result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception the raw content is spoken with no sender prefix.
			result = mWeMessage.getContent();
		}
		return result;
	}

	public void stop() {// 导航提示音活动注册接口,不能用mGuidanceCallback同时在此方法在置空!!!
		// Clearing the splice callback first keeps a pending clip from starting after the spoken
		// part ends.
		mWeMessage = null;
		mVoiceSpliceCallback = null;
		if (mTTSManager != null) {
			mTTSManager.stop();
		}
		if (mMessagePlayer != null) {
			mMessagePlayer.stop();
			// End status is reported here only if a clip was playing; otherwise
			// mMessageBroadcastCallback stays set.
			if (mIsStartPlaying) {
				if (mMessageBroadcastCallback != null) {
					mMessageBroadcastCallback
							.onStatus(1);
					mMessageBroadcastCallback = null;
				}
				mIsStartPlaying = false;
			}
		}
		LogManager.ds("yuwei", "AitalkManager stop done");
	}

	/**
	 * The guidance callback is stored before stopping and fires from onSoundChanged when TTS next
	 * reports completion.
	 */
	public void stop(SoundRecordManager.GuidanceCallback callbacks) {
		mGuidanceCallback = callbacks;
		stop();
	}

	public void playAudioFile(final File audioFile) {
		// Start takes focus; end and error both delete the cached file and report completion, so
		// each clip plays once.
		mMessagePlayer
				.addPlayerStatusCallback(new MessagePlayerAction.PlayerStatusCallback() {
					@Override
					public void onPlayerStatus(int status) {
						switch (status) {
						case 1:// 开始播放
							mIsStartPlaying = true;
							AudioManager audioManager = (AudioManager) mContext
									.getSystemService(Context.AUDIO_SERVICE);
							audioManager
									.requestAudioFocus(
											mAudioFocusChangeListener,
											AudioManager.STREAM_MUSIC,
											AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
							break;
						case 0:// 播放结束
							mIsStartPlaying = false;
							CacheManager.delete(audioFile);
							if (mMessageBroadcastCallback != null) {
								mMessageBroadcastCallback
										.onStatus(1);
								mMessageBroadcastCallback = null;
							}
							break;
						case -1:// 播放出错
							mIsStartPlaying = false;
							CacheManager.delete(audioFile);
							if (mMessageBroadcastCallback != null) {
								mMessageBroadcastCallback
										.onStatus(1);
								mMessageBroadcastCallback = null;
							}
							break;
						}
					}
				});
		mMessagePlayer.play(audioFile);
	}

	@Override
	public void onSoundChanged(int soundStatus) {
		switch (soundStatus) {
		case 0:// 开始播报
			if (mMessageBroadcastCallback != null) {
				mMessageBroadcastCallback
						.onStatus(0);
			}
			if (mAitalkTTSListener != null) {
				mAitalkTTSListener
						.onSoundChanged(0);
			}
			break;
		case 1:// 播报完成
			// 天气播放完之后，通知AudioStateManager更新天气播报状态
			if (mIsPlayingWeather) {
				mIsPlayingWeather = false;
				// AudioStateManager is told weather ended only when PCM is unsupported or the car
				// is not connected.
				if (!GlobalConfig.isPcmSupport() || !Configs.isConnectCar) {
					AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER
							.setAudioState(3, false);
				}
			}
			// Focus is kept while the aitalk view is showing.
			if (!Configs.isShowAitalkView) {
				AudioManager audioManager = (AudioManager) mContext
						.getSystemService(Context.AUDIO_SERVICE);
				audioManager.abandonAudioFocus(mAudioFocusChangeListener);
			}
			// Only one of these fires: a pending splice callback means a clip still follows, so
			// the message callback waits for the clip's end.
			if (mVoiceSpliceCallback != null) {
				mVoiceSpliceCallback
						.onStatus(1);
				mVoiceSpliceCallback = null;
			} else if (mMessageBroadcastCallback != null) {
				mMessageBroadcastCallback
						.onStatus(1);
				mMessageBroadcastCallback = null;
			}

			if (mAitalkTTSListener != null) {
				mAitalkTTSListener
						.onSoundChanged(1);
				mAitalkTTSListener = null;
			}
			if (mGuidanceCallback != null) {
				mGuidanceCallback.guidanceDone();
				mGuidanceCallback = null;
			}
			break;
		}
	}

	public interface MessageBroadcastCallback {
		void onStatus(int status);
	}

	public interface VoiceSpliceCallback {
		void onStatus(int status);
	}

	public AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			// All focus handling is skipped while the aitalk view is showing.
			if (!Configs.isShowAitalkView) {
				// Regaining focus, or a permanent loss while paused, resumes paused TTS.
				if ((focusChange == AudioManager.AUDIOFOCUS_GAIN)
						|| (focusChange == AudioManager.AUDIOFOCUS_LOSS && isPause
								&& !Configs.isShowAitalkView)) {
					resumePlay();
				}
				if (focusChange == AudioManager.AUDIOFOCUS_GAIN
						&& !Configs.isShowAitalkView && !Configs.navi_Brocast) {
					if (mTTSManager != null) {
						mTTSManager.setVolume(1.0f, 1.0f);
					}
					if (mMessagePlayer != null) {
						mMessagePlayer.setVolume(1.0f, 1.0f);
					}
				} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {// 长时间焦点失去，不用对其做处理
				} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {// 短暂失去，比如播放来电铃声，或蓝牙设备
					// A duckable loss lowers both players to 0.3 only during a navigation
					// broadcast; otherwise they stay at full volume.
					if (mTTSManager != null) {
						if (Configs.isShowAitalkView) {// 唤醒界面时，不动
							mTTSManager.setVolume(1.0f, 1.0f);
							if (mMessagePlayer != null) {
								mMessagePlayer.setVolume(1.0f, 1.0f);
							}
						} else if (Configs.navi_Brocast) {// 导航时期避让，微信TTS继续播报，但声音降低
							mTTSManager.setVolume(0.3f, 0.3f);
							if (mMessagePlayer != null) {
								mMessagePlayer.setVolume(0.3f, 0.3f);
							}
						} else {
							mTTSManager.setVolume(1.0f, 1.0f);
							if (mMessagePlayer != null) {
								mMessagePlayer.setVolume(1.0f, 1.0f);
							}
						}
					}
				} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {// 非相同格式焦点失去如导航，暂停
					// A transient loss pauses TTS only; a clip in MessagePlayerAction keeps
					// playing.
					if (mTTSManager != null) {
						mTTSManager.pausePlay();
						isPause = true;
					}

				}
			}
		}
	};

	public void resumePlay() {
		if (isPause) {
			isPause = false;
			AudioManager audioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			audioManager.abandonAudioFocus(mAudioFocusChangeListener);
			// Focus is abandoned and requested again so the instance holds it for the resumed
			// speech.
			audioManager.requestAudioFocus(mAudioFocusChangeListener,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
			mTTSManager.resumePlay();
		}
	}

	/**
	 * Does not set isPause, so resumePlay after this call does nothing.
	 */
	public void pausePlay() {
		mTTSManager.pausePlay();
	}

	public void release() {
		// Stops playback before dropping the singleton; the next getInstance builds a fresh one.
		stop();
		sAitalkManager = null;
	}

	public void onConnectStateChanged(boolean connected) {
		// Weather interrupted by a new car connection is stopped and replayed through
		// VoiceBroadcast.
		if (mIsPlayingWeather && connected) {// 连接车机时，重新播报天气
			VoiceBroadcast.getInstance(mContext).stopWeather();
			VoiceBroadcast.getInstance(mContext).rePlayWeather();
		}
		// Connection and play-state changes are forwarded to TTSManager.
		if (mTTSManager != null) {
			mTTSManager.onConnectStateChanged(connected);
		}
	}

	public void onPlayStateChanged(int playType) {
		if (mTTSManager != null) {
			mTTSManager.onPlayStateChanged(playType);
		}
	}

	/**
	 * 通知APP启动TTS线程
	 */
	public void startTTSThread() {
		// Starting and cancelling the PCM thread are both delegated to TTSManager.
		mTTSManager.startTTSPcmThread();

	}

	/**
	 * 通知APP取消TTS线程
	 */
	public void cancelTTSThread() {
		mTTSManager.cancelTTSPcmThread();
	}

}
