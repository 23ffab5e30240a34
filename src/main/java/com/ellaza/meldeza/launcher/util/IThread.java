package com.ellaza.meldeza.launcher.util;

/**
 * A background thread running one job of the launcher.
 */
public class IThread extends Thread {

	public IThread(Runnable runnable) {
		super(runnable);
	}
}
