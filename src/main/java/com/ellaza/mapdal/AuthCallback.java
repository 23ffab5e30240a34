package com.ellaza.mapdal;

/**
 * Results of the engine's SDK and data authorisation. valid is the engine's result code.
 */
public interface AuthCallback {
	void onSdkAuthComplete(int valid);

	void onDataAuthComplete(int valid);
}
