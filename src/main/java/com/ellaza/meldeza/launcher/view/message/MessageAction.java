/*
 * Routes outgoing and incoming chat messages for the launcher. Sending runs send → dispatchSend →
 * wechatMsgSend, which hands the message and its callback to the web platform from
 * PlatformManager, but only for platform code 0. Receiving logs the message and saves it and its
 * contacts through saveDatabase. Content type 3 then goes to locationEvent; every other type is
 * reported to the listener manager and passed to messageEvent, which picks either a chime
 * (muteMode) or queued voice playback (normalMode). Both paths read static flags in Configs and
 * singletons such as VoiceBroadcast and PopDialogManager, and release frees the playback
 * resources.
 */
package com.ellaza.meldeza.launcher.view.message;

import android.content.Context;
import android.text.TextUtils;

import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.bean.message.WeMessage;
import com.ellaza.meldeza.launcher.db.DatabaseManager;
import com.ellaza.meldeza.launcher.manager.MyPreferenceManager;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;
import com.ellaza.meldeza.launcher.util.AlertTone;
import com.ellaza.meldeza.launcher.util.AppUtils;
import com.ellaza.meldeza.launcher.util.CommonUtil;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.meldeza.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.meldeza.launcher.view.navi.controler.UserMsg;
import com.meldeza.android.welink.wechat.model.ContactInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Description: 消息操作类（发送消息，接收消息等）
 * 微信、qq等操作类，都在此类
 */
public class MessageAction implements ActionManager.IMessage{

	/**
	 * Used for every singleton lookup, and cast to MainActivity in the location path, so a type-3
	 * message needs this context to be that activity or the cast throws.
	 */
	private Context mContext = null;
	/**
	 * Chime used by muteMode; release sets it to null, so messages should not be received after
	 * release.
	 */
	private AlertTone mAlertTone = null;
	/**
	 * Starts as an empty synchronized list, but saveMessageList swaps in the caller's list, so
	 * later thread safety depends on what was passed.
	 */
	private List<Map<String, List<WeMessage>>> mMessageList = null;

	public MessageAction(Context context) {
		mContext = context;
		mAlertTone = new AlertTone(context);
		mMessageList = Collections.synchronizedList(new ArrayList<Map<String, List<WeMessage>>>());
	}
	
	
	/**
	 * Keeps the caller's list object itself, so later changes made by either side are shared.
	 */
	public void saveMessageList(List<Map<String, List<WeMessage>>> messageList) {
		mMessageList = messageList;
	}
	
	public List<Map<String, List<WeMessage>>> getMessageList() {
		return mMessageList;
	}
	
	
	/**
	 * Description: 发送消息，不带回调。
	 * 
	 * @param wMessage 需要发送的消息
	 */
	public void send(final WeMessage wMessage) {
		// Delegates with a null callback, so the platform send gets no success or failure notice.
		send(wMessage, null);
	}

	@Override
	public void send(final WeMessage wMessage, final SendCallback callback) {
		dispatchSend(wMessage, callback);
	}
	
