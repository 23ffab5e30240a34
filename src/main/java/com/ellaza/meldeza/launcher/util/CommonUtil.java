/*
 * Static helpers used around the launcher: bitmap conversion, call-log and telephony queries,
 * network and Bluetooth checks, package lookup, a click debounce, text cleanup for speech, image
 * download and a JSON command broadcast. Most helpers stand alone, but three are tied to another:
 * getImagType returns what the last getBitmap call recorded, and isNetworkAvailable and
 * isInstalled wrap getNetWorkType and isAppInstalled. Two static fields are shared by every caller
 * in the process: the last image content type and the last accepted click time.
 */
package com.ellaza.meldeza.launcher.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.bean.CallRecord;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers of the launcher.
 */
public class CommonUtil {
	private static final String TAG = "CommonUtil";

	/** Content type of the image last loaded by getBitmap. */
	private static String mImagType = "";
	/**
	 * Wall-clock time of the last click isFastDoubleClick let through; it starts at 0 and is
	 * shared by every caller, so a tap on one button can make a tap on another count as fast.
	 */
	private static long mLastClickTime;

	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable hands back its own bitmap instead of a newly drawn one.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size report -1, and createBitmap rejects sizes below 1, so
		// each side is raised to at least 1 pixel.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		// Only a drawable that reports itself opaque gets the alpha-less RGB_565 config; every
		// other opacity keeps alpha with ARGB_8888.
		Bitmap bitmap = Bitmap.createBitmap(w, h,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Level (0-10000) of the battery clip drawable for a percentage.
	 */
	public static int calculateLevel(Context context, int percent) {
		// Out-of-range percentages are clamped first, for example -5 becomes 0 and 130 becomes
		// 100; 55 then gives 55 * 10000 / 100 = 5500.
		if (percent < 0) {
			percent = 0;
		} else if (percent > 100) {
			percent = 100;
		}
		return percent * 10000 / 100;
	}

	public static void closeSoftBoard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only an Activity has a focused view whose window token can close the input, so other
		// contexts do nothing.
		if (imm != null && context instanceof android.app.Activity) {
			View view = ((android.app.Activity) context).getCurrentFocus();
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	/**
	 * The newest entry of the call log, or null when there is none.
	 */
	public static CallRecord cursorLastCall(Context context) {
		CallRecord record = null;
		Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE,
						CallLog.Calls.DATE, CallLog.Calls.DURATION },
				null, null, "date DESC");
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				record = new CallRecord();
				// getColumnIndexOrThrow throws if a column is missing; the finally block still
				// closes the cursor in that case.
				String number = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
				String name = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
				record.setNumber(number);
				// Calls without a cached contact name show the number as the name.
				record.setName(TextUtils.isEmpty(name) ? number : name);
				record.setType(cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE)));
				long date = cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE));
				record.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(date)));
				record.setDuration(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION)));
			}
		} finally {
			cursor.close();
		}
		return record;
	}

	/**
	 * mm:ss of a time in milliseconds.
	 */
	public static String formatTime(int ms) {
		// Integer division drops partial seconds and minutes are not capped at 59: 125400 ms gives
		// 125 s and "02:05", and 3725000 ms gives "62:05".
		int totalSeconds = ms / 1000;
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	/**
	 * AIUI parameters from the assets file, with the app's login extras if present.
	 */
	public static String getAIUIParams(Context context, String filePath) {
		// On failure the method returns whatever params held at that point: the raw file text when
		// it is not valid JSON, or the initial empty value when the file could not be read.
		String params = "";
		try {
			InputStream in = context.getAssets().open(filePath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			params = new String(out.toByteArray(), "UTF-8");
			JSONObject paramsJson = new JSONObject(params);
			// Parsing and re-serialising checks the text is a JSON object and returns it in
			// compact form.
			params = paramsJson.toString();
		} catch (JSONException e) {
			LogManager.e(TAG, "aiui params are not json: " + e.getMessage());
		} catch (Exception e) {
			LogManager.e(TAG, "read aiui params failed: " + e.getMessage());
		}
		return params;
	}

	/**
	 * Spoken form of an answer: markup, bracketed notes and line breaks removed.
	 */
	public static String getAnswerString(String answer) {
		if (TextUtils.isEmpty(answer)) {
			return answer;
		}
		// Tags are removed before brackets, so a bracket inside a tag goes with the tag; for
		// example "Hi<b>there</b>\r\nok [1]" becomes "Hithere\r\nok [1]", then "Hithere\r\nok ",
		// then "Hithere，ok " and after trim "Hithere，ok".
		String text = answer.replaceAll("<[^>]*>", "");
		text = text.replaceAll("\\[[^\\]]*\\]", "");
		// Each run of CR, LF or tab becomes one full-width comma, so the spoken text pauses where
		// a line ended.
		text = text.replaceAll("[\\r\\n\\t]+", "，");
		return text.trim();
	}

	/**
	 * Downloads an image; its content type is kept for getImagType.
	 */
	public static Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.connect();
			String type = conn.getContentType();
			// The content type is recorded before the body is decoded, so it is set even when
			// decoding fails; read it through getImagType right after getBitmap, since any later
			// call overwrites it.
			mImagType = type == null ? "" : type;
			InputStream is = conn.getInputStream();
			// decodeStream yields null for data that is not an image, and any connection or read
			// error also leaves null.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			LogManager.e(TAG, "getBitmap failed: " + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}

	public static String getImagType() {
		return mImagType;
	}

	/**
	 * 0 no network, 1 wifi, 2 mobile.
	 */
	public static int getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected network that is not Wi-Fi, such as Ethernet or Bluetooth tethering, counts
		// as 2.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		return 2;
	}

	public static boolean isNetworkAvailable(Context context) {
		return getNetWorkType(context) != 0;
	}

	/** The package's info, or null when it is not installed. */
	public static PackageInfo isAppInstalled(Context context, String packageName) {
		// An empty name returns null without asking the package manager.
		if (TextUtils.isEmpty(packageName)) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isInstalled(Context context, String packageName) {
		return isAppInstalled(context, packageName) != null;
	}

	/**
	 * A Bluetooth audio device (A2DP or headset) is connected.
	 */
	public static boolean isBluetoothConnect() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			return false;
		}
		try {
			// Either profile being connected is enough; without the Bluetooth permission the
			// SecurityException makes the answer false.
			return adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED
					|| adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
		} catch (SecurityException e) {
			return false;
		}
	}

	/**
	 * True for a second click within 500 ms.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long delta = time - mLastClickTime;
		// A fast click does not move mLastClickTime, so it is measured from the last accepted one:
		// clicks at 1000, 1300 and 1600 ms give false, true (300) and false (600). A delta of 0
		// also counts as not fast.
		if (0 < delta && delta < 500) {
			return true;
		}
		mLastClickTime = time;
		return false;
	}

	/**
	 * A call is ringing or going on.
	 */
	public static boolean isTelPhoneState(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return false;
		}
		try {
			// Both ringing and off-hook are non-idle; a missing phone-state permission gives
			// false.
			return tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
		} catch (SecurityException e) {
			return false;
		}
	}

	public static void makeCall(Context context, String number) {
		if (TextUtils.isEmpty(number)) {
			return;
		}
		// ACTION_CALL dials right away instead of opening the dialer.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		// NEW_TASK is needed because the context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (SecurityException e) {
			LogManager.e(TAG, "makeCall not allowed: " + e.getMessage());
		}
	}

	/**
	 * While noClick is set the view eats every touch, so nothing under it gets clicks.
	 */
	public static void setFrameLayoutNoClick(final boolean noClick, View view) {
		if (view == null) {
			return;
		}
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The value is fixed when the listener is set; true consumes every touch, false
				// lets the view handle touches as usual. Calling again replaces the listener.
				return noClick;
			}
		});
	}

	/**
	 * Broadcasts {"moduleName","version":0,"command":{"method","extData":{"state"}}}.
	 */
	public static void sendCommandBroadCast(Context context, String action, String moduleName, String method,
			boolean state) {
		// If building the JSON fails, the broadcast still goes out with an empty command extra.
		String commandData = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("moduleName", moduleName);
			// Unlike the JsonStringUtils envelope, this one carries no platform field.
			jsonObject.put("version", 0);
			JSONObject command = new JSONObject();
			command.put("method", method);
			JSONObject extData = new JSONObject();
			extData.put("state", state);
			command.put("extData", extData);
			jsonObject.put("command", command);
			commandData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(action);
		intent.putExtra("com.meldeza.extra.COMMAND_DATA", commandData);
		// Lets receivers in apps that are in the stopped state get the broadcast.
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(intent);
	}
}
