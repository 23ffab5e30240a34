/*
 * Voice settings page that lets the user turn wake-word listening on or off and choose whether
 * audio is recorded by the car head unit or the phone. Checkbox changes are written to Configs and
 * preferences, then passed as delayed or immediate messages to WakeUpHandler, which calls
 * SoundRecordManager. Radio changes switch the recording source through WLMuManager and
 * WmAitalkManager. If the stored type differs from the new one, message 2 later saves it and
 * restarts wake-up with matching parameters.
 */
package com.ellaza.meldeza.launcher.view.setting;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.scale.ScaleLinearLayout;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.manager.MyPreferenceManager;
import com.ellaza.meldeza.launcher.util.AppUtils;
import com.ellaza.meldeza.launcher.view.aitalkpage.WmAitalkManager;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.meldeza.launcher.view.userpage.base.BasePageView;
import com.meldeza.android.welink.muapi.WLMuManager;

import java.lang.ref.WeakReference;

/**
 * 语音设置
 * */
public class SettingPageVoiceView extends BasePageView implements RadioGroup.OnCheckedChangeListener{

	private RadioGroup recordingMode;
	private RelativeLayout recording_layout;
	private CheckBox btn_open_arouse;
	private boolean isAwake;
	/**
	 * Message codes: 0 cancels wake-up, 1 starts it, 2 saves the recording type and restarts
	 * wake-up.
	 */
	private WakeUpHandler mWakeUpHandler = null;
	private ScaleLinearLayout llVoiceSetting;

	public SettingPageVoiceView(Context context ,ActivityInterface mAif,MainActivity mBaseActivity) {
		super(context);
		// The no-argument Handler binds to the looper of the constructing thread, so the page must
		// be built on a looper thread.
		mWakeUpHandler = new WakeUpHandler(mBaseActivity);
	}

