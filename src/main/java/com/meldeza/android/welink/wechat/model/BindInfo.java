package com.meldeza.android.welink.wechat.model;

/**
 * BaseResponse of a web WeChat reply: Ret 0 is success, 1100/1101 end the session.
 */
public class BindInfo {
	private int ret;
	private String errMsg;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	@Override
	public String toString() {
		return "BindInfo{ret=" + ret + ", errMsg=" + errMsg + "}";
	}
}
