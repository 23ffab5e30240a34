/*
 * Keeps the head unit's serial number in a static field backed by preferences and answers feature
 * questions by exact match against fixed serial lists. initCurSN loads the stored value under key
 * "SN", and saveSN commits a new one, updating the cache only when the commit succeeds. Until one
 * of them has run, getCurSN returns null and every check returns false.
 */
package com.ellaza.meldeza.launcher.util;

import android.content.Context;
import android.text.TextUtils;

import com.ellaza.meldeza.launcher.manager.MyPreferenceManager;

/**
 * 车机SN管理类
 */
public class CarDeviceSNUtil {
    
    /** 当前车机的SN码 */
    private static String curSN = null;
    
    /**
     * One serial listed here also appears in SUPPORT_PCM_SNS, so that device passes both
     * canShowRecorder and isSupportPcm.
     */
    private static final String[] RECORDER_SHOW_SNS = {
        "HPASIPLHLNCSRATLAS7080",
        "HPASIPLHLNCSRATLAS7PCM088"
    };
    
    private static final String[] SUPPORT_PCM_SNS = {
        "HPAS23LHLNCSRATLAS7PCM087",
        "HPASIPLHLNCSRATLAS7PCM088",
        "HPIP31LSLNCSRATLAS7086"
    };
    
    private static final String[] BRANCH_21M_SNS = {
        "HPSBLLHLNINTEL070",
        "HPDFBTLHLNPANNASONICGERDACDASH056"
    };
    
    /**
     * 保存SN码
     * @param context 上下文
     * @param sn SN码
     */
    public static boolean saveSN(final Context context, final String sn){
        // A failed commit leaves the previously cached serial in place, so the feature checks keep
        // using it.
        boolean isSaveSuccess = MyPreferenceManager.getInstance(context).commitString("SN", sn);
        if(isSaveSuccess){
            curSN = sn;
        }
        return isSaveSuccess;
    }
    
    /**
     * 根据SN码状态初始化对应的SN码
     * @param context 上下文
     */
    public static void initCurSN(Context context){
        // Replaces the cache with the stored value, or with null when nothing was saved, which
        // makes every check return false.
        curSN = MyPreferenceManager.getInstance(context).getString("SN", null);
    }
    
    /**
     * 获取SN码
     * @return 返回SN码，可能为null
     */
    public static String getCurSN(){
        return curSN;
    }
    
    /**
     * 当前SN是否属于21m分支
     */
    public static boolean is21mSN(){
        final String sn = getCurSN();
        if(TextUtils.isEmpty(sn)){
            return false;
        }
        for(int i = 0; i < BRANCH_21M_SNS.length; i++){
            // TextUtils.equals is an exact, case-sensitive comparison, so a serial with extra
            // whitespace or different letter case does not match.
            if(TextUtils.equals(BRANCH_21M_SNS[i], sn)){
                return true;
            }
        } 
        return false;
    } 
    
    
    /**
     * 当前设备是否支持展示录音机
     */
    public static boolean canShowRecorder(){
        final String sn = getCurSN();
        if(TextUtils.isEmpty(sn)){
            return false;
        }
        for(int i = 0; i < RECORDER_SHOW_SNS.length; i++){
            if(TextUtils.equals(RECORDER_SHOW_SNS[i], sn)){
                return true;
            }
        } 
        return false;
    }
    
    /**
     * 获取对应SN吗是否支持pcm的录音机
     * @return
     */
    public static boolean isSupportPcm(){
        final String sn = getCurSN();
        if(TextUtils.isEmpty(sn)){
            return false;
        }
        for(int i = 0; i < SUPPORT_PCM_SNS.length; i++){
            if(TextUtils.equals(SUPPORT_PCM_SNS[i], sn)){
                return true;
            }
        } 
        return false;
    }

}
