/*
 * Checks on a background thread whether the update server offers a head-unit version other than
 * the one the car reports, then on the main thread records the result, tells the red-dot listener
 * and queues dialog 50. Later calls drive the download: checkStorage starts it when space allows,
 * onNetTypeChanged pauses it on mobile data without consent, and resumeDownload starts it again.
 * The download thread continues a partial file with an HTTP Range request and reports back on the
 * main thread, where isConnect is cleared and dialog 53 is queued on success. startDownload reads
 * the version, url and size that a successful check stored, so a download needs a check first.
 */
package com.ellaza.meldeza.launcher.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;

import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.util.CommonUtil;
import com.meldeza.android.welink.muapi.WLMuManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Update of the head unit's software: asks the update server for a newer version than the car
 * reports, downloads it on the phone (wifi, or mobile data once the user agreed) and tells the
 * user when it is ready for the car. Dialog ids of PopDialogManager: 50 new version, 51 network
 * changed to mobile data, 52 downloading, 53 ready, 54 no space.
 */
public class CarUpdateManager {
	private static final String TAG = "CarUpdateManager";
	private static final String CHECK_URL = "https://service.example/opentsp/hu/update/check";
	private static final String KEY_LAST_CHECK = "car_update_last_check";
	private static final String KEY_NET_TYPE = "car_update_net_type";
	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	private static final long CHECK_INTERVAL = 24 * 60 * 60 * 1000L;

	/** A download session is running. */
	public static boolean isConnect = false;

	/** The user asked for the check (settings), so the daily limit does not apply. */
	public boolean isManual = false;
	public boolean isClickDownload = false;
	public boolean isClickGoOn = false;

	private static CarUpdateManager mInstance;
	private final Context mContext;
	/**
	 * Brings results from the worker threads back to the main thread, where listeners and dialogs
	 * are touched.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnRedDotListener mOnRedDotListener;
	private boolean mHasNewVersion = false;
	private String mVersion;
	private String mDownloadUrl;
	private long mSize;
	/**
	 * volatile because it is set from other threads while the download thread polls it between
	 * reads.
	 */
	private volatile boolean isPaused = false;

	public interface OnRedDotListener {
		void onHaveUpdate();

		void onNoUpdate();
	}

	private CarUpdateManager(Context context) {
		// The application context is kept, so the singleton holds no activity.
		mContext = context.getApplicationContext();
	}

