/*
 * Bound service that fronts the QPlayer singleton for QQ music playback. Clients bind to get the
 * instance through QPlayBinder, call the playback methods, which mostly delegate to QPlayer and
 * record module-time statistics, and pass a Handler that receives PCM packets for the car.
 * onCreate puts the service in the foreground and registers it as QPlayer's audio-focus,
 * information and PCM listener; onDestroy clears those registrations. Audio-focus changes pause,
 * resume or duck playback only under the car-connection conditions checked in onAudioFocusChange.
 */
package com.ellaza.meldeza.launcher.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.fgfda.android.launcher.R;
import com.ellaza.android.aitalk.AitalkManager;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.meldeza.launcher.view.qplaypage.QPlayUtil;
import com.ellaza.meldeza.launcher.widget.AOAToast;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.MusicHelper;
import com.meldeza.welink.music.qq.QPlayer;
import com.meldeza.welink.music.qq.bean.MusicPackageInfo;

import java.util.HashMap;

public class QPlayService extends Service implements MusicHelper.OnInformationListener, MusicHelper.PCMTransportListener, AudioManager.OnAudioFocusChangeListener{

    /**
     * Set in onCreate, so every delegating method below needs the service created before it is
     * called.
     */
    private QPlayer qMusicPlayer;


    /**
     * The same handler is given to QPlayer; sendMessageToCar drops packets while it is null.
     */
    private Handler messageHandler;

    public class QPlayBinder extends Binder {
        public QPlayService getService() {
            return QPlayService.this;
        }
    }

    /**
     * 获取播放状态
     */
    public int GetPlayState() {
        return qMusicPlayer.getPlayState();
    }

    public boolean playPre(){
        return qMusicPlayer.playPre();
    }

    public boolean playNext() {
        return qMusicPlayer.playNext();
    }

    /**
     * 表明QPlayer是否退出,而不是手动停止
     */
    public void setPlayExitFlagState(boolean exitStatus) {
    	qMusicPlayer.setPlayExitFlagState(exitStatus);
    }
    
    public boolean getPlayExitFlagState(){
    	return qMusicPlayer.getPlayExitFlagState();
    }

    /**
     * 获取音乐当前播放位置，毫秒
     */
    public int GetPlayPosition(){
        return qMusicPlayer.getPlayPosition();
    }

    /**
     * 设置歌词
     */
    public void setLyricList(HashMap<String, String> strList){
        qMusicPlayer.setLyricList(strList);
    }

    /**
     * Call after binding so PCM packets from onTransport have a target.
     */
    public void setHandler(Handler handler){
        this.messageHandler = handler;
        qMusicPlayer.setHandler(handler);
    }

    /**
     * 获取音乐总时间，毫秒
     */
    public int GetTotalTimes(){
        return qMusicPlayer.getTotalTimes();
    }

    public void setOnProgressListener(MusicHelper.OnProgressListener listener) {
        qMusicPlayer.setOnProgressListener(listener);
    }

    /**
     * 暂停音乐
     */
    public void Pause(){
        qMusicPlayer.pause();
        // Module_QQMusic_Time is logged true when playback starts and false when it pauses, stops
        // or exits, so each pair bounds one listening period.
        StatisticsManager.onEvent_ModuleTime(this,"Module_QQMusic_Time", false,System.currentTimeMillis());
    }

    /**
     * 开始音乐
     */
    public void Play() {
        // Other players are paused first; volume goes to full only while no navigation runs, so a
        // lowered level stays during navigation.
        MusicHelper.pauseOther(this, 1);
        qMusicPlayer.play();
        if(!OutCallNaviManager.isNaving())
            qMusicPlayer.setVolume(1.0f);
        StatisticsManager.onEvent_ModuleTime(this, "Module_QQMusic_Time", true, System.currentTimeMillis());
    }

    public void Stop(){
        qMusicPlayer.stop();
    	StatisticsManager.onEvent_ModuleTime(this,"Module_QQMusic_Time", false,System.currentTimeMillis());
    }

    /**
     * 退出音乐
     */
    public void ExitPlay(){
        qMusicPlayer.exitPlay();
    	StatisticsManager.onEvent_ModuleTime(this,"Module_QQMusic_Time", false,System.currentTimeMillis());
    }

    /**
     * 启动音乐
     */
    public void StartPaly(){
        // Closes the local-music time period and opens the QQ-music one before starting, so the
        // two modules are not timed at once.
        StatisticsManager.onEvent_ModuleTime(this, "Module_LocalMusic_Time", false, System.currentTimeMillis());
        StatisticsManager.onEvent_ModuleTime(this,	"Module_QQMusic_Time", true, System.currentTimeMillis());
        qMusicPlayer.startPlay();
    }

