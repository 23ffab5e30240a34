/*
 * Wraps one shared XMPlayer behind a lazily created singleton and adds the launcher's side effects
 * around it. The constructor registers this object as the player's information, PCM, state, audio
 * focus and progress listener, so player events come back through this class. Notices become
 * alerts on the MainActivity. State and progress go on to at most one OnPlayStateListener and one
 * OnProgressListener, and PCM chunks go to a car transport. Play and track-change calls first
 * pause other sources through MusicHelper. Focus changes pause, duck or resume playback only when
 * no car is connected, or when a Bluetooth-connected car shows video full screen.
 */
package com.ellaza.meldeza.launcher.manager;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import com.fgfda.android.launcher.R;
import com.ellaza.android.aitalk.AitalkManager;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.PCMManager;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.PcmTransportFactory;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.impl.BasePcmTransportImpl;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.OnSourceResponseListener;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;
import com.ellaza.meldeza.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.meldeza.launcher.view.qplaypage.MusicDialog;
import com.ellaza.meldeza.launcher.view.qplaypage.QPlayUtil;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.MusicHelper;
import com.meldeza.welink.music.xima.XMPlayer;
import com.meldeza.welink.music.xima.bean.XiMaMusicInfo;

import java.util.List;

public class XiMaPlayer implements AudioManager.OnAudioFocusChangeListener, MusicHelper.OnInformationListener, MusicHelper.PCMTransportListener, MusicHelper.OnStateListener, MusicHelper.OnProgressListener {

    private XMPlayer xmPlayer;
    private MainActivity mainActivity;
    /**
     * Built by the first getInstance call; the Context of that call decides mainActivity for as
     * long as this instance lives.
     */
    private static XiMaPlayer mMyXMPlayer = null;

    /**
     * Sample rate read from the player in sendMsgToCar; it is set nowhere else.
     */
    int rate = 0;
    /**
     * Raised by the first sync chunk that reaches the car transport; until then sendMsgToCar drops
     * non-sync chunks. It is only ever set to true in this class.
     */
    public boolean isSendFirst = false;

    private XiMaPlayer(Context context) {
        // When the context is not a MainActivity, mainActivity stays null and the alert and
        // sendToPage calls below are skipped.
        if (context instanceof MainActivity) {
            this.mainActivity = (MainActivity) context;
        }
        xmPlayer = XMPlayer.getInstance(context);
        xmPlayer.setOnInformationListener(this);
        xmPlayer.setPCMTransportListener(this);
        xmPlayer.setOnStateListener(this);
        xmPlayer.setOnAudioFocusChangeListener(this);
        xmPlayer.setOnProgressListener(this);

    }

    /**
     * The outer null test avoids locking once the instance exists; the inner test stops two
     * threads that both saw null from building two instances. Later calls ignore their Context.
     */
    public static XiMaPlayer getInstance(Context context) {

        if (mMyXMPlayer == null) {
            synchronized (XiMaPlayer.class) {
                if (mMyXMPlayer == null) {
                    mMyXMPlayer = new XiMaPlayer(context);
                }

            }

        }
        return mMyXMPlayer;
    }

    //当连接上车机后，重新播放这些音源数据
    public void connectMusic(){
        //重新播放当前歌曲
        if(isPlaying()){
            // Pausing and then calling play() again pauses the other sources once more and resets
            // the volume when no navigation runs; nothing happens when playback is not running.
            pause();
            play();
        }
    }

    public void play(int index) {
        // The 3 given to pauseOther is the same value that a granted focus gain stores in
        // MusicConfigs.recordMusicPlay, and sendMsgToCar needs that value before it forwards PCM.
        MusicHelper.pauseOther(mainActivity, 3);
        xmPlayer.play(index);
    }

    public void play() {
        MusicHelper.pauseOther(mainActivity, 3);
        xmPlayer.play();

        //当前不在导航的情况下，确保音量的大小
        if(!OutCallNaviManager.isNaving()){
            // Full volume undoes the duck to 0.3 that onAudioFocusChange applies.
            xmPlayer.setVolume(1);
        }
    }

    public void pause() {
        xmPlayer.pause();

    }

    public void playNext() {
        MusicHelper.pauseOther(mainActivity, 3);
        xmPlayer.playNext();
    }
    public void playPre() {
        MusicHelper.pauseOther(mainActivity, 3);
        xmPlayer.playPre();
    }

