/*
 * Extends Robolectric's MediaExtractor shadow so that WAV data from files or HTTP URLs becomes a
 * timed, seekable raw-PCM track. setDataSource parses the RIFF chunks into a registered track
 * before the parent looks the source up. The reading methods then work on the parent's private
 * track list, selected index and per-track read positions, fetched by reflection. They cut the
 * track into equal samples and map byte positions to microseconds and back.
 */
package com.meldeza.welink.music;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's MediaExtractor knows only the tracks a test registers, hands a track over in one
 * sample, with no sample times and no seeking. This one also reads WAV files and WAV URLs (16-bit
 * PCM: the codec passes it through as decoded output), reads tracks in 100 ms samples, gives each
 * its time and seeks, so a player shows progress and can jump.
 */
@Implements(MediaExtractor.class)
public class ShadowTimedMediaExtractor extends ShadowMediaExtractor {

    private MediaFormat format() {
        // A negative selectedTrackIndex means no track is selected, and each override below then
        // falls back to the parent or gives up.
        int track = ReflectionHelpers.getField(this, "selectedTrackIndex");
        return track < 0 ? null : getTrackFormat(track);
    }

    private int[] positions() {
        return ReflectionHelpers.getField(this, "trackSampleReadPositions");
    }

    private int size() {
        List<?> tracks = ReflectionHelpers.getField(this, "tracks");
        int track = ReflectionHelpers.getField(this, "selectedTrackIndex");
        byte[] data = ReflectionHelpers.getField(tracks.get(track), "sampleData");
        return data.length;
    }

    private long durationUs() {
        MediaFormat f = format();
        return f != null && f.containsKey(MediaFormat.KEY_DURATION) ? f.getLong(MediaFormat.KEY_DURATION) : 0;
    }

    /** Bytes of one 100 ms sample, whole 16-bit frames. */
    private int sampleBytes() {
        long d = durationUs();
        int frame = 2 * Math.max(1, format().getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        // The bytes in 100 ms are size times 100000 over the duration in microseconds: a
        // one-second mono 8000 Hz track of 16000 bytes gives 1600. Trimming to whole frames keeps
        // each sample aligned, and with no duration 4096 bytes are used.
        int bytes = d <= 0 ? 4096 : (int) (size() * 100000L / d);
        return Math.max(frame, bytes - bytes % frame);
    }

    @Implementation
    protected void setDataSource(String path) {
        Map<?, ?> known = ReflectionHelpers.getStaticField(ShadowMediaExtractor.class, "tracksMap");
        DataSource source = DataSource.toDataSource(path);
        // Sources already in the parent's table, such as tracks a test registered, are not read
        // again.
        if (!known.containsKey(source)) {
            byte[] wav = null;
            try {
                if (path.startsWith("http://") || path.startsWith("https://")) {
                    try (InputStream in = new URL(path).openStream()) {
                        wav = in.readAllBytes();
                    }
                } else if (new File(path).isFile()) {
                    wav = Files.readAllBytes(new File(path).toPath());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // wav stays null for a path that is neither a URL nor a file, and addWav ignores that.
            addWav(source, wav);
        }
        super.setDataSource(path);
    }

    /** One audio/raw track from a RIFF/WAVE file of PCM; anything else is left alone. */
    private static void addWav(DataSource source, byte[] wav) {
        if (wav == null || wav.length < 12 || !new String(wav, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                || !new String(wav, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) {
            return;
        }
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int pos = 12;
        int channels = 0;
        int rate = 0;
        // Walks the chunks after the 12-byte RIFF header. Each chunk is an 8-byte id and size
        // followed by its body, padded to an even length, hence the size & 1.
        while (pos + 8 <= wav.length) {
            String id = new String(wav, pos, 4, StandardCharsets.US_ASCII);
            int size = b.getInt(pos + 4);
            if (id.equals("fmt ")) {
                channels = b.getShort(pos + 10);
                rate = b.getInt(pos + 12);
            } else if (id.equals("data") && rate > 0) {
                int len = Math.min(size, wav.length - pos - 8);
                MediaFormat format = MediaFormat.createAudioFormat("audio/raw", rate, channels);
                // Duration is frames over rate: 16000 bytes of mono 16-bit audio at 8000 Hz are
                // 8000 frames, which is 1000000 microseconds.
                format.setLong(MediaFormat.KEY_DURATION, len / (2L * channels) * 1000000L / rate);
                format.setInteger(MediaFormat.KEY_BIT_RATE, rate * channels * 16);
                addTrack(source, format, Arrays.copyOfRange(wav, pos + 8, pos + 8 + len));
                return;
            }
            pos += 8 + size + (size & 1);
        }
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        if (format() == null) {
            return super.readSampleData(buffer, offset);
        }
        int start = buffer.position();
        // The slice caps the parent's read at one sample. Its position is separate from the
        // buffer's, which is why the buffer's position is set below.
        ByteBuffer sample = buffer.slice(start, Math.min(sampleBytes(), buffer.remaining()));
        int n = super.readSampleData(sample, offset);
        if (n > 0) {
            buffer.position(start + n);
        }
        return n;
    }

    @Implementation
    protected long getSampleTime() {
        if (format() == null) {
            return -1;
        }
        int total = size();
        int track = ReflectionHelpers.getField(this, "selectedTrackIndex");
        int pos = positions()[track];
        // Time grows with the byte position: 3200 bytes into a 16000-byte, one-second track is
        // 200000 microseconds. At or past the end, the time is -1.
        return pos >= total ? -1 : pos * durationUs() / Math.max(1, total);
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        if (format() == null || durationUs() <= 0) {
            return;
        }
        int track = ReflectionHelpers.getField(this, "selectedTrackIndex");
        int sample = sampleBytes();
        // Clamps the time into the track, turns it into a byte offset and rounds down to a sample
        // start: 250000 microseconds in the track above is byte 4000, which rounds down to 3200.
        // The seek mode is not used.
        long target = Math.max(0, Math.min(timeUs, durationUs())) * size() / durationUs();
        positions()[track] = (int) (target - target % sample);
    }
}
