/*
 * Builds the JSON strings the news module sends through BaseDataSender. generateCommandData wraps
 * a method name and optional extData in the module envelope, and generateMusicExtData fills that
 * extData from a NewsBean.
 */
package com.ellaza.meldeza.launcher.service;

import android.content.Context;

import com.ellaza.android.control.BaseDataSender;
import com.ellaza.meldeza.launcher.bean.NewsBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the news module's commands ({"moduleName":"MeldeZaNews","version":0,"command":{...}}) to
 * other apps by broadcast.
 */
public class NewsDataSender extends BaseDataSender {
	private static final String MODULE_NAME = "MeldeZaNews";

	public NewsDataSender(Context context) {
		super(context);
	}

	/**
	 * The envelope also carries platform "android". For a null extData the result has moduleName,
	 * version 0, platform and a command object that holds only "method".
	 */
	public static String generateCommandData(String method, JSONObject extData) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("moduleName", MODULE_NAME);
		json.put("version", 0);
		json.put("platform", "android");
		JSONObject command = new JSONObject();
		command.put("method", method);
		// The extData key is left out entirely when none is given, rather than being stored as
		// null.
		if (extData != null) {
			command.put("extData", extData);
		}
		json.put("command", command);
		return json.toString();
	}

	/** The news item as the player shows it. */
	public static JSONObject generateMusicExtData(NewsBean bean) throws JSONException {
		JSONObject extData = new JSONObject();
		extData.put("newsId", bean.getNewsId());
		extData.put("title", bean.getTitle());
		extData.put("abstracts", bean.getAbstracts());
		// The bean's small picture URL is sent under the key picUrl.
		extData.put("picUrl", bean.getSmallpicurl());
		return extData;
	}
}
