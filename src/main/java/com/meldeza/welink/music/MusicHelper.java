/*
 * Shared play-result and status codes, the listener interfaces that players use to report state,
 * progress and PCM data, and static helpers that pause the two music sources other than the one
 * being switched to. The pause helpers fetch each player through its getInstance or instance
 * accessor, so nothing here holds player state between calls.
 */
package com.meldeza.welink.music;

import android.content.Context;

import com.meldeza.welink.music.local.AudioTrackBase;
import com.meldeza.welink.music.qq.QPlayer;
import com.meldeza.welink.music.xima.XMPlayer;

public class MusicHelper {
    public static final int CODE_LAST_MUSIC = 0;
    public static final int CODE_FIRST_MUSIC = 1;
    public static final int CODE_DELETE_ALL = 2;
    public static final int CODE_FILE_ERROR = 3;
    public static final int CODE_MUSIC_INFO = 4;
    public static final int CODE_NO_MUSIC = 5;
    public static final int STATUS_START = 6;
    public static final int STATUS_COMPLETE = 7;
    public static final int STATUS_AUTO_NEXT = 8;
    public static final int CODE_AUTO_NEXT = 9;
    public final static int TIME_PROGRESS = 1000;


    /**
     * 通过这个接口把音频的数据传到车机应用
     */
    // 外部给调起播放类所写的接口，用于得到传递的播放过程 PCM
    public interface PCMTransportListener {
        /**
         * Receives PCM produced during playback; isHead marks the first chunk of a stream, and
         * filePath is optional and may be passed empty.
         */
        void onTransport(byte[] data, boolean isHead, String... filePath);
    }


    /**
     * 暂停 本地播放
     */
    public static void pauseLocalMusic(Context mContext) {
        // releaseAudio runs on every call whatever the play state; pause then runs only if
        // isPlaying still reports true afterwards.
        AudioTrackBase.instance(mContext).releaseAudio();
        if (AudioTrackBase.instance(mContext).isPlaying()) {
            AudioTrackBase.instance(mContext).pause();
        }

    }

    /**
     * 暂停 QQ 播放
     */
    public static void pauseQQMusic(Context mContext) {
        //如果当前是在播放 就暂停
        if (QPlayer.getInstance(mContext).getPlayState() == 3) {
            // Pauses only when getPlayState returns exactly 3; any other value leaves the player
            // as it is.
            QPlayer.getInstance(mContext).pause();

        }

    }

    /**
     * 暂停 喜马拉雅播放
     */
    public static void pauseXMMusic(Context mContext) {
        //喜马拉雅播放器
        XMPlayer xmPlayer = XMPlayer.getInstance(mContext);
        //有音频正在播放的话 就暂停播放
        if (xmPlayer.isPlaying()) {
            // The isPlaying check means a call made while this player is idle does nothing.
            xmPlayer.pause();
        }

    }

    /**
     * @param type 类型
     *             1：切换到QQ，暂停喜马拉雅和本地播放
     *             2：切换到USB/SD卡，暂停喜马拉雅和QQ
     *             3：切换到喜马拉雅，暂停本地播放和QQ
     */
    public static void pauseOther(Context context, int type) {
        // Each type pauses the two sources other than the one it names, for example type 2 pauses
        // the Ximalaya and QQ players and leaves local playback alone. A type outside 1 to 3
        // matches no case and pauses nothing.
        switch (type) {
            case 1:
                pauseXMMusic(context);
                pauseLocalMusic(context);
                break;
            case 2:
                pauseXMMusic(context);
                pauseQQMusic(context);
                break;
            case 3:
                pauseLocalMusic(context);
                pauseQQMusic(context);
                break;
        }
    }


    /**
     * 播放状态改变监听器
     */
    public interface OnPlayStateChangeListener {
        void onStartCode();

        /**
         * playId identifies the item about to be played, as passed by the caller.
         */
        void onReadyPlayMusic(int playId);//准备播放数据

        void onStartPlay();

        //播放器中释放
        void onDestroy();

        //播放完成
        void onComplete(int result);

        //出错啦！播放不了哟！
        void onError();

        //获得焦点的时候开始播放
        void onFocusPlay();

        //失掉焦点的时候暂停播放
        void onFocusPause();

        //播放中的PCM数据
        void onPlaying(byte[] data, boolean head);


    }

    /**
     * 播放进度改变监听器
     */
    public interface OnProgressListener {
        /**
         * 播放进度改变回调
         *
         * @param current 当前进度
         * @param total   总进度
         */
        void onProgress(int current, int total);
    }

    /**
     * PCM数据回调监听器
     */
    public interface PcmDataListener {
        /**
         * head is true for the first chunk after a start or restart so the receiver can reset its
         * stream.
         */
        void onPcmData(byte[] pcmData, boolean head);

        /**
         * Called once the PCM stream has ended, after the last onPcmData.
         */
        void onFinish();
    }


    public interface OnStateListener {
        //开始准备播放
        void onPrepared(String mFilePath);

        //准备播放失败
        void onPrepardError();

        //开始播放
        void onStartPlay();

        //播放完成
        void onPlayComplete();

        //停止播放
        void onStop();

        //播放出错啦！
        void onPlayError();

        //暂停播放了
        void onPaused();

    }


    /**
     * 播放信息监听器
     */
    public interface OnInformationListener {
        //更多信息！
        void onNotify(int message);
    }


}
