package com.ellaza.android.net;

import android.content.Context;

/** HttpHandler used by the online searches. */
public class NetHttpHandler extends HttpHandler {

	public NetHttpHandler(Context context) {
		super(context);
	}
}
