package com.ellaza.android.control;

/** Told when a sound played by MSoundManager has finished. */
public interface OnSoundStateListener {

	void playSoundCallBack();
}
