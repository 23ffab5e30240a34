// Stand-in for com.meldeza.android.tmc.draw.api.DrawTmcManager, the closed library that draws
// the traffic (TMC) picture from a server URL. Nothing creates one: MainPage's field stays null,
// so its Start and CleanUp calls never run. It only keeps the URL it was started with.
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
