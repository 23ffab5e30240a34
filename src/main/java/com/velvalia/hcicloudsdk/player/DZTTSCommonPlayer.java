/*
 * Speaks text with the HciCloud TTS engine: a TtsSynthesizer fills a SynthBuffer through callbacks
 * while an AudioPlayer from createAudioPlayer reads from that buffer on its own thread. play
 * derives the sample format from the config string, starts the audio player with a source backed
 * by the buffer, and starts synthesis unless a finished buffer for the same capkey and config can
 * be replayed. The read callback reports progress, buffering and the end of playback, and ends
 * playback by calling stop. paused, progress and seekTarget are shared between the caller,
 * synthesizer callbacks and the play thread. A seek past the synthesized audio is parked until
 * syllable callbacks show the audio exists.
 */
package com.velvalia.hcicloudsdk.player;

import com.velvalia.hcicloudsdk.api.tts.HciCloudTts;
import com.velvalia.hcicloudsdk.common.tts.ITtsSynthHandler;
import com.velvalia.hcicloudsdk.common.tts.TtsConfig;
import com.velvalia.hcicloudsdk.common.tts.TtsSynthSyllable;
import com.velvalia.hcicloudsdk.common.tts.TtsSynthesizer;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

public abstract class DZTTSCommonPlayer {

    /**
     * 播放器空闲状态
     */
    public static final int PLAYER_STATE_IDLE = 0x01;

    /**
     * 播放器播放状态
     */
    public static final int PLAYER_STATE_PLAYING = 0x02;

    /**
     * 播放器暂停状态
     */
    public static final int PLAYER_STATE_PAUSE = 003;

    /**
     * 播放器错误状态
     */
    public static final int PLAYER_STATE_ERROR = 0x04;

    /**
     * 播放器的状态
     */
    private int playerState = 0;




    private static final String TAG = DZTTSCommonPlayer.class.getSimpleName();

    /**
     * True only after the three-argument play initialized the engine and the inner play returned
     * normally; stop releases the engine only then. The two-argument play resets it to false.
     */
    private boolean engineInitialized = false;

    /**
     * Receives state, progress, seek, error and muted-audio events; some calls come from the play
     * thread or synthesizer callbacks.
     */
    final TTSPlayerListener listener;

    private TtsSynthesizer synthesizer;

    /**
     * Kept after stop so a later play with equal capkey and config can reuse finished audio.
     */
    SynthBuffer synthBuffer;

    /**
     * -1 means no pending seek; otherwise it is the offset waiting for synthesis to reach it.
     */
    private int seekTarget = -1;
    private boolean resumeAfterSeek = false;

    /**
     * Last reported position. -1 forces the next report, and equality with the current position
     * suppresses duplicate progress events.
     */
    protected int progress;

    private volatile boolean muted = false;

    private AudioPlayer audioPlayer;

    public boolean isMute() {
        return muted;
    }

    public void setMute(boolean muted) {
        this.muted = muted;
    }



    public DZTTSCommonPlayer(TTSPlayerListener playerListener) {
        this.listener = playerListener;
        this.playerState = PLAYER_STATE_IDLE;
    }

    public int getPlayerState() {
        return playerState;
    }

    /**
     * A nonzero init result is reported as ENGINE_ERROR and nothing plays. If the inner play
     * throws, the finally block releases the engine again.
     */
    public void play(final String capkey, final String config, final String initConfig) {
        int ret;
        ret = HciCloudTts.hciTtsInit(initConfig);
        CloudLog.i(TAG, "HciCloudTts.hciTtsInit = " + ret);
        if (ret != 0) {
            listener.onPlayerEventPlayerError(PlayerEvent.ENGINE_ERROR, ret);
            return;
        }
        try {
            engineInitialized = false;
            play(capkey, config);
            engineInitialized = true;
        } finally {
            if (!engineInitialized) {
                HciCloudTts.hciTtsRelease();
            }
        }
    }

