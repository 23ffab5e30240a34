package com.ellaza.android.provider;

import com.ellaza.android.model.ProviderResult;

/** Turns a response body into a ProviderResult for one Provider. */
public abstract class ResultParser {
	protected boolean isDebug = false;

	public abstract ProviderResult parseResult(int requestCode, int requestTaskId, String data);
}