    private void sendStartState(){
        if (!isPlaying()) {
            PCMManager.getInstance(mainActivity).notifyCarMediaState(1, 1);
        }
    }
    private void sendStopState(){
        if (isPlaying()) {
            PCMManager.getInstance(mainActivity).notifyCarMediaState(1, 2);
        }
    }

    public void stop() {
        xmPlayer.stop();
    }

    public void setMusicList(List<XiMaMusicInfo> xiMaMusicInfoList) {
        xmPlayer.setMusicList(xiMaMusicInfoList);
    }

    public List<XiMaMusicInfo> getMusicList() {
        return xmPlayer.getMusicList();
    }

    public int getCurrentPosition() {
        return xmPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return xmPlayer.getDuration();
    }


    @Override
    public void onNotify(int codeNo) {

        // Codes other than 0, 1 and 5 are ignored, and no alert shows when mainActivity is null.
        switch (codeNo) {
            case 0://最后一首
                if (null != mainActivity) {
                    mainActivity.showAlert(mainActivity.getString(R.string.local_last_song));
                }
                break;
            case 1://第一首
                if (null != mainActivity) {
                    mainActivity.showAlert(mainActivity.getString(R.string.local_first_song));
                }
                break;
            case 5://没有歌曲
                if (null != mainActivity) {
                    mainActivity.showAlert("没有要播放的歌曲");
                }
                break;
        }

    }


    //发送数据
    private void sendMsgToCar(byte[] voiceData, boolean isSync) {

        // A chunk goes out only while a car is connected and either it is a sync chunk or a sync
        // chunk has already been sent; otherwise it is dropped.
        if (MusicConfigs.isConnectCar && (isSendFirst || isSync)) {

            // A transport of type 1 is taken from the factory on every call.
            BasePcmTransportImpl basePcmTransport = PcmTransportFactory.cratePcmTransport(1, mainActivity);
            // Nothing is sent unless recordMusicPlay is 3; in that case a sync chunk also leaves
            // isSendFirst unchanged, so later chunks stay blocked.
            if (MusicConfigs.recordMusicPlay == 3) {
                rate = xmPlayer.getSampleRateInHz();

                if (isSync) {

                    // The header takes the player's current rate with 16 and 2 as the next values.
                    // Rate, header, empty flag-1 packet and then the data with flag 0 are sent in
                    // this order.
                    basePcmTransport.setVoiceHeadInfo(rate, 16, 2, 1);
                    isSendFirst = true;
                    basePcmTransport.producePcm(new byte[0], 1, 2);
                    basePcmTransport.producePcm(voiceData, 0, 2);

                } else if (voiceData.length > 0) {

                    basePcmTransport.producePcm(voiceData, 0, 2);
                } else {
                    // An empty non-sync chunk is passed on with flag 2 instead of 0.
                    basePcmTransport.producePcm(voiceData, 2, 2);
                }

            }

        }
    }


    public boolean isPlaying() {
        return xmPlayer.isPlaying();
    }

    @Override
    public void onTransport(byte[] bytes, boolean b, String... strings) {
        // b is the sync flag for sendMsgToCar; the extra strings are not used.
        sendMsgToCar(bytes, b);
    }