    public void play(final String capkey, final String config) {
        engineInitialized = false;

        // A paused player must be resumed or stopped before it can play again.
        if (getPlayerState() == DZTTSCommonPlayer.PLAYER_STATE_PAUSE) {
            throw new IllegalStateException("\u64ad\u653e\u5668\u5904\u4e8e\u6682\u505c\u72b6\u6001");
        }

        if (getPlayerState() != DZTTSCommonPlayer.PLAYER_STATE_IDLE) {
            throw new IllegalStateException("\u64ad\u653e\u5668\u5df2\u7ecf\u5f00\u59cb\u64ad\u653e\u4e86\uff01");
        }

        // Replay already synthesized audio instead of synthesizing again
        boolean startSynth = true;
        // Reuse needs a finished buffer and equal capkey and config strings. Setting paused makes
        // read return 0, so silence plays until the end of play clears paused.
        if (synthBuffer != null && synthBuffer.finished && synthBuffer.capkey.compareTo(capkey) == 0 && synthBuffer.config.compareTo(config) == 0) {
            synthBuffer.setPosition(0);
            paused = true;
            progress = -1;
            startSynth = false;
        } else {
            synthBuffer = new SynthBuffer(capkey, config);
        }

        int sampleRate = 16000, sampleSize = 16;

        TtsConfig parseConfig = new TtsConfig();
        parseConfig.parseStringConfig(config);
        String audioFormat = parseConfig.getParam("audioFormat");


        // A missing or empty audioFormat means 16 kHz 16-bit. Any unknown value throws before the
        // audio player is created, so the state stays idle.
        if (audioFormat == null || audioFormat.equals("") || audioFormat.equals("pcm16k16bit")) {
            sampleRate = 16000;
            sampleSize = 16;
        } else if (audioFormat.equals("pcm16k8bit")) {
            sampleRate = 16000;
            sampleSize = 8;
        } else if (audioFormat.equals("pcm8k16bit")) {
            sampleRate = 8000;
            sampleSize = 16;
        } else if (audioFormat.equals("pcm8k8bit")) {
            sampleRate = 8000;
            sampleSize = 8;
        } else if (audioFormat.equals("pcm11k16bit")) {
            sampleRate = 11025;
            sampleSize = 16;
        } else if (audioFormat.equals("pcm11k8bit")) {
            sampleRate = 11025;
            sampleSize = 8;
        } else if (audioFormat.equals("pcm22k16bit")) {
            sampleRate = 22050;
            sampleSize = 16;
        } else if (audioFormat.equals("pcm22k8bit")) {
            sampleRate = 22050;
            sampleSize = 8;
        } else if (audioFormat.equals("pcm44k16bit")) {
            sampleRate = 44100;
            sampleSize = 16;
        } else if (audioFormat.equals("pcm44k8bit")) {
            sampleRate = 44100;
            sampleSize = 8;
        } else {
            throw new RuntimeException("unsupported audio format: " + audioFormat);
        }

        // A new AudioPlayer is created for every play.
        audioPlayer = createAudioPlayer();

        listener.onPlayerEventStateChange(PlayerEvent.BEGIN);

        final int fSampleSize = sampleSize;
        final int fSampleRate = sampleRate;
        // start blocks until the play thread is running. From then on, read and onAudio run on
        // that thread.
        audioPlayer.start(new IPlayoutAudioSource() {

            // Set while an underrun has been reported, so BUFFERING is sent once per underrun.
            private boolean buffering;

            @Override
            public int channels() {
                return 1;
            }

            @Override
            public int sampleBits() {
                return fSampleSize;
            }

            @Override
            public int sampleRate() {
                return fSampleRate;
            }

            @Override
            public int read(byte[] data) {
                // While paused this returns 0, and AudioPlayer turns that into a silent buffer.
                if (!paused) {
                    int read = 0;
                    try {
                        read = synthBuffer.readAudioData(data);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // No data from a finished buffer means playback has reached its end. The final
                    // progress is reported once with the total length, then stop runs on the play
                    // thread, where AudioPlayer.stop does not wait for itself.
                    if (read == 0) {
                        if (synthBuffer.finished) {
                            if (progress != synthBuffer.getTotalLength() && !paused) {
                                listener.onPlayerEventProgressChange(PlayerEvent.PROGRESS, synthBuffer.getTotalLength(), synthBuffer.getTotalLength(), synthBuffer.getTotalLength());
                                progress = synthBuffer.getTotalLength();
                                stop();
                            }
                        } else {
                            // No data from an unfinished buffer means synthesis has not caught up
                            // yet.
                            if (!buffering) {
                                buffering = true;
                                listener.onPlayerEventStateChange(PlayerEvent.BUFFERING);
                            }
                        }
                    } else {
                        if (buffering) {
                            buffering = false;
                        }
                        SynthChunk item = synthBuffer.getCurrentChunk();
                        SyllableInfo syllable = synthBuffer.getCurrentSyllable();
                        // Two events are sent when the position has moved: the numeric position
                        // with synthesized and total lengths, then the current chunk's text span
                        // with the syllable text.
                        if (item != null && syllable != null) {
                            if ((progress != synthBuffer.getPosition()) & !paused) {
                                progress = synthBuffer.getPosition();
                                listener.onPlayerEventProgressChange(PlayerEvent.PROGRESS, synthBuffer.getPosition(), synthBuffer.getSynthesizedLength(), synthBuffer.getTotalLength());
                                listener.onPlayerEventProgressChange(PlayerEvent.PROGRESS, item.start, item.start + item.length, item.text, syllable.text);
                            }
                        }
                    }
                    return read;
                } else {
                    return 0;
                }
            }
        }, new AudioPlayer.AudioDataListener() {
            private byte lastByte = 0;

            @Override
            public void onAudio(byte[] data) {
                if (data.length == 0)
                    return;
                // When muted, hand the audio to the listener and play silence instead
                if (isMute() && !paused) {
                    // The clone is needed because the same array is zeroed next and then written
                    // out.
                    listener.onPlayerPlaying(data.clone());
                    Arrays.fill(data, (byte) 0);
                }
            }
        });

        // Skipped when replaying a reused buffer, which already holds all the audio.
        if (startSynth) {
            synthesizer = new TtsSynthesizer(new ITtsSynthHandler() {
                @Override
                public void onSynthStart() {
                    progress = -1;
                }

                @Override
                public void onSynthAudioData(byte[] bBuf) {
                    synthBuffer.addAudioData(bBuf);
                }

                @Override
                public void onSynthSyllables(String capkey, ArrayList<TtsSynthSyllable> list) {
                    synthBuffer.addSyllables(capkey, list);
                    // Each syllable batch moves progress to the buffer's current position and
                    // reports it unless paused.
                    progress = synthBuffer.getPosition();
                    if (!paused)
                        listener.onPlayerEventProgressChange(PlayerEvent.PROGRESS, synthBuffer.getPosition(), synthBuffer.getSynthesizedLength(), synthBuffer.getTotalLength());

                    // Complete a pending seek once enough audio has been synthesized
                    if (seekTarget >= 0) {
                        // The seek completes only once the target lies strictly inside the
                        // synthesized audio; otherwise it waits for a later batch.
                        if (seekTarget < synthBuffer.getSynthesizedLength()) {
                            synthBuffer.setPosition(seekTarget);
                            listener.onPlayerEventSeek(PlayerEvent.SEEK, seekTarget);
                            seekTarget = -1;
                            if (resumeAfterSeek) {
                                resume();
                            }
                        }
                    }
                }

                @Override
                public void onSynthFinish(boolean bFinish) {
                    // Lets read tell the end of playback from an underrun, and lets seek accept
                    // any offset.
                    synthBuffer.finished = true;
                }

                @Override
                public void onSynthError(int error) {
                    // The error is reported, but playback is not stopped here.
                    listener.onPlayerEventPlayerError(PlayerEvent.ENGINE_ERROR, error);
                }

            });
            synthesizer.start(capkey, config);
        }

        // Set last, so an exception earlier in play leaves the state idle.
        playerState = PLAYER_STATE_PLAYING;
        paused = false;
    }


    public void stop() {
        // When idle this returns early, so END is not reported twice.
        if (getPlayerState() == PLAYER_STATE_IDLE) {
            return;
        }

        // The synthesizer is stopped first so no more callbacks touch the buffer, then the audio
        // player, then the engine.
        if (synthesizer != null) {
            synthesizer.stop();
            synthesizer = null;
        }

        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer = null;
        }

        if (engineInitialized) {
            HciCloudTts.hciTtsRelease();
        }
        seekTarget = -1;
        resumeAfterSeek = false;
        playerState = PLAYER_STATE_IDLE;
        listener.onPlayerEventStateChange(PlayerEvent.END);
    }