    /**
     * 音乐播放，默认从指定开始
     */
    public void play(int startPos) {
        MusicHelper.pauseOther(this, 1);
        qMusicPlayer.play(startPos);
        // Resets the shared album icon to the placeholder drawable for the new song.
        MusicConfigs.qqSongAlbumIcon = BitmapFactory.decodeResource(getResources(), R.drawable.qplay_qqmusic_none);
        StatisticsManager.onEvent_ModuleTime(this, "Module_QQMusic_Time", true, System.currentTimeMillis());
    }

    public boolean isPlaying() {
        return qMusicPlayer.isPlaying();
    }

    private void sendMessageToCar(byte[] data, String musicID, boolean tag) {
        if (MusicConfigs.isConnectCar) {
            MusicPackageInfo info = new MusicPackageInfo();
            info.setData(data);
            // Index and length fields are always zero here; only the data, song ID and mark vary.
            info.setPackageIndex(0);
            info.setPcmPackageLen(0);
            info.setPcmReceiveTotalLen(0);
            info.setTotalLength(0);
            info.setPcmReceivePackageLen(0);
            info.setSongID(musicID);
            // Mark rule: a first packet gives 1, a later non-empty packet 0, an empty later packet
            // 2; e.g. isFirst false with data.length 0 yields 2.
            if (tag) {
                info.setAudioNumMark(1);
            } else {
                if (data.length > 0) {
                    info.setAudioNumMark(0);
                } else {
                    info.setAudioNumMark(2);
                }
            }
            if(messageHandler != null) {
                messageHandler.obtainMessage(100, 2, 0, info).sendToTarget();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new QPlayBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        QPlayUtil.startForeground(this);

        qMusicPlayer = QPlayer.getInstance(this);
        qMusicPlayer.setOnAudioFocusChangeListener(this);
        qMusicPlayer.setOnInformationListener(this);
        qMusicPlayer.setPCMTransportListener(this);
    }

    @Override
    public void onDestroy() {
        qMusicPlayer.setOnAudioFocusChangeListener(null);
        qMusicPlayer.setOnInformationListener(null);
        qMusicPlayer.setPCMTransportListener(null);
        super.onDestroy();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus is handled only when Configs.isConnectCar is false, or when isConnectCarBT is set
        // and the video record view is full screen; otherwise every change is ignored.
        if (!Configs.isConnectCar || (Configs.isConnectCarBT && MainActivity.getInstance().getVideoRecord().isFullScreen())) {
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN
                    && !Configs.isShowAitalkView && !Configs.navi_Brocast) {
                // 开始播放音乐
                Play();
                // Set again after Play, so regaining focus restores full volume even while
                // navigating, unlike a plain Play call.
                qMusicPlayer.setVolume(1.0f);
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // 音频暂停
                AudioTrack audioTrack = qMusicPlayer.getAudioTrack();
                // Pausing is skipped when the audio track is missing or uninitialized, and then no
                // stop event is logged.
                if (null != audioTrack && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                    Pause();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                // 音频voice
                // 降低音量
                if (!Configs.isShowAitalkView || Configs.navi_Brocast
                        || AitalkManager.getInstance(MainApplication.getInstance()).isPlaying()) {
                    // Lowers to 30% unless the assistant view is shown with neither a navigation
                    // broadcast nor assistant speech in progress.
                    qMusicPlayer.setVolume(0.3f);
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // 音频其他app
                AudioTrack audioTrack = qMusicPlayer.getAudioTrack();

                if (null != audioTrack && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                    // Pauses the AudioTrack directly instead of calling Pause, so no statistics
                    // event is logged for this loss.
                    audioTrack.pause();
                }
            }
        }
    }

    @Override
    public void onNotify(int code) {
        // Each listed code shows its own string-resource toast for 2000 ms; any other code shows
        // nothing.
        switch (code) {
            case 1:
                AOAToast.makeText(MainApplication.getInstance(), getString(R.string.local_first_song), 2000).show();
                break;
            case 0:
                AOAToast.makeText(MainApplication.getInstance(), getString(R.string.local_last_song), 2000).show();
                break;
            case 3:
                AOAToast.makeText(MainApplication.getInstance(), getString(R.string.not_song), 2000).show();
                break;
            case 5:
                AOAToast.makeText(MainApplication.getInstance(), getString(R.string.xima_no_song_to_play), 2000).show();
                break;
        }
    }

    @Override
    public void onTransport(byte[] data, boolean isFirst, String... args) {
        // The song ID is the first vararg, so callers must pass at least one.
        sendMessageToCar(data, args[0], isFirst);
    }

    /**
     * Same result as GetPlayState.
     */
    public int getPlayState() {
        return qMusicPlayer.getPlayState();
    }
}
