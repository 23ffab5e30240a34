package com.ellaza.android.model;

/** Result of a Provider request, delivered on the main thread. */
public interface OnProviderListener {

	void onProviderResponse(int requestCode, int responseCode, ProviderResult result);

	void onReadResponse(int requestCode, int responseCode);
}
