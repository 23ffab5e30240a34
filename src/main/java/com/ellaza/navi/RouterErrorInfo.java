package com.ellaza.navi;

/**
 * Why route planning failed (NaviSession event routeFailed).
 */
public class RouterErrorInfo {
	public int errCode;
	public String errMessage;

	public RouterErrorInfo() {
	}

	public RouterErrorInfo(int errCode, String errMessage) {
		this.errCode = errCode;
		this.errMessage = errMessage;
	}
}
