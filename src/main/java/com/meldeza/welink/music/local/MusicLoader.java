/*
 * Walks the public Music directory depth first and builds one MusicInfo for each non-empty file
 * whose name ends in a known audio suffix. Tags come from MediaMetadataRetriever, with file-name
 * and unknown-string fallbacks. getMusicList rescans each time and replaces the cached list.
 * getFlagMusic scans only if no scan has run yet, then answers from that cache. When a .wav file's
 * tags give no duration, or give 0, wavDuration and le32 work it out from the RIFF chunks.
 */
package com.meldeza.welink.music.local;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.local.bean.MusicInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Lists the audio files of the public music folder (and its sub folders), sorted by path.
 */
public class MusicLoader {
    /**
     * Compared against the lowercased end of the name, so "Song.MP3" matches too.
     */
    private static final String[] AUDIO_SUFFIXES = {".mp3", ".wav", ".m4a", ".aac", ".flac", ".ogg", ".amr"};

    private static MusicLoader sInstance;
    private final Context context;
    private List<MusicInfo> musicList = new ArrayList<>();
    /**
     * Lets getFlagMusic tell "never scanned" from "scanned and found nothing", which an empty
     * musicList alone cannot.
     */
    private boolean scanned = false;

    private MusicLoader(Context context) {
        this.context = context;
    }

    /**
     * The context of the first call is the one kept; later calls get the same instance whatever
     * context they pass.
     */
    public static MusicLoader instance(Context context) {
        if (sInstance == null) {
            synchronized (MusicLoader.class) {
                if (sInstance == null) {
                    sInstance = new MusicLoader(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Scans the folder again on each call, so added or deleted files show up.
     */
    public List<MusicInfo> getMusicList() {
        List<MusicInfo> list = new ArrayList<>();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        scan(dir, list);
        // A new list is built and then swapped in, so a list returned by an earlier call is not
        // changed by this scan.
        musicList = list;
        scanned = true;
        MusicConfigs.writeLog("MusicLoader", "scan " + dir + ": " + list.size());
        return musicList;
    }

    /**
     * True when the last scan found music.
     */
    public boolean getFlagMusic() {
        if (!scanned) {
            getMusicList();
        }
        return musicList.size() > 0;
    }

    private void scan(File dir, List<MusicInfo> out) {
        // listFiles gives null for a missing path, a non-directory or an I/O error; the scan then
        // adds nothing from here.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        // File order is by path name, so each folder's entries come in name order and sub folders
        // are walked where they sort.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, out);
            } else if (isAudio(file.getName()) && file.length() > 0) {
                // Zero-length files never reach the retriever and are left out of the list.
                out.add(readInfo(file));
            }
        }
    }

    private static boolean isAudio(String name) {
        // Locale.US keeps the lowercasing the same under locales such as Turkish, where "I" would
        // not become "i".
        String lower = name.toLowerCase(Locale.US);
        for (String suffix : AUDIO_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    private MusicInfo readInfo(File file) {
        String name = file.getName();
        // isAudio guarantees a dot, so lastIndexOf is never -1; "a.b.mp3" gives "a.b".
        String baseName = name.substring(0, name.lastIndexOf('.'));
        String title = null;
        String artist = null;
        String album = null;
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A file the retriever cannot open throws a RuntimeException; the catch leaves every
            // tag null and duration 0.
            retriever.setDataSource(file.getAbsolutePath());
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(d)) {
                // The tag is milliseconds as decimal text; a non-numeric value throws
                // NumberFormatException, which the same catch logs.
                duration = Integer.parseInt(d);
            }
        } catch (RuntimeException e) {
            MusicConfigs.writeLoge("MusicLoader", "metadata " + name + ": " + e.getMessage());
        } finally {
            try {
                // Runs on every path so the native retriever is freed even after a failure; errors
                // from release itself are dropped.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (duration == 0 && name.toLowerCase(Locale.US).endsWith(".wav")) {
            duration = wavDuration(file);
        }
        MusicInfo info = new MusicInfo();
        info.setUrl(file.getAbsolutePath());
        // title keeps the full file name with suffix, while song takes the tag title or, if that
        // is empty, the base name: untagged "intro.mp3" gives song "intro".
        info.setTitle(name);
        info.setSong(TextUtils.isEmpty(title) ? baseName : title);
        info.setArtist(TextUtils.isEmpty(artist) ? MediaStore.UNKNOWN_STRING : artist);
        info.setAlbum(TextUtils.isEmpty(album) ? MediaStore.UNKNOWN_STRING : album);
        info.setDuration(duration);
        return info;
    }

    /**
     * Milliseconds from a RIFF header: data size / byte rate.
     */
    private static int wavDuration(File file) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            byte[] header = new byte[12];
            raf.readFully(header);
            // Only the first bytes of "RIFF" and "WAVE" are checked.
            if (header[0] != 'R' || header[8] != 'W') {
                return 0;
            }
            int byteRate = 0;
            byte[] chunk = new byte[8];
            // Stops when fewer than 8 bytes remain for a chunk header, so a file with no data
            // chunk falls through to 0.
            while (raf.getFilePointer() + 8 <= raf.length()) {
                raf.readFully(chunk);
                int size = le32(chunk, 4);
                String id = new String(chunk, 0, 4, "US-ASCII");
                if (id.equals("fmt ")) {
                    byte[] fmt = new byte[size];
                    raf.readFully(fmt);
                    // Byte rate sits at offset 8 of the fmt body; 44100 Hz stereo 16-bit gives
                    // 176400.
                    byteRate = le32(fmt, 8);
                } else if (id.equals("data")) {
                    // The size is read as unsigned and capped at the bytes really left, so a
                    // header claiming more than the file holds uses the true remainder.
                    long dataSize = Math.min(size & 0xffffffffL, raf.length() - raf.getFilePointer());
                    // Example: 1764000 data bytes at 176400 bytes per second give 10000 ms; a data
                    // chunk before any fmt leaves byteRate 0 and returns 0.
                    return byteRate == 0 ? 0 : (int) (dataSize * 1000L / byteRate);
                } else {
                    // Chunks are padded to even length, so a size of 9 skips 10 bytes.
                    raf.seek(raf.getFilePointer() + size + (size & 1));
                }
            }
        } catch (Exception e) {
            MusicConfigs.writeLoge("MusicLoader", "wav header " + file + ": " + e.getMessage());
        }
        return 0;
    }

    private static int le32(byte[] b, int off) {
        // b[off] is the lowest byte and the 0xff masks stop sign extension: bytes 44 AC 00 00 give
        // 44100.
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }
}
