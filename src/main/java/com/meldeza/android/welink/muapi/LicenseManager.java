/*
 * Runs the license check and reports its outcome through the callback. setAuthMode posts a message
 * to the handler. The handler tries platform activation and then verifies the stored license file.
 * On failure, retryActivation falls back to the bundled asset, then to a network download guarded
 * by a 15 second timeout. Each outcome goes through notifyResult, which sets the licensed flag and
 * sends a license command. The resultState and errorCode pair is shared: checkAuthJson and the
 * handler write it, and later notifyResult calls report whatever pair is left.
 */
package com.meldeza.android.welink.muapi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.MyHttpHandler;
import com.ellaza.license.License;
import com.ellaza.license.LicenseRightNew;
import com.ellaza.tool.MBDecrypt;
import com.meldeza.android.welink.control.CommandFactory;
import com.meldeza.android.welink.control.GlobalConfig;
import com.meldeza.android.welink.control.ServerConfig;
import com.meldeza.android.welink.control.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LicenseManager {
	private String authUrl = "http://192.168.85.64:8082/getEncryptedAuthsV2.do?platform=android&mac=";
	private int authMode = 1;
	/**
	 * A result of 1 with code 0 means licensed. Several callers pass this pair on unchanged, so a
	 * stale value from an earlier step can be reported.
	 */
	private int resultState = 0, errorCode = 1;
	private Context context;
	private int flags = 0;
	
	private String resultMessage = "";
	private boolean activating = false;
	private String pendingData = "";
	private ServerConfig settings;
	private String appName = "welink";

	/**
	 * licenseChecked is set once a network response is handled. responsePending is set by the
	 * timeout so that one late response is dropped.
	 */
	boolean licenseChecked = false;
	boolean responsePending = false;
	private MuApiCallback callback;
	private String errorCodeText = "";

	public LicenseManager(Context context, MuApiCallback callback) {
		activating = false;
		this.context = context;
		this.callback = callback;
		
		settings = ServerConfig.getInstance(context);
		licenseChecked=false;
		responsePending=false;
	}

	protected void setAuthMode(int mode) {
		// Posting message 0 instead of calling directly runs activation on the thread whose Looper
		// the handler field bound to at construction; mode 1 enables the download in
		// retryActivation.
		authMode = mode;
		handler.sendEmptyMessage(0);
	}

	protected void resetResult() {
		resultState = 0;
		errorCode = 1;
	}

	protected void clearResult() {
		resultState = 0;
		errorCode = 1;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				log("activation succ 0.");
				// Success needs three steps in order: nonzero rights, auto-activation returning
				// true, and a stored file that verifies as 2. It then reports licensed, schedules
				// the daily refresh and releases License.
				if (License.getRightNew(new LicenseRightNew()) != 0) {
					log("activation succ 1.");
					if (License.autoActivateNew()) {
						log("activation succ 2.");
						if (verifyStoredLicense() == 2) {
							log("activation succ 3.");
							notifyResult(1, 0, "", 0);
							checkLicenseTime();
							License.cleanup();
							break;
						}
					}
				}
				log("activation succ 4.");
				License.cleanup();
				resultState = 0;
				// Code 4 marks the failed activation, but retryActivation may overwrite it through
				// checkAuthJson inside loadAssetLicense.
				errorCode = 4;
				retryActivation();
				break;
			default:
				log("activation succ 5.");
				resultState = 0;
				errorCode = 4;
				retryActivation();
				break;
			}
		}
	};

	private String getLicenseFilePath() {
		// The base is the settings root when the SD card is usable, otherwise the external data
		// path plus the cache path; the upload path is appended after a separator.
		return (Utils.isSdCardUse() ? settings.getRootPath() : Utils
				.getExtDataPath(context) + settings.getCachePath())
				+ File.separator + settings.getUploadPath();
	}

	private String buildAuthUrl(String mac) {
		return settings.getUrlPath() + mac;
	}

	/**
	 * Copies the asset named by getLogPath into the app files directory, then decrypts it and
	 * validates it without the id check; any exception yields false.
	 */
	private boolean loadAssetLicense() {
		boolean result = false;
		try {
			String path = context.getFilesDir() + File.separator + settings.getLogPath();
			File f = new File(path);
			// an existing file is overwritten with the bundled copy as well
			if (f.exists() || !f.isFile()) {
				f.createNewFile();
				InputStream is = context.getAssets().open(settings.getLogPath());
				int len = is.available();
				byte[] buffer = new byte[len];
				is.read(buffer);
				OutputStream writer = new FileOutputStream(f);
				writer.write(buffer);
				writer.flush();
				is.close();
				writer.close();
			}
			if (checkAuthJson(MBDecrypt.load(path), false)) {
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	private boolean hasLicenseFile() {
		File f = new File(getLicenseFilePath());
		if (f.exists() && f.isFile()) {
			return true;
		}
		return false;
	}

	/**
	 * The license is expired only when today's yyyyMMdd integer is greater than auth_end. Both are
	 * eight digits, so integer order matches day order, and an auth_end equal to today still
	 * passes. The result pair is written as a side effect: 1/0 on success, 0/2 when expired, 0/1
	 * when unparsable or failing without the id check, and 0/4 when the id check fails.
	 */
	private boolean checkAuthJson(String s, boolean checkGame) {
		boolean authSucc = false;
		int state = 1, err = 0;
		try {
			JSONObject jsonObject = new JSONObject(s);
			int date = jsonObject.getInt("auth_end");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
			int now = Integer.parseInt(sdf.format(new Date()));
			String packagename = jsonObject.getString("id");

			if (now > date) {
				state = 0;
				err = 2;
			} else {
				if (checkGame) {
					// the id is compared with null, so this check never passes
					authSucc = packagename.equals(null);
				} else {
					authSucc = true;
				}
				if (!authSucc) {
					if (!checkGame) {
						state = 0;
						err = 1;
					} else {
						state = 0;
						err = 4;
					}
				} else {
					try {
						// After a pass, the auths array is walked and onAuthListParsed fires; an
						// error here is swallowed and leaves authSucc true.
						ArrayList<String> fails = new ArrayList<String>();
						JSONArray jsonArray = jsonObject.getJSONArray("auths");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.optJSONObject(i);
							String name = jsonObject2.getString("package_name")
									.toString();
							fails.add(name);
							name.equals(settings.getTempPath());
						}
						callback.onAuthListParsed();
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			state = 0;
			err = 1;
		}
		resultState = state;
		errorCode = err;
		log("state=" + state + ",errCode=" + err);

		return authSucc;
	}

	/**
	 * The app is marked licensed only for state 1 with code 0. Every call also sends a license
	 * command with the message, version flags and the phone size currently in GlobalConfig.
	 */
	final void notifyResult(int state, int errCode, String msg, int version) {
		resultState = state;
		errorCode = errCode;
		flags = version;
		resultMessage = msg;
		if(resultState == 1 && errCode == 0){
			callback.setLicensed(true);
		}else{
			callback.setLicensed(false);
		}
		callback.sendCommand(CommandFactory.createLicenseCommand(callback.getCommandContext(), resultState, errCode, true, resultMessage, flags, GlobalConfig.phoneWidth, GlobalConfig.phoneHeight));
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@SuppressLint("NewApi")
	private boolean saveLicenseResponse(String response, int whereCall) {
		boolean result = false;
		try {
			JSONObject jsonObject = new JSONObject(response);
			int code = jsonObject.getInt("code");
			String filePath = null;
			if (code == 200) {

				String result1 = jsonObject.getString("result");

				String path = getLicenseFilePath();
				File f = new File(path);
				File file = f.getParentFile();
				// Parent directories are created and the old file removed before the decrypted
				// result is saved.
				if (!file.exists() || !file.isDirectory()) {
					file.mkdirs();
				}
				file.setWritable(true);
				file.setReadable(true);
				if (f.exists() && f.isFile()) {
					f.delete();
				}
				result = MBDecrypt.save(path, result1);
			} else {
				// Any non-200 code deletes the stored license.
				filePath = getLicenseFilePath();
				File file = new File(filePath);
				if (file.exists() && file.isFile()) {
					file.delete();
				}
				if (0 == whereCall) {
					// 4000, 5000 and 6000 map to L003, L004 and L005, and other codes become their
					// decimal text (7000 gives "7000"). An expired result (errorCode 2) reports
					// empty text.
					switch (code) {
					case 4000:
						errorCodeText = "L003";
						break;
					case 5000:
						errorCodeText = "L004";
						break;
					case 6000:
						errorCodeText = "L005";
						break;
					default:
						errorCodeText = "" + code;
						break;
					}
					if (errorCode == 2) {
						errorCodeText = "";
					}
					if (whereCall == 0) {
						notifyResult(resultState, errorCode, errorCodeText, 0);
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	private void requestAuth(String url, final int whereCall) {
		// Sends a gzip-enabled POST; all outcome handling happens in the listener below.
		MyHttpHandler handler = new MyHttpHandler(context);
		handler.setRequest(url, HttpHandler.HttpRequestType.POST);
		handler.setGzip(true);
		handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int resCode, String eCode, byte[] response) {
				String content = "";
				log("Net: " + resCode + "," + eCode);
				// When the timeout has already reported L002, this response is consumed without
				// any effect.
				if (responsePending) {
					responsePending = false;
				} else {
					licenseChecked = true;
					if (resCode == HttpURLConnection.HTTP_OK) {
						try {
							if (response != null) {

								content = new String(response, "utf-8");
							} else {
								content = "";
							}
						} catch (UnsupportedEncodingException e) {
						}
						// A body that fails to parse or save ends here with no report; a null body
						// becomes an empty string, which fails JSON parsing.
						if (!saveLicenseResponse(content, whereCall)) {
							return;
						}
						String filePath = settings.getRootPath()
								+ File.separator
								+ settings.getUploadPath();
						if (!new File(filePath).exists()) {
							return;
						}
						// A valid file reports licensed on the activation request; an empty
						// decrypted file (1) returns silently.
						if (verifyStoredLicense() == 2) {
							if (whereCall == 0) {
								notifyResult(1, 0, "", 0);
								return;
							}
						} else if (verifyStoredLicense() == 1) {
							if (whereCall == 0) {
								return;
							}
						}
					}
					// This is reached for a non-200 status or a saved file that failed
					// verification. The text is the HTTP code, so 404 gives "404", unless
					// errorCode is 2.
					if (whereCall == 0) {
						if (errorCode == 2) {
							errorCodeText = "";
						} else {
							errorCodeText = "" + resCode;
						}
						notifyResult(resultState, errorCode, errorCodeText, 0);
					}
				}
			}
		});
		handler.execute();
	}

	/**
	 * Returns 3 when there is no file or the contents fail checkAuthJson, 1 when decryption gives
	 * empty text, and 2 when valid. Both failures delete the file, so the next call returns 3.
	 */
	private int verifyStoredLicense() {
		int err = 3;
		if (hasLicenseFile()) {
			String filePath = getLicenseFilePath();
			String json = MBDecrypt.load(filePath);
			if (TextUtils.isEmpty(json)) {
				File file = new File(filePath);
				file.delete();
				err = 1;
			} else {
				if (checkAuthJson(json, true)) {
					err = 2;
				} else {
					File file = new File(filePath);
					file.delete();
				}
			}
		}
		return err;
	}

	private void checkLicenseTime() {
		log("Check license time.");
		if (hasLicenseFile()) {
			try {
				File file = new File(getLicenseFilePath());
				long l = file.lastModified();
				Date date = new Date(l);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
				String createTime = sdf.format(date);
				int nowTime = Integer.parseInt(sdf.format(new Date()));
				// A file last modified on an earlier day than today triggers a refresh, but only
				// with network; a successful refresh rewrites the file and so its timestamp.
				if (nowTime != Integer.parseInt(createTime)
						&& Utils.isNetwork(context)) {
					String url = buildAuthUrl(null);
					log("每天更新:" + url);
					requestAuth(url, 1);
				}
			} catch (Exception e) {
			}
		}
	}

	private void retryActivation() {
		// The fallback order is the bundled asset first, then the network when authMode is 1;
		// offline reports 0/5. Other modes report the pair left by earlier steps.
		if (loadAssetLicense()) {
			notifyResult(1, 0, "", 0);
		} else {
			if (authMode == 1) {
				if (!Utils.isNetwork(context)) {
					notifyResult(0, 5, "", 0);
				} else {
					final String downloadUrl = buildAuthUrl(null);
					// The timer starts before the request. If no response has been handled after
					// 15000 ms, it reports L002 and marks the late response to be dropped.
					Handler delayHandler = new Handler();
					delayHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!licenseChecked) {
								responsePending = true;
								notifyResult(0, 1, "L002", 0);
							}
						}
					}, 15000);
					requestAuth(downloadUrl, 0);
				}
			} else {
				notifyResult(resultState, errorCode, "", 0);
			}
		}
	}
	
	/**
	 * Appends a newline and does nothing without a callback.
	 */
	public final void log(String log) {
		if (callback != null) {
			callback.onDebugLog(log + "\n");
		}
	}
}
