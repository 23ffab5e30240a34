// Stand-in for iFlytek AIUI SDK: com.iflytek.aiui.AIUIAgent (cloud speech recognition + meaning).
// Speech is taken as text: a recording round (CMD_START_RECORD, or the first CMD_WRITE of audio)
// takes the next utterance from UtteranceSource; CMD_WRITE with "data_type=text" in its params
// carries the utterance itself (AIUI's own text input). For an utterance the agent posts on the
// main looper, in order: STATE working, VAD begin, RESULT iat (the text), VAD end, RESULT nlp
// (meaning from NluRules). With no utterance left the round keeps listening: a line added to the
// source within the silence timeout is taken, else the round ends in a VAD begin-timeout. The
// cloud needs the network: with no connected network a round ends in ERROR 20001 (no network).
package com.iflytek.aiui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;

public class AIUIAgent {

    private static final long STEP_MS = 100;
    private static final long SILENCE_TIMEOUT_MS = 5000;
    /** iFlytek's error code for "no network connection". */
    private static final int ERROR_NO_NETWORK = 20001;

    private final AIUIListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mState = AIUIConstant.STATE_READY;
    private boolean mInRound = false;
    private int mResultId = 0;

    private final Context mContext;

    private AIUIAgent(Context context, AIUIListener listener) {
        mContext = context;
        mListener = listener;
    }

    public static AIUIAgent createAgent(Context context, String params, AIUIListener listener) {
        AIUIAgent agent = new AIUIAgent(context, listener);
        agent.post(0, new AIUIEvent(AIUIConstant.EVENT_STATE, AIUIConstant.STATE_READY, 0, "", new Bundle()));
        return agent;
    }

    public void sendMessage(AIUIMessage msg) {
        switch (msg.msgType) {
            case AIUIConstant.CMD_WAKEUP:
                setState(AIUIConstant.STATE_WORKING);
                post(0, new AIUIEvent(AIUIConstant.EVENT_WAKEUP, 0, 0, "{}", new Bundle()));
                break;
            case AIUIConstant.CMD_RESET_WAKEUP:
                setState(AIUIConstant.STATE_READY);
                post(0, new AIUIEvent(AIUIConstant.EVENT_SLEEP, 0, 0, "", new Bundle()));
                break;
            case AIUIConstant.CMD_STOP:
                mHandler.removeCallbacksAndMessages(null);
                mInRound = false;
                setState(AIUIConstant.STATE_IDLE);
                break;
            case AIUIConstant.CMD_START_RECORD:
                post(0, new AIUIEvent(AIUIConstant.EVENT_START_RECORD, 0, 0, "", new Bundle()));
                startRound(UtteranceSource.next());
                break;
            case AIUIConstant.CMD_WRITE:
                if (msg.params != null && msg.params.contains("data_type=text")) {
                    startRound(msg.data == null ? null : new String(msg.data, StandardCharsets.UTF_8));
                } else if (!mInRound) {
                    // Audio chunks cannot be understood here: the round takes the next text line.
                    startRound(UtteranceSource.next());
                }
                break;
            case AIUIConstant.CMD_STOP_RECORD:
                post(0, new AIUIEvent(AIUIConstant.EVENT_STOP_RECORD, 0, 0, "", new Bundle()));
                endRound();
                break;
            case AIUIConstant.CMD_STOP_WRITE:
                endRound();
                break;
            case AIUIConstant.CMD_CLEAN_DIALOG_HISTORY:
            default:
                break;
        }
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mInRound = false;
    }

    private void setState(int state) {
        mState = state;
        post(0, new AIUIEvent(AIUIConstant.EVENT_STATE, state, 0, "", new Bundle()));
    }

    private void startRound(String text) {
        if (!online()) {
            mInRound = false;
            post(STEP_MS, new AIUIEvent(AIUIConstant.EVENT_ERROR, ERROR_NO_NETWORK, 0, "", new Bundle()));
            return;
        }
        mInRound = true;
        if (mState != AIUIConstant.STATE_WORKING) {
            setState(AIUIConstant.STATE_WORKING);
        }
        if (text == null || text.trim().isEmpty()) {
            // Listening: a line added to the source before the silence timeout is heard.
            final long until = android.os.SystemClock.uptimeMillis() + SILENCE_TIMEOUT_MS;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mInRound) {
                        return;
                    }
                    String next = UtteranceSource.next();
                    if (next != null) {
                        startRound(next);
                    } else if (android.os.SystemClock.uptimeMillis() >= until) {
                        mInRound = false;
                        mListener.onEvent(new AIUIEvent(AIUIConstant.EVENT_VAD, AIUIConstant.VAD_BOS_TIMEOUT, 0, "", new Bundle()));
                    } else {
                        mHandler.postDelayed(this, STEP_MS);
                    }
                }
            }, STEP_MS);
            return;
        }
        text = text.trim();
        post(STEP_MS, new AIUIEvent(AIUIConstant.EVENT_VAD, AIUIConstant.VAD_BOS, 0, "", new Bundle()));
        post(2 * STEP_MS, result("iat", NluRules.iatJson(text)));
        post(3 * STEP_MS, new AIUIEvent(AIUIConstant.EVENT_VAD, AIUIConstant.VAD_EOS, 0, "", new Bundle()));
        post(4 * STEP_MS, result("nlp", NluRules.nlpJson(text, lastLocation())));
    }

    private boolean online() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The device's last known location (AIUI sends it with each request), or null. */
    private android.location.Location lastLocation() {
        try {
            android.location.LocationManager lm = (android.location.LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[] {android.location.LocationManager.GPS_PROVIDER,
                    android.location.LocationManager.NETWORK_PROVIDER}) {
                android.location.Location l = lm.getLastKnownLocation(provider);
                if (l != null) {
                    return l;
                }
            }
        } catch (SecurityException e) {
            // No location permission: AIUI answers without it.
        }
        return null;
    }

    private void endRound() {
        // Results of speech already heard still arrive; only a pending silence timeout is dropped.
        mInRound = false;
    }

    private AIUIEvent result(String sub, String payload) {
        String cntId = String.valueOf(mResultId++);
        Bundle bundle = new Bundle();
        bundle.putByteArray(cntId, payload.getBytes(StandardCharsets.UTF_8));
        String info = "{\"data\":[{\"params\":{\"sub\":\"" + sub + "\"},\"content\":[{\"dte\":\"utf8\",\"dtf\":\"json\",\"cnt_id\":\""
                + cntId + "\"}]}]}";
        return new AIUIEvent(AIUIConstant.EVENT_RESULT, 0, 0, info, bundle);
    }

    private void post(long delay, final AIUIEvent event) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (event.eventType == AIUIConstant.EVENT_VAD && event.arg1 == AIUIConstant.VAD_BOS_TIMEOUT) {
                    if (!mInRound) {
                        return;
                    }
                    mInRound = false;
                }
                if (event.eventType == AIUIConstant.EVENT_RESULT && event.info.contains("\"nlp\"")) {
                    mInRound = false;
                }
                mListener.onEvent(event);
            }
        }, delay);
    }
}
