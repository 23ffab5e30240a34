// Stand-in for com.meldeza.android.tmc.draw.api.DrawTmcManager, the closed library that draws
// the traffic (TMC) picture from a server URL. No job reaches it (MainPage never builds one);
// it only keeps the URL it was started with.
package com.meldeza.android.tmc.draw.api;

public class DrawTmcManager {
	private String mUrl;

	public void Start(String url) {
		mUrl = url;
	}

	public void CleanUp() {
		mUrl = null;
	}
}
