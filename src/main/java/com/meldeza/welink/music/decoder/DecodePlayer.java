/*
 * Decodes one audio file on a worker thread, using MediaExtractor to pull samples, MediaCodec to
 * turn them into 16-bit PCM, and an AudioTrack to play them. When MusicConfigs.isConnectCar is
 * set, the PCM goes to the listener and the track is fed silence of equal length. Callers set the
 * path with setSourcePath, run the object on a thread, and steer it from other threads through
 * pause, resume, stop and seekTo, which only change flags and the volatile state that the decode
 * loop checks on each pass. State values seen here are 1 while preparing, 3 once sound is written,
 * 2 after pause, and 4 after resume, stop or the end of the stream.
 */
package com.meldeza.welink.music.decoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.player.api.DecoderListener;
import com.meldeza.welink.music.player.api.PlayState;
import com.meldeza.welink.music.local.bean.MP3StreamHeaderInfo;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 解码播放器
 */
public class DecodePlayer implements Runnable {


    /**
     * Created in run and freed either by releaseDecoder on error paths or by the cleanup at the
     * end of run.
     */
    private MediaExtractor extractor;
    private MediaCodec codec;
    private AudioTrack audioTrack;

    /**
     * Filled by updateHeader after the track format is read; it stays null until run reaches that
     * point.
     */
    private MP3StreamHeaderInfo headerInfo = null;
    //解码播放状态的监听
    private DecoderListener listener = null;
    /**
     * A new PlayState is created by reset, so a caller that kept the object returned by getState
     * holds the old one afterwards.
     */
    private volatile PlayState state = new PlayState();
    // 播放路径
    private String sourcePath = "";


    /**
     * Ends the decode loop once set, whether by stop or by the output end-of-stream.
     */
    private boolean stopped = false;
    /**
     * When true, the next PCM chunk sent to the listener is flagged as a head chunk. It is set
     * again after pause, resume, stop and every write made while no car is connected.
     */
    private boolean headerPending = true;
    //是否在播放
    private boolean playing = false;
    /**
     * Cleared by doSeek so that writeAudio drops the buffers decoded right after a seek; skipCount
     * counts the drops.
     */
    private boolean writeReady = true;

    /**
     * Set by seekTo from any thread and consumed by applySeek at the top of the next loop pass, so
     * the seek takes effect between samples.
     */
    private boolean seekPending = false;
    //是否播放完成
    private boolean completed = false;

    private long seekPosition = 0;//跳播位置（毫秒）
    private int skipCount = 0;


    //当前播放的数据
    String mimeType = null;
    /**
     * After run sets it up, channelCount holds an AudioFormat channel mask rather than a count,
     * and that mask is what the AudioTrack and updateHeader receive.
     */
    int sampleRate = 0;
    int channelCount = 0;
    int bitrate = 0;
    long sampleTime = 0;
    /**
     * Microseconds as reported by the extractor; sampleTime uses the same unit.
     */
    long durationUs = 0;

    public DecodePlayer(DecoderListener listener) {
        setListener(listener);
    }


