package com.ellaza.meldeza.launcher.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ellaza.meldeza.launcher.MainActivity;

/**
 * Brings the launcher to the front from the background (notification click, voice command) and
 * hands it the PAGE_POSITION and index extras.
 */
public class PageChangedService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent start = new Intent(this, MainActivity.class);
		start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (intent != null) {
			start.putExtra("PAGE_POSITION", intent.getIntExtra("PAGE_POSITION", -1));
			if (intent.hasExtra("index")) {
				start.putExtra("index", intent.getIntExtra("index", -1));
			}
		}
		startActivity(start);
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