    /**
     * Messages with what 0 carry a byte array in obj and pass arg2 and arg1 around 16 and 2 to
     * sendMusicPackageToCar; any other what is consumed with no effect.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if(msg.what == 0){
                PCMManager.getInstance(mainActivity).sendMusicPackageToCar((byte[]) msg.obj, msg.arg2, 16, 2, msg.arg1);
            }
            return true;
        }
    });

    @Override
    public void onAudioFocusChange(int focusChange) {
        //未连接车机，或蓝牙连接且视频全屏时才处理该事件
        if (!Configs.isConnectCar || (Configs.isConnectCarBT && MainActivity.getInstance().getVideoRecord().isFullScreen())) {

                if(focusChange == AudioManager.AUDIOFOCUS_GAIN){

                    boolean result = Configs.isShowAitalkView;
                    // Resuming is skipped while the voice assistant view shows or a navigation
                    // broadcast runs. Otherwise playback waits until the source manager grants
                    // source 1.
                    if(!result && !Configs.navi_Brocast){
                        //此处触发播放的话，将该音源变为第一播放
                        VoiceSourceRequestManager.getInstance(mainActivity).setOnSourceResponseListener(1, new OnSourceResponseListener() {
                            @Override
                            public void onResult(int id, boolean isGet) {
                                //获取音源成功后恢复播放
                                if(isGet){
                                    play();
                                    // Storing 3 here lets sendMsgToCar forward PCM again; the
                                    // user-pause flag is cleared and the page gets code 41.
                                    MusicConfigs.recordMusicPlay = 3;
                                    MusicConfigs.userClickXMPause = false;
                                    if (null != mainActivity) {
                                        mainActivity.sendToPage(1,41,null);
                                    }
                                    xmPlayer.setVolume(1f);
                                }

                            }

                            @Override
                            public void onInterrupt(int id, boolean isGet) {

                            }
                        });

                    }



                }else if(focusChange == AudioManager.AUDIOFOCUS_LOSS){
                    // Pauses only if playing, so page code 40 is sent only when something was
                    // actually paused; a later gain resumes playback.
                    if(isPlaying()){
                        pause();
                        if (null != mainActivity) {
                            mainActivity.sendToPage(1,40,null);
                        }
                    }
                }else if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK){

                    boolean result = Configs.isShowAitalkView;
                    // Ducks to 0.3 whenever the assistant view is hidden or navigation is
                    // speaking. With the assistant view shown, it ducks only while the assistant
                    // itself plays. The volume returns to 1 in play() when no navigation runs, and
                    // after a granted gain.
                    if(!result || Configs.navi_Brocast){
                        xmPlayer.setVolume(0.3f);
                    }else{
                        boolean isPlaying = AitalkManager.getInstance(mainActivity).isPlaying();
                        if(isPlaying){
                            xmPlayer.setVolume(0.3f);
                        }
                    }



                }else if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT){

                    // A transient loss is handled like a full loss.
                    if(isPlaying()){
                        pause();
                        if (null != mainActivity) {
                            mainActivity.sendToPage(1,40,null);
                        }

                    }
                }
        }

    }

    /**
     * mMyXMPlayer is not cleared here, so getInstance keeps returning this instance afterwards.
     */
    public void onDestroy() {
        if(xmPlayer != null){
            xmPlayer.onDestroy();
        }
    }

    @Override
    public void onPrepared(String s) {
        if (onPlayStateListener != null) {
            onPlayStateListener.onPrepared();
        }
    }

    @Override
    public void onPrepardError() {
        if (onPlayStateListener != null) {
            onPlayStateListener.onPrepareError();
        }
    }

    @Override
    public void onPlayError() {
        if (onPlayStateListener != null) {
            // Play errors reach the listener through the same onPrepareError callback as prepare
            // errors.
            onPlayStateListener.onPrepareError();
        }
    }

    @Override
    public void onStartPlay() {

        if (onPlayStateListener != null) {
            onPlayStateListener.onPlay();
        }
    }

    @Override
    public void onPaused() {
        if (onPlayStateListener != null) {
            onPlayStateListener.onPaused();
        }
    }

    /**
     * Stop events are not forwarded to any listener.
     */
    @Override
    public void onStop() {

    }

    @Override
    public void onPlayComplete() {
        //重置喜马拉雅的界面信息
        MusicConfigs.xmlyBoardBitmap = null;
        // The dialog is updated with event 3 and value 0 only while it is showing.
        MusicDialog musicDialog = QPlayUtil.musicDialog;
        if(musicDialog != null){
            if(musicDialog.isShowing()){
                musicDialog.onReceiveData(3, 0);
            }
        }

    }

    /**
     * Holds a single listener: each setter call replaces the previous one, and null turns
     * forwarding off.
     */
    private OnPlayStateListener onPlayStateListener;

    public void setOnPlayStateListener(OnPlayStateListener onPlayStateListener) {
        this.onPlayStateListener = onPlayStateListener;
    }

    private OnProgressListener onProgressListener;

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    public interface OnPlayStateListener {
        void onPrepared();

        void onPrepareError();

        void onPlay();

        void onPaused();
    }

    public interface OnProgressListener {
        void onProgress(int currentPosition, int total);
    }

    @Override
    public void onProgress(int currentPosition, int total) {
        // Progress values are passed on unchanged; nothing happens without a listener.
        if (onProgressListener != null) {
            onProgressListener.onProgress(currentPosition, total);
        }
    }

    public void setProgress(long progress) {
        xmPlayer.setProgress(progress);
    }

    public void switchQuality(boolean b) {
        xmPlayer.switchQuality(b);
    }

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private int totalNumber;

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    public int getTotalNumber() {
        return totalNumber;
    }
}