    protected abstract AudioPlayer createAudioPlayer();


    /**
     * Volatile because the play thread reads it in read and onAudio, while pause, resume and play
     * write it.
     */
    volatile boolean paused = false;

    /**
     * Guards only pause and resume.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Repeated calls do nothing. AudioPlayer.pause blocks the loop at its next pass, and read
     * already returns 0.
     */
    public void pause() {
        lock.lock();
        if (!paused) {
            paused = true;
            if (audioPlayer != null) {
                audioPlayer.pause();
            }
            listener.onPlayerEventStateChange(PlayerEvent.PAUSE);
            playerState = PLAYER_STATE_PAUSE;


        }
        lock.unlock();
    }


    public void resume() {
        lock.lock();
        if (paused) {
            // RESUME is reported before the flag is cleared and the loop is woken.
            listener.onPlayerEventStateChange(PlayerEvent.RESUME);
            paused = false;
            if (audioPlayer != null) {
                audioPlayer.resume();
            }
            playerState = PLAYER_STATE_PLAYING;
        }
        lock.unlock();
    }

    public void seek(int sampleOffset) {
        seek(sampleOffset, false);
    }

    public boolean canStop() {
        return true;
    }

    public void seek(int sampleOffset, boolean autoResume) {
        // Ignored while idle.
        if (playerState != PLAYER_STATE_IDLE) {
            if (sampleOffset < 0) {
                sampleOffset = 0;
            } else if (sampleOffset > synthBuffer.getTotalLength()) {
                sampleOffset = synthBuffer.getTotalLength();
            }
            // With 10000 bytes synthesized and a total of 32000, an offset of 4000 seeks at once
            // and reports SEEK. An offset of 20000 becomes a pending seek reported as SEEKING.
            if (sampleOffset < synthBuffer.getSynthesizedLength() || synthBuffer.finished) {
                seekTarget = -1;
                synthBuffer.seekTo(sampleOffset);
                listener.onPlayerEventSeek(PlayerEvent.SEEK, sampleOffset);
                if (autoResume) {
                    resume();
                }
            } else {
                // Not synthesized yet: remember the target until it becomes available
                seekTarget = sampleOffset;
                // Kept so the syllable callback can resume after completing the pending seek.
                resumeAfterSeek = autoResume;
                listener.onPlayerEventSeek(PlayerEvent.SEEKING, sampleOffset);
            }

        }
    }


}
