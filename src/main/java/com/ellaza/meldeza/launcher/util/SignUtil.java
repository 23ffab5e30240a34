/*
 * Builds signed request headers for API calls: fixed x-apikey and x-v values, the Android ID as
 * x-cid and a timestamp as x-ts, plus an x-sign value covering those fields and the request
 * parameters. Signing serialises the map with Utils, hashes it with SHA-256 into lowercase hex,
 * signs that text through RSAAPI keyed by SIGN_ALIAS and the device ID, and Base64-encodes the
 * result.
 */
package com.ellaza.meldeza.launcher.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ellaza.meldeza.launcher.LogManager;
import com.quatetix.engine.whiteboxsdk.NativeInterface;
import com.quatetix.engine.whiteboxsdk.RSAAPI;
import com.quatetix.engine.whiteboxsdk.StringInstallUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 签名
 */
public class SignUtil {

    private static final String TAG = "base_music_XiMaSign";
    private static volatile boolean isInit = false;

    static {
        try {
            // A missing native library is only logged, so the class still loads.
            System.loadLibrary("sdk");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private static final String SECRET_KEY = "YOUR_WHITEBOX_KEY";

    private static final String SIGN_ALIAS = "SIGN_ALIAS";

    /**
     * 应用请求签名
     */
    public static HashMap<String, String> getRequestSignHeader(Context context, String url) {
        // Initialisation is retried on each call until it succeeds, because isInit is set only on
        // success.
        if (!isInit) {
            initSign();
        }
        String key = Utils.getAndroidID(context);
        // The whole URL is lowercased, so query keys and values enter the signature in lowercase.
        String reqStr = url.toLowerCase();
        String timestampValue = Utils.getStringDateShort();
        Map<String, String> paramsTreemapJava = new LinkedHashMap<String, String>();
        paramsTreemapJava.put("x-apikey", "YOUR_API_KEY");
        paramsTreemapJava.put("x-v", "1.0");
        paramsTreemapJava.put("x-cid", key);
        paramsTreemapJava.put("x-ts", timestampValue);

        // Copied before query parameters are merged, so the returned headers hold only the four x-
        // fields while the signature also covers the query parameters.
        HashMap<String, String> requestHeader = new LinkedHashMap<>(paramsTreemapJava);
        if (reqStr.contains("?")) {
            String reqParamsStr = reqStr.substring(reqStr.indexOf("?") + 1);
            Map paramsMap = Utils.paramsToMap(reqParamsStr);
            paramsTreemapJava.putAll(paramsMap);
        }
        String signValue = null;
        try {
            signValue = SignUtil.signMapData(paramsTreemapJava, key);
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogManager.e(TAG, "signValue:" + signValue);
        // If signMapData throws IOException, signValue stays null and x-sign is stored as null.
        requestHeader.put("x-sign", signValue);

        return requestHeader;
    }


    /**
     * This instance method does not call initSign itself; request parameters are merged after the
     * header fields, so a parameter with a header's name replaces that value in the signed map but
     * not in the returned headers.
     */
    public Map<String, String> signPostRequest(Context context, Map<String, String> paramsTreemapJava) {
        String timestampValue = Utils.getStringDateShort();
        String cid = Utils.getAndroidID(context);
        String signValue = null;
        Map<String, String> requestHeader = new LinkedHashMap<String, String>();
        requestHeader.put("x-apikey", "YOUR_POST_API_KEY");
        requestHeader.put("x-v", "1.0");
        requestHeader.put("x-cid", cid);
        requestHeader.put("x-ts", timestampValue);

        Map<String, String> signmap = new LinkedHashMap<>(requestHeader);
        signmap.putAll(paramsTreemapJava);
        try {
            signValue = SignUtil.signMapData(signmap, cid);
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogManager.d(TAG, "signValue:" + signValue);
        requestHeader.put("x-sign", signValue);
        // Added after signing, so Content-Type is not covered by x-sign.
        requestHeader.put("Content-Type", "application/x-www-form-urlencoded");
        signmap.clear();
        return requestHeader;
    }

    /**
     * Two lowercase hex digits per byte: byte -1 masks to 255 and gives ff, byte 10 gives a and is
     * padded to 0a.
     */
    private static String byte2Hex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        String temp = null;
        for (int i = 0; i < bytes.length; i++) {
            temp = Integer.toHexString(bytes[i] & 0xFF);
            if (temp.length() == 1) {
                stringBuffer.append("0");
            }
            stringBuffer.append(temp);
        }
        return stringBuffer.toString();
    }

    private static String getSHA256StrJava(String str) {
        MessageDigest messageDigest;
        String encodeStr = "";
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(str.getBytes("UTF-8"));
            encodeStr = byte2Hex(messageDigest.digest());
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Stays the empty string if SHA-256 or UTF-8 is unavailable.
        return encodeStr;
    }

    public static String signMapData(Map signBody, String deviceIdFront) throws IOException {
        String treeMapQuery = Utils.sortTreeMapToQueryString(signBody);
        byte[] bytes = deviceIdFront.getBytes(StandardCharsets.UTF_8);
        RSAAPI rsaapi = new RSAAPI(SIGN_ALIAS, bytes);
        NativeInterface mNativeInterface = new NativeInterface();
        String SHA256Str = getSHA256StrJava(treeMapQuery);
        // The 64-character hex text is signed, in the platform default charset, not the raw
        // 32-byte digest.
        byte[] encryptedValue = rsaapi.sign(SHA256Str.getBytes());
        return mNativeInterface.Base64_encode(encryptedValue);
    }

    public static void initSign() {
        NativeInterface mNativeInterface = new NativeInterface();
        mNativeInterface.setPath(Environment
                .getExternalStorageDirectory().getPath());

        byte[] keyArray = SECRET_KEY.getBytes();


        StringInstallUtil signstringUtil = new StringInstallUtil(SIGN_ALIAS, keyArray);
        try {
            signstringUtil.setupWhiteboxString(SECRET_KEY, "");
            Log.e(TAG, "sign init success");
            // Reached only when setupWhiteboxString does not throw; on IOException the flag stays
            // false.
            isInit = true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "sign init failure");
        }
    }

    public static boolean isIsInit() {
        return isInit;
    }

}
