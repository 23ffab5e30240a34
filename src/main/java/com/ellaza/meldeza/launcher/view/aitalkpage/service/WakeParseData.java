/*
 * Acts on short wake-word codes: parseWeakUpData maps each code to a map, music or page action,
 * and often speaks a confirmation through playWeakData. playWeakData plays text only after audio
 * focus of type 6 is granted, and passes this object as the TTS listener. That way onSoundChanged
 * sees playback start and end. Around playback it pauses and resumes wake-up listening, and on end
 * it runs a one-shot listener that a wake word may have left pending.
 */
package com.ellaza.meldeza.launcher.view.aitalkpage.service;

import android.content.Context;
import android.text.TextUtils;

import com.ellaza.android.aitalk.AitalkManager;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.OnSourceResponseListener;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;
import com.ellaza.meldeza.launcher.util.OutRecordingManager;
import com.ellaza.meldeza.launcher.view.aitalkpage.WmAitalkManager;
import com.ellaza.meldeza.launcher.view.aitalkpage.model.DriveResult;
import com.ellaza.meldeza.launcher.view.navi.controler.OutCallNaviManager;
import com.meldeza.android.welink.muapi.WLMuManager;
import com.meldeza.welink.music.MusicConfigs;

/**
 * 热词解析数据
 */
public class WakeParseData implements OnAitalkTTSListener{
	
	/**
	 * Shared instance, created on the first getInstance call. The second check inside the lock
	 * stops two racing threads from each creating one.
	 */
	private static WakeParseData mWakeParseData;
	/**
	 * One-shot callback, run at the next playback end and then cleared. Only code "7" sets it, and
	 * a new value replaces one that has not fired.
	 */
	private OnSoundEndListener mOnSoundEndListener;
	
	public interface OnSoundEndListener{
		void onSoundEnd();
	}
	
	public WakeParseData() {
		
	}
	public static WakeParseData getInstance() {
		if(mWakeParseData == null) {
			synchronized (WakeParseData.class) {
				if(mWakeParseData == null) {
					mWakeParseData = new WakeParseData();
				}
			}
		}
		return mWakeParseData;
	}
	@Override
	public void onSoundChanged(int status) {
		switch (status) {
		case 0://开始
			SoundRecordManager.getSoundRecordManager().cancelAwakeUp();
			// Audio state 6 is changed only when PCM support and a car connection do not both
			// hold. With both, neither start nor end touches it.
			if (!(GlobalConfig.isPcmSupport() && Configs.isConnectCar)){
				AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setAudioState(6, true);
			}
			break;
		case 1://结束
			LogManager.d("pcm","热词播报结束 STATUS_SOUND_END");
			SoundRecordManager.getSoundRecordManager().awakeUp();
			// Clearing the listener after the call makes it fire for one playback only.
			if(mOnSoundEndListener != null) {
				mOnSoundEndListener.onSoundEnd();
				mOnSoundEndListener = null;
			}
			if (!(GlobalConfig.isPcmSupport() && Configs.isConnectCar)){
				AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setAudioState(6, false);
			}
			break;

		default:
			break;
		}
		
	}
	/**
	 * 播报热词动作
	 * @param context
	 * @param playStr
	 */
	public void playWeakData(final Context context,final String playStr){
		// Empty or null text registers nothing, so no status callbacks follow.
		if(!TextUtils.isEmpty(playStr)) {
			VoiceSourceRequestManager.getInstance(context).setOnSourceResponseListener(6, new OnSourceResponseListener() {
				@Override
				public void onResult(int audioType, boolean isFocous) {
					// If focus is refused, nothing plays and no start or end status arrives.
					if(isFocous) {
						AitalkManager.getInstance(context).setHeighVoice();
						AitalkManager.getInstance(context).playAitalkText(playStr, 6, WakeParseData.this);
					}
				}

				@Override
				public void onInterrupt(int audioType, boolean isFocous) {

				}
			});
		}
	}
	
