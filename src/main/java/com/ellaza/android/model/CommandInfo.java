package com.ellaza.android.model;

/** A command as exchanged in the app's JSON: {moduleName, version, platform, command:{method, extData}}. */
public class CommandInfo {
	private String moduleName;
	private int version;
	private String platform;
	private String method;
	private Object extData;

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public Object getExtData() {
		return extData;
	}

	public void setExtData(Object extData) {
		this.extData = extData;
	}
}
