/*
 * Forwards each command that BaseReceive delivers to the running MainActivity and answers with the
 * SOUND_COMMAND_RESULT action. Every receiver object shares one BaseDataSender, built on the
 * application instance.
 */
package com.ellaza.meldeza.launcher.receive;

import android.content.Context;
import android.content.Intent;

import com.ellaza.android.control.BaseDataSender;
import com.ellaza.android.control.BaseReceive;
import com.ellaza.android.model.CommandInfo;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;

/**
 * Voice and music commands sent by broadcast (SOUND_COMMAND_SEND/RESULT, MUSIC_COMMAND_SEND);
 * they are handled by the launcher activity like the in-process ones.
 */
public class VoiceReceive extends BaseReceive {
	private static final String TAG = "VoiceReceive";
	private static BaseDataSender sDataSender;

	@Override
	public BaseDataSender createDataSender() {
		// Locking on the class stops two receivers that are created at the same time from each
		// building a sender.
		synchronized (VoiceReceive.class) {
			if (sDataSender == null) {
				sDataSender = new BaseDataSender(MainApplication.getInstance()) {
				};
			}
			return sDataSender;
		}
	}

	@Override
	public Intent createIntent(Context context) {
		return new Intent("com.meldeza.action.SOUND_COMMAND_RESULT");
	}

	@Override
	public void onCommandReceive(Context context, CommandInfo aCommandInfo) {
		MainActivity activity = MainActivity.getInstance();
		// When no activity is alive, the command is not handled anywhere here.
		if (activity != null) {
			activity.onCommandReceive(context, aCommandInfo);
		}
	}

	@Override
	public void onInteractionStateChanged() {
		// createDataSender returns the shared sender and builds it first if none exists yet.
		LogManager.d(TAG, "interaction state " + createDataSender().getInteractionState());
	}
}