	/**
	 * 
	 * @param context
	 *            当前界面
	 * @param WakeUpStr
	 *            热词
	 * @return 执行结果
	 */
	public boolean parseWeakUpData(final Context context,String WakeUpStr) {
		// This becomes false only for an unknown code. A known code returns true even when its
		// branch did nothing, for example "3" on another page.
		boolean isSendMessage = true;
		// The context must be a MainActivity, or this cast throws.
		int currentPage = ((MainActivity)context).getCurrentPagePosition();
		if ("3".equals(WakeUpStr)) {
			// Zooming needs page 20001 and Configs.isNaviVRState. At the zoom limit, only a
			// message is spoken.
			if(currentPage == 20001 && Configs.isNaviVRState) {
				if(!OutCallNaviManager.isZoomLevelMax()){
					// 放大动作
					playWeakData(context, "即将放大地图");
					OutCallNaviManager.zoomInMap();
				} else {
					playWeakData(context, "已为最大地图");
				}
			}
		} else if ("1".equals(WakeUpStr)) {
			if(currentPage == 20001 && Configs.isNaviVRState) {
				if(!OutCallNaviManager.isZoomLevelMin()){
					// 缩小动作
					playWeakData(context, "即将缩小地图");
					OutCallNaviManager.zoomOutMap();
				} else {
					playWeakData(context, "已为最小地图");
				}
			}
		} else if ("2".equals(WakeUpStr)) {
			// 上一首
			if (MusicConfigs.recordMusicPlay == 0) {
				if(MusicConfigs.isLocalMusic(context)) {
					OutRecordingManager.startLoclMusic((MainActivity)context, true);
				} else {
					//未找到上一首
					playWeakData(context,"未找到上一首");
				}
			} else {
				// When isPreSong returns false, a DriveResult with index 27 is sent; otherwise
				// only the not-found message plays. Code "9" does the same with isNextSong and
				// index 26.
				if(!MusicConfigs.isPreSong(context)) {
					// 未发送成功
					DriveResult driveResult = new DriveResult();
					driveResult.setIndex(27);
					WmAitalkManager.getInstance(context).sendDiscernResult(
							"com.meldeza.action.MUSIC_COMMAND_SEND", null,
							driveResult, 2);
				} else {
					//未找到上一首
					playWeakData(context,"未找到上一首");
				}
			}
		} else if ("9".equals(WakeUpStr)) {
			// 下一首
			if (MusicConfigs.recordMusicPlay == 0) {
				if(MusicConfigs.isLocalMusic(context)) {
					OutRecordingManager.startLoclMusic((MainActivity)context, true);
				} else {
					//未找到下一首
					playWeakData(context,"未找到下一首");
				}
			} else {
				if(!MusicConfigs.isNextSong(context)) {
					// 未发送成功
					DriveResult driveResult = new DriveResult();
					driveResult.setIndex(26);
					WmAitalkManager.getInstance(context).sendDiscernResult(
							"com.meldeza.action.MUSIC_COMMAND_SEND", null,
							driveResult, 2);
				} else {
					//未找到下一首
					playWeakData(context,"未找到下一首");
				}
			}
		} else if ("8".equals(WakeUpStr)) {
			// 暂停或者停止
			if (MusicConfigs.recordMusicPlay != 0) {
				DriveResult driveResult = new DriveResult();
				driveResult.setIndex(49);
				WmAitalkManager.getInstance(context).sendDiscernResult(
						"com.meldeza.action.MUSIC_COMMAND_SEND", null,
						driveResult, 1);
			}
		} else if ("6".equals(WakeUpStr) || "11".equals(WakeUpStr)) {
			//打开或播放
			if (MusicConfigs.recordMusicPlay == 0) {
				if(MusicConfigs.isLocalMusic(context)) {
					// The package of the top app decides the path. Only the "MeldeZaHome" module
					// starts local music directly, and any other module name goes through
					// startLauncherModel.
					String mPackageName = WLMuManager.getInstance(context).getTopAppPackageName();
					// A package with no entry gives null, which also takes the startLauncherModel
					// path.
					String mModuleName = AitalkConstants.MODULE_NAME.get(mPackageName);
					if("MeldeZaHome".equals(mModuleName)) {
						OutRecordingManager.startLoclMusic((MainActivity)context, true);
					} else {
						SoundRecordManager.getSoundRecordManager().startLauncherModel(21, true);
					}
					
				} else {
					playWeakData(context,"本地无音乐");
				}
			} else {
				DriveResult driveResult = new DriveResult();
				driveResult.setIndex(8);
				WmAitalkManager.getInstance(context).sendDiscernResult(
						"com.meldeza.action.MUSIC_COMMAND_SEND", null,
						driveResult, 2);
			}
		} else if ("7".equals(WakeUpStr)) {
			// 开始导航
			//当前在地图界面，进入后执行导航操作
			if(OutCallNaviManager.enableStartNavi() && currentPage == 20001) {
				playWeakData(context,"好的");
				// startNavi waits for the confirmation's playback end. If focus is never granted,
				// it runs after whatever playback ends next.
				mOnSoundEndListener = new OnSoundEndListener() {
					
					@Override
					public void onSoundEnd() {
						OutCallNaviManager.startNavi();
					}
				};
			}
		} else if ("0".equals(WakeUpStr) || "12".equals(WakeUpStr)) {
			// 进入音乐
			if(isInMusicPage(currentPage)) {
				// On a music page, only a message is spoken; otherwise the page switches with
				// channel 4. Navigation below works the same way with channel 2.
				playWeakData(context,"音乐已打开");
			} else {
				playWeakData(context,"已切换至音乐界面");
				((MainActivity)context).showPageByMuChannel(4);
			}
		} else if ("4".equals(WakeUpStr) || "10".equals(WakeUpStr)) {
			// 进入导航
			if(isInNavPage(currentPage)) {
				playWeakData(context,"导航已打开");
			} else {
				playWeakData(context,"已切换至导航界面");
				((MainActivity)context).showPageByMuChannel(2);
			}
		} else {
			isSendMessage = false;
		}
		return isSendMessage;

	}
	
	/**
	 * 判断是否在音乐界面
	 * @param currentPage
	 * @return
	 */
	private boolean isInMusicPage(int currentPage) {
		return currentPage == 10017 
				|| currentPage == 10018
				|| currentPage == 10016;
	}
	
	/**
	 * 是否在导航页面
	 * @param currentPage
	 * @return
	 */
	private boolean isInNavPage(int currentPage) {
		return currentPage == 20001 || currentPage == 100;
	}

}
