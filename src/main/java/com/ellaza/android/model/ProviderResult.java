package com.ellaza.android.model;

/** Outcome of a Provider request: a code, the body text and a reason on failure. */
public class ProviderResult {
	private int responseCode;
	private String responseStr;
	private String reason;

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseStr() {
		return responseStr;
	}

	public void setResponseStr(String responseStr) {
		this.responseStr = responseStr;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
