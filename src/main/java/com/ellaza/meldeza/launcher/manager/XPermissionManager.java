/*
 * Checks runtime permissions and asks the system only for the ones not yet granted, keeping the
 * caller's listener under the request code until the activity forwards the matching result.
 * requestPermissions either answers at once, when nothing is missing, or shows the tips and starts
 * the system request. onRequestPermissionsResult then looks the listener up, removes it, and
 * reports either a grant or a denial with readable names. Checks, requests and the settings page
 * use the activity last passed to getInstance.
 */
package com.ellaza.meldeza.launcher.manager;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.SparseArray;

import com.ellaza.android.control.AppActivity;
import com.ellaza.meldeza.launcher.LogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: asks for the missing ones and reports the outcome to the caller's
 * listener. The activity hands its onRequestPermissionsResult here.
 */
public class XPermissionManager {
	private static final String TAG = "XPermissionManager";
	private static XPermissionManager mInstance;

	private AppActivity mActivity;
	/**
	 * Pending listeners by request code. A second request with the same code, made before its
	 * result arrives, replaces the first listener. A null listener is stored too, so that result
	 * is ignored.
	 */
	private final SparseArray<OnPermissionListener> mListeners = new SparseArray<OnPermissionListener>();

	public interface OnPermissionListener {
		void onPermissionGranted();

		/**
		 * @param alwaysDeny the user chose "don't ask again" for one of them
		 * @param permissionName readable names of the denied permissions, joined by
		 *            PopDialogManager.PERMISSION_SPLIT
		 */
		void onPermissionDenied(String[] deniedPermissions, boolean alwaysDeny, String permissionName);

		/** The request is on screen (show) or answered (hide). */
		void onShowTips(int requestCode, boolean show);
	}

	private XPermissionManager(AppActivity activity) {
		mActivity = activity;
	}

	/**
	 * The first call creates the instance. Later calls swap in a non-null activity and keep the
	 * old one on null.
	 */
	public static synchronized XPermissionManager getInstance(AppActivity activity) {
		if (mInstance == null) {
			mInstance = new XPermissionManager(activity);
		} else if (activity != null) {
			mInstance.mActivity = activity;
		}
		return mInstance;
	}

	/** All of the permissions are granted. */
	public boolean checkPermissions(String[] permissions) {
		return getDenied(permissions).isEmpty();
	}

	public void requestPermissions(int requestCode, String[] permissions, OnPermissionListener listener) {
		List<String> denied = getDenied(permissions);
		// Below API 23 getDenied returns nothing, so the listener hears of a grant at once and no
		// system request is made.
		if (denied.isEmpty()) {
			if (listener != null) {
				listener.onPermissionGranted();
			}
			return;
		}
		mListeners.put(requestCode, listener);
		if (listener != null) {
			listener.onShowTips(requestCode, true);
		}
		if (Build.VERSION.SDK_INT >= 23) {
			mActivity.requestPermissions(denied.toArray(new String[denied.size()]), requestCode);
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		OnPermissionListener listener = mListeners.get(requestCode);
		if (listener == null) {
			return;
		}
		mListeners.remove(requestCode);
		listener.onShowTips(requestCode, false);
		List<String> denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			// A result array shorter than the permission array counts the missing entries as
			// denied.
			if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				denied.add(permissions[i]);
			}
		}
		LogManager.d(TAG, "result " + requestCode + " denied " + denied);
		// An empty permission array, which Android sends for a cancelled request, is not a grant.
		// It reaches onPermissionDenied with no permissions, alwaysDeny false and an empty name
		// string.
		if (denied.isEmpty() && permissions.length > 0) {
			listener.onPermissionGranted();
			return;
		}
		boolean alwaysDeny = false;
		StringBuilder names = new StringBuilder();
		for (String permission : denied) {
			// After a denial, a missing rationale is how the system reports that the user chose
			// not to be asked again. One such permission sets alwaysDeny for the whole result.
			if (Build.VERSION.SDK_INT >= 23 && !mActivity.shouldShowRequestPermissionRationale(permission)) {
				alwaysDeny = true;
			}
			String name = getPermissionName(permission);
			// Each name is added once, so fine and coarse location denied together give one
			// location name. Location plus phone gives the location name, the separator, then the
			// phone name.
			if (names.indexOf(name) < 0) {
				if (names.length() > 0) {
					names.append(PopDialogManager.PERMISSION_SPLIT);
				}
				names.append(name);
			}
		}
		listener.onPermissionDenied(denied.toArray(new String[denied.size()]), alwaysDeny, names.toString());
	}

	/** Opens the app's page in the system settings, where permissions can be granted. */
	public void openSettingsPage() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
	}

	private List<String> getDenied(String[] permissions) {
		List<String> denied = new ArrayList<String>();
		if (Build.VERSION.SDK_INT < 23) {
			return denied;
		}
		for (String permission : permissions) {
			if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		return denied;
	}

	/**
	 * Known permissions map to a fixed readable name; any other permission comes back as its own
	 * string.
	 */
	private static String getPermissionName(String permission) {
		if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
			return "录音权限：用于语音助手和微信语音";
		} else if (Manifest.permission.CALL_PHONE.equals(permission)) {
			return "电话权限：用于拨打电话";
		} else if (Manifest.permission.READ_CALL_LOG.equals(permission)) {
			return "通话记录权限：用于显示通话记录";
		} else if (Manifest.permission.READ_CONTACTS.equals(permission)) {
			return "通讯录权限：用于查找联系人";
		} else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
				|| Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
			return "定位权限：用于导航和天气";
		} else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
			return "手机状态权限：用于识别设备";
		} else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
				|| Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
			return "存储权限：用于保存地图和音乐";
		}
		return permission;
	}
}
