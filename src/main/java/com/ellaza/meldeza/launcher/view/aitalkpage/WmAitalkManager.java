/*
 * Runs the voice-assistant overlay inside the main activity as a single shared instance: it
 * inflates the record view, wraps it in an AitalkDialogue, and registers itself with
 * SoundRecordManager for recording callbacks. Each status from onRecordChanged goes first to an
 * optional outside listener and is then posted to mAitalkHandler, which updates the dialogue and
 * passes parsed results to AitalkParseData. startAitalkService checks global Configs flags before
 * addView(VIEW_AITALK_RECORD) shows the overlay, and onClose or onCloseWithoutWXControl reverse
 * this: they unmute, release scene data, drop queued messages, detach the view and return to
 * button mode. Configs.isShowAitalkView is the shared flag for whether the overlay is showing, and
 * the class also sends JSON commands by broadcast and to the car through WLMuManager.
 */
package com.ellaza.meldeza.launcher.view.aitalkpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.fgfda.android.launcher.R;
import com.ellaza.android.aitalk.SpeechResult;
import com.ellaza.android.model.CommandInfo;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.bean.WechatSearchBean;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.util.AppUtils;
import com.ellaza.meldeza.launcher.util.CommonUtil;
import com.ellaza.meldeza.launcher.util.JsonStringUtils;
import com.ellaza.meldeza.launcher.view.aitalkpage.base.AitalkDialogue;
import com.ellaza.meldeza.launcher.view.aitalkpage.base.Dialogue;
import com.ellaza.meldeza.launcher.view.aitalkpage.model.DriveResult;
import com.ellaza.meldeza.launcher.view.aitalkpage.model.PlayData;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.AitalkConstants;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.AitalkParseData;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.AitalkPhoneContactSearchResult;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.OnAitalkListener;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.meldeza.launcher.view.message.VoiceBroadcast;
import com.ellaza.meldeza.launcher.widget.AOAToast;
import com.meldeza.android.welink.muapi.WLMuManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WmAitalkManager implements OnAitalkListener,
		AitalkDialogue.OnRecordListener {

	/**
	 * 悬浮窗显示标签
	 */
	public final class ViewCode {
		/**
		 * Codes for addView: 1 hides the record view and clears currentView, 2 attaches or raises
		 * the record view and makes it current.
		 */
		public final static int VIEW_AITALK_BUTTON = 1;
		public final static int VIEW_AITALK_RECORD = 2;
	}

	/**
	 * Same object as mContext; the constructor casts it unconditionally, so the context passed to
	 * the first getInstance call must be a MainActivity.
	 */
	private MainActivity mainActivity;

	/**
	 * Optional; it receives every record status, including the ones the handler path filters out.
	 */
	private OnAitalkListener listener;

	private Context mContext;
	private FrameLayout mFrameLayout;

	private boolean isButtonAdd = false;
	/**
	 * True while recordView is a child of mFrameLayout, so the view is added only once; addView in
	 * button mode only hides it and leaves this true.
	 */
	private boolean isRecordAdd = false;

	public AitalkDialogue aitalkDialogue;
	/**
	 * currentView equals recordView only while the overlay is showing; onKeyDown, onClose and
	 * carGoLimit test this identity.
	 */
	private View recordView, currentView;

	// 添加悬浮窗单例
	private static WmAitalkManager instance = null;

	private WmAitalkManager(Context context) {
		mContext = context;
		mainActivity = (MainActivity) mContext;
		SoundRecordManager.getSoundRecordManager().init(mContext);
		SoundRecordManager.getSoundRecordManager().setAitalkListener(this);
		initView();
	}

	public void setAitalkListener(OnAitalkListener listener) {
		this.listener = listener;
	}

	/**
	 * The first caller's context is kept and later arguments are ignored; destroy() resets
	 * instance, so the next call builds a new manager.
	 */
	public static WmAitalkManager getInstance(Context context) {
		if (instance == null) {
			synchronized (WmAitalkManager.class) {
				if (instance == null) {
					instance = new WmAitalkManager(context);
				}
			}
		}
		return instance;
	}

	public AitalkDialogue getAitalkDialogue() {
		return aitalkDialogue;
	}

	private void initView() {
		if (mContext instanceof MainActivity) {
			mFrameLayout = (FrameLayout) ((MainActivity) mContext)
					.findViewById(R.id.root_container);
		}
		// 录音
		recordView = LayoutInflater.from(mContext).inflate(
				R.layout.layout_aitalk_dialogue, null);
		aitalkDialogue = new AitalkDialogue(recordView, mContext,
				SoundRecordManager.getSoundRecordManager(), this);
	}

	/**
	 * Set in onVoice when a recording starts; onRecord ignores a release that comes within 500 ms
	 * of it.
	 */
	private long touchTime;

	@Override
	public void onRecordChanged(int status, Object obj) {
		if (listener != null) {
			listener.onRecordChanged(status, obj);
		}
		// In the location scene only status 17 reaches the UI handler; for example status 0 still
		// reaches the outside listener but does not update the dialogue.
		if (SoundRecordManager.getSoundRecordManager().isWXLocationScene
				&& status != 17) {
			return;
		}
		// The status becomes msg.what and its payload msg.obj, so handleMessage runs the dialogue
		// update on the looper the handler was created on.
		Message msg = mAitalkHandler.obtainMessage();
		msg.obj = obj;
		msg.what = status;
		mAitalkHandler.sendMessage(msg);
	}

	/**
	 * 描述：移除view.
	 */
	public void removeView() {
		// Only the record view is detached, and only if it was attached; any exception is logged
		// rather than thrown, so callers always continue to the following steps.
		try {
			if (isButtonAdd) {
				isButtonAdd = false;
			}
			if (isRecordAdd) {
				mFrameLayout.removeView(recordView);
				isRecordAdd = false;
			}
			currentView = null;
			Configs.isShowAitalkView = false;
		} catch (Exception e) {
			Log.e("message", "exception removeView:" + e.getMessage());
		}
	}

	public void onCloseWX() {
		if (Configs.isShowAitalkView) {
			SoundRecordManager.getSoundRecordManager().releaseSceneData();
			// Queued status messages are dropped so a late result cannot update the dialogue after
			// it has switched back to button mode.
			mAitalkHandler.removeCallbacksAndMessages(null);
			if (currentView == recordView) { //语音识别取消微信微聊微信场景
				addView(ViewCode.VIEW_AITALK_BUTTON);
			}
		}
	}

	public void addView(int viewCode) {
		switch (viewCode) {
		case ViewCode.VIEW_AITALK_BUTTON:
			// The record view is hidden, not removed, so a later record request only needs to make
			// it visible and raise it.
			Configs.isShowAitalkView = false;
			recordView.setVisibility(View.GONE);
			aitalkDialogue.updateRecordStatus(4);
			if (!isButtonAdd) {
				isButtonAdd = true;
			}
			currentView = null;
			break;
		case ViewCode.VIEW_AITALK_RECORD:
			/*
			 * 语音识别网络连接计数，超过上限后重置
			 */
			if (Configs.recordNetworkFlag > 100000) {
				Configs.recordNetworkFlag = 100;
			} else {
				Configs.recordNetworkFlag += 1;
			}

			SoundRecordManager.getSoundRecordManager()
					.sendBroadCast("startMute");
			// The foreground package is read when the overlay opens so SoundRecordManager gets the
			// matching module name.
			mTopPackageName = WLMuManager.getInstance(mContext)
					.getTopAppPackageName();
			setModuleName(mTopPackageName);

			Configs.isShowAitalkView = true;

			aitalkDialogue.loadGuide();
			aitalkDialogue.updateRecordStatus(1);
			recordView.setVisibility(View.VISIBLE);
			// An attached view is raised above its siblings; a detached one is added once with the
			// dialogue's params.
			if (isRecordAdd) {
				recordView.bringToFront();
			}
			if (!isRecordAdd) {
				mFrameLayout.addView(recordView, aitalkDialogue.getWmParams());
				isRecordAdd = true;
			}

			currentView = recordView;
			break;
		}
	}

	/**
	 * onKeyDown
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a back key-down while the overlay is showing goes to the dialogue; every other case
		// returns false so the caller handles the key.
		boolean flag = false;

		if (currentView == recordView && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			flag = aitalkDialogue.onKeyDown(keyCode, event);
		}

		return flag;
	}

	// 启动语音
	public void startAitalkService() {
		// Checked in order: rvc, local VR, then telephone state; the first flag that is set shows
		// its toast for 2000 ms and no session starts.
		if (Configs.isRvcState) {
			AOAToast.makeText(mContext,
					mContext.getResources().getString(R.string.welink_mix_rvc_str),
					2000).show();
		} else if (Configs.isLocalVRState) {
			AOAToast.makeText(mContext,
					mContext.getResources()
							.getString(R.string.welink_mix_local_vr_str),
					2000).show();
		} else if (Configs.isTelphoneState) {
			AOAToast.makeText(mContext,
					mContext.getResources()
							.getString(R.string.welink_mix_telphone_str),
					2000).show();
		} else {
			/**
			 * 微聊场景：微聊场景点击语音不做处理
			 */
			if (!Configs.isShowAitalkView && !Configs.isShowWXSendView
					&& !SoundRecordManager.getSoundRecordManager().isWXLocationScene
					&& SoundRecordManager.getSoundRecordManager()
							.getCurSceneType() != 1
					&& !Configs.isShowGuide) {
				// Reached only when no overlay, send view, location scene, scene type 1 or guide
				// is active; state 1 tells a connected car that voice input has started.
				sendVrState(1);
				mainActivity.closeMusicDialog();
				if (!SoundRecordManager.getSoundRecordManager().isWXLocationScene) {
					// Touches are blocked and wake-up is cancelled for the session; onClose undoes
					// both with setFrameLayoutNoClick(false) and awakeUp().
					setFrameLayoutNoClick(true);
					SoundRecordManager.getSoundRecordManager().cancelAwakeUp();
					SoundRecordManager.getSoundRecordManager().setAitalkListener(
							this);
					addView(ViewCode.VIEW_AITALK_RECORD);
					// Starts the voice module timer (true); onClose and destroy stop it with
					// false.
					StatisticsManager.onEvent_ModuleTime(mContext,
							"Module_Voice_Time", true, System
									.currentTimeMillis());
					StatisticsManager.onShowPageModuleTime(mContext,
							false,
							StatisticsManager.getCurrentModuleType(mainActivity));
				}
			}
		}
	}

	/**
	 * Same guard as startAitalkService plus telephone state, so during a call a tap does nothing
	 * instead of showing the toast.
	 */
	public void onButtonSingleTapConfirmed() {
		/**
		 * 微聊场景：微聊场景点击语音不做处理
		 */
		if (!Configs.isShowAitalkView && !Configs.isShowWXSendView
				&& !Configs.isTelphoneState
				&& !SoundRecordManager.getSoundRecordManager().isWXLocationScene
				&& SoundRecordManager.getSoundRecordManager().getCurSceneType() != 1
				&& !Configs.isShowGuide) {
			startAitalkService();
		}
	}

	/**
	 * Release-to-stop: recording stops only if one is running, the tap is not a fast double click
	 * and more than 500 ms have passed since onVoice; a release at 300 ms leaves it running. If
	 * isVadBos() is false after stopping, error state 5 is raised.
	 */
	@Override
	public void onRecord() {
		/**
		 * 按下后500毫秒内的松开不结束录音
		 */
		if (SoundRecordManager.getSoundRecordManager().isRecording()
				&& !CommonUtil.isFastDoubleClick()
				&& System.currentTimeMillis() - touchTime > 500) {
			SoundRecordManager.getSoundRecordManager().stopRecording();
			if(!SoundRecordManager.getSoundRecordManager().isVadBos()){
				SoundRecordManager.getSoundRecordManager().dealErrorState(5);
			}
		}

	}

	@Override
	public void onVoice() {
		/**
		 * 释放microPhone Provider
		 */
		releaseProvider();
		// Providers are released on every press, but a new recording starts only when none is
		// running; playback is stopped and scene data reset first.
		if (!SoundRecordManager.getSoundRecordManager().isRecording() &&
				!CommonUtil.isFastDoubleClick()) {
			touchTime = System.currentTimeMillis();
			SoundRecordManager.getSoundRecordManager().stopPlay();
			SoundRecordManager.getSoundRecordManager().resetSceneData();
			SoundRecordManager.getSoundRecordManager().startRecording();
		}
	}

	/**
	 * onClose
	 */
	@Override
	public void onClose(int type) {
		// The channel for the current page is sent before the session state is torn down.
		sendMuChannel();
		releaseProvider();
		sendVrState(2);
		setFrameLayoutNoClick(false);
		/**
		 * 取消静音
		 */
		SoundRecordManager.getSoundRecordManager().sendBroadCast(
				"cancelMute");
		SoundRecordManager.getSoundRecordManager().releaseSceneData();
		SoundRecordManager.getSoundRecordManager().releaseState();
		mAitalkHandler.removeCallbacksAndMessages(null);
		// Captured before removeView, which sets currentView to null; testing afterwards would
		// never switch back to button mode or refresh the pop dialog.
		boolean wasRecordView = currentView == recordView;
		removeView();
		if (wasRecordView) {
			addView(ViewCode.VIEW_AITALK_BUTTON);
			PopDialogManager.getInstance(mContext).refreshDialog();
		}
		SoundRecordManager.getSoundRecordManager().awakeUp();
		SoundRecordManager.getSoundRecordManager().cleanHistory();
		SoundRecordManager.getSoundRecordManager().eventSleep();
		
		StatisticsManager.onEvent_ModuleTime(mContext,
				"Module_Voice_Time", false, System.currentTimeMillis());
		StatisticsManager
				.onShowPageModuleTime(
						mContext,
						true,
						StatisticsManager
								.getCurrentModuleType(mainActivity));
	}

	/**
	 * 释放provider
	 */
	private void releaseProvider() {
		AitalkParseData.getInstence().releasProvider();
		SoundRecordManager.getSoundRecordManager().releaseWXProvider();
	}

	/**
	 * Unlike onClose it releases the car microphone, uses the WithoutWXControl release calls, and
	 * sends no channel, statistics or touch reset; type 1 also skips awakeUp and cleanHistory.
	 */
	public void onCloseWithoutWXControl(int type) {
		sendMICToCar(false);
		sendVrState(2);
		if (SoundRecordManager.getSoundRecordManager() != null) {
			// 取消静音
			SoundRecordManager.getSoundRecordManager().sendBroadCast(
					"cancelMute");
			SoundRecordManager.getSoundRecordManager()
					.releaseSceneDataWithoutWXControl();
			SoundRecordManager.getSoundRecordManager()
					.releaseStateWithoutWXControl();
		}
		mAitalkHandler.removeCallbacksAndMessages(null);
		boolean wasRecordView = currentView == recordView;
		removeView();
		if (wasRecordView) {
			addView(ViewCode.VIEW_AITALK_BUTTON);
		}
		if (1 != type) {
			SoundRecordManager.getSoundRecordManager().awakeUp();
			SoundRecordManager.getSoundRecordManager().cleanHistory();
		}
	}

	@Override
	public void onHelp() {
		// Returns the dialogue to record status 1 and drops the current scene data.
		aitalkDialogue.updateRecordStatus(1);
		if (SoundRecordManager.getSoundRecordManager() != null) {
			SoundRecordManager.getSoundRecordManager().releaseSceneData();
		}
	}

	/**
	 * Leaving the help view re-applies the opening steps of record mode: status 1, mute broadcast,
	 * module name from the top package and replay of the dialogue's answer text.
	 */
	@Override
	public void onBack() {
		aitalkDialogue.updateRecordStatus(1);
		SoundRecordManager.getSoundRecordManager().sendBroadCast(
				"startMute");
		mTopPackageName = WLMuManager.getInstance(mContext)
				.getTopAppPackageName();
		setModuleName(mTopPackageName);
		String guideStr = aitalkDialogue.getAnswerMsg();
		SoundRecordManager.getSoundRecordManager().playSceneData(guideStr, null,
				0);
		Configs.isShowAitalkView = true;
	}

	@Override
	public void onClear() {

	}

	/**
	 * After this the manager must not be reused, since mFrameLayout is null; getInstance builds a
	 * fresh one.
	 */
	public void destroy() {
		removeView();
		SoundRecordManager.getSoundRecordManager().destory();
		VoiceBroadcast.getInstance(mainActivity).release();
		instance = null;
		mFrameLayout = null;
		StatisticsManager.onEvent_ModuleTime(mContext,
				"Module_Voice_Time", false, System.currentTimeMillis());
	}

	public void showDistResult(Dialogue.Type type, String message) {
		// Null or empty text is shown as "...", and nothing is loaded while the dialogue's current
		// view is 3.
		if (TextUtils.isEmpty(message)) {
			message = "...";
		}
		if (3 != aitalkDialogue.getCurrentView()) {
			Dialogue result = new Dialogue();
			result.setType(type);
			result.setMessage(message);
			aitalkDialogue.loadDialogue(result);
		}
	}

	/**
	 * 关闭语音界面
	 */
	public void dismiss() {
		onClose(0);
	}

	/**
	 * 关闭语音界面
	 * 
	 * @param type
	 */
	public void dismiss(int type) {
		onClose(type);
	}

	/**
	 * 关闭语音界面
	 */
	public void dismissWithoutWXControl() {
		onCloseWithoutWXControl(0);
	}

	/**
	 * 设置当前模块标识
	 * 
	 * @param packagename
	 */
	public static void setModuleName(String packagename) {
		// Looks up the module name mapped to the package in AitalkConstants.MODULE_NAME.
		String modulename = AitalkConstants.MODULE_NAME.get(packagename);
		// A package with no module mapping is reported as "MeldeZaNone".
		if(TextUtils.isEmpty(modulename)){
			modulename = "MeldeZaNone";
		}
		SoundRecordManager.getSoundRecordManager().setCurModuleName(modulename);
	}

	/**
	 * Returns true only when packageName is the foreground package; otherwise, if the foreground
	 * package is not this app and isExitCurrentApp is set, it broadcasts onExitCurrentApp for it.
	 * An empty foreground name returns false with no broadcast.
	 */
	public boolean checkCurrentActivity(String packageName,
			boolean isExitCurrentApp) {
		boolean isCurrent = false;
		String currentPackageName = mainActivity.getCurrentPkgName();
		if (!TextUtils.isEmpty(currentPackageName)) {
			// 当前页面为需要操作的页面，跳过
			if (packageName.equals(currentPackageName)) {
				isCurrent = true;
			} else {
				// 退出第三方的Activity
				if (!currentPackageName.equals(mainActivity.getPackageName())
						&& isExitCurrentApp) {
					sendCommandBroadCast("com.meldeza.action.COMMAND_SEND",
							"WeLink",
							"onExitCurrentApp",
							currentPackageName);
				}
			}
		}
		return isCurrent;
	}

	/**
	 * Builds {"moduleName", "version":0, "command":{"method", "extData":{"packagename"}}}, leaving
	 * packagename out when empty; on a JSONException the broadcast still goes out with an empty
	 * string.
	 */
	public void sendCommandBroadCast(String action, String moduleName,
			String method, String packagename) {
		Intent intent = new Intent();
		String commandData = "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("moduleName", moduleName);
			jsonObject.put("version", 0);
			JSONObject command = new JSONObject();
			command.put("method", method);
			JSONObject extData = new JSONObject();
			if (!TextUtils.isEmpty(packagename)) {
				extData.put("packagename", packagename);
			}
			command.put("extData", extData);
			jsonObject.put("command", command);
			commandData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		intent.setAction(action);
		intent.putExtra("com.meldeza.extra.COMMAND_DATA", commandData);
		// FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped apps get the broadcast.
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		mContext.sendBroadcast(intent);
	}

	/**
	 * The index comes from playData when present, otherwise from driveResult, but all other fields
	 * come from driveResult, so driveResult must not be null. Any exception while building leaves
	 * commandData null.
	 */
	public void sendDiscernResult(String action, PlayData playData,
			DriveResult driveResult, int type) {
		String commandData = null;
		JSONObject extData = null;
		int index = (playData == null) ? driveResult.getIndex() : playData.getIndex();
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("moduleName", "MeldeZaAitalk");
			jObj.put("version", 0);
			JSONObject jComd = new JSONObject();
			jComd.put("method", "onDiscernResult");
			extData = new JSONObject();
			extData.put("index", index);
			extData.put("text", driveResult.getName());
			extData.put("desc", driveResult.getDesc());
			extData.put("flag", 0);
			extData.put("song", driveResult.getSong());
			extData.put("singer", driveResult.getSinger());
			extData.put("keyword", driveResult.getKeywords());
			// Index 12 also carries center coordinates: the current location, or fixed fallback
			// values when none is known.
			if(index == 12){
				Location loc = SoundRecordManager.getSoundRecordManager().getLocation();
				if(loc == null) {
					extData.put("ctrLat", 39.936347);
					extData.put("ctrLng", 116.426971);
				} else {
					extData.put("ctrLat", loc.getLatitude());
					extData.put("ctrLng", loc.getLongitude());
				}
			}
			jComd.put("extData", extData);
			jObj.put("command", jComd);
			commandData = jObj.toString();
		} catch (Exception e) {
		}
		
		// Type 1 broadcasts the JSON string, 2 passes extData to MainApplication in a CommandInfo,
		// 3 hands the string to the main activity; any other type sends nothing.
		switch (type) {
		case 1:
			Intent intent = new Intent();
			intent.setAction(action);
			intent.putExtra("com.meldeza.extra.COMMAND_DATA", commandData);
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			mContext.sendBroadcast(intent);
			break;
		case 2:
			CommandInfo command = new CommandInfo();
			command.setMethod("onDiscernResult");
			command.setExtData(extData);
			MainApplication.getInstance().onCommandReceiveVoice(mContext, command);
			break;
		case 3:
			mainActivity.onCommandReceive(commandData, true);
			break;
		}
	}

	/**
	 * 根据行车限制显示或者隐藏帮助按钮
	 * 
	 * @param isLimit
	 */
	public void carGoLimit(boolean isLimit) {
		// Help buttons change only while the overlay is showing; when limited and the dialogue is
		// on view 4, onBack leaves it.
		if (isLimit) {
			if (currentView == recordView) {
				recordView.findViewById(R.id.view_answer_help).setVisibility(
						View.GONE);
				recordView.findViewById(R.id.view_record_help).setVisibility(
						View.GONE);
				if (aitalkDialogue.getCurrentView() == 4) {
					onBack();
				}
			}
		} else {
			if (currentView == recordView) {
				recordView.findViewById(R.id.view_answer_help).setVisibility(
						View.VISIBLE);
				recordView.findViewById(R.id.view_record_help).setVisibility(
						View.VISIBLE);
			}
		}
	}

	public void clearData() {
		if (aitalkDialogue != null) {
			// Guarded because aitalkDialogue is a public field that may be null.
			aitalkDialogue.clearFanYeData();
		}
	}

	public void sendMICToCar(boolean isCacle) {
		// true sends onApplyMic to the car and false sends onReleaseMic.
		if (isCacle) {
			WLMuManager.getInstance(mContext).sendData(
					JsonStringUtils.toMICAddressJson("onApplyMic"));
			LogManager.d("pcm", " onApplyMic :: ");
		} else {
			WLMuManager.getInstance(mContext).sendData(
					JsonStringUtils.toMICAddressJson("onReleaseMic"));
			LogManager.d("pcm", " onReleaseMic :: ");
		}
	}

	/**
	 * 调用语音时，禁止点击界面其他部分
	 * 
	 * @param isOnclick
	 */
	private void setFrameLayoutNoClick(boolean isOnclick) {
		// Returning true makes the record view consume every touch so views below it in the frame
		// get none; returning false lets touches pass through.
		if (isOnclick) {
			recordView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return true;
				}
			});
		} else {
			recordView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return false;
				}
			});
		}
	}

	/**
	 * Foreground package read when the overlay opened or onBack ran.
	 */
	private String mTopPackageName;

	private void sendMuChannel() {
		// Page position maps to a channel: 3→3, 4→5, 5→6, 10016 to 10018→4, 20001 or 20005→2, any
		// other→0; for example page 4 sends channel 5.
		switch (mainActivity.getCurrentPagePosition()) {
		case 3:
			WLMuManager.getInstance(mContext).sendData(
					JsonStringUtils.onMuChannel(3));
			break;
		case 4:
			WLMuManager.getInstance(mContext).sendData(
					JsonStringUtils.onMuChannel(5));
			break;
		case 5:
			WLMuManager.getInstance(mContext).sendData(
					JsonStringUtils.onMuChannel(6));
			break;
		case 10016:
		case 10017:
		case 10018:
			WLMuManager.getInstance(mContext).sendData(
					JsonStringUtils.onMuChannel(4));
			break;
			
		case 20001:
		case 20005:
			WLMuManager.getInstance(mContext).sendData(
					JsonStringUtils.onMuChannel(2));
			break;

		default:
			WLMuManager.getInstance(mContext).sendData(
					JsonStringUtils.onMuChannel(0));
		}
	}

	/**
	 * 录音开关状态同步
	 * 
	 * @param state
	 */
	public void sendVrState(int state) {
		// Only states 1 and 2 are sent, and only while connected to the car; other values are
		// ignored.
		if (Configs.isConnectCar && state == 1) {
			WLMuManager.getInstance(mContext).sendData(
					JsonStringUtils.toCarChangeMuteState(state));
		}
		if (Configs.isConnectCar && state == 2) {
			WLMuManager.getInstance(mContext).sendData(
					JsonStringUtils.toCarChangeMuteState(state));
		}
	}

	/**
	 * 处理语音识别状态回调的Handler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mAitalkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Status 10 is dropped before dispatch.
			if (msg.what == 10) {
				return;
			}
			switch (msg.what) {
			// Recording has begun: status 2, and the event is counted by car or phone recording
			// source.
			case 0:
				aitalkDialogue.updateRecordStatus(2);
				if (Configs.recordingType == AppUtils.RecordType.carRecording) {
					StatisticsManager.onEvent_View_OnClick(mContext,
							"Launcher_Voice_CarRecord");
				} else if (Configs.recordingType == AppUtils.RecordType.phoneRecording) {
					StatisticsManager.onEvent_View_OnClick(mContext,
							"Launcher_Voice_PhoneRecord");
				}
				break;
			case 6: // 通讯录搜索结果
				aitalkDialogue.updateRecordStatus(1);
				AitalkParseData.getInstence().parsePhoneBookData(mContext,
						(AitalkPhoneContactSearchResult) msg.obj);
				break;
			case 7:
				aitalkDialogue.updateRecordStatus(1);
				showDistResult(Dialogue.Type.REQUEST, "...");
				break;
			case 11:
				aitalkDialogue.updateRecordStatus(1);
				AitalkParseData.getInstence().noSupportIndex();
				break;
			case 14:
				// Status 14 needs a non-null payload, whose text is shown as a response.
				showDistResult(Dialogue.Type.RESPONSE, msg.obj.toString());
				break;
			case 15:
				// 显示帮助信息
				aitalkDialogue.loadGuide();
				break;
			case 17:
				aitalkDialogue.updateRecordStatus(1);
				AitalkParseData.getInstence().dealIntention(mContext,
						(SpeechResult) msg.obj);
				break;
			case 18:
				aitalkDialogue.updateRecordStatus(1);
				break;
			// Dials the number carried in the payload, then closes the whole session.
			case 89:
				// 执行拨号操作
				String num = (String) msg.obj;

				CommonUtil.makeCall(mContext, num);
				onClose(0);
				break;
			case 90: // 微聊场景对人搜索
				aitalkDialogue.updateRecordStatus(1);
				AitalkParseData.getInstence().wechatSearchResult(mContext,
						(WechatSearchBean) msg.obj);
				break;
			case 102:
				// Status 102 carries a ready Dialogue that is loaded as it is.
				aitalkDialogue.loadDialogue((Dialogue) msg.obj);
				break;
			}

		}
	};

}
