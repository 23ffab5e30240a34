/*
 * A lazily created singleton that plays a list of XiMaMusicInfo tracks through one
 * PlayerController. The current track index is kept in the static MusicConfigs.xiMaPlayIndex, and
 * the play mode in MusicConfigs.xiMaSignPlayMode steers moves between tracks. play(int) records
 * stats, picks a URL by quality, requests audio focus and posts PreparePlayTask to the main thread
 * after 100 ms. PlayerController reports back through XMPlayerCallback: a finished track calls
 * playNext, and PCM chunks reach the registered listener via dispatchPcm. The callback is attached
 * only in setOnStateListener, so that call is needed before track-end or PCM events arrive.
 */
package com.meldeza.welink.music.xima;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.MusicHelper;
import com.meldeza.welink.music.player.impl.PlayerController;
import com.meldeza.welink.music.xima.stats.XimaStats;
import com.meldeza.welink.music.xima.bean.XiMaMusicInfo;

import java.util.ArrayList;
import java.util.List;

public class XMPlayer {
    /**
     * Cleared by onDestroy, so the next getInstance builds a new player.
     */
    private static XMPlayer instance;

    // 喜马拉雅歌曲列表
    private ArrayList<XiMaMusicInfo> musicList = new ArrayList<>(); // 喜马拉雅的歌曲列表
    /**
     * Only reset in onDestroy; the index actually used for playback is MusicConfigs.xiMaPlayIndex.
     */
    private int playIndex = 0; // 音乐播放的位置
    private boolean highQuality = true; // 音质控制 默认高音质
    /**
     * Parsed from the current track's duration string in prepareAndPlay; it is returned as is,
     * with no unit conversion.
     */
    private int duration = 0;
    /**
     * Package-private, so other classes in this package can read the URL chosen for the current
     * track.
     */
    String currentUrl;

    /**
     * Set to null by onDestroy, and of the methods that use it only setProgress checks for null,
     * so this object must not be used after onDestroy.
     */
    PlayerController player = null;

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private MusicHelper.OnInformationListener informationListener;
    MusicHelper.OnStateListener stateListener;
    private MusicHelper.OnProgressListener progressListener;

    private MusicHelper.PCMTransportListener pcmListener;

    private Context context = null;

    /**
     * Only the context from the first getInstance call is kept; later arguments are ignored while
     * the instance exists.
     */
    private XMPlayer(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        player = new PlayerController();
    }

