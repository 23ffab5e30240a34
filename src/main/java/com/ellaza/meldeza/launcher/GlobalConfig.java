/*
 * Holds process-wide settings as static fields. Seven of them can be read and changed at run time
 * through getter and setter pairs, two more are public fields written directly, and the remaining
 * feature switches are methods that return fixed values, so changing those needs a code edit.
 * getJsonStr takes a snapshot of the seven settable values as a JSON string. The fields are plain
 * statics with no locking or volatile, so a setter call on one thread is not guaranteed to be seen
 * at once by another.
 */
package com.ellaza.meldeza.launcher;

import com.fgfda.android.launcher.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局配置文件
 *
 */
public final class GlobalConfig {

    /** 是否开放log */
    public static boolean DEBUG = false;

    /** 是否连接蓝牙 */
    private static boolean BLUETOOTH = true;

    /** 是否用了pcm通道 */
    private static boolean isUsePcmDataChannel = true;
    /** 是否用了car通道 */
    private static boolean isUseCarDataChannel = true;

    /** 是否wifi */
    private static boolean isWifi = false;


    /** 开启socket是否加密 */
    private static boolean SOCKET_ENCRYPT = true;

    /**
     * Protocol number included in getJsonStr output; setSOCKET_PROTOCOL stores any int with no
     * range check.
     */
    private static int SOCKET_PROTOCOL = 2;

    /**
     * isReleaseApk and isSendId3 have no accessors and are not part of the getJsonStr output.
     */
    public static boolean isReleaseApk = true;

    public static boolean isSendId3 = true;

    public static boolean getDEBUG() {
        return DEBUG;
    }

    /**
     * Only stores the flag. MainApplication.onCreate reads getDEBUG once to configure LogManager
     * and WLCodecController, so a later call does not by itself repeat those calls.
     */
    public static void setDEBUG(boolean _DEBUG) {
        GlobalConfig.DEBUG = _DEBUG;
    }

    public static boolean getBLUETOOTH() {
        return BLUETOOTH;
    }

    public static void setBLUETOOTH(boolean _BLUETOOTH) {
        GlobalConfig.BLUETOOTH = _BLUETOOTH;
    }

    public static boolean getIsUsePcmDataChannel() {
        return isUsePcmDataChannel;
    }

    public static void setIsUsePcmDataChannel(boolean _isUsePcmDataChannel) {
        GlobalConfig.isUsePcmDataChannel = _isUsePcmDataChannel;
    }

    public static boolean getIsUseCarDataChannel() {
        return isUseCarDataChannel;
    }

    public static void setIsUseCarDataChannel(boolean _isUseCarDataChannel) {
        GlobalConfig.isUseCarDataChannel = _isUseCarDataChannel;
    }

    public static boolean getIsWifi() {
        return isWifi;
    }

    public static void setIsWifi(boolean _isWifi) {
        GlobalConfig.isWifi = _isWifi;
    }

    public static boolean getSOCKET_ENCRYPT() {
        return SOCKET_ENCRYPT;
    }

    public static void setSOCKET_ENCRYPT(boolean _SOCKET_ENCRYPT) {
        GlobalConfig.SOCKET_ENCRYPT = _SOCKET_ENCRYPT;
    }

    public static int getSOCKET_PROTOCOL() {
        return SOCKET_PROTOCOL;
    }

    public static void setSOCKET_PROTOCOL(int _SOCKET_PROTOCOL) {
        GlobalConfig.SOCKET_PROTOCOL = _SOCKET_PROTOCOL;
    }

    /**
     * Builds a new JSONObject on each call, so the string reflects the values at that moment. With
     * the defaults it carries DEBUG false, BLUETOOTH true, both channel flags true, isWifi false,
     * SOCKET_ENCRYPT true and SOCKET_PROTOCOL 2.
     */
    public static String getJsonStr(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("DEBUG", DEBUG);
            jsonObject.put("BLUETOOTH", BLUETOOTH);

            jsonObject.put("isUsePcmDataChannel", isUsePcmDataChannel);
            jsonObject.put("isUseCarDataChannel", isUseCarDataChannel);

            jsonObject.put("isWifi", isWifi);

            jsonObject.put("SOCKET_ENCRYPT", SOCKET_ENCRYPT);
            jsonObject.put("SOCKET_PROTOCOL", SOCKET_PROTOCOL);

        } catch (JSONException e) {
            // If a put throws, the keys added before it stay in the object and the partial object
            // is still returned below.
            e.printStackTrace();
            if (LogManager.isLoggable()) {
                LogManager.e("GlobalConfig", e.getMessage(), e);
            }
        }
        return jsonObject.toString();
    }


    //应用图标
    public static int getIconResId() {
        // Both icon IDs come from the R class of the com.fgfda.android.launcher package imported
        // above, not from this package.
        return R.drawable.ic_launcher;
    }

    public static int getCarIconResId() {
        return R.drawable.ic_launcher_car;
    }

    //是否支持PCM
    public static boolean isPcmSupport() {
        // Fixed answer with no setter. MainApplication tests it before changing the audio state on
        // navigation sound events, so that check depends only on the car connection.
        return true;
    }
    public static boolean isPcmNeedRequest() {
        return false;
    }

    //是否支持救援
    public static boolean isRescueSupport() {
        return true;
    }
    //是否支持录屏
    public static boolean isRecorderSupport() {
        return false;
    }

    //是否支持充电功能
    public static boolean isChargeSupport() {
        return false;
    }

    //是否激活喜马拉雅支持业务
    public static boolean isXimaPassBackSupport() {
        return true;
    }
    //行车导航上主页滚动播放文字
    public static boolean canScrollText() {
        return true;
    }
    //是否国行蓝牙
    public static boolean isBTProtocolSupport() {
        return false;
    }
    //是否国行蓝牙连接提示弹窗
    public static boolean isBTPopDialogSupport() {
        return false;
    }
    //发起FullScreen通知
    public static boolean isFullScreenSupport() {
        return true;
    }

    //是否支持微信登录
    public static boolean isWXSupport() {
        return false;
    }

    //需要手机
    public static boolean isPhoneSupport() {
        return true;
    }

    //显示新版用户引导界面
    public static boolean isNewHelpSupport() {
        return true;
    }
    //是否支持导航语音读天气
    public static boolean isReadWeatherSupport() {
        return false;
    }
    //主页强制显示横屏
    public static boolean isForceLandscapeSupport() {
        return false;
    }
    //是否支持中英文切换
    public static boolean isSwitchLanguageSupport() {
        return false;
    }

}