	public static synchronized CarUpdateManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CarUpdateManager(context);
		}
		return mInstance;
	}

	public void setOnRedDotListener(OnRedDotListener listener) {
		mOnRedDotListener = listener;
	}

	public boolean getCarHasNewVersion() {
		return mHasNewVersion;
	}

	public void setLastCheckTime() {
		MyPreferenceManager.getInstance(mContext).commitLong(KEY_LAST_CHECK, System.currentTimeMillis());
	}

	/** 1 mobile data allowed for the download, -1 not allowed. */
	public void saveNetType(int type) {
		MyPreferenceManager.getInstance(mContext).commitInt(KEY_NET_TYPE, type);
	}

	/**
	 * Asks the server for a newer version of the connected head unit; at most once a day unless
	 * isManual.
	 */
	public void checkDownload(boolean isManual) {
		// Stored even when the check returns early below.
		this.isManual = isManual;
		// No check without a connected car or a network, or while a download session runs.
		if (!Configs.isConnectCar || !CommonUtil.isNetworkAvailable(mContext) || isConnect) {
			return;
		}
		long last = MyPreferenceManager.getInstance(mContext).getLong(KEY_LAST_CHECK, 0);
		// Example: last check 20 hours ago gives 72,000,000 < 86,400,000, so an automatic check is
		// skipped while a manual one goes on.
		if (!isManual && System.currentTimeMillis() - last < CHECK_INTERVAL) {
			return;
		}
		final String huVersion = WLMuManager.getInstance(mContext).getHuVersion();
		final String guid = WLMuManager.getInstance(mContext).getGuid();
		if (TextUtils.isEmpty(huVersion)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = Uri.parse(CHECK_URL).buildUpon().appendQueryParameter("huVersion", huVersion)
						.appendQueryParameter("guid", guid == null ? "" : guid).build().toString();
				try {
					JSONObject json = new JSONObject(httpGet(url));
					JSONObject data = json.optJSONObject("data");
					// Any non-empty version unequal to the car's counts as new, not only a higher
					// one, and only with code 200.
					final boolean hasNew = json.optInt("code") == 200 && data != null
							&& !TextUtils.isEmpty(data.optString("version"))
							&& !huVersion.equals(data.optString("version"));
					if (hasNew) {
						mVersion = data.optString("version");
						mDownloadUrl = data.optString("url");
						mSize = data.optLong("size");
					}
					final String content = data == null ? null : data.optString("content");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onCheckResult(hasNew, content);
						}
					});
				} catch (Exception e) {
					// A network or JSON error is only logged: no callback runs and the last check
					// time is unchanged, so the next call checks again.
					LogManager.e(TAG, "check failed: " + e.getMessage());
				}
			}
		}).start();
	}

	private void onCheckResult(boolean hasNew, String content) {
		mHasNewVersion = hasNew;
		if (hasNew) {
			if (mOnRedDotListener != null) {
				mOnRedDotListener.onHaveUpdate();
			}
			PopDialogManager.getInstance(mContext).setCarUpdateVersion(mVersion);
			PopDialogManager.getInstance(mContext).setCarUpdateContent(content);
			PopDialogManager.getInstance(mContext).addDialogID(50);
		} else {
			// The check time is stored only when nothing new was found, so a found update is
			// offered again on later checks until a download finishes.
			setLastCheckTime();
			if (mOnRedDotListener != null) {
				mOnRedDotListener.onNoUpdate();
			}
		}
	}

	/** Downloads the new version when there is room for it, else shows the no-space dialog. */
	public void checkStorage() {
		File dir = getDownloadDir();
		StatFs statFs = new StatFs(dir.getPath());
		// Needs strictly more free bytes than the size; a missing size reads as 0 from optLong, so
		// any free space passes.
		if (statFs.getAvailableBytes() <= mSize) {
			PopDialogManager.getInstance(mContext).addDialogID(54);
			return;
		}
		startDownload();
	}

	/** The network switched: on mobile data the download waits for the user's consent. */
	public void onNetTypeChanged(boolean isWifi) {
		if (!isConnect) {
			return;
		}
		// On mobile data the download pauses unless saveNetType(1) was stored; the default -1
		// means not allowed, and the loop stops after its current read.
		if (!isWifi && MyPreferenceManager.getInstance(mContext).getInt(KEY_NET_TYPE, -1) != 1) {
			isPaused = true;
			PopDialogManager.getInstance(mContext).addDialogID(51);
		}
	}

	public void resumeDownload() {
		// Starts a new session that continues the partial file through a Range request.
		if (isPaused) {
			isPaused = false;
			startDownload();
		}
	}

	private File getDownloadDir() {
		// External app storage when present, otherwise internal files; mkdirs does nothing when
		// the folder exists.
		File dir = mContext.getExternalFilesDir("carupdate");
		if (dir == null) {
			dir = new File(mContext.getFilesDir(), "carupdate");
		}
		dir.mkdirs();
		return dir;
	}

	private void startDownload() {
		// One session at a time, and only once a check has stored a url.
		if (isConnect || TextUtils.isEmpty(mDownloadUrl)) {
			return;
		}
		isConnect = true;
		isPaused = false;
		// The version is in the file name, so only a partial file of the same version is
		// continued.
		final File file = new File(getDownloadDir(), "hu_" + mVersion + ".bin");
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean done = false;
				HttpURLConnection conn = null;
				try {
					long have = file.exists() ? file.length() : 0;
					conn = (HttpURLConnection) new URL(mDownloadUrl).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					// Asks only for the missing tail, e.g. 1000 bytes on disk gives "bytes=1000-".
					if (have > 0) {
						conn.setRequestProperty("Range", "bytes=" + have + "-");
					}
					int code = conn.getResponseCode();
					// 200 means the whole file is coming despite the Range, so writing restarts at
					// offset 0; 206 keeps the offset.
					if (code == HttpURLConnection.HTTP_OK) {
						have = 0;
					}
					// 416 with bytes on disk means the range starts at or past the end, taken as a
					// complete file.
					if (code == 416 && have > 0) {
						done = true;
					} else {
						try (InputStream in = conn.getInputStream();
								RandomAccessFile out = new RandomAccessFile(file, "rw")) {
							out.seek(have);
							byte[] buffer = new byte[8192];
							int len;
							// isPaused is checked before each read, so a pause ends the session
							// without marking it done.
							while (!isPaused && (len = in.read(buffer)) != -1) {
								out.write(buffer, 0, len);
							}
							done = !isPaused;
						}
					}
				} catch (Exception e) {
					LogManager.e(TAG, "download failed: " + e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				final boolean finished = done;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Cleared only here on the main thread, so isConnect stays true until this
						// runs.
						isConnect = false;
						if (finished) {
							setLastCheckTime();
							PopDialogManager.getInstance(mContext).addDialogID(53);
						}
					}
				});
			}
		}).start();
		// Dialog 52 is queued as soon as the thread starts, before any byte arrives.
		PopDialogManager.getInstance(mContext).addDialogID(52);
	}

	/**
	 * Reads the whole body as UTF-8 text; an error status makes getInputStream throw, which the
	 * check logs.
	 */
	private static String httpGet(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