	@Override
	public View initView() {
		View v = View.inflate(mContext, R.layout.layout_setting_voice, null);
		recordingMode = (RadioGroup) v.findViewById(R.id.recordingMode);
		recording_layout = (RelativeLayout) v.findViewById(R.id.recording_layout);
		// Runs before btn_open_arouse is looked up; updateButton only touches recordingMode and
		// recording_layout, which are already assigned.
		updateButton();
		llVoiceSetting = (ScaleLinearLayout) v.findViewById(R.id.ll_voice_setting);
		llVoiceSetting.setVisibility(View.VISIBLE);
		btn_open_arouse = (CheckBox) v.findViewById(R.id.btn_open_arouse);
		// The listener also fires when setChecked changes the state from code (loadingPageData,
		// soundRecordAvailable), so those calls also persist the flag and open or close wake-up.
		btn_open_arouse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				Configs.isOpenArouse = isChecked;
				MyPreferenceManager.getInstance(mContext).commitBoolean(
						"isOpenArouse", isChecked);
				if (isChecked) {
					openAwakeUp();
				} else {
					closeAwakeUp();
				}
			}
		});
		return v;
	}

	private void closeAwakeUp() {
		if (mWakeUpHandler != null) {
			
			mWakeUpHandler.sendEmptyMessage(0);
		}else{
			
			SoundRecordManager.getSoundRecordManager().cancelAwakeUp();
		}
	}

	private void openAwakeUp() {
		if (mWakeUpHandler != null) {
			// Dropping any pending start means rapid toggles within 400 ms leave at most one
			// wake-up queued.
			mWakeUpHandler.removeMessages(1);
			mWakeUpHandler.sendEmptyMessageDelayed(1, 400L);
		}else{
			SoundRecordManager.getSoundRecordManager().cancelAwakeUp();
		}
	}


	/**
	 * Puts the radio selection in line with Configs.recordingType. A car setting falls back to
	 * phone, and is rewritten, when the head unit cannot record. Because updateButton registers
	 * the listener first, check() here can trigger onCheckedChanged and start or stop recording.
	 */
	private void recordingMode() {
		if(recordingMode != null){
			switch (Configs.recordingType) {
			case carRecording:
				if (WLMuManager.getInstance(mContext.getApplicationContext()).isHuSupportRecording()) {
					recordingMode.check(R.id.carrecordingtype);
					Configs.recordingType = AppUtils.RecordType.carRecording;
				}else{
					recordingMode.check(R.id.phonerecordingtype);
					Configs.recordingType = AppUtils.RecordType.phoneRecording;
				}
				break;
			case phoneRecording:
				recordingMode.check(R.id.phonerecordingtype);
				Configs.recordingType = AppUtils.RecordType.phoneRecording;
				break;
			}
		}
	}

	public void soundRecordAvailable(boolean available){
		if(btn_open_arouse != null){
			btn_open_arouse.setChecked(available);
			btn_open_arouse.setEnabled(true);
		}
	}

	@Override
	public void loadingPageData() {
		if(btn_open_arouse != null){
			btn_open_arouse.setEnabled(true);
			btn_open_arouse.setChecked(Configs.isOpenArouse);
		}
	}
	/**
	 * Only when a car is connected is the recording choice shown and wired; otherwise the section
	 * is hidden and the selection is left alone.
	 */
	public void updateButton(){
		if (Configs.isConnectCar) {
			if (recording_layout != null) {
				recording_layout.setVisibility(View.VISIBLE);
				if (recordingMode != null) {
					recordingMode.setOnCheckedChangeListener(this);
					if (WLMuManager.getInstance(
							mContext.getApplicationContext()).isHuSupportRecording()) {
						recordingMode.findViewById(R.id.carrecordingtype).setEnabled(true);
					}
				}
			}
			recordingMode();
		} else {
			if (recording_layout != null) {
				recording_layout.setVisibility(View.GONE);
			}
		}
	}
	
	private class WakeUpHandler extends Handler{
		WeakReference<MainActivity> weakReference = null;
		
		
		
		WakeUpHandler(MainActivity activity) {
			weakReference = new WeakReference<MainActivity>(activity);
		}



		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages are ignored once the activity has been collected; the activity itself is
			// not otherwise used.
			MainActivity activity = weakReference.get();
			if (activity != null) {
				
				switch (msg.what) {
				case 0:
					SoundRecordManager.getSoundRecordManager().cancelAwakeUp();
					break;
				case 1:
					SoundRecordManager.getSoundRecordManager().awakeUp();
					break;
				
				case 2:
					setAwake();
					break;
				}
			}
		}

	}
	
	public void setAwake(){
		// Storing the ordinal is what later selections compare against to decide whether a restart
		// is needed.
		MyPreferenceManager.getInstance(mContext).commitInt("recordingtype",
				Configs.recordingType.ordinal());
		isAwake = false;
		// true selects car-recording parameters, false phone ones, before wake-up restarts.
		SoundRecordManager.getSoundRecordManager().setParameters(Configs.recordingType == AppUtils.RecordType.carRecording);
		SoundRecordManager.getSoundRecordManager().awakeUp();
	}

	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getId()) {
		case R.id.recordingMode:
			switch (checkedId) {
			case R.id.carrecordingtype:
				Configs.recordingType = AppUtils.RecordType.carRecording;
				WLMuManager.getInstance(mContext).startRecord();
				WmAitalkManager.getInstance(mContext).sendMICToCar(true);
				break;
			case R.id.phonerecordingtype:

				Configs.recordingType = AppUtils.RecordType.phoneRecording;
				WLMuManager.getInstance(mContext).stopRecord();
				WmAitalkManager.getInstance(mContext).sendMICToCar(false);
				break;
			default:
				break;
			}
			//配置发生变更
			int recordingtype = MyPreferenceManager.getInstance(mContext).getInt("recordingtype", -1);
			if (recordingtype != Configs.recordingType.ordinal()) {
				if (mWakeUpHandler != null) {
					// Clearing a pending restart means switching back and forth within one second
					// applies only the last choice.
					mWakeUpHandler.removeMessages(2);
					mWakeUpHandler.sendEmptyMessageDelayed(2, 1000L);
				}
			}
			break;
		default:
			break;
		}
	}

	public void isAwake(boolean awake){
		// Only records the flag; setAwake resets it to false.
		isAwake = awake;
	}

}