	/**
	 * 按消息的平台分发，目前只处理微信平台（0）。
	 * @param wMessage 需要发送的消息
	 */
	private void dispatchSend(WeMessage wMessage, final SendCallback callback) {
		// Platform 0 is the only sending case; any other value returns without sending and without
		// invoking the callback.
		int plat = wMessage.getPlatform();
		switch (plat) {
		case 0:
			wechatMsgSend(wMessage, callback);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Description: 通过微信平台发送消息
	 * 
	 * @param wMessage 需要发送的消息
	 */
	private void wechatMsgSend(WeMessage wMessage, final SendCallback callback) {
		// A null message is dropped silently here, and the callback is not called.
		if (null != wMessage) {
			WebWXPlatform webWXPlatform = PlatformManager.getInstance(mContext).getWebWXPlatform();
			webWXPlatform.sendMessage(wMessage, callback);
		}
	}
	
	/**
	 * Description: 接收消息
	 * 1、保存数据库
	 * 2、处理消息
	 * @param wMessage 需要接受的消息
	 */
	@Override
	public void receive(WeMessage wMessage) {
		// Logging runs before the null check, so a null message is still written to the log.
		AppUtils.writeTxtToFile("wechat_link_log", "receive a message : " + wMessage);
		if (null == wMessage) {
			return;
		}
		
		//保存数据库
		saveDatabase(wMessage);
		
		//消息处理
		final int msgType = wMessage.getContentType();
		// The database save above runs before this switch, so the message and contacts are stored
		// even when playback is skipped later. Type 3 is the location branch and bypasses the
		// listener manager.
		switch (msgType) {
		case 3:
			// 位置消息
			locationEvent(wMessage);
			break;
		default:
			// Non-location messages reach the registered listeners before any voice handling.
			PlatformManager.getInstance(mContext).getMessageListenerManager().onReceive(wMessage, 1);
			messageEvent(wMessage);
			break;
		}
	}
	
	/**
	 * Description: 位置消息的处理：
	 * 
	 * 1. 锁屏，加入到语音播报通知
	 * 2. 车机登录，判断微信是否需要通知
	 * 3. 判断应用是否前台
	 * 4. 判断当前状态，决定是否播报
	 * 
	 * @param weMessage
	 */
	private void locationEvent(WeMessage weMessage) {
		/*
		 * 锁屏接受到位置消息处理
		 */
		if (Configs.isScreenOff) {
			// Screen off outranks every other check: the message goes to locationNotification and
			// is never queued for broadcast.
			AppUtils.writeTxtToFile("wechat_link_log", "locationEvent : Configs.isScreenOff " + Configs.isScreenOff);
			VoiceBroadcast.getInstance(mContext).locationNotification(weMessage);
			return;
		}
		
		/*
		 * 车机登录时判断是否需要通知
		 */
		if (isLocationNotificationCheckedByCarLife()) {
			// When the car check passes, the message is also turned into a notification and
			// nothing is queued.
			AppUtils.writeTxtToFile("wechat_link_log", "locationEvent : MainActivity.mCarLifeForeground " + ((MainActivity) mContext).isCarLifeForeground());
			VoiceBroadcast.getInstance(mContext).locationNotification(weMessage);
			return;
		}
		
		/*
		 * 应用是否前台判断
		 */
		if (!((MainActivity) mContext).isAppLifForeground()) {
			// In the background the same notification path is used instead of voice playback.
			AppUtils.writeTxtToFile("wechat_link_log", "locationEvent : MainActivity.mAppLifForeground " + ((MainActivity) mContext).isAppLifForeground());
			VoiceBroadcast.getInstance(mContext).locationNotification(weMessage);
			return;
		}
		
		/*
		 * 录音模块中，暂存位置消息
		 */
		AppUtils.writeTxtToFile("wechat_link_log", "locationEvent : isRecorderModule= " + Configs.isRecorderModule);
		// While the recorder module flag is set, the message is parked in temporary storage
		// instead of the broadcast queue.
		if (Configs.isRecorderModule) {
			VoiceBroadcast.getInstance(mContext).addTempLocation(weMessage);
			return;
		}
		
		/*
		 * normal mode
		 */
		VoiceBroadcast.getInstance(mContext).addLocation(weMessage);
		
		/*
		 * 通话、倒车或本地语音识别状态时不播报
		 */
		if (Configs.isTelphoneState || Configs.isRvcState || Configs.isLocalVRState) {
			// From here on the message is already queued; the checks below only decide whether
			// playback starts now.
			AppUtils.writeTxtToFile("**********Wechat**********locationEvent : Configs.isTelphoneState " + Configs.isTelphoneState);
			return;
		}
		
		if (Configs.isShowAitalkView) {
			AppUtils.writeTxtToFile("wechat_link_log", "locationEvent : isShowAitalkView return");
			return;
		}
		
		if (Configs.isShowWXSendView) {
			AppUtils.writeTxtToFile("wechat_link_log", "locationEvent : isShowWXSendView return");
			return;
		}
		
		// In the location voice scene this branch always returns. The open dialog is dismissed,
		// with mute-cancel disabled first, only when the sender matches the dialog's source, no
		// recording is running and the scene type is 1.
		if (SoundRecordManager.getSoundRecordManager().isWXLocationScene) {
			AppUtils.writeTxtToFile("wechat_link_log", "locationEvent : isWXLocationScene return");
			String sourceId = weMessage.getSourceId();
			String showingId = PopDialogManager.getInstance(mContext).getLocationDialogSourceId();
			if (TextUtils.equals(sourceId, showingId)) {
				AppUtils.writeTxtToFile("wechat_link_log", "locationEvent : isWXLocationScene1111 return");
				// 这里需要加上判断：不再识别语音
				if (!SoundRecordManager.getSoundRecordManager().isRecording()) {
					if (SoundRecordManager.getSoundRecordManager().getCurSceneType() == 1) {
						AppUtils.writeTxtToFile("wechat_link_log", "locationEvent : isWXLocationScene2222 return");
						PopDialogManager.getInstance(mContext).setNeedSendCancelMute(false);
						PopDialogManager.getInstance(mContext).dismissLocationDialog();
					}
				}
			}
			return;
		}
		
		// A location dialog already open for the same sender is closed; for another sender it
		// stays open, and in both cases playback does not start.
		if (PopDialogManager.getInstance(mContext).isWXLocationShowing()) {
			AppUtils.writeTxtToFile("wechat_link_log", "locationEvent : isWXLocationShowing return");
			String sourceId = weMessage.getSourceId();
			String showingId = PopDialogManager.getInstance(mContext).getLocationDialogSourceId();
			if (TextUtils.equals(sourceId, showingId)) {
				AppUtils.writeTxtToFile("wechat_link_log", "locationEvent : isWXLocationShowing111 return");
				PopDialogManager.getInstance(mContext).dismissLocationDialog();
			}
			return;
		}
		
		// A message already playing is paused instead of a new broadcast starting, and the
		// location stays in the queue.
		if (VoiceBroadcast.getInstance(mContext).isMessagePlaying()) {
			AppUtils.writeTxtToFile("wechat_link_log", "locationEvent : isMessagePlaying return");
			VoiceBroadcast.getInstance(mContext).pause();
			return;
		}

		VoiceBroadcast.getInstance(mContext).startBroadcast();
	}
	
	/**
	 * Description: 车机登录微信，需要屏蔽通知
	 * @return
	 */
	private boolean isLocationNotificationCheckedByCarLife() {
		// True only when the car-life screen is not in front, a car is connected, and either no
		// navigation is running or location disturb is disabled. For example, connected,
		// navigating and disturb enabled gives false, so locationEvent moves on to the foreground
		// check.
		boolean isLocationCheckedByCarLife = false;
		if (!((MainActivity) mContext).isCarLifeForeground()) {
			if (Configs.isConnectCar) {
				if (OutCallNaviManager.isNaving()) {
					isLocationCheckedByCarLife = !UserMsg.getLocationMsgDisturbEnable();
				} else {
					isLocationCheckedByCarLife = true;
				}
			}
		}
		return isLocationCheckedByCarLife;
	}
	
	/**
	 * Description: 文字消息处理：
	 * 1> 判断语音提示是否打开
	 * 2> 分发模式，进行哪一种模式消息处理
	 * @param weMessage
	 */
	private void messageEvent(WeMessage weMessage) {
		/*
		 * 1) 判断语音提示是否打开
		 */
		boolean mute  = MyPreferenceManager.getInstance(mContext).getHintVoiceMode();
		// A true preference value selects muteMode; false selects normalMode.
		AppUtils.writeTxtToFile("wechat_link_log", "messageEvent mute=" + mute);
		if (!mute) {//normal mode
			normalMode(weMessage);
		}else {
			muteMode(weMessage);
		}
	}
	
	/**
	 * Description: mute model
	 * @param wMessage
	 */
	private void muteMode(WeMessage wMessage) {
		// Muted messages only chime and are never added to the voice queue.
		mAlertTone.notificationV2();
	}
	
	/**
	 * Description: normal model
	 * 
	 * 1> 判断好友是否免打扰，添加到语音播报队列
	 * 2> 判断当前状态是否可以播报
	 * 3> 播报语音或走打断逻辑
	 * 
	 * @param wMessage
	 */
	private void normalMode(WeMessage wMessage) {
		// Repeats the type-3 guard, so a location message cannot enter the text queue through this
		// method.
		if (wMessage == null || wMessage.getContentType()  == 3) {
			return;
		}
		
		/*
		 * 1) 判断是否需要添加静音，免打扰
		 */
		final ContactInfo friend = PlatformManager.getInstance(mContext).getUserInfoByUserName(wMessage.getSourceId());
		AppUtils.writeTxtToFile("wechat_link_log", "normalMode friend=" + friend);
		// Messages from muted friends are still queued, but flagged mute for the broadcaster to
		// handle.
		if (null != friend && friend.isMuted()) {
			wMessage.setMute(true);
			AppUtils.writeTxtToFile("**********Wechat**********normalMode : friend name : " + friend.getNickName() + "  isMuted()" + friend.isMuted());
		}
		
		/*
		 * 2) 需要播报的消息入队列
		 */
		VoiceBroadcast.getInstance(mContext).addBroadcast(wMessage);
		
		/* 
		 * 语音识别、录音发送、通话、本地语音或倒车时不播报
		 */
		AppUtils.writeTxtToFile("wechat_link_log", "normalMode "
				+ "isShowAitalkView=" + Configs.isShowAitalkView + " & isShowWXSendView=" + Configs.isShowWXSendView + " & isTelphoneState=" + Configs.isTelphoneState);
		// These static flags are checked first; the system call state from CommonUtil is checked
		// next as a second source.
		if (Configs.isShowAitalkView || Configs.isShowWXSendView || Configs.isTelphoneState || Configs.isLocalVRState || Configs.isRvcState) {
			AppUtils.writeTxtToFile("**********WechatMsg**********normalMode 正在语音识别或录音发送微信消息 return");
			return ;
		}
		
		/*
		 * 判断其它是否需要接听微信提示
		 */
		if (CommonUtil.isTelPhoneState(mContext)) {
			/*
			 * 正在通话，不进行语音播报
			 */
			AppUtils.writeTxtToFile("wechat_link_log", "normalMode isTelPhoneState return");
			// In this chain only the weather case falls through to playback after stopping the
			// weather. Location playback, or a break-in message that is already playing, returns
			// with the new message left queued.
			return ;
		}else if (VoiceBroadcast.getInstance(mContext).isWeatherIn()) {
			//如果正在天气播报需要停止播报，然后播报微信
			AppUtils.writeTxtToFile("wechat_link_log", "normalMode isWeatherIn return");
			VoiceBroadcast.getInstance(mContext).stopWeather();
		} else if (VoiceBroadcast.getInstance(mContext).isLocationIn()) {
			AppUtils.writeTxtToFile("wechat_link_log", "normalMode isLocationIn return");
			return ;
		} else if (VoiceBroadcast.getInstance(mContext).isBreakIn() && VoiceBroadcast.getInstance(mContext).isMessagePlaying()) {
			AppUtils.writeTxtToFile("wechat_link_log", "normalMode isMessagePlaying&isBreakIn return");
			return ;
		}
		
		// The result decides whether another audio request is pending before the broadcast may
		// start.
		boolean reqState = VoiceSourceRequestManager.getInstance(mContext).checkAudioReqState(0);
		
		LogManager.d("pcm", "normalMode reqState=" + reqState + "isNaviing " + AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.checkNaviPlaying());
		//非导航播放且没有声音请求时播报，否则走打断逻辑
		if (!AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.checkNaviPlaying() && !reqState) {
			// Playback starts at once only when navigation audio is not playing and no audio
			// request is pending.
			VoiceBroadcast.getInstance(mContext).startBroadcast();
        }else{
			// Otherwise the audio state manager's interrupt path runs and its WX intercept flag is
			// set, leaving the message queued for later.
			AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.checkInterrupt(2);
			AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setWXIntercept(true);
        }
	}
	
	/**
	 * Description: 保存数据到数据库
	 * 	
	 * 1） 数据更新
	 * 		A、微信会话更新
	 * 		B、微信联系人信息更新
	 * 
	 * @param weMessage the weMessage need be saved
	 */
	private void saveDatabase(WeMessage weMessage) {
		// The message row is saved for every platform; contact rows are updated only for platform
		// 0.
		DatabaseManager databaseManager = DatabaseManager.getInstance(mContext);
		final boolean msgSave = databaseManager.getWeMessageDB().save(weMessage);
		AppUtils.writeTxtToFile("wechat_link_log", "saveDatabase msg[" + msgSave + "]" + weMessage);
		//1、数据更新
		final int platform = weMessage.getPlatform();
		switch (platform) {
		case 0:
			String sourceId = weMessage.getSourceId();
			String sourceId2 = weMessage.getSourceId2();
			final String timestamp = String.valueOf(weMessage.getCreatedTime());
			
			int contentType = weMessage.getContentType();
			// The sender is looked up by sourceId; for a group message the member is looked up by
			// sourceId2, so both may get rows.
			ContactInfo contactInfo = PlatformManager.getInstance(mContext).getWebWXPlatform().getUserInfoByUserName(sourceId);
			
			//当是群发时如果sourceId不在通讯录中，这时群发发送人需要保存
			ContactInfo contactInfo2 = PlatformManager.getInstance(mContext).getWebWXPlatform().getUserInfoByUserName(sourceId2);
			//保存群发会话联系人，用于群发文字按钮显示或隐藏
			if (null != contactInfo) {
				String userName = contactInfo.getUserName();
				boolean isSave = false;
				// The show flag is true for non-location messages, so a new contact created by a
				// text message is shown.
				if (contentType != 3) {
					isSave = true;
				}
				ContactInfo contactInfoSave = databaseManager.getWXContactDB().getByUsername(userName) ;
				AppUtils.writeTxtToFile("wechat_link_log", "saveDatabase ContactInfo1 " + contactInfoSave);
				if (contactInfoSave == null) {
					databaseManager.getWXContactDB().save(contactInfo, timestamp, isSave);
				} else {
					// For an existing contact, a location message keeps the stored flag while a
					// text message sets it true. For example, a stored flag of false stays false
					// after a location message but becomes true after text.
					if (contentType == 3) {
						isSave = databaseManager.getWXContactDB().getStatusShowByUsername(userName);
					}
					databaseManager.getWXContactDB().update(contactInfo, timestamp, isSave);
				}
			}
			// The second contact is saved with the flag false when new, and otherwise keeps its
			// stored flag; only its info and timestamp change.
			if (null != contactInfo2) {
				String userName = contactInfo2.getUserName();
				boolean isSave = false;
				ContactInfo contactInfoSave = databaseManager.getWXContactDB().getByUsername(userName) ;
				AppUtils.writeTxtToFile("wechat_link_log", "saveDatabase ContactInfo2 " + contactInfoSave);
				if (contactInfoSave == null) {
					databaseManager.getWXContactDB().save(contactInfo2, timestamp, isSave);
				} else {
					isSave = databaseManager.getWXContactDB().getStatusShowByUsername(userName);
					databaseManager.getWXContactDB().update(contactInfo2, timestamp, isSave);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Description: 释放语音播报和提示音资源
	 * 
	 */
	public void release() {
		// The broadcaster is released on every call, but the tone only once, because it is set to
		// null afterwards.
		VoiceBroadcast.getInstance(mContext).release();
		if (null != mAlertTone) {
			mAlertTone.release();
			mAlertTone = null;
		}
	}
	
	/**
	 * Passed through to the web platform's sendMessage, which decides when onSuccess or onFailure
	 * is called.
	 */
	public interface SendCallback {
		public void  onSuccess();
		public void onFailure(); 
	}
}
