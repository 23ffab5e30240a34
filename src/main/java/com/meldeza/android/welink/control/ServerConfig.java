/*
 * Process-wide singleton holding fixed port numbers and path and host strings. Each getter returns
 * 0 or an empty string when enabled is false, and its stored value otherwise; the path and host
 * strings are built with xorString.
 */
package com.meldeza.android.welink.control;

import android.content.Context;
import android.os.Environment;

public final class ServerConfig
{
	private static ServerConfig instance = null;
	/**
	 * Computed once when the class loads, from the external storage directory followed by the
	 * xorString result.
	 */
	private static final String rootPath = Environment.getExternalStorageDirectory() + xorString("");

	/**
	 * Set true here and never changed in this class, so the getters return their stored values.
	 */
	private boolean enabled = true;

	private int mainPort = 6805;
	private int backupPort = 6802;
	private int thirdPort = 6831;
	private int channelPort = 6833;
	private int fourthPort = 6821;
	private int fifthPort = 6823;
	private int sixthPort = 6840;
	public final int getMainPort()
	{
		if (!this.enabled) {
			return 0;
		}
		return this.mainPort;
	}

	public final int getBackupPort()
	{
		if (!this.enabled) {
			return 0;
		}
		return this.backupPort;
	}

	public final String getHostName()
	{
		if (!this.enabled) {
			return "";
		}
		return xorString("");
	}

	public final String getUrlPath()
	{
		if (!this.enabled) {
			return "";
		}
		return xorString("");
	}

	public final String getUploadPath()
	{
		if (!this.enabled) {
			return "";
		}
		return xorString("");
	}

	public final String getDownloadPath()
	{
		if (!this.enabled) {
			return "";
		}
		return xorString("");
	}

	public final String getLogPath()
	{
		if (!this.enabled) {
			return "";
		}
		return xorString("");
	}

	public final String getRootPath()
	{
		if (!this.enabled) {
			return "";
		}
		return rootPath;
	}

	public final String getCachePath()
	{
		if (!this.enabled) {
			return "";
		}
		return xorString("");
	}

	public final String getTempPath()
	{
		if (!this.enabled) {
			return "";
		}
		return xorString("");
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public final static ServerConfig getInstance(Context paramContext)
	{
		if (instance == null) {
			instance = new ServerConfig();
		}
		return instance;
	}

	public final int getThirdPort()
	{
		if (!this.enabled) {
			return 0;
		}
		return this.thirdPort;
	}

	public final int getChannelPort()
	{
		if (!this.enabled) {
			return 0;
		}
		return this.channelPort;
	}

	public final int getFourthPort()
	{
		if (!this.enabled) {
			return 0;
		}
		return this.fourthPort;
	}

	public final int getFifthPort()
	{
		if (!this.enabled) {
			return 0;
		}
		return this.fifthPort;
	}

	public final int getSixthPort()
	{
		if (!this.enabled) {
			return 0;
		}
		return this.sixthPort;
	}
	// XOR-decodes a stored string with a repeating five-value key
	private static String xorString(String unxored) {
		char[] result = unxored.toCharArray();
		if (result.length == 0)
			return "";
		// Each character i is XORed with one of five key characters picked by i % 5, so the key
		// repeats every five characters. The output keeps the input's length, and applying the
		// method twice restores the input.
		int i = 0;
		while (true) {
			for(;;) {
				result[i] = (char) (result[i] ^ (i % 5 == 3 ? '1' : (i % 5 == 2 ? 's' : (i % 5 == 1 ? '=' : (i % 5 == 0 ? (char) 21 : '{')))));
				i++;
				if (result.length==0)
					continue;
				if(i >= result.length)
					break;
			}
			return new String(result);
		}

	}
	/**
	 * Private so instances come only from getInstance; it sets the same port values as the field
	 * initialisers.
	 */
	private ServerConfig() {
		super();
		xorString("");

		mainPort = 6805;
		backupPort =  6802;
		thirdPort = 6831;
		channelPort =6833;
		fourthPort = 6821;
		fifthPort = 6823;
		sixthPort = 6840;
	}
}
