/*
 * Shows message settings as three on/off image buttons, for voice hints, weather reading and limit
 * hints, each backed by a flag in MyPreferenceManager. initView inflates a fresh layout and wires
 * the buttons. It hides the weather row unless reading weather is supported, and the message row
 * unless WX is supported. loadingPageData then paints each button from its stored flag. A click
 * inverts the stored flag and swaps the drawable to match.
 */
package com.ellaza.meldeza.launcher.view.setting;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageButton;

import com.fgfda.android.launcher.R;
import com.ellaza.android.aitalk.AitalkManager;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.manager.MyPreferenceManager;
import com.ellaza.meldeza.launcher.view.message.VoiceBroadcast;
import com.ellaza.meldeza.launcher.view.userpage.base.BasePageView;

/***
 * @Description 消息设置
 */
public class SettingPageMessageView extends BasePageView
		implements View.OnClickListener {

	private View mView;
	private boolean isActionTanChu = true;
	private ImageButton message_action_tiaojie;

	private ImageButton button;
	private ImageButton weather_btn;
	// 多视图管理类
	private ActivityInterface mAif;
	private ImageButton go_limit_btn;

	public SettingPageMessageView(Context context, ActivityInterface ai) {
		super(context);
		mAif = ai;
	}

	@Override
	public View initView() {
		// There is no null check, so each call inflates a new layout and rebinds the buttons; the
		// style methods act on the latest one.
		mView = View.inflate(mContext, R.layout.layout_setting_message, null);
        mView.findViewById(R.id.rl_weather).setVisibility(GlobalConfig.isReadWeatherSupport() ? View.VISIBLE : View.GONE);
		button = (ImageButton) mView.findViewById(R.id.message_btn_auto_adjust);
		weather_btn = (ImageButton) (mView
				.findViewById(R.id.weather_btn_auto_adjust));
		go_limit_btn = (ImageButton) (mView
				.findViewById(R.id.go_limit_btn_auto_adjust));

		button.setOnClickListener(this);
		weather_btn.setOnClickListener(this);
		go_limit_btn.setOnClickListener(this);
		
		// Only the message row and its last divider are hidden; the button inside stays bound and
		// keeps its listener.
		if(!GlobalConfig.isWXSupport()){
			mView.findViewById(R.id.rl_message_layout).setVisibility(View.GONE);
			mView.findViewById(R.id.line_last).setVisibility(View.GONE);
		}
		return mView;
	}

	/**
	 * Maps true to the on drawable and false to the off drawable; the weather and limit style
	 * methods below do the same for their buttons.
	 */
	public void setButtonStyle(boolean isOpen) {
		if (isOpen) {
			button.setBackgroundResource(R.drawable.setting_btn_on);
		} else {
			button.setBackgroundResource(R.drawable.setting_btn_off);
		}
	}

	public void setWeatherButtonStyle(boolean isOpen) {
		if (isOpen) {
			weather_btn.setBackgroundResource(R.drawable.setting_btn_on);
		} else {
			weather_btn.setBackgroundResource(R.drawable.setting_btn_off);
		}
	}

	public void setLimitButtonStyle(boolean isOpen) {
			if (isOpen) {
				go_limit_btn.setBackgroundResource(R.drawable.setting_btn_on);
			} else {
				go_limit_btn.setBackgroundResource(R.drawable.setting_btn_off);
			}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.weather_btn_auto_adjust:
				// Reads the current flag, writes its inverse and sets the matching drawable. A
				// stored false becomes true with the on image, and a stored true becomes false
				// with the off image.
				boolean weatherStyle = MyPreferenceManager.getInstance(mContext)
						.getHintWeatherMode();
				if (!weatherStyle) {
					MyPreferenceManager.getInstance(mContext)
							.setHintWeatherMode(true);
					weather_btn.setBackgroundResource(R.drawable.setting_btn_on);
				} else {
					MyPreferenceManager.getInstance(mContext)
							.setHintWeatherMode(false);
					weather_btn.setBackgroundResource(R.drawable.setting_btn_off);
				}
				break;
			case R.id.go_limit_btn_auto_adjust:
					boolean limitStyle = MyPreferenceManager.getInstance(mContext)
							.getHintLimitMode();

					if (!limitStyle) {
						MyPreferenceManager.getInstance(mContext)
								.setHintLimitMode(true);
						go_limit_btn
								.setBackgroundResource(R.drawable.setting_btn_on);
					} else {
						MyPreferenceManager.getInstance(mContext)
								.setHintLimitMode(false);
						go_limit_btn
								.setBackgroundResource(R.drawable.setting_btn_off);
					}
				break;
			case R.id.message_btn_auto_adjust:
				boolean voiceMode = MyPreferenceManager.getInstance(mContext)
						.getHintVoiceMode();
				// Turning the flag on also releases the audio focus tied to AitalkManager's
				// listener and clears the queue, stops and clears the playing ID in
				// VoiceBroadcast. Turning it off only updates the flag and image.
				if (!voiceMode) {
					MyPreferenceManager.getInstance(mContext).setHintVoiceMode(
							true);
					AudioManager audioM =(AudioManager) this.mContext.getSystemService(Context.AUDIO_SERVICE);
					audioM.abandonAudioFocus(AitalkManager.getInstance(mContext).mAudioFocusChangeListener);
					button.setBackgroundResource(R.drawable.setting_btn_on);
					VoiceBroadcast.getInstance(mContext).clearMessageQueue();
					VoiceBroadcast.getInstance(mContext).stop();
					VoiceBroadcast.getInstance(mContext).clearPlayingSid();
				} else {
					MyPreferenceManager.getInstance(mContext).setHintVoiceMode(
							false);
					button.setBackgroundResource(R.drawable.setting_btn_off);
				}
				// The flag is read back after the write, so page 1 receives the new value under
				// code 226. When mContext is not a MainActivity, nothing is sent.
				if (mContext instanceof MainActivity) {
					boolean isChecked = MyPreferenceManager.getInstance(mContext).getHintVoiceMode();
					((MainActivity) mContext)
					.sendToPage(1, 226, isChecked);
				}
				break;
		}
	}

	@Override
	public void loadingPageData() {
		super.loadingPageData();
		setButtonStyle(MyPreferenceManager.getInstance(mContext)
				.getHintVoiceMode());
        // The weather button is painted only under the same support check that makes its row
        // visible in initView.
        if (GlobalConfig.isReadWeatherSupport()) {
            setWeatherButtonStyle(MyPreferenceManager.getInstance(mContext).getHintWeatherMode());
        }
		setLimitButtonStyle(MyPreferenceManager.getInstance(mContext)
				.getHintLimitMode());
	}

}
