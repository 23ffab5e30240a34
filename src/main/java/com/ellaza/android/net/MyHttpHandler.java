package com.ellaza.android.net;

import android.content.Context;

/** HttpHandler of the Provider layer; the request can be cancelled, e.g. from a progress dialog. */
public class MyHttpHandler extends HttpHandler {

	public MyHttpHandler(Context context) {
		super(context);
	}

	/** Stops the request; the listener is not called afterwards. */
	public void cancel(boolean mayInterrupt) {
		cancelRequest();
	}
}
