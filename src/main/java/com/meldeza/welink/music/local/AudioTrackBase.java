/*
 * Keeps one shared queue of local music files and drives a PlayerController through it.
 * start(index) checks that the file exists, takes audio focus, saves the index in preferences and
 * hands the path to the controller. next and pre choose the following index from playMode and the
 * list size, and play(int) uses playState as a pause/resume toggle. On completion, the
 * AudioTrackListener registered in startPlayer calls next again, which keeps the queue moving.
 * onDestroy tears everything down and clears sInstance, so the next instance() call builds a fresh
 * object.
 */
package com.meldeza.welink.music.local;

import android.content.Context;
import android.media.AudioManager;

import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.MusicHelper;
import com.meldeza.welink.music.local.bean.MP3StreamHeaderInfo;
import com.meldeza.welink.music.local.bean.MusicInfo;
import com.meldeza.welink.music.player.impl.PlayerController;
import com.meldeza.welink.music.utils.PrefsHelper;
import com.meldeza.welink.music.xima.manager.XimaStats;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioTrackBase {

    /**
     * Null until setList runs, and null again after onDestroy; every list method checks for null
     * first.
     */
    private List<MusicInfo> musicList;//本地音乐列表
    private AudioManager audioManager;//获取系统音频管理
    private AudioManager.OnAudioFocusChangeListener focusChangeListener;
    private PlayerController player;
    private static AudioTrackBase sInstance;
    private Context context;
    /**
     * Read by next and pre. 4 stops at either end, 5 picks a random index, 6 replays a finished
     * track and wraps, and 7 wraps at both ends. With more than one song, any other value steps
     * through the list and stops at the ends.
     */
    public int playMode = 7;

    /**
     * Written by start before the range check, so it can hold an index the list does not have.
     */
    int currentIndex;//当前播放的索引
    /**
     * Set to true by the listener when a track completes. It is cleared when the next track starts
     * or after a mode 6 replay, so only completions, never manual skips, repeat a track.
     */
    boolean repeatOne;
    /**
     * Set to 1 when playing and 2 when paused. play(int) overwrites it with its argument before
     * acting on it.
     */
    int playState = 0;//当前应用的播放状态
    MusicHelper.OnInformationListener informationListener;//信息回调
    MusicHelper.OnPlayStateChangeListener playStateListener;//播放状态回调
    private String currentUrl = null;//当前播放中的文件路径

    /**
     * Only reachable through instance(). The context passed on the first call is the one kept for
     * preferences and stats.
     */
    private AudioTrackBase(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.player = new PlayerController();
    }

    //开始播放  start play
    private void startPlayer(String mDataSource) {
        if (player != null) {
            player.setOnInformationListener(new AudioTrackListener(this));
            player.play(mDataSource);
        }
    }

    /**
     * Later calls ignore their context and return the existing object until onDestroy clears
     * sInstance.
     */
    public static AudioTrackBase instance(Context context) {
        if (sInstance == null) {
            synchronized (AudioTrackBase.class) {
                if (sInstance == null) {
                    sInstance = new AudioTrackBase(context);
                }
            }
        }

        return sInstance;
    }


    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Position in milliseconds, as last recorded by the controller's progress updates; 0 once the
     * player is gone.
     */
    public int getCurrentPosition() {
        return player != null ? (int)player.getPosition() : 0;
    }



    public int getDurition() {
        return player != null ? (int)player.getDuration() : 0;
    }

    public List<MusicInfo> getList() {
        return musicList;
    }

    /**
     * Falls back to a fixed default header while no decoder exists or it has no header yet, so
     * callers never get null.
     */
    public MP3StreamHeaderInfo getMP3StreamHeaderInfo() {
        return player == null || player.getMP3StreamHeaderInfo() == null ? new MP3StreamHeaderInfo(44100, 16, 2) : this.player.getMP3StreamHeaderInfo();
    }

    public int getPlayMode(){
        return playMode;
    }

    /**
     * For a list of 3 with currentIndex 0 this is true, and with currentIndex 1 it is false. A
     * null list gives false.
     */
    public boolean isFirstSong() {
        return musicList !=null&&(musicList.size() == 1 || currentIndex - 1 < 0);
    }

    public boolean isHasMusic() {
        return musicList != null&&musicList.size() > 0;
    }

    /**
     * For a list of 3 with currentIndex 2, 2+1 >= 3, so this is true. A single-song list is always
     * both first and last.
     */
    public boolean isLastSong() {
        return musicList !=null &&(musicList.size() == 1 || currentIndex + 1 >= musicList.size());
    }

    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    /**
     * Does nothing unless the controller reports playing. Unlike play(1), it keeps audio focus and
     * sets the global pause flag.
     */
    public void musicPause(int mwhat) {
        if (player != null && player.isPlaying()) {
            logInfo("pause222");
            player.pause();
            MusicConfigs.isPause = true;
            if(null != playStateListener){
                playStateListener.onFocusPause();
            }
            playState = 2;//修改播放状态标识
        }
    }

    /**
     * Resumes without requesting audio focus, unlike play(2), and does not check whether anything
     * is paused.
     */
    public void musicPlay(int mwhat) {
        if (player != null) {
            MusicConfigs.isPause = false;
            MusicConfigs.recordMusicPlay = 2;
            player.resume();
            playState = 1;
            if(null != playStateListener){
                playStateListener.onFocusPlay();
            }

        }
    }

    /**
     * curIndex replaces currentIndex before the mode checks. Example with 3 songs and curIndex 2:
     * mode 7 starts index 0, while mode 4 sets isLastLocalMusic and notifies 0. fromNotify is true
     * only when start skips a missing file.
     */
    public void next(int curIndex, boolean fromNotify) {
        logError("下一首,,,curIndex:" + curIndex+",currModel:"+ playMode);
        if (musicList != null) {
            //只有一首的时候 如果是循序播放就给提示停止 ,如果不是 就重新播放一遍这首音频
            if (musicList.size() == 1) {
                if (playMode == 4) {//顺序播放的时候只执行一次
                    MusicConfigs.isLastLocalMusic = true;
                    if (informationListener != null) {
                        informationListener.onNotify(0);
                    }
                } else {
                    this.start(0);
                }

            } else {
                currentIndex = curIndex;
                // Mode 6 after a completion replays the same track. A manual next in mode 6 falls
                // through to the wrap-or-advance branches.
                if (playMode == 6 && repeatOne) {
                    logError("单曲循环");
                    start(currentIndex);
                    repeatOne = false;
                } else if ((playMode == 6 && currentIndex >= musicList.size() - 1) || (playMode == 7 && currentIndex >= musicList.size() - 1)) {
                    start(0);
                } else if (playMode == 5) {
                    // Math.random() times the size, truncated, gives 0 to size-1 and can pick the
                    // current track again.
                    start((int) (Math.random() * musicList.size()));
                } else {
                    if (currentIndex + 1 < musicList.size()) {
                        MusicConfigs.isLastLocalMusic = false;
                        currentIndex = currentIndex + 1;//重新计算当前停留的索引
                        start(currentIndex);
                    } else {
                        if (fromNotify) {
                            // Called from a missing-file skip at the last index, this steps
                            // currentIndex back one place, off the missing entry.
                            currentIndex--;
                            logError("currIndex--修正");
                        }
                        MusicConfigs.isLastLocalMusic = true;
                        logError("没有下一首了");
                        if (informationListener != null) {
                            informationListener.onNotify(0);
                        }
                    }
                }

            }
        }


    }

    /**
     * Abandons focus first, then releases stats and the decoder, clears the list and tells the
     * listener. Finally it drops the singleton, so any later instance() call builds a new object.
     */
    public void onDestroy() {
        releaseAudio();

        if (player != null) {
            XimaStats.getInstance(context).release();
            player.release();
        }
        player = null;
        audioManager = null;
        if (null != musicList) {
            musicList.clear();
            musicList = null;
        }
        if (null != playStateListener) {
            playStateListener.onDestroy();
        }
        // start saves currentIndex+1, so 0 can never mean a real track.
        PrefsHelper.getInstance(context).putInt("musicindex", 0);

        sInstance = null;
    }

    /**
     * Pauses the decoder only; playState, MusicConfigs.isPause and audio focus stay as they are.
     */
    public void pause() {
        logInfo("pause111");
        if (this.player != null) {
            this.player.pause();
        }

    }

    /**
     * Callers pass the current state to toggle it. 0 starts currentIndex; 1 or 3 abandons focus,
     * pauses and moves to 2; 2 takes focus, resumes and moves to 1. Any other value is stored and
     * nothing else happens.
     */
    public void play(int playFromTime) {
        playState = playFromTime;
        switch (this.playState) {
            case 0:
                this.start(currentIndex);
                break;
            case 1:
                releaseAudio();
                logInfo("pause333");
                if (this.player != null) {
                    this.player.pause();
                }
                playState = 2;
                break;
            case 2:
                requestAudioFocus();
                MusicConfigs.recordMusicPlay = 2;
                if (this.player != null) {
                    this.player.resume();
                }
                playState = 1;
                break;
            case 3:
                releaseAudio();
                logInfo("pause444");
                if (this.player != null) {
                    this.player.pause();
                }
                playState = 2;
                break;
            default:
        }

    }

    /**
     * Mirrors next. With 3 songs and curIndex 0, modes 6 and 7 start index 2, and mode 4 notifies
     * 1 without setting isLastLocalMusic.
     */
    public void pre(int curIndex) {
        logError("上一首,,,curIndex:" + curIndex+",currModel:"+ playMode);
        if (musicList != null) {
            //只有一首的时候 如果是循序播放就给提示停止 ,如果不是 就重新播放一遍这首音频
            if (musicList.size() == 1) {
                if (playMode == 4) {//顺序播放的时候只执行一次
                    if (informationListener != null) {
                        informationListener.onNotify(1);
                    }
                } else {
                    this.start(0);
                }

            } else {
                currentIndex = curIndex;
                if (playMode == 6 && repeatOne) {
                    logError("单曲循环");
                    start(currentIndex);
                    repeatOne = false;
                } else if ((playMode == 7 && currentIndex == 0)||(playMode == 6 && currentIndex == 0)) {
                    start(musicList.size() - 1);
                } else if (playMode == 5) {
                    start((int) (Math.random() * musicList.size()));
                } else {
                    if (currentIndex - 1 >= 0) {
                        currentIndex = currentIndex - 1;//重新计算当前停留的索引
                        MusicConfigs.isLastLocalMusic = false;
                        start(currentIndex);
                    } else {
                        if (informationListener != null) {
                            informationListener.onNotify(1);
                        }
                    }
                }

            }
        }
    }

    /**
     * 释放音频焦点
     */
    public void releaseAudio() {
        // Must receive the same listener object that requestAudioFocus registered; with no
        // listener set it does nothing.
        if (null != focusChangeListener) {
            audioManager.abandonAudioFocus(focusChangeListener);
        }
    }

    /**
     * 释放AudioTrack。
     */
    public void releaseAudioTrack() {
        // Asks the decoder to reset its audio output through resumePlayback. The current track and
        // index are not touched.
        if (player != null) {
            player.resumePlayback();
        }
    }

    public void setList(List<MusicInfo> list) {
        // Copies the list, so later changes to the caller's list do not affect the queue. A null
        // argument makes the ArrayList constructor throw.
        this.musicList = new ArrayList<>(list);
    }

    public void setOnFocusChangeListener(AudioManager.OnAudioFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    public void setOnInformationListener(MusicHelper.OnInformationListener stateListener) {
        this.informationListener = stateListener;
    }

    /**
     * Also hands the listener to the controller, which calls it from its decoder event tasks.
     * After onDestroy it is only stored here.
     */
    public void setOnPlayStateChangeListener(MusicHelper.OnPlayStateChangeListener playStateListener) {
        this.playStateListener = playStateListener;
        if (this.player != null) {
            this.player.setOnPlayStateChangeListener(playStateListener);
        }
    }

    /**
     * Not kept in this class; it only reaches the controller, so it is lost if the player is null.
     */
    public void setOnProgressListener(MusicHelper.OnProgressListener progressListener) {
        if (this.player != null) {
            this.player.setOnProgressListener(progressListener);
        }
    }

    public void setPlayModel(int model) {
        playMode = model;
    }

    /**
     * The timestamp is passed unchanged to the controller's seek, which takes milliseconds.
     */
    public void setProgress(long timeStamp) {
        if (this.player != null) {
            this.player.seek(timeStamp);
        }
    }

    public void setVolume(float percent) {
        if (this.player != null) {
            this.player.setVolume(percent);
        }
    }

    /**
     * A missing file is marked with setHasMap and skipped through next(index, true) while other
     * songs remain. Example: [a missing, b] in mode 7 with start(0) calls next(0, true), which
     * advances to start(1). If no file is left, listeners are told that everything was deleted.
     */
    public void start(int index) {
        logInfo("Start Play Song,index:" + index);
        currentIndex = index;//存储当前的索引
        if (musicList == null) {
            logError("list == null");
            return;
        }
        // An index at or beyond the size only logs; nothing plays and currentIndex keeps the bad
        // value.
        if(currentIndex < musicList.size()){
            logInfo("list.size() = " + musicList.size());
            String path = musicList.get(currentIndex).getUrl();
            File file = new File(path);
            if (!file.exists()) {
                logError("Music File Not Find !!!!");
                MusicConfigs.setHasMap(currentIndex);
                if (musicList.size() != 1 && !allFilesMissing()) {
                    if (null != informationListener) {
                        informationListener.onNotify(3);
                    }
                    MusicConfigs.setDelectLocalMusicAll(false);
                    logError("Delete Song Switch Next One");
                    next(currentIndex, true);
                } else {
                    logError("Delete ALL Song  222222222222");
                    notifyAllDeleted();
                }

            } else {
                if (null != playStateListener) {
                    playStateListener.onReadyPlayMusic(currentIndex);
                }
                currentUrl = musicList.get(currentIndex).getUrl();//存储当前音视频文件所在路径
                requestAudioFocus();
                MusicConfigs.recordMusicPlay = 2;
                MusicConfigs.isLastLocalMusic = false;
                // Saves index+1; onDestroy writes 0 to mean no track.
                PrefsHelper.getInstance(context).putInt("musicindex", currentIndex + 1);
                if (null != informationListener) {
                    informationListener.onNotify(4);
                }
                logInfo("播放之前要先把音频文件重置");
                playSafely(currentUrl);
            }
        } else {
            logError("Start Play Song Fail !!!!!!!");
            if (!musicList.isEmpty()) {
                logError("list ==" + musicList.toString() + "currIndex ==" + currentIndex + "list.size() ==" + musicList.size());
            }
        }
    }

    /**
     * Returns true for an empty list as well, because the loop never runs.
     */
    private boolean allFilesMissing() {
        for (MusicInfo info : musicList) {
            if (new File(info.getUrl()).exists()) {
                return false;
            }
        }
        return true;
    }

    private void notifyAllDeleted() {
        MusicConfigs.setDelectLocalMusicAll(true);
        if (null != informationListener) {
            informationListener.onNotify(2);
        }
    }

    private void logError(String msg) {
        MusicConfigs.writeLoge("AudioTrackBase", msg);
    }


    /**
     * Asks for permanent focus on the music stream; does nothing if no focus listener was given.
     */
    private void requestAudioFocus() {
        if (focusChangeListener != null) {
            audioManager.requestAudioFocus(focusChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    final void logInfo(String msg) {
        MusicConfigs.writeLog("AudioTrackBase", msg);
    }
    /**
     * Catches only exceptions thrown while handing the path to the controller. Failures reported
     * later by the decoder thread come back through its callbacks instead.
     */
    private void playSafely(String file) {
        try {
            startPlayer(file);//开始播放
        } catch (Exception e) {
            e.printStackTrace();
            if (null != playStateListener) {
                playStateListener.onError();
            }
        }
    }


}
