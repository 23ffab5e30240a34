/*
 * Plays PCM audio delivered through QPlayAutoJNI and is kept as one process-wide instance.
 * play(int) records the chosen index in MusicConfigs, requests album and lyric data, and queues
 * the song id. startPlay runs a PcmFeedTask on a new thread, and MediaInfoHandler,
 * PlaybackMarkerListener and PlayProgressTask also get this player, sharing package-private fields
 * such as audioTrack, mediaInfos and stopped. mediaInfos is replaced by MediaInfoHandler on
 * message 5 and sets the rate, channels and encoding in initAudioTrack. setHandler must be called
 * before play(int) or the first-packet path of playAudioTrack, since both use handler.
 * progressTask is posted on that handler and removed on pause, stop and exit.
 */
package com.meldeza.welink.music.qq;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.qplayauto.device.QPlayAutoArguments;
import com.tencent.qplayauto.device.QPlayAutoJNI;
import com.tencent.qplayauto.device.QPlayAutoSongListItem;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.MusicHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class QPlayer {
    /**
     * Both play overloads append song ids here; this class only ever adds to it.
     */
    static Queue<String> songIdQueue = new LinkedList<>();
    private static QPlayer instance = null;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private HashMap<String, String> lyrics;
    private MusicHelper.OnInformationListener informationListener;
    private MusicHelper.OnProgressListener progressListener;
    /**
     * Field initializers run before this body whatever their position, so mediaInfoHandler already
     * exists when it is registered with QPlayAutoJNI.
     */
    private QPlayer(Context paramContext) {
        this.audioManager = ((AudioManager)paramContext.getSystemService(Context.AUDIO_SERVICE));
        this.mediaInfos = new QPlayAutoArguments.ResponseMediaInfos();
        QPlayAutoJNI.setMusicInfoHandler(this.mediaInfoHandler);
    }

    /**
     * Double-checked creation. Only the Context from the first call is used; later arguments are
     * ignored.
     */
    public static QPlayer getInstance(Context paramContext) {
        if (instance == null) {
            synchronized (QPlayer.class) {
                if (instance == null)
                    instance = new QPlayer(paramContext);
            }
        }
        return instance;
    }

    private AudioManager audioManager;
    AudioTrack audioTrack;
    MusicHelper.PCMTransportListener pcmTransportListener;
    /**
     * releaseTrack and sendEvent set this true, and isPlaying returns its negation.
     */
    volatile boolean stopped = true;
    volatile QPlayAutoArguments.ResponseMediaInfos mediaInfos;
    Handler handler = null;
    boolean playExitFlag = true;
    private Thread playThread = null;
    /**
     * Reset to 5 on each play(int).
     */
    int retries = 5;
    String currentSongId = null;
    int pendingIndex = -1;
    Handler mediaInfoHandler = new MediaInfoHandler(this);
    private Runnable progressTask = new PlayProgressTask(this);
    private String lastLyric;

    //退出播放
    public void exitPlay() {
        // Focus is given up and the exit flag set before the track is released and the feed thread
        // interrupted. The playlist is then dropped, so playNext and playPre return false until a
        // new list is set.
        abandonFocus();
        this.playExitFlag = true;
        releaseTrack();
        if (playThread != null){
            playThread.interrupt();
            playThread = null;
        }
        if (handler != null){
            handler.removeCallbacks(this.progressTask);
            handler = null;
        }
        if (MusicConfigs.playMusicList != null){
            MusicConfigs.playMusicList.clear();
            MusicConfigs.playMusicList = null;
        }
        MusicConfigs.signFinalName = "";
    }

    public AudioTrack getAudioTrack() {
        return this.audioTrack;
    }

    //获取退出播放状态
    public boolean getPlayExitFlagState(){
        return playExitFlag;
    }

    //获取播放位置
    public int getPlayPosition() {
        int ms = 0;
        // Play state 1 is AudioTrack.PLAYSTATE_STOPPED. A stopped or missing track, or a zero
        // sample rate, reports 0.
        if ((this.audioTrack == null) || (this.mediaInfos.Frequency == 0) || (this.audioTrack.getPlayState() == 1)) {
            return ms;
        }
        try {
            // Frames divided by the sample rate gives whole seconds: 88200 frames at 44100 Hz is
            // 2.
            ms = this.audioTrack.getPlaybackHeadPosition() / this.mediaInfos.Frequency;
            return ms;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return ms;
    }

    public long getPlayPositionMs() {
        long ms = 0L;
        if ((this.audioTrack == null) || (this.mediaInfos.Frequency == 0) || (this.audioTrack.getPlayState() == 1)) return ms;
        try {
            // Multiplying by 1000 first, in long, keeps milliseconds exact: 66150 frames at 44100
            // Hz gives 1500 ms.
            ms = 1000L * this.audioTrack.getPlaybackHeadPosition() / this.mediaInfos.Frequency;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return ms;
    }

    //获取播放状态
    public int getPlayState() {
        // State 0 is STATE_UNINITIALIZED. The result is -1 for no usable track, otherwise
        // PLAYSTATE_STOPPED (1), PAUSED (2) or PLAYING (3).
        if ((audioTrack != null) && (audioTrack.getState() != 0)) return audioTrack.getPlayState();
        return -1;
    }

    //获取总时间
    public int getTotalTimes() {
        return this.mediaInfos.SongDuration;
    }

    //是否正在播放
    public boolean isPlaying() {
        return !this.stopped;
    }

    //暂停播放
    public void pause() {
        // Focus is abandoned only when an initialized track exists; the progress callback is
        // removed either way.
        if ((audioTrack != null) && (audioTrack.getState() != 0)) {
            abandonFocus();
            try {
                audioTrack.pause();
            } catch (Exception ignored) {}
        }
        if (handler != null)
            handler.removeCallbacks(this.progressTask);
    }

    //开始播放
    public void play() {
        // Does nothing without a track or when MusicConfigs.isLink is false; otherwise it marks
        // the pause as not manual before resuming.
        if ((audioTrack == null) || (!MusicConfigs.isLink)) return;
        MusicConfigs.userManualClickPause = false;
        MusicConfigs.recordMusicPlay = 1;
        if (audioTrack.getState() != 0) {
            requestFocus();
            try {
                audioTrack.play();
            } catch (Exception localException) { }
        }
    }

    public void playAudioTrack(byte[] data, int offset, int size) {
        if ((data == null) || (data.length == 0))
            return;
        // Requires audioTrack to have been created by initAudioTrack.
        this.audioTrack.write(data, offset, size);
    }

    //播放下一曲
    public boolean playNext() {
        // play(int) clears isRequestSuccess, so a skip is refused until it is set true again.
        if (!MusicConfigs.isRequestSuccess)
            return false;
        if ((MusicConfigs.playMusicList == null) || (MusicConfigs.playMusicList.size() == 0))
            return false;
        // Mode 0 wraps to the first song: with 3 songs, index 2 becomes 3, then 0. Mode 1 picks a
        // uniform random index in [0, size). Mode 2 replays the same index once when
        // singlePlayState is set, then advances like mode 0. Mode 3 stops at the end, restores the
        // index and notifies 0.
        switch (MusicConfigs.signPlayMode) {
            case 0:
                MusicConfigs.playIndex += 1;
                if (MusicConfigs.playMusicList.size() <= MusicConfigs.playIndex) {
                    MusicConfigs.playIndex = 0;
                }
                play(MusicConfigs.playIndex);
                break;
            case 1:
                MusicConfigs.playIndex = (int) (Math.random() * MusicConfigs.playMusicList.size());
                play(MusicConfigs.playIndex);
                break;
            case 2:
                if (MusicConfigs.singlePlayState) {
                    play(MusicConfigs.playIndex);
                    MusicConfigs.singlePlayState = false;
                } else {
                    MusicConfigs.playIndex += 1;
                    if (MusicConfigs.playMusicList.size() <= MusicConfigs.playIndex) {
                        MusicConfigs.playIndex = 0;
                    }
                    play(MusicConfigs.playIndex);
                }
                break;
            case 3:
                MusicConfigs.playIndex += 1;
                if (MusicConfigs.playMusicList.size() <= MusicConfigs.playIndex) {
                    MusicConfigs.playIndex = (MusicConfigs.playIndex - 1);
                    if (this.informationListener != null){
                        this.informationListener.onNotify(0);
                    }
                    return false;
                }
                play(MusicConfigs.playIndex);
                break;
        }
        // Reset to the placeholder so updateLyric treats the new song's first matching line as a
        // change.
        this.lastLyric = "歌词";
        return true;
    }

    //播放上一曲
    public boolean playPre() {
        if (!MusicConfigs.isRequestSuccess)
            return false;
        if ((MusicConfigs.playMusicList == null) || (MusicConfigs.playMusicList.size() == 0))
            return false;
        // Modes 0 and 2 wrap to the last song, so index 0 becomes size-1. Their size check fires
        // only if playIndex was past the list before the decrement: with 3 songs, 5 becomes 4 and
        // notifies 5. Mode 3 stops at the first song and notifies 1.
        switch (MusicConfigs.signPlayMode) {
            case 0:
                MusicConfigs.playIndex -= 1;
                if (MusicConfigs.playIndex < 0) {
                    MusicConfigs.playIndex = (MusicConfigs.playMusicList.size() - 1);
                }
                if (MusicConfigs.playMusicList.size() <= MusicConfigs.playIndex) {
                    if(this.informationListener != null){
                        this.informationListener.onNotify(5);
                    }
                    return false;
                }
                play(MusicConfigs.playIndex);
                break;
            case 1:
                MusicConfigs.playIndex = (int) (Math.random() * MusicConfigs.playMusicList.size());
                play(MusicConfigs.playIndex);
                break;
            case 2:
                MusicConfigs.playIndex -= 1;
                if (MusicConfigs.playIndex < 0) {
                    MusicConfigs.playIndex = (MusicConfigs.playMusicList.size() - 1);
                }
                if (MusicConfigs.playMusicList.size() <= MusicConfigs.playIndex) {
                    if(this.informationListener != null){
                        this.informationListener.onNotify(5);
                    }
                    return false;
                }
                play(MusicConfigs.playIndex);
                break;
            case 3:
                MusicConfigs.playIndex -= 1;
                if (MusicConfigs.playIndex < 0) {
                    MusicConfigs.playIndex = 0;
                    if (this.informationListener != null){
                        this.informationListener.onNotify(1);
                    }
                    return false;
                }
                if (MusicConfigs.playMusicList.size() <= MusicConfigs.playIndex) {
                    if(this.informationListener != null){
                        this.informationListener.onNotify(5);
                    }
                    return false;
                }
                play(MusicConfigs.playIndex);
                break;
        }
        this.lastLyric = "歌词";
        return true;
    }

    /**
     * If the track is already PLAYING (3), the progress task starts on the new handler after 100
     * ms.
     */
    public void setHandler(Handler paramHandler) {
        if (handler != null)
            handler = null;
        handler = paramHandler;
        if ((audioTrack != null) && (audioTrack.getPlayState() == 3)) {
            handler.postDelayed(this.progressTask, 100L);
        }
    }

    public void setLyricList(HashMap<String, String> paramHashMap) {
        this.lyrics = paramHashMap;
    }

    public void setOnAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener paramOnAudioFocusChangeListener) {
        this.audioFocusListener = paramOnAudioFocusChangeListener;
    }

    public void setOnInformationListener(MusicHelper.OnInformationListener paramOnInformationListener) {
        this.informationListener = paramOnInformationListener;
    }

    public void setOnProgressListener(MusicHelper.OnProgressListener paramOnProgressListener) {
        this.progressListener = paramOnProgressListener;
    }

    public void setPCMTransportListener(MusicHelper.PCMTransportListener paramPCMTransportListener) {
        this.pcmTransportListener = paramPCMTransportListener;
    }

    public void setPlayExitFlagState(boolean flag){
        playExitFlag = flag;
    }

    //设置音量
    public void setVolume(float volume) {
        if (audioTrack != null)
            audioTrack.setVolume(volume);
    }

    public void startPlay() {
        // Each call starts a new thread and overwrites playThread, so exitPlay interrupts only the
        // one stored last.
        this.playThread = new Thread(new PcmFeedTask(this));
        this.playThread.start();
    }

    public void stop() {
        // Unlike releaseTrack, the track is stopped but kept, so play() can restart it.
        if ((audioTrack != null) && (audioTrack.getState() != 0)) {
            try {
                abandonFocus();
                audioTrack.stop();
            } catch (Exception localException) {
            }
        }
        if (handler != null) {
            handler.removeCallbacks(this.progressTask);
        }
    }

     final byte[] pollPcm() {
        byte[] arrayOfByte = null;
        // Skips null entries while the queue reports items; returns null once it is empty.
        while (QPlayAutoJNI.PcmQueue.size() > 0) {
            arrayOfByte = QPlayAutoJNI.PcmQueue.poll();
            if (arrayOfByte == null) continue;
            break;
        }
        return arrayOfByte;
    }
    //取消播放焦点
    private void abandonFocus() {
        audioManager.abandonAudioFocus(audioFocusListener);
    }
    //释放播放资源
    final void releaseTrack() {
        // Duration and stopped are reset even for an uninitialized track, which then returns early
        // without being released.
        if (audioTrack != null) {
            mediaInfos.SongDuration=0;
            stopped=true;
            if (audioTrack.getState() == 0) return;
            try {
                audioTrack.flush();
                audioTrack.stop();
            } catch (Exception localException) {}
            audioTrack.release();
        }
    }

    final void updateLyric() {
        if ((this.lyrics == null) || (this.lyrics.size() == 0))
            return;
        // Lyric keys are whole-second positions as strings, e.g. "83" at 83 s.
        String str = this.lyrics.get(String.valueOf(getPlayPosition()));
        // A new non-empty line is remembered and sent. Otherwise message 17 repeats the last line,
        // so the receiver gets one on every call; handler must be set.
        if ((!TextUtils.isEmpty(str)) && (!str.equals(this.lastLyric))) {
            this.lastLyric = str;
            this.handler.obtainMessage(17, str).sendToTarget();
            return;
        }
        this.handler.obtainMessage(17, this.lastLyric).sendToTarget();
    }

    final void notifyProgress() {
        if (this.progressListener != null)
            this.progressListener.onProgress(getTotalTimes(), getPlayPosition());
    }

    private void requestFocus() {
        // 3 is STREAM_MUSIC and 1 is AUDIOFOCUS_GAIN.
        audioManager.requestAudioFocus(audioFocusListener, 3, 1);
    }

    public void playAudioTrack(byte[] data, int offset, int size, String songId, boolean first)
    {
        if ((data == null) || (data.length == 0))
            return;
        // The first packet of a song restarts progressTask at once, dropping any pending post.
        if (first)
        {
            this.handler.removeCallbacks(this.progressTask);
            this.handler.post(this.progressTask);
        }
        // With a car connected, the real PCM goes to the transport listener. An equal-length zero
        // buffer keeps the local track consuming at the same rate, so its head position, and thus
        // progress and lyrics, still advance.
        byte[] silence = new byte[size];
        if (MusicConfigs.isConnectCar)
        {
            if (this.pcmTransportListener != null)
                this.pcmTransportListener.onTransport(data, first, songId);
            this.audioTrack.write(silence, offset, size);
        }
        else
        {
            this.audioTrack.write(data, offset, size);
        }
    }

    public void play(String songId)
    {
        // Only queues the id; unlike play(int) it changes no index, focus or request state.
        songIdQueue.add(songId);
    }
    //根据媒体信息初始化audioTrack
    private void initAudioTrack(QPlayAutoArguments.ResponseMediaInfos mediaInfo) {
        // The buffer is the minimum size the platform accepts for this rate, channel mask and
        // encoding.
        int bufferSize = AudioTrack.getMinBufferSize(mediaInfo.Frequency, mediaInfo.Channel, mediaInfo.Bit);
        this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,  mediaInfo.Frequency,  mediaInfo.Channel,  mediaInfo.Bit,  bufferSize, 1); //1 ~ MODE_STREAM
         this.audioTrack.setPlaybackPositionUpdateListener( new PlaybackMarkerListener(this));
         // The marker at Frequency/2 frames is reached half a second in, e.g. 22050 frames at
         // 44100 Hz.
         this.audioTrack.setNotificationMarkerPosition(mediaInfo.Frequency / 2);
         this.audioTrack.play();
    }
    //播放指定索引的歌曲
    public void play(int index) {
        // When switching away from a song that is still PLAYING (3), an empty packet tagged with
        // currentSongId is sent to the transport listener.
        if ((audioTrack != null) && (audioTrack.getState() != 0) && (this.audioTrack.getPlayState() == 3) && (this.pcmTransportListener != null)){
            MusicConfigs.writeLog("qqpcm", "change music,send end package");
            this.pcmTransportListener.onTransport(new byte[0], false, this.currentSongId);
        }
        MusicConfigs.playIndex = index;
        // Message 14 is posted before any request is made, so handler must be set.
        handler.obtainMessage(14).sendToTarget();
        if (lyrics != null)
            lyrics.clear();
        MusicConfigs.recordMusicPlay = 1;
        MusicConfigs.isLastSong = false;
        // index must lie within playMusicList, or get throws before any request is sent.
        QPlayAutoSongListItem itemInfo = MusicConfigs.playMusicList.get(index);
        QPlayAutoJNI.RequestAlbumData(itemInfo.ID, 0);
        QPlayAutoJNI.RequestLyricData(itemInfo.ID, 0, 0);
        MusicConfigs.isRequestSuccess = false;
        this.retries = 5;
        requestFocus();
        MusicConfigs.userManualClickPause = false;
        // The id is queued last, after the requests, focus and flags are set.
        songIdQueue.add(itemInfo.ID);
    }

    /**
     * toArray takes a snapshot, so packets added during the check are not inspected. Examples: 60
     * non-empty packets is ready, 0 is ready, and 45 or 120 is not.
     */
    private boolean isQueueReady(ConcurrentLinkedQueue<byte[]> queue) {
        // ready when fewer than 100 packets are queued, the count is a multiple of 30 and no packet is empty
        if (queue.size() < 100 && queue.size() % 30 == 0) {
            Object[] packets = queue.toArray();
            if (packets.length == 0) return true;
            for (Object pcm : packets)
                if (((byte[]) pcm).length == 0) return false;
            return true;
        }
        return false;
    }

    //发送事件
    final void sendEvent(int what, int extra, Object obj) {
        // Marks playback over and resets the duration and the JNI packet index to -1, then
        // forwards what and extra as arg1 and arg2 of message 11. With no handler the reset still
        // happens.
        this.mediaInfos.SongDuration = 0;
        this.stopped = true;
        QPlayAutoJNI.PCMPackageIndex = -1;
        if (this.handler != null)
            this.handler.obtainMessage(11, what, extra, obj).sendToTarget();
    }
}
