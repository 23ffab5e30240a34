/*
 * Handles notification clicks and package install and removal broadcasts. A click starts
 * PageChangedService with page position 11. Package events are turned into the same command JSON
 * shape that MainActivity.onCommandReceive reads, and are forwarded only after setActivity has
 * stored an activity.
 */
package com.ellaza.meldeza.launcher.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.service.PageChangedService;

import org.json.JSONObject;

/**
 * 说明： 处理指定意图事件
 */
public class GeneralReceive extends BroadcastReceiver{

	private static final String TAG = "CommandReceive";
	

	/**
	 * Static so that receiver instances created by the system can reach the activity given to
	 * setActivity. It is null until then, and package events received in the meantime are dropped.
	 */
	private static MainActivity mActivity;

	public static void setActivity(MainActivity activity){
		mActivity = activity;
	}
	
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String action = intent.getAction();
		if(action.equals("com.ellaza.meldeza.launcher.notification_clicked")) {
			Intent startIntent = new Intent(context, PageChangedService.class);
			startIntent.putExtra("PAGE_POSITION", 11);
			startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(startIntent);
		
		} else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			// getSchemeSpecificPart turns a data URI such as package:com.example.app into
			// com.example.app.
			String data = constructData(intent.getData().getSchemeSpecificPart(), "PACKAGE_ADDED");
			if(data != null && mActivity != null)
				mActivity.onCommandReceive(data, false);
		} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			String data = constructData(intent.getData().getSchemeSpecificPart(), "PACKAGE_REMOVED");
			if(data != null && mActivity != null)
				mActivity.onCommandReceive(data, false);
		}
	}
	
	/**
	 * Builds {"command":{"method":method,"extData":{"packageName":packageName}}}, for example with
	 * method PACKAGE_ADDED. Any JSON error leaves data null, so nothing is forwarded.
	 */
	private String constructData(String packageName, String method) {
		String data = null;
		try {
			JSONObject obj = new JSONObject(), command = new JSONObject();
			command.put("method", method);
			JSONObject jobject = new JSONObject();
			jobject.put("packageName", packageName);
			command.put("extData", jobject);
			obj.put("command", command);
			data = obj.toString();
		} catch (Exception e) {
		}
		return data;
	}

}
