package com.ellaza.android.model;

/** A host that shows one of several screens. */
public interface ViewManagerInterface {

	void setScreenIndex(int aScreenIndex);

	int getScreenIndex();
}
