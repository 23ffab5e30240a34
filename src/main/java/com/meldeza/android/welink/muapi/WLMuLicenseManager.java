/*
 * Final subclass that makes the protected setAuthMode, resetResult and clearResult public,
 * delegating each unchanged to LicenseManager.
 */
package com.meldeza.android.welink.muapi;

import android.content.Context;

public final class WLMuLicenseManager extends LicenseManager {

	public WLMuLicenseManager(Context context, MuApiCallback callback) {
		super(context, callback);
	}

	@Override
	public final void setAuthMode(int mode) {
		super.setAuthMode(mode);
	}

	@Override
	public final void resetResult() {
		super.resetResult();
	}

	@Override
	public final void clearResult() {
		super.clearResult();
	}

}