    public static XMPlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (XMPlayer.class) {
                if (instance == null) {
                    instance = new XMPlayer(context);
                }
            }
        }
        return instance;
    }

    public int getCurrentPosition() {
        return (int) player.getPosition();
    }

    public int getDuration() {
        return duration;

    }

    /**
     * Returns the internal list itself, so changes made by the caller alter the play queue.
     */
    public List<XiMaMusicInfo> getMusicList() {
        return musicList;
    }

    public int getSampleRateInHz() {
        return player.getStatus();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * releaseAudio runs before audioManager and focusListener are cleared, because it uses both to
     * abandon focus.
     */
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
        player = null;
        releaseAudio();
        instance = null;
        audioManager = null;
        musicList.clear();
        currentUrl = "";
        playIndex = 0;
        highQuality = true;
        duration = 0;
        pcmListener = null;
        focusListener = null;
        informationListener = null;
        stateListener = null;
        progressListener = null;
        context = null;
    }

    public void pause() {
        MusicConfigs.writeLog("XMPlayer", "pause666");
        player.pause();
        XimaStats.getInstance(context).onPause();
        releaseAudio();
    }

    /**
     * An empty list makes this a no-op. onTrackEnd is reported for the previous track before
     * preparing and onTrackStart after it, even though the actual start is posted 100 ms later.
     */
    public void play(int xiMaPlayIndex) {
        if (musicList == null || musicList.size() == 0) {
            return;
        }
        if (context != null) {
            MusicHelper.pauseOther(context, 3);
        }
        MusicConfigs.xiMaPlayIndex = xiMaPlayIndex;
        XimaStats.getInstance(context).onTrackEnd();
        prepareAndPlay(xiMaPlayIndex);
        MusicConfigs.recordMusicPlay = 3;
        XimaStats.getInstance(context).onTrackStart();
    }

    /**
     * Movement code 2 means forward; canMove only blocks it in play mode 3.
     */
    public void playNext() {
        if (canMove(2)) {
            moveToNext();
        }
    }

    /**
     * Movement code 1 means backward; canMove only blocks it in play mode 3.
     */
    public void playPre() {
        if (canMove(1)) {
            moveToPrevious();
        }
    }

    /**
     * Focus is abandoned only when a listener was set, which matches requestAudioFocus.
     */
    public void releaseAudio() {
        if (focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    public void setMusicList(List<XiMaMusicInfo> dataList) {
        // The list is copied, so later changes to the caller's list do not affect playback; the
        // current index is not reset here.
        this.musicList = new ArrayList<>(dataList);
    }

    public void setOnAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener audioFocusChangeListener) {
        // Without this listener, audio focus is never requested or abandoned.
        this.focusListener = audioFocusChangeListener;
    }

    /**
     * 设置MUSIC事件
     */
    public void setOnInformationListener(MusicHelper.OnInformationListener listener) {
        this.informationListener = listener;
        player.setOnInformationListener(informationListener);
    }

    /**
     * 设置播放进度条的监听
     */
    public void setOnProgressListener(MusicHelper.OnProgressListener xiMaConnectListener) {
        this.progressListener = xiMaConnectListener;
        player.setOnProgressListener(this.progressListener);
    }

    /**
     * 设置音乐播放的状态事件
     */
    public void setOnStateListener(MusicHelper.OnStateListener stateListener) {
        this.stateListener = stateListener;
        player.setOnStateListener(this.stateListener);
        // setPlayerCallback is called only here, so track-end and PCM callbacks depend on this
        // setter having run.
        player.setPlayerCallback(playbackCallback);
    }

    /**
     * 设置PCM的输出监听
     */
    public void setPCMTransportListener(MusicHelper.PCMTransportListener pcmListener) {
        // Only stored; dispatchPcm reads it for every chunk.
        this.pcmListener = pcmListener;
    }

    /**
     * 设置进度条
     */
    public void setProgress(long position) {
        if (player != null) {
            player.seek(position);
        }
    }

    /**
     * 设置音量大小
     */
    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    public void stop() {
        player.stop();
        releaseAudio();
    }

    /**
     * Re-runs play(int) on the current index, so the track is prepared again from its new URL.
     */
    public void switchQuality(boolean highQuality) {
        this.highQuality = highQuality;
        play(MusicConfigs.xiMaPlayIndex);
    }

    /**
     * Chooses the 64 URL when highQuality is set, otherwise the 32 URL. An empty choice falls back
     * to the 32 URL; for example, with high quality and an empty 64 URL, a non-empty 32 URL is
     * used. If both are empty, onPrepardError fires and focus is not requested.
     */
    private void prepareAndPlay(int xiMaPlayIndex) {
        try {
            MusicConfigs.writeLog("XMPlayer", "prepare:" + xiMaPlayIndex);
            MusicConfigs.xiMaPlayIndex = xiMaPlayIndex;
            XiMaMusicInfo mi = musicList.get(xiMaPlayIndex);
            // A bad index or a non-numeric duration throws here; the catch below turns it into
            // onPrepardError.
            duration = (int) Long.parseLong(mi.getDuration());
            if (highQuality) {
                currentUrl = mi.getPlayUrl64();
            } else {
                currentUrl = mi.getPlayUrl32();
            }
            if (TextUtils.isEmpty(currentUrl)) {
                currentUrl = mi.getPlayUrl32();
            }
            if (TextUtils.isEmpty(currentUrl)) {
                if (stateListener != null) {
                    stateListener.onPrepardError();
                }
                return;
            }
            requestAudioFocus();
            // The start always runs on the main thread, whatever thread called play.
            new Handler(Looper.getMainLooper()).postDelayed(new PreparePlayTask(this, xiMaPlayIndex), 100);
        } catch (Exception e) {
            e.printStackTrace();
            if (stateListener != null) {
                stateListener.onPrepardError();
            }
        }
    }

    /**
     * Modes 0 and 2 wrap backwards: with 5 tracks, index 0 becomes -1 and then 4. Mode 3 stops at
     * 0 and notifies 1. Mode 1 jumps to a random index. An index at or past the list size, for
     * example after setMusicList shrank the list, notifies 5 instead of playing.
     */
    private void moveToPrevious() {
        if (musicList == null || musicList.size() == 0) {
            return;
        }
        switch (MusicConfigs.xiMaSignPlayMode) {
            case 0: // 列表循环
                MusicConfigs.xiMaPlayIndex--;
                if (MusicConfigs.xiMaPlayIndex < 0) {
                    MusicConfigs.xiMaPlayIndex = musicList.size() - 1;
                }
                if (musicList.size() <= MusicConfigs.xiMaPlayIndex) {
                    if (informationListener != null) {
                        informationListener.onNotify(5);
                    }
                } else {
                    play(MusicConfigs.xiMaPlayIndex);
                }
                break;

            case 2: // 单曲循环
                MusicConfigs.xiMaPlayIndex--;
                if (MusicConfigs.xiMaPlayIndex < 0) {
                    MusicConfigs.xiMaPlayIndex = musicList.size() - 1;
                }
                if (musicList.size() <= MusicConfigs.xiMaPlayIndex) {
                    if (informationListener != null) {
                        informationListener.onNotify(5);
                    }
                } else {
                    play(MusicConfigs.xiMaPlayIndex);
                }
                break;

            case 3: // 顺序播放
                MusicConfigs.xiMaPlayIndex--;
                if (MusicConfigs.xiMaPlayIndex < 0) {
                    MusicConfigs.xiMaPlayIndex = 0;
                    if (informationListener != null) {
                        informationListener.onNotify(1);
                    }
                } else if (musicList.size() <= MusicConfigs.xiMaPlayIndex) {
                    if (informationListener != null) {
                        informationListener.onNotify(5);
                    }
                } else {
                    play(MusicConfigs.xiMaPlayIndex);
                }
                break;

            case 1: // 随机播放
                // Math.random() * size truncates to 0..size-1 and can pick the current track
                // again.
                MusicConfigs.xiMaPlayIndex = (int) (Math.random() * musicList.size());
                play(MusicConfigs.xiMaPlayIndex);
                break;
        }
    }

    /**
     * Created with a reference to this player and attached to PlayerController in
     * setOnStateListener.
     */
    MusicHelper.PcmDataListener playbackCallback = new XMPlayerCallback(this);

    /**
     * Chunks are dropped when no PCM listener is set.
     */
    final void dispatchPcm(byte[] bytes, boolean isLeft) {
        if (pcmListener != null) {
            pcmListener.onTransport(bytes, isLeft);
        }
    }

    /**
     * 验证是否可以移动
     */
    private boolean canMove(int movement) {
        // Only mode 3 limits movement; every other mode returns true. Moving back from index 0
        // resets it to 0 and notifies 1. Moving forward from the last track, for example index 2
        // of 3 since 2 <= 2, clamps to the last index, notifies 0 and returns false. In mode 3, a
        // movement code other than 1 or 2 reaches the final return and gives true.
        if (musicList == null || musicList.size() == 0) {
            return false;
        }
        boolean canMove = true;
        // 边界判断
        MusicConfigs.writeLog("XMPlayer", "PlayMode:" + MusicConfigs.xiMaSignPlayMode);
        if (MusicConfigs.xiMaSignPlayMode == 3) {
            if (movement == 1) { // 往前移动
                if (MusicConfigs.xiMaPlayIndex - 1 >= 0) {//判断是否是第一首歌
                    // An index past the list end notifies 5 rather than stepping back.
                    if (musicList.size() <= MusicConfigs.xiMaPlayIndex) {
                        if (informationListener != null) {
                            informationListener.onNotify(5);
                        }
                        return false;
                    }
                    return true;
                } else {
                    MusicConfigs.xiMaPlayIndex = 0;
                    if (informationListener != null) {
                        informationListener.onNotify(1);
                    }
                    return false;
                }

            } else if (movement == 2) {
                MusicConfigs.writeLog("XMPlayer", "[xiMaMusicInfoList.size()-1]:" + (musicList.size() - 1));
                MusicConfigs.writeLog("XMPlayer", "[MusicConfigs.xiMaPlayIndex]:" + MusicConfigs.xiMaPlayIndex);
                if (musicList.size() - 1 <= MusicConfigs.xiMaPlayIndex) {
                    MusicConfigs.xiMaPlayIndex = (musicList.size() - 1);
                    if (informationListener != null) {
                        informationListener.onNotify(0);
                    }
                    return false;
                } else {
                    return true;
                }
            }

        } else {//其他播放模式不做边界限制
            return true;
        }
        return canMove;
    }

    /**
     * Resumes the current track without preparing it again, unlike play(int).
     */
    public void play() {
        requestAudioFocus();
        MusicConfigs.recordMusicPlay = 3;
        player.resume();
        MusicConfigs.userClickXMPause = false;
        XimaStats.getInstance(context).onResume();

    }

    /**
     * Mode 0 wraps forward: with 3 tracks, index 2 becomes 3 and then 0. Mode 2 replays the same
     * index when xiMaSinglePlayState was set by a track finishing, and otherwise advances with
     * wrap. Mode 3 stops at the last track and notifies 0. Mode 1 picks a random index.
     */
    private void moveToNext() {
        if (musicList == null || musicList.size() == 0) {
            return;
        }
        switch (MusicConfigs.xiMaSignPlayMode) {
            case 0: // 列表循环
                MusicConfigs.xiMaPlayIndex++;
                if (musicList.size() <= MusicConfigs.xiMaPlayIndex) {
                    MusicConfigs.xiMaPlayIndex = 0;
                }
                play(MusicConfigs.xiMaPlayIndex);
                break;

            case 2: // 单曲循环
                if (MusicConfigs.xiMaSinglePlayState) {
                    play(MusicConfigs.xiMaPlayIndex);
                    // Clearing the flag after replay makes the next user skip advance instead of
                    // repeating the track.
                    MusicConfigs.xiMaSinglePlayState = false;
                } else {
                    MusicConfigs.xiMaPlayIndex++;
                    if (musicList.size() <= MusicConfigs.xiMaPlayIndex) {
                        MusicConfigs.xiMaPlayIndex = 0;
                    }
                    play(MusicConfigs.xiMaPlayIndex);
                }
                break;

            case 3: // 顺序播放
                MusicConfigs.xiMaPlayIndex++;
                if (musicList.size() <= MusicConfigs.xiMaPlayIndex) {
                    MusicConfigs.xiMaPlayIndex--;
                    if (informationListener != null) {
                        informationListener.onNotify(0);
                    }
                } else {
                    play(MusicConfigs.xiMaPlayIndex);
                }
                break;

            case 1: // 随机播放
                MusicConfigs.xiMaPlayIndex = (int) (Math.random() * musicList.size());
                play(MusicConfigs.xiMaPlayIndex);
                break;
        }
    }

    /**
     * 获取焦点
     */
    private void requestAudioFocus() {
        // Requests lasting focus for the music stream; nothing is requested when no listener was
        // set.
        if (focusListener != null) {
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }
}
