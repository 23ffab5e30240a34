// Stand-in for iFlytek MSC SDK: com.iflytek.cloud.VoiceWakeuper (wake-word engine).
// Speech is taken as text (com.iflytek.aiui.UtteranceSource, system property "aiui.input"): while
// listening, each utterance is taken; one that starts with a wake phrase is reported as {"id":N}, any
// other is passed over (the app stops the wakeuper while its assistant listens). The wake
// phrases and their ids are the app's ivw resource (help page: "你好，小新" opens the assistant, id 5;
// the shortcut words use the ids WakeParseData handles).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.aiui.UtteranceSource;

import java.util.HashMap;
import java.util.Map;

public class VoiceWakeuper {

    private static final long POLL_MS = 1000;

    private static final String[][] WAKE_WORDS = {
            {"你好小新", "5"},
            {"打开音乐", "0"},
            {"缩小地图", "1"},
            {"播放上一首", "2"},
            {"放大地图", "3"},
            {"打开导航", "4"},
            {"继续播放", "6"},
            {"开始导航", "7"},
            {"暂停播放", "8"},
            {"播放下一首", "9"},
            {"返回导航", "10"},
            {"播放音乐", "11"},
            {"返回音乐", "12"},
    };

    private static VoiceWakeuper sWakeuper;

    private final Map<String, String> mParams = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WakeuperListener mListener;

    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            if (mListener == null) {
                return;
            }
            // Speech that holds no wake phrase is heard and passed over.
            String next = UtteranceSource.next();
            String id = next == null ? null : wakeId(next);
            if (id != null) {
                WakeuperListener l = mListener;
                if (!"1".equals(mParams.get("keep_alive"))) {
                    mListener = null;
                }
                l.onBeginOfSpeech();
                l.onResult(new WakeuperResult("{\"sst\":\"wakeup\",\"id\":" + id + ",\"score\":1500,\"bos\":0,\"eos\":0}"));
            }
            if (mListener != null) {
                mHandler.postDelayed(this, POLL_MS);
            }
        }
    };

    private VoiceWakeuper() {
    }

    public static synchronized VoiceWakeuper createWakeuper(Context context, Object initListener) {
        if (sWakeuper == null) {
            sWakeuper = new VoiceWakeuper();
        }
        return sWakeuper;
    }

    public static synchronized VoiceWakeuper getWakeuper() {
        return sWakeuper;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            mParams.clear();
        } else if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    public int startListening(WakeuperListener listener) {
        mListener = listener;
        mHandler.removeCallbacks(mPoll);
        mHandler.postDelayed(mPoll, POLL_MS);
        return 0;
    }

    public void stopListening() {
        mListener = null;
        mHandler.removeCallbacks(mPoll);
    }

    public int writeAudio(byte[] buffer, int offset, int length) {
        // Audio cannot be matched here; the wake phrase comes from the text source.
        return 0;
    }

    public boolean destroy() {
        stopListening();
        synchronized (VoiceWakeuper.class) {
            sWakeuper = null;
        }
        return true;
    }

    private static String wakeId(String utterance) {
        String t = utterance.replaceAll("[，,。.！!？?\\s]", "");
        for (String[] w : WAKE_WORDS) {
            if (t.startsWith(w[0])) {
                return w[1];
            }
        }
        return null;
    }
}
