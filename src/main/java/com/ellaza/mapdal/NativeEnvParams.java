package com.ellaza.mapdal;

/**
 * Parameters of NativeEnv.init.
 */
public class NativeEnvParams {
	/** Root of the engine's data; a trailing '/' is removed by NativeEnv.init. */
	public String appPath;
	public String appName;
	public int dpi;
	/** NativeEnv.PacketLocation */
	public int packetLoc = NativeEnv.PacketLocation.auto;
	public String key;
	public AuthCallback callback;
	/** Font file for map text; null uses the system font. */
	public String fontFilePath;
	/** Gyroscope description; null when the device has none to use. */
	public String gyroscopeInformation;
	public boolean useAccelerometer;
	public int audioStreamType = android.media.AudioManager.STREAM_MUSIC;
	/** Extra data the engine's HTTP client adds to its requests; null for none. */
	public String wgetAdditionalData;
	public boolean sdkAuthOfflineOnly;

	public NativeEnvParams(String appPath, String appName, int dpi, String key, AuthCallback callback) {
		this.appPath = appPath;
		this.appName = appName;
		this.dpi = dpi;
		this.key = key;
		this.callback = callback;
	}
}
