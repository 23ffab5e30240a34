package com.meldeza.welink.music;

import android.media.AudioFormat;
import android.media.AudioTrack;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric's AudioTrack with two things a sound card does: the notification marker fires once
 * the written frames pass it (Robolectric's own never fires), and, when real time is on (tests
 * that play music, or -Daudio.realtime=true for a start), write() takes as long as the audio it
 * takes in, as a blocking write to a playing track does; a paused track takes in up to its buffer
 * and then blocks until it plays again.
 */
@Implements(AudioTrack.class)
public class ShadowRealTimeAudioTrack extends ShadowAudioTrack {
    private static final int NATIVE_EVENT_MARKER = 3;
    private static volatile boolean sRealTime = Boolean.getBoolean("audio.realtime");

    @RealObject
    private AudioTrack mTrack;
    private int mMarker;
    private long mFramesWritten;
    /** Frames taken in while paused, played out when the track plays again. */
    private long mFramesQueued;

    public static void setRealTime(boolean realTime) {
        sRealTime = realTime;
    }

    @Implementation
    protected int native_set_marker_pos(int marker) {
        mMarker = marker;
        return 0;
    }

    @Implementation
    protected int native_get_marker_pos() {
        return mMarker;
    }

    @Implementation
    protected int native_write_byte(byte[] audioData, int offsetInBytes, int sizeInBytes, int format,
            boolean isBlocking) {
        return played(super.native_write_byte(audioData, offsetInBytes, sizeInBytes, format, isBlocking));
    }

    @Implementation
    protected int native_write_native_bytes(ByteBuffer audioData, int positionInBytes, int sizeInBytes,
            int format, boolean blocking) {
        return played(super.native_write_native_bytes(audioData, positionInBytes, sizeInBytes, format, blocking));
    }

    private int played(int bytes) {
        if (bytes <= 0) {
            return bytes;
        }
        int frameBytes = Math.max(1, mTrack.getChannelCount()
                * (mTrack.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2));
        long before = mFramesWritten;
        mFramesWritten += bytes / frameBytes;
        if (sRealTime && mTrack.getSampleRate() > 0) {
            long frames = bytes / frameBytes;
            if (mTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED
                    && mFramesQueued + frames <= mTrack.getBufferSizeInFrames()) {
                mFramesQueued += frames;
            } else {
                try {
                    while (sRealTime && mTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                        Thread.sleep(20);
                    }
                    Thread.sleep((mFramesQueued + frames) * 1000L / mTrack.getSampleRate());
                    mFramesQueued = 0;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        if (mMarker > 0 && before < mMarker && mFramesWritten >= mMarker) {
            try {
                Method post = AudioTrack.class.getDeclaredMethod("postEventFromNative", Object.class,
                        int.class, int.class, int.class, Object.class);
                post.setAccessible(true);
                post.invoke(null, new WeakReference<>(mTrack), NATIVE_EVENT_MARKER, 0, 0, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return bytes;
    }
}
