/*
 * Receives command broadcasts whose string extra holds JSON, parses it into a CommandInfo and
 * dispatches on the command method. For startInteraction and endInteraction it sets the
 * interaction state to 1 or 2 on the sender returned by createDataSender, then calls
 * onInteractionStateChanged. Any other method goes to onCommandReceive. Empty extras, unparseable
 * JSON and commands without a method are dropped.
 */
package com.ellaza.android.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ellaza.android.model.CommandInfo;

import org.json.JSONObject;

public abstract class BaseReceive extends BroadcastReceiver {
	private static final String TAG = "BaseReceive";
	public abstract BaseDataSender createDataSender();
	public abstract Intent createIntent(Context context);
	public abstract void onCommandReceive(Context context, CommandInfo aCommandInfo);
	public abstract void onInteractionStateChanged();

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String commandData = intent.getStringExtra("com.meldeza.extra.COMMAND_DATA");
		Log.e(TAG, "action="+action+",extra="+commandData);
		analysis(context, commandData);
	}

	private void analysis(final Context context, final String commandData) {
		if (TextUtils.isEmpty(commandData)) {
			return;
		}
		CommandInfo commandInfo = parseCommandData(commandData);
		if (commandInfo != null) {
			final String method = commandInfo.getMethod();
			if (TextUtils.isEmpty(method)) {
				return;
			} else if (method.equals("startInteraction")) {
				createDataSender().setInteractionState(1);
				onInteractionStateChanged();
			} else if (method.equals("endInteraction")) {
				createDataSender().setInteractionState(2);
				onInteractionStateChanged();
			} else {
				onCommandReceive(context, commandInfo);
			}
		}
	}

	/**
	 * moduleName, version and platform are optional top-level fields, while method and extData
	 * come from the nested command object. For {"version":3,"command":{"method":"play"}} the
	 * result has version 3 and method play, and it goes to onCommandReceive. Malformed JSON, a
	 * command that is not an object, or a non-numeric version throws here and yields null, so the
	 * whole broadcast is ignored.
	 */
	private CommandInfo parseCommandData(final String aCommandData) {
		CommandInfo commandInfo = null;
		try {
			JSONObject commandJson = new JSONObject(aCommandData);
			commandInfo = new CommandInfo();
			if (commandJson.has("moduleName")) {
				commandInfo.setModuleName(commandJson.getString("moduleName"));
			}
			if (commandJson.has("version")) {
				commandInfo.setVersion(commandJson.getInt("version"));
			}
			if (commandJson.has("platform")) {
				commandInfo.setPlatform(commandJson.getString("platform"));
			}
			if (commandJson.has("command")) {
				commandJson = commandJson.getJSONObject("command");
				if (commandJson.has("method")) {
					commandInfo.setMethod(commandJson.getString("method"));
				}
				if (commandJson.has("extData")) {
					commandInfo.setExtData(commandJson.get("extData"));
				}
			}
		} catch(Exception e) {
			commandInfo = null;
		}
		return commandInfo;
	}
}
