package com.ellaza.meldeza.launcher.util;

import android.content.Context;

/**
 * Identity of the user for web pages.
 */
public class SystemUtil {

	/** Id of the logged-in user, "" when nobody is logged in. */
	public static String getLoadId(Context context) {
		String id = PropertiesUtil.getProperties(context, "MeldeZa_Login_User_ID");
		return id == null ? "" : id;
	}
}
