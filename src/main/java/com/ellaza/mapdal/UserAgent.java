/*
 * Builds a semicolon-separated User-Agent string from package info, telephony identifiers and
 * Build fields. The string is cached in mUserAgent, so later calls return the same value whatever
 * context is passed. setProductId affects the string only if it is called before the first
 * getAgent.
 */
package com.ellaza.mapdal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 该类用于生成UserAgent
 *
 */
public class UserAgent {
    private static final String TAG = "[UserAgent]";

    private static final String PLATFORM = "Android";
    private static final String DEFAULT_PRODUCT_NAME = "NaviCore";
    private static final String DEFAULT_VERSION = "1.0.0";

    private static String mUserAgent = null;
    private static String mProductName = "";
    private static String mVersion = "";
    private static String mIMEI = "";
    private static String mIMSI = "";
    private static String mDeviceBrand = "";
    private static String mDeviceModel = "";
    private static String mAndroidVersion = "";
    private static String mProductID = "";
    private static String mVersionCode = "";

    protected static String getAgent(Context context) {
        if(mUserAgent == null) {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(packageName, 0);
                mProductName = (String)pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
                mVersion = pi.versionName;
                mVersionCode = pi.versionCode + "";

				// A null or empty product ID falls back to the package name. This runs only if the
				// lookups above in the try succeeded.
				if (mProductID == null || mProductID.length() == 0)
					mProductID = packageName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // These run even when the package lookup failed. A null result appears as the text
            // null in the concatenated string.
            mIMEI = tm.getDeviceId();
            mIMSI = tm.getSubscriberId();

            mDeviceBrand = Build.BRAND;
            mDeviceModel = Build.MODEL;
            mAndroidVersion = Build.VERSION.SDK;

            // Field order is platform_product_version, IMEI, IMSI, brand, model, SDK level,
            // product ID and version code, separated by semicolons. The leading part uses the
            // fixed constants rather than the app's label or version name.
            mUserAgent = PLATFORM + "_" + DEFAULT_PRODUCT_NAME + "_" + DEFAULT_VERSION + ";" +
            		mIMEI + ";" + mIMSI + ";" + mDeviceBrand + ";" + mDeviceModel + ";" + mAndroidVersion
            		+ ";" + mProductID + ";" + mVersionCode;

            Logger.d(TAG, "User-Agent is " + mUserAgent);
        }
        return mUserAgent;
    }

    public static void setProductId(String productId) {
        mProductID = productId;
    }
}