    /**
     * seekPosition is in milliseconds and the extractor takes microseconds, so 5000 ms becomes
     * 5,000,000. The jump lands on the nearest sync sample.
     */
    private void doSeek() {
        writeReady = false;
        skipCount = 0;
        extractor.seekTo(seekPosition * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        seekPosition = 0;

    }

    public void setListener(DecoderListener listener) {
        this.listener = listener;
    }


    public MP3StreamHeaderInfo getHeaderInfo() {
        return headerInfo;
    }

    public void setSourcePath(String path) {
        this.sourcePath = path;
    }


    /**
     * Only a playing state (3) moves to 2. The loop body runs at most once, because it sets the
     * state it tests, and it sends an empty chunk so the listener sees the pause.
     */
    public void pause() {
        playing = false;
        log("pause,state:" + state.get());
        while (state.get() == 3) {
            state.set(2);
            if (listener != null) {
                listener.onTransport(new byte[0], false, "");
                headerPending = true;
            }
        }
    }


    public void resume() {
        log("play,state = " + state.get());

        // Resume moves 2 to 4 rather than to 3, so the next non-empty output buffer passes the
        // start check in run, sets 3 and fires onStartPlay again. The notify wakes the worker
        // blocked in waitIfPaused.
        if (state.get() == 2) {
            state.set(4);
            headerPending = true;
            signalResume();
        }

    }


    /**
     * 释放播放器 给下一次准备播放用
     */
    public void reset() {
        // Any state other than 4 goes through stop first so a running loop ends before the fields
        // are cleared. The listener is dropped here, so it must be set again before reuse.
        if (state.get() != 4) {
            logError("release,stop");
            stop();
        }
        listener = null;
        state = new PlayState();
        sourcePath = "";
        playing = false;
        completed = false;
        headerPending = true;
        headerInfo = null;
        mimeType = null;
        sampleRate = 0;
        channelCount = 0;
        bitrate = 0;
        sampleTime = 0;
        durationUs = 0;
    }

    /**
     * 重置音频播放轨道
     */
    public void resetAudioTrack() {
        // Rebuilds the track only if one exists, using the current sampleRate and channelCount;
        // both are zero once run has finished or reset has cleared them.
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelCount, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    sampleRate,
                    channelCount,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize,
                    AudioTrack.MODE_STREAM);
            audioTrack.play();
        }
    }

    public void stop() {
        logError("start stop");
        playing = false;
        stopped = true;
        // A paused worker is blocked in wait, so it must be notified or it would never see the
        // stopped flag and leave the loop.
        if (state.get() == 2) {
            signalResume();
        }

        state.set(4);
        if (listener != null) {
            listener.onTransport(new byte[0], false, "");
            headerPending = true;
        }
    }

    /**
     * Synchronized because notify requires the monitor of this object, the same monitor
     * waitIfPaused waits on.
     */
    public synchronized void signalResume() {
        notify();
    }

    /**
     * Blocks the decode thread only while the state is 2, telling the listener first; signalResume
     * from resume or stop releases it.
     */
    public synchronized void waitIfPaused() {
        if (state.get() == 2) {
            try {
                log("waitPlay,onPause.......");
                if (listener != null) {
                    listener.onPause();
                }
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void run() {

        //设置比较高的线程优先级
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        // Raises the priority so decoding keeps pace with playback, then marks the state as
        // preparing. Any earlier extractor is released before a new one is made.
        state.set(1);
        try {
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
            //MediaExtractor类是用来帮助开发者处理容器中数据的工具类。利用它的代码，可以很容易的把容器内部的tracks解封装出来。
            extractor = new MediaExtractor();

            log("startCode:run,sourcePath:" + sourcePath);
            if (extractor == null) {
                if (listener != null) {
                    listener.onError(101, "extractor == null");
                }
                return;
            }

        } catch (Exception ex) {
            if (listener != null) {
                listener.onError(101, "extractor init error");
            }
            return;
        }

        try {
            if (!TextUtils.isEmpty(sourcePath)) {
                // An empty path skips setDataSource, and the track search below then runs against
                // an extractor with no source.
                extractor.setDataSource(sourcePath);
            }

        } catch (Exception ex) {
            if (listener != null) {
                listener.onError(101, "extractor.setDataSource:" + ex.getMessage());
            }
            return;
        }

        MediaFormat format = null;
        try {

            // Tracks are examined until one with an audio MIME is selected. If no track is audio,
            // the last format found reaches the 103 check.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                //getTrackCount 返回当前文件的总音道数
                if (format == null || !mimeType.startsWith("audio/")) {
                    //getTrackFormat根据不同的音道序号，返回对应音道的具体信息
                    format = extractor.getTrackFormat(i);
                    if (format == null) {
                        continue;
                    }
                    mimeType = format.getString(MediaFormat.KEY_MIME);
                    if (mimeType.startsWith("audio/")) {
                        extractor.selectTrack(i);
                        break;
                    }
                } else {
                    logError("format is not null!!!!!!");
                    return;
                }
            }
            if (format == null) {
                if (listener != null) {
                    listener.onError(101, "format == null");
                }
                return;
            }

            // Rate, channels and duration are read without a fallback, so a format missing any of
            // them ends in error 102. The bitrate is optional and stays 0 when absent.
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            durationUs = format.getLong(MediaFormat.KEY_DURATION);
            bitrate = 0;
            try {
                bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A mono track with a known bitrate below 30000 is played as 44100 Hz stereo, for
            // example 22050 Hz mono at 24000 bps. Other mono tracks stay mono, and every
            // multi-channel track is played as stereo.
            if (channelCount == 1) {
                if (bitrate != 0 && bitrate < 30000) {
                    sampleRate = 44100;
                    channelCount = AudioFormat.CHANNEL_OUT_STEREO;
                } else {
                    channelCount = AudioFormat.CHANNEL_CONFIGURATION_MONO;
                }
            } else {
                channelCount = AudioFormat.CHANNEL_OUT_STEREO;
            }

            updateHeader(sampleRate, bitrate, channelCount);
        } catch (Exception ex) {

            if (listener != null) {
                listener.onError(102, ex.getMessage());
            }
            return;
        }

        log("Track info: mime:" + mimeType + " sampleRate:" + sampleRate + " channels:" + channelCount + " bitrate:" + bitrate + " duration:" + durationUs);

        // Check for supported formats, otherwise report an error.
        if (mimeType != null && !mimeType.startsWith("audio/")) {
            if (listener != null) {
                listener.onError(103, "!mime.startsWith(\"audio/\")");
            }
            return;
        }


        try {
            // Error codes run by stage: 101 for the extractor, 102 for the format, 103 for a
            // non-audio track, 104 for the codec or track, and 107 for decoding.
            codec = MediaCodec.createDecoderByType(mimeType);
        } catch (IOException e) {
            if (listener != null) {
                listener.onError(104, e.getMessage());
            }
            return;
        }
        if (codec == null) {
            if (listener != null) {
                listener.onError(104, "codec == null");
            }
            return;
        }

        if (listener != null) {
            // The listener hears onPrepared before the codec is configured, so a configure or
            // AudioTrack failure can still follow it as error 104.
            listener.onPrepared(mimeType, sampleRate, channelCount, durationUs);
        }

        try {
            codec.configure(format, null, null, 0 /* Decoder */);
            codec.start();
        } catch (Exception ex) {

            if (listener != null) {
                listener.onError(104, ex.getMessage());
            }
            releaseDecoder();
            return;
        }
        try {
            // The track uses the smallest buffer the platform allows for these settings. Writes in
            // stream mode block until there is room, which paces the decode loop to real-time
            // playback.
            int minBufSize = AudioTrack.getMinBufferSize(sampleRate, channelCount, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC//具体参考Android Doc
                    , sampleRate
                    , channelCount
                    , AudioFormat.ENCODING_PCM_16BIT
                    , minBufSize
                    , AudioTrack.MODE_STREAM);
            audioTrack.play();
        } catch (Exception ex) {
            if (listener != null) {
                listener.onError(104, ex.getMessage());
            }
            releaseDecoder();
            return;
        }

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean sawInputEOS = false;
        boolean sawOutputEOS = false;
        // noOutputCounter rises on every pass and resets only when a non-empty output buffer
        // arrives. Ten passes in a row without sound end the loop, each waiting up to 1 ms on
        // input and 1 ms on output. Time blocked in waitIfPaused does not count.
        int noOutputCounter = 0;
        int noOutputCounterLimit = 10;
        int progres = 0;
        log("sawInputEOS:" + sawInputEOS + ",sawOutputEOS:" + sawOutputEOS);
        while (!sawOutputEOS && noOutputCounter < noOutputCounterLimit && !stopped) {
            //如果暂停 就阻塞线程
            waitIfPaused();
            //如果seekTo 就跳播快进
            applySeek();
            try {

                //根据noOutputCounterLimit对时间粒度来进行无输出的逻辑优化，从而避免直接的耗时操作
                noOutputCounter++;
                // read input
                if (!sawInputEOS) {
                    //返回了一个输入缓冲区的索引，里面有i子线程可以进行填充的无用数据
                    int inputBufIndex = codec.dequeueInputBuffer(1000L);
                    // A negative index means no input buffer freed within the timeout; the pass
                    // then only tries to drain output.
                    if (inputBufIndex >= 0) {

                        ByteBuffer dstBuf = codec.getInputBuffer(inputBufIndex);
                        // A negative size marks the end of the input. An empty buffer is still
                        // queued with the end-of-stream flag so the codec can flush what it holds.
                        int sampleSize = extractor.readSampleData(dstBuf, 0);
                        if (sampleSize < 0) {
                            logError("saw input EOS. Stopping playback");
                            sampleSize = 0;
                            sawInputEOS = true;

                        } else {
                            sampleTime = extractor.getSampleTime();
                            // Percent of duration, for example 30,000,000 µs of 120,000,000 gives
                            // 25, reported with 30000 ms and 120000 ms. A zero duration reports 0
                            // instead of dividing.
                            progres = durationUs == 0 ? 0 : ((int) ((sampleTime * 100) / durationUs));

                            if (listener != null && !stopped) {
                                listener.onProgress(progres, sampleTime / 1000, durationUs / 1000);
                            }
                        }
                        //将填充的无用数据，重新丢回到代码里进行解析
                        codec.queueInputBuffer(inputBufIndex, 0, sampleSize, sampleTime, sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        // Advancing only while input continues keeps the extractor on its last
                        // sample after the end of the stream.
                        if (!sawInputEOS && extractor != null) {
                            extractor.advance();
                        }

                    } else {
                        logError("inputBufIndex " + inputBufIndex);
                    }

                } // !sawInputEOS
                // decode to PCM and play over AudioTrack
                //返回一个正常的处理过的输出缓冲区索引
                int res = codec.dequeueOutputBuffer(info, 1000L);
                // A non-negative result is an index into the output buffers; the negative results
                // handled below are status codes.
                if (res >= 0) {
                    if (info.size > 0) {
                        noOutputCounter = 0;
                    }
                    int outputBufIndex = res;
                    ByteBuffer buf = codec.getOutputBuffer(outputBufIndex);
                    // The PCM is copied out because the codec buffer must be handed back before
                    // the next dequeue.
                    final byte[] pcm = new byte[info.size];
                    buf.get(pcm);
                    ((Buffer) buf).clear();
                    if (pcm != null && pcm.length > 0 && !stopped) {
                        // The first non-empty output after run starts (state 1) or after resume
                        // (state 4) switches to playing and fires onStartPlay once.
                        if (!playing) {
                            if (state.get() == 1 || state.get() == 4) {
                                log("events.onStartPlay()......");
                                state.set(3);
                                playing = true;
                                if (listener != null) {
                                    listener.onStartPlay();
                                }
                            }
                        }
                        try {
                            // Write failures are only logged, so one bad write does not end
                            // playback.
                            writeAudio(pcm, 0, pcm.length);
                        } catch (Exception ex) {
                            logError("msg:" + ex.getMessage());
                        }
                    }
                    // false because the output goes to the AudioTrack and not to a surface.
                    codec.releaseOutputBuffer(outputBufIndex, false);
                    // Only this path sets completed, so onFinish follows a natural end but not
                    // stop or an error.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        logError("saw output EOS.");
                        stopped = true;
                        completed = true;
                        state.set(4);
                        sawOutputEOS = true;
                    }
                } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    logError("output buffers have changed.");
                } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = codec.getOutputFormat();
                    logError("output format has changed to " + outFormat);
                } else {
                    logError("dequeueOutputBuffer returned " + res);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (listener != null) {
                    listener.onError(107, "read data error:" + ex.getMessage());
                }
                releaseDecoder();
                return;
            }
        }
        // The loop exits on output end-of-stream, the no-output limit, or stop; state 4 is set in
        // every case.
        logError("stopping...");
        stopped = true;
        state.set(4);
        // The retry-limit path releases the decoder and returns here, before the field reset below.
        if (noOutputCounter >= noOutputCounterLimit) {
            if (listener != null) {
                listener.onError(107, "重试超过次数...");
            }
            releaseDecoder();
            return;

        } else {
            if (listener != null) {
                listener.onStop();
            }
        }
        // Normal teardown flushes the track before releasing it, then frees all three resources in
        // the order they were created.
        try {
            if (codec != null) {
                codec.stop();
                codec.release();
                codec = null;
            }
            if (audioTrack != null) {
                audioTrack.flush();
                audioTrack.release();
                audioTrack = null;
            }
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logError("error,codec.release()" + ex.getMessage());
        }
        if (completed) {
            completed = false;
            if (listener != null) {
                listener.onFinish();
            }
        }

        // The path is kept for another run only when MusicConfigs.xiMaSignPlayMode equals 3;
        // otherwise it is cleared.
        if (!(MusicConfigs.xiMaSignPlayMode == 3)) {
            sourcePath = "";
        }

        /**
         * update the data to default after finish.
         */
        mimeType = null;
        // Clears the track data so getters and resetAudioTrack reflect no loaded file until the
        // next run.
        sampleRate = 0;
        channelCount = 0;
        bitrate = 0;
        sampleTime = 0;
        durationUs = 0;
        headerPending = true;
        playing = false;
        completed = false;

    }


    /**
     * Only records the target; the decode thread performs it through applySeek, so a call made
     * before run starts takes effect on the first pass.
     */
    public void seekTo(long seekPosition) {
        this.seekPosition = seekPosition;
        this.seekPending = true;
    }

    public void logError(String msg) {
        MusicConfigs.writeLoge("CommonPlayer", msg);
    }

    public void log(String msg) {
        MusicConfigs.writeLog("CommonPlayer", msg);
    }

    private void releaseDecoder() {
        try {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                codec.release();
                codec = null;
            }
            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
            }
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public PlayState getState() {
        return state;
    }


    public void setVolume(float volume) {
        if (audioTrack != null) {
            audioTrack.setVolume(volume);
        }
    }


    /**
     * seekPending stays set if doSeek throws, so the seek is attempted again on the next pass.
     */
    public void applySeek() {
        if (seekPending) {
            try {
                log("start Seeking.......");
                doSeek();
                seekPending = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    private void writeAudio(byte[] pcm, int offest, int sampleSize) {
        // After a seek, the first ten buffers are dropped as skipCount goes from 1 to 10, and the
        // eleventh is written and clears the skip mode.
        if (!writeReady && skipCount < 10) {
            this.skipCount++;
            return;
        }
        writeReady = true;
        skipCount = 0;
        if (audioTrack != null) {

            // Both branches forward the chunk with the current header flag and then clear it, so
            // only the first chunk after a reset of headerPending is marked as head.
            if (MusicConfigs.isConnectCar) {//连车在播放就给车机发数据

                if (headerPending) {
                    if (listener != null) {
                        listener.onTransport(pcm, headerPending, "");
                        headerPending = false;
                    }
                } else {
                    if (listener != null) {
                        listener.onTransport(pcm, headerPending, "");
                        headerPending = false;
                    }
                }

                // The local track gets a zero-filled array of the same length, so playback stays
                // silent on the phone while the blocking write keeps decoding at real-time speed.
                byte[] pcms = new byte[sampleSize];
                audioTrack.write(pcms, offest, sampleSize);
            } else {
                headerPending = true;
                audioTrack.write(pcm, offest, sampleSize);
            }
        }

    }

    /**
     * numChannels receives the channel mask chosen in run, and bitsPerSample receives the bitrate.
     */
    private void updateHeader(int sampleRate, int bitrate, int numChannels) {
        if (headerInfo == null) {
            headerInfo = new MP3StreamHeaderInfo();
        }
        headerInfo.bitsPerSample = bitrate;
        headerInfo.numChannels = numChannels;
        headerInfo.sampleRate = sampleRate;
    }

}
