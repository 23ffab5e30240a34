package com.ellaza.meldeza.launcher.pcm.soundRescourceReq;

import android.content.Context;

import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the audio channel to a source before it plays. Without a car the phone plays
 * everything itself, so a request is granted at once. With a car connected the request goes
 * through AudioStateManager, which records the source as playing, pauses the sources it
 * interrupts, and then the request is granted.
 */
public class VoiceSourceRequestManager {

    private static final String TAG = "pcm";

    private static volatile VoiceSourceRequestManager sInstance;

    private Context mContext;

    /** Requests being handled, by source type. */
    private final Map<Integer, OnSourceResponseListener> mRequests = new HashMap<>();

    private VoiceSourceRequestManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static VoiceSourceRequestManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VoiceSourceRequestManager.class) {
                if (sInstance == null) {
                    sInstance = new VoiceSourceRequestManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Asks for the channel of source type; the answer goes to listener.
     */
    public void setOnSourceResponseListener(int type, OnSourceResponseListener listener) {
        LogManager.d(TAG, "VoiceSourceRequestManager request : type = " + type + ", isConnectCar = " + Configs.isConnectCar);
        synchronized (mRequests) {
            mRequests.put(type, listener);
        }
        if (Configs.isConnectCar) {
            AudioStateManager audioStateManager = AudioStateManager.getInstance();
            audioStateManager.checkPcmRequest(type);
            audioStateManager.checkResponse(type, true);
        }
        synchronized (mRequests) {
            if (mRequests.get(type) == listener) {
                mRequests.remove(type);
            }
        }
        if (listener != null) {
            listener.onResult(type, true);
        }
    }

    /**
     * Whether a request of source type is being handled.
     */
    public boolean checkAudioReqState(int type) {
        synchronized (mRequests) {
            return mRequests.containsKey(type);
        }
    }
}
