/*
 * Speaks text with an iFlytek player set to output PCM only, and forwards that PCM to a transport
 * created with type 2. A list of PlayData is kept whose head is the item being spoken. play
 * appends to it, and the end of an item drops the head and speaks the next one. Start and end
 * reports come from either the player's status callbacks or the audio state callbacks. Both go
 * through onPlayStateChanged and are posted to a main-thread handler that runs stateStart or
 * stateEnd. init must run before any other method that touches the player, transport or handler.
 */
package com.ellaza.android.aitalk;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.iflytek.tts.TtsService.IWelinkTTSPlayer;
import com.iflytek.tts.TtsService.TTSPlayerImpl;
import com.iflytek.tts.TtsService.TTSUserListener;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateListener;
import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.meldeza.launcher.pcm.bean.PlayData;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.PcmTransportFactory;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.impl.BasePcmTransportImpl;
import com.ellaza.meldeza.launcher.view.message.VoiceBroadcast;

import java.util.ArrayList;
import java.util.List;

public class TTSManager implements AudioStateListener, TTSUserListener {


    /**
     * TTS 播放开始
     */
    public static final int TTS_PLAY_STATE_START = 0;
    /**
     * TTS 播放结束
     */
    public static final int TTS_PLAY_STATE_END = 1;
    /**
     * TTS 播放暂停
     */
    public static final int TTS_PLAY_STATE_PAUSE = 2;
    private OnTTSListener listener;


    private IWelinkTTSPlayer ttsPlayer;

    private volatile boolean mIsPlaying = false;

    //是否传输过pcm数据
    private volatile boolean isSendPcm = false;

    /**
     * Head is the item being spoken. Entries are removed only by stateEnd, one at a time, or all
     * at once by stop.
     */
    private List<PlayData> playQueue = new ArrayList();

    //传输的音频数据的相关参数
    private int rate, bit, channel;

    private BasePcmTransportImpl pcmTransport;

    private Context context;

    private Handler handler;
    //标识连接状态有未发生过改变
    private boolean isConnectStateChanged;


    public TTSManager(OnTTSListener listener) {
        this.listener = listener;
    }

