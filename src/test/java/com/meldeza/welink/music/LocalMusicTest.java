/*
 * Drives the local music page by its buttons, by voice lines and by direct seek-bar calls, then
 * checks the title, seek bar, position and play mode that LocalMusicPlayer reports. MusicTestBase
 * writes the files before the app starts and plays the main looper on in real time, so each wait
 * is a playUntil lasting at most three times its given milliseconds. Every song lasts 3 s, so the
 * bar and the positions are milliseconds out of 3000.
 */
package com.meldeza.welink.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.manager.LocalMusicPlayer;
import com.fgfda.android.launcher.R;
import com.iflytek.tts.TtsService.ShadowTts;
import com.meldeza.welink.music.local.bean.MusicInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Local music from the music folder, page 10017. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class LocalMusicTest extends MusicTestBase {

    @Override
    protected void beforeStart() throws Exception {
        // At RATE 8000, 16-bit mono, 3000 ms is 8000 * 3000 / 1000 * 2 = 48000 bytes, or 3 s of
        // play.
        byte[] a = tone(440, 3000);
        byte[] b = tone(660, 3000);
        byte[] c = tone(880, 3000);
        audioFile("a_first.wav", wav(a));
        audioFile("b_second.wav", wav(b));
        // an MP3 in a sub folder: the folder is scanned recursively
        byte[] mp3 = new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xfb, (byte) 0x90, 0};
        // The tests expect this file third in the list, after a_first and b_second, although it
        // sits in a sub folder.
        File file = audioFile("more/c_third.mp3", mp3);
        // Robolectric decodes no MP3: its extractor is told what the file holds, its codec passes
        // the samples through as decoded PCM
        MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", RATE, 1);
        // 3000000 microseconds is 3 s, the same length as the two WAV tones.
        format.setLong(MediaFormat.KEY_DURATION, 3000000L);
        // Registers the format and the raw samples c under the file's path, so an extractor opened
        // on that path finds this track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), format, c);
    }

    @Override
    protected void afterTest() {
        // Runs first in stopApp, before the activity is destroyed and the saved statics are put
        // back.
        LocalMusicPlayer.getInstance(activity).play(1);
    }

    private View page() {
        return activity.getCurrentPageObj().getView();
    }

    private String song() {
        return ((TextView) page().findViewById(R.id.music_song)).getText().toString();
    }

    @Test
    public void musicTabListsAndPlaysTheFolder() throws Exception {
        activity.findViewById(R.id.tab_music).performClick();
        LocalMusicPlayer player = LocalMusicPlayer.getInstance(activity);
        // Opening the tab starts the first song by itself; the wait may last up to 15 s.
        assertTrue(playUntil(() -> player.isPlaying(), 5000));
        assertEquals(10017, activity.getCurrentPagePosition());
        SeekBar bar = page().findViewById(R.id.seekbar1);
        // Progress is in milliseconds, so more than 500 means half a second of play has gone by.
        assertTrue(playUntil(() -> bar.getProgress() > 500, 1000));
        assertEquals(3, player.getList().size());
        assertEquals("a_first", song());
        assertEquals(3000, bar.getMax());
        assertEquals("00:03", ((TextView) page().findViewById(R.id.textView1_total_time)).getText().toString());

        // The 800 ms waits are well under a song's 3 s, so only the buttons change the title,
        // never a song's end.
        page().findViewById(R.id.next).performClick();
        play(800);
        assertEquals("b_second", song());
        page().findViewById(R.id.next).performClick();
        play(800);
        assertEquals("c_third", song());
        page().findViewById(R.id.pre).performClick();
        play(800);
        assertEquals("b_second", song());

        page().findViewById(R.id.play).performClick();
        assertTrue(playUntil(() -> !player.isPlaying(), 300));
        int pausedAt = player.getCurrentPosition();
        play(500);
        assertEquals(pausedAt, player.getCurrentPosition());
        page().findViewById(R.id.play).performClick();
        assertTrue(playUntil(() -> player.isPlaying(), 500));
    }

    @Test
    public void nextWithEverySongDeletedSaysSoInsteadOfLooping() throws Exception {
        activity.findViewById(R.id.tab_music).performClick();
        LocalMusicPlayer player = LocalMusicPlayer.getInstance(activity);
        assertTrue(playUntil(() -> player.isPlaying(), 5000));
        // the music folder is emptied while the list still names its songs
        for (MusicInfo info : player.getList()) {
            // Each delete must succeed, so that the next press finds no file at all.
            assertTrue(new File(info.getUrl()).delete());
        }
        page().findViewById(R.id.next).performClick();
        play(800);
        // The toast shows in place of next stepping on through missing files without end.
        assertEquals(activity.getString(R.string.local_file_not_song), ShadowToast.getTextOfLatestToast());
    }

    /** A user drag of the progress bar to the given millisecond. */
    private void drag(int millis) {
        SeekBar bar = page().findViewById(R.id.seekbar1);
        // Calls the page's own listener with fromUser true, which is how a real drag reaches it.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, millis, true);
    }

    @Test
    public void aSongAskedForByVoicePlaysFromTheFolderAndPausesByVoice() throws Exception {
        // The line goes into the utterance file and the voice key opens the assistant, which must
        // switch to page 10017 and play b_second.
        say("播放b_second");
        LocalMusicPlayer player = LocalMusicPlayer.getInstance(activity);
        assertTrue(playUntil(() -> activity.getCurrentPagePosition() == 10017 && player.isPlaying()
                && "b_second".equals(player.getSong()), 10000));
        assertEquals("b_second", song());

        // the assistant pauses the song while it listens; "暂停播放" keeps it paused when it closes
        say("暂停播放");
        assertTrue(playUntil(() -> !Configs.isShowAitalkView && !player.isPlaying(), 5000));
        play(1000);
        assertFalse(player.isPlaying());
        // now nothing plays: the assistant says so
        say("暂停播放");
        // With nothing playing, a second pause gets a spoken reply that no music is playing.
        assertTrue(playUntil(() -> ShadowTts.spoken().contains("当前没有正在播放的音乐"), 5000));
    }

    @Test
    public void playModesDecideWhatFollowsTheEnd() throws Exception {
        activity.findViewById(R.id.tab_music).performClick();
        LocalMusicPlayer player = LocalMusicPlayer.getInstance(activity);
        assertTrue(playUntil(() -> player.isPlaying(), 5000));
        // 7 is list loop; the clicks below show the button cycling 7, 5, 6, 4 and back to 7.
        assertEquals(7, player.getPlayMode());

        // list loop: before the first comes the last, after the last the first
        page().findViewById(R.id.pre).performClick();
        // position > 0 makes sure c_third is really playing, so the drag seeks it and not the song
        // before.
        assertTrue(playUntil(() -> "c_third".equals(song()) && player.getCurrentPosition() > 0, 3000));
        // 2700 of 3000 ms leaves 300 ms, so the end and the step to the next song fall well within
        // the 2000 ms wait.
        drag(2700);
        assertTrue(playUntil(() -> "a_first".equals(song()), 2000));

        // the mode button: list loop -> random -> single loop
        View moshi = page().findViewById(R.id.moshi);
        moshi.performClick();
        moshi.performClick();
        assertEquals(6, player.getPlayMode());
        // Playing past 500 ms first means a restart from 0 must fall below the saved position.
        assertTrue(playUntil(() -> player.getCurrentPosition() >= 500, 2000));
        int before = player.getCurrentPosition();
        drag(2700);
        // single loop: the same song again from its start; the drag brought its end well
        // before the 2.5 s it had left
        assertTrue(playUntil(() -> player.getCurrentPosition() < before, 1500));
        assertEquals("a_first", song());
        assertTrue(playUntil(() -> player.isPlaying(), 1000));

        // in order: the last song ends the play
        moshi.performClick();
        assertEquals(4, player.getPlayMode());
        // Index 2 is the last song, so one drag reaches the end of the list.
        player.start(2);
        assertTrue(playUntil(() -> "c_third".equals(song()) && player.getCurrentPosition() > 0, 3000));
        drag(2700);
        assertTrue(playUntil(() -> !player.isPlaying(), 2000));
        play(500);
        assertFalse(player.isPlaying());
        // The index stays on the last song, because in-order mode does not wrap around to the
        // first.
        assertEquals(2, player.getCurrentIndex());

        moshi.performClick();
        assertEquals(7, player.getPlayMode());
        moshi.performClick();
        assertEquals(5, player.getPlayMode());
    }
}
