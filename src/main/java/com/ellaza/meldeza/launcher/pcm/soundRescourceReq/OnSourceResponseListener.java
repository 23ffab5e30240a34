package com.ellaza.meldeza.launcher.pcm.soundRescourceReq;

/**
 * Answer to a request for an audio channel (type = audio source id: 0 navi, 1 music, 2 WeChat,
 * 3 weather, 4 assistant, 5 news, 6 wake reply).
 */
public interface OnSourceResponseListener {

    /** isSuccess: the channel may be used now. */
    void onResult(int type, boolean isSuccess);

    /** The granted channel was taken by another source (isInterrupt true) or given back. */
    void onInterrupt(int type, boolean isInterrupt);
}