    public void init(Context context, String appPath) {

        ttsPlayer = new TTSPlayerImpl();
        ttsPlayer.init(AudioManager.STREAM_MUSIC);

        ttsPlayer.setTTSUserListener(this);
        // Chunks the player hands to onPlayingData are forwarded to the transport.
        ttsPlayer.setOnlyOutPcm(true);

        this.context = context;
        // Default header is 16000 Hz, 16-bit, mono; setVoiceHeadInfo can replace it later.
        rate = 16000;
        bit = 16;
        channel = 1;


        /**
         * 创建传播语音的对象
         * TTS 播放使用 2
         */
        pcmTransport = PcmTransportFactory.cratePcmTransport(2, context);


        pcmTransport.setVoiceHeadInfo(rate, bit, channel, 4);
        //语音管理 注册当前语音播报监听
        AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.registerAudioStateListener(this, AudioStateManager.TypeEnum.SOUND_TTS);

        // Message codes are shifted by onPlayStateChanged. A what of 1 means playback began and
        // calls stateStart. A what of 2 means playback ended and calls stateEnd only if still
        // marked playing, so a repeated end report does nothing.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case TTS_PLAY_STATE_END:
                        stateStart();
                        break;
                    case TTS_PLAY_STATE_PAUSE:
                        Log.d("qrc", "handleMessage: " + mIsPlaying);
                        if (mIsPlaying) {
                            stateEnd();
                        }
                        break;
                }
            }
        };
    }

    /**
     * 设置发送数据（车机那边的接收数据）
     *
     * @param rate           编码数据流频率
     * @param bit            采样位数
     * @param channel        声道
     */
    public void setVoiceHeadInfo(int rate, int bit, int channel) {
        pcmTransport.setVoiceHeadInfo(rate, bit, channel, 2);
    }

    /**
     * 连接状态变化（包括无连接和连接方式由PCM<-->Launcher）
     *
     * @param isNeedPcm 是否需要输出pcm数据
     */
    public void onConnectStateChanged(boolean isNeedPcm) {
        if (ttsPlayer == null) {
            throw new RuntimeException("TTSPlayer 未初始化 .");
        }
        // Only a change during playback is remembered; stateEnd then keeps the interrupted item at
        // the queue head, so it is spoken again.
        if (mIsPlaying) {

            isConnectStateChanged = true;
        }
        ttsPlayer.needPcmData(isNeedPcm);

    }

    /**
     * 播放状态监听
     *
     * @param playState 播放状态
     */
    public void onPlayStateChanged(int playState) {

        // Example: state 0 posts what 1, which is handled as a start; state 1 posts what 2, which
        // is handled as an end. Any other value is ignored.
        switch (playState) {
            case TTS_PLAY_STATE_START:
                handler.obtainMessage(TTS_PLAY_STATE_END).sendToTarget();
                break;

            case TTS_PLAY_STATE_END:
                handler.obtainMessage(TTS_PLAY_STATE_PAUSE).sendToTarget();
                break;

        }
    }

    /**
     * 播放内容
     *
     * @param content 播放内容
     * @param playId  播放类型
     */
    public void play(String content, int playId) {


        PlayData playData = new PlayData(content, playId);
        playQueue.add(playData);


        pcmTransport.addPlayData(playData);

        LogManager.d("pcm", "play: mIsPlaying " + mIsPlaying);
        // While something is speaking, the new item just waits. For example, play A and then B
        // during A: the queue is [A, B]; when A ends it is removed and B is spoken.
        if (!mIsPlaying) {
            ttsPlayer.play(content);
            stateStart();

        }

    }

    /**
     * Same flow as the text-only play, with the voice buffers carried in the PlayData for the
     * transport; the list must be non-null because its size is logged.
     */
    public void play(String content, ArrayList<byte[]> voicebufferlist, int playId) {


        PlayData playData = new PlayData(content, playId, voicebufferlist);
        playQueue.add(playData);


        pcmTransport.addPlayData(playData);
        LogManager.ds("yuwei", "AitalkManager mIsPlaying= " + mIsPlaying + " & type=" + playId + " & len=" + voicebufferlist.size());
        if (!mIsPlaying) {
            ttsPlayer.play(content);
            stateStart();

        }

    }


    public boolean isPlaying() {
        return mIsPlaying;
    }

    /**
     * 播放消息停止
     */
    public void stop() {
        ttsPlayer.stop();
        // The queue is emptied before stateEnd, so stateEnd removes nothing, starts nothing and
        // only reports the end to the listener.
        playQueue.clear();

        //终止该传播
        pcmTransport.clearPlayData();

        stateEnd();
        pcmTransport.clearPcmData();
    }

    public void setVolume(float volume, float rate) {
    }

    public void pausePlay() {
        ttsPlayer.pause();
    }

    public void resumePlay() {
        ttsPlayer.resume();
    }


    /**
     * Marks playing and reports 0 to the listener without touching the queue.
     */
    private void stateStart() {


        mIsPlaying = true;
        LogManager.ds("yuwei", "AitalkManager stateStart");
        if (listener != null) {
            listener.onSoundChanged(0);
        }
    }

    private void stateEnd() {

        mIsPlaying = false;
        LogManager.ds("yuwei", "AitalkManager stateEnd size=" + playQueue.size() + " & isConnectStateChanged=" + isConnectStateChanged);

        if (Configs.isNoWxMessagePlaying) {
            Configs.isNoWxMessagePlaying = false;
        }
        // Normally the finished head is dropped; after a connection change it is kept and the flag
        // is reset, so the same item plays again.
        if (!isConnectStateChanged && playQueue.size() > 0) {

            playQueue.remove(0);

        }
        if (isConnectStateChanged) {
            isConnectStateChanged = false;
        }

        //先取消所有播放的语音

        if (!Configs.isConnectCar) {
            // Without a car connection, the transport's list is rebuilt from the remaining queue
            // so that it matches the local one.
            pcmTransport.clearPlayData();
            pcmTransport.addPlayData(playQueue);
        }

        if (listener != null) {
            listener.onSoundChanged(1);
        }
        if (playQueue.size() > 0) {
            // The next item is started without calling stateStart, so mIsPlaying stays false until
            // its start report comes back through onPlayStateChanged.
            ttsPlayer.play(playQueue.get(0).content);
        }
    }


    public void startTTSPcmThread() {
        pcmTransport.startTransportThread();
    }

    public void cancelTTSPcmThread() {
        pcmTransport.cancelTransportThread();
    }


    //#######################   AudioStateListener  ###################//

    @Override
    public void soundStart(int audioTpe) {
        // Audio state reports reuse the player path: start maps to state 0 and end to state 1.
        onPlayStateChanged(0);
    }

    @Override
    public void soundEnd(int audioType) {
        LogManager.d("pcm", "soundEnd: audioType " + audioType);
        onPlayStateChanged(1);
    }

    @Override
    public void soundPause(int audioTpe) {
        // Type 2 and type 6 pause the voice broadcast, and type 3 stops the weather broadcast;
        // other types are ignored.
        switch (audioTpe) {
            case 2:
                LogManager.ds("pcm", "soundPause: wx ");
                VoiceBroadcast.getInstance(context).pause();
                break;

            case 3://天气
                VoiceBroadcast.getInstance(context).stopWeather();
                break;
            case 6:
                VoiceBroadcast.getInstance(context).pause();
                break;

        }
    }

    @Override
    public void soundResume(int audioTpe) {

        // Type 2 clears the WeChat intercept before resuming the broadcast, and type 3 starts the
        // broadcast again. Type 6 has no resume case here.
        switch (audioTpe) {
            case 2:
                LogManager.d("wechat_link_log", "wxsoundResume: ");
                AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setWXIntercept(false);
                VoiceBroadcast.getInstance(context).resume();
                break;

            case 3:
                VoiceBroadcast.getInstance(context).startBroadcast();
                break;
        }

    }

    //#######################   AudioStateListener  ###################//


    //#######################   TTSUserListener  ###################//

    @Override
    public void onPlayingData(int length, byte[] data) {
        // The whole array is forwarded with marker 0; length is not used.
        pcmTransport.producePcm(data, 0, 0);

    }

    @Override
    public void onPlayProgressChange(int beginPer, int endPer, int playPerent) {

    }

    @Override
    public void onPlayStatus(TTSUserListener.PlayStatus playstatus) {
        LogManager.d("pcm", "onPlayStatus: " + playstatus);
        switch (playstatus) {
            case RESUME:
            case START:
                // With a car connection and PCM support, an empty buffer with marker 1 for start
                // or resume, or marker 2 for end or pause, goes to the transport, and no state
                // change is raised here. Otherwise the state change is raised directly.
                if (Configs.isConnectCar && GlobalConfig.isPcmSupport()) {
                    pcmTransport.producePcm(new byte[0], 1, 0);
                } else {
                    onPlayStateChanged(TTS_PLAY_STATE_START);
                }
                break;
            case END:
            case PAUSE:
                if (Configs.isConnectCar && GlobalConfig.isPcmSupport()) {
                    pcmTransport.producePcm(new byte[0], 2, 0);
                } else if (playstatus == TTSUserListener.PlayStatus.END) {
                    onPlayStateChanged(TTS_PLAY_STATE_END);
                }
                break;
        }
    }

    //#######################   TTSUserListener  ###################//

}
