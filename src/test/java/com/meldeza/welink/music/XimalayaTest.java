/*
 * Plays XiMa albums served by a LocalServer on page 10018. It covers the album list, tracks, seek
 * bar, cover, next and previous, the list and single loop modes, a lower-quality file, a second
 * page of tracks, and an album picked while paused. The server is started and its address put in
 * the launcher.server property before the activity starts, and both are undone after each test.
 * Track state is read from XiMaPlayer and the page's views, and the file being played from
 * XMPlayer's private currentUrl.
 */
package com.meldeza.welink.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.manager.XiMaPlayer;
import com.fgfda.android.launcher.R;
import com.meldeza.welink.music.xima.XMPlayer;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Ximalaya albums and tracks from the local server, page 10018. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class XimalayaTest extends MusicTestBase {
    private LocalServer mServer;

    @Override
    protected void beforeStart() throws Exception {
        mServer = new LocalServer(0).start();
        // Set in beforeStart, ahead of the activity and any request it makes.
        System.setProperty("launcher.server", mServer.url());
    }

    @Override
    protected void afterTest() throws Exception {
        XiMaPlayer.getInstance(activity).pause();
        play(200);
        mServer.stop();
        System.clearProperty("launcher.server");
    }

    private View page() {
        return activity.getCurrentPageObj().getView();
    }

    private String song() {
        return ((TextView) page().findViewById(R.id.xima_song)).getText().toString();
    }

    private String url() {
        // Read by reflection from XMPlayer; the URL's file name shows both the track and the
        // quality being played.
        return ReflectionHelpers.getField(XMPlayer.getInstance(activity), "currentUrl");
    }

    /** A user drag of the progress bar to the given millisecond. */
    private void drag(int millis) {
        SeekBar bar = page().findViewById(R.id.seekbar1);
        // Calls the bar's listener with fromUser true, as a drag would, so the player seeks; the
        // bar's own progress is not set here.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, millis, true);
    }

    /** Opens page 10018 and waits for the server's two albums. */
    private ListView openAlbumList() throws Exception {
        activity.showPage(1, 10018, null, true, null, null);
        ListView albums = page().findViewById(R.id.xima_album_list);
        assertTrue(playUntil(() -> albums.getAdapter().getCount() == 2, 5000));
        return albums;
    }

    @Test
    public void albumTracksPlayFromTheServer() throws Exception {
        ListView albums = openAlbumList();

        // the first album: 35 tracks, the first page of 30 comes and its first track plays
        albums.performItemClick(albums, 0, 0);
        XiMaPlayer player = XiMaPlayer.getInstance(activity);
        assertTrue(playUntil(() -> player.isPlaying(), 5000));
        assertEquals("星空下的故事 第1集", song());
        assertEquals("夏夜", ((TextView) page().findViewById(R.id.xima_singer)).getText().toString());
        assertEquals(30, player.getMusicList().size());
        assertTrue(url().endsWith("/radio/audio/101001_64.wav"));
        SeekBar bar = page().findViewById(R.id.seekbar1);
        // The bar's max is the track length in milliseconds, 4000 for a 4 s track, and progress
        // past 300 shows that time is moving.
        assertTrue(playUntil(() -> bar.getMax() == 4000 && bar.getProgress() > 300, 3000));
        // the album cover from the server
        assertTrue(playUntil(() -> {
            Drawable cover = ((ImageView) page().findViewById(R.id.xima_cover)).getDrawable();
            // A width of 96 tells the server's cover from the picture shown before it.
            return cover instanceof BitmapDrawable && ((BitmapDrawable) cover).getBitmap().getWidth() == 96;
        }, 3000));

        page().findViewById(R.id.next).performClick();
        assertTrue(playUntil(() -> "星空下的故事 第2集".equals(song()) && player.isPlaying(), 3000));
        page().findViewById(R.id.pre).performClick();
        assertTrue(playUntil(() -> "星空下的故事 第1集".equals(song()) && player.isPlaying(), 3000));

        // list loop: the end of a track starts the next one
        assertEquals(0, MusicConfigs.xiMaSignPlayMode);
        assertTrue(playUntil(() -> player.getCurrentPosition() > 0, 2000));
        // Dragging to 3700 of 4000 ms leaves 300 ms, so the end comes well within the 2 s wait and
        // list loop moves on to episode 2.
        drag(3700);
        assertTrue(playUntil(() -> "星空下的故事 第2集".equals(song()), 2000));
        // single loop: the same track again from its start
        View moshi = page().findViewById(R.id.moshi);
        moshi.performClick();
        // Two clicks step the mode from 0 to 2; the test relies only on the value after both.
        moshi.performClick();
        assertEquals(2, MusicConfigs.xiMaSignPlayMode);
        assertTrue(playUntil(() -> player.getCurrentPosition() >= 500, 3000));
        int before = player.getCurrentPosition();
        drag(3700);
        // Waiting for 500 ms of play first means that a return to the start shows as a smaller
        // position after the same 3700 ms drag.
        assertTrue(playUntil(() -> player.getCurrentPosition() < before, 2000));
        assertEquals("星空下的故事 第2集", song());

        // lower quality: the same track again from its 32 kbit/s file
        page().findViewById(R.id.xima_quality).performClick();
        play(400);
        // play(400) lets the click be handled; the new URL must end in 101002_32.wav, the track
        // still playing after the loop checks.
        assertTrue(playUntil(() -> url().endsWith("/radio/audio/101002_32.wav") && player.isPlaying(), 3000));

        // the list dialog's "more" asks for page 2: the last 5 tracks
        activity.sendToPage(10018, 54, 2);
        assertTrue(playUntil(() -> player.getMusicList().size() == 35, 3000));

        page().findViewById(R.id.play).performClick();
        play(300);
        // The play button toggles, so on a playing track it pauses.
        assertFalse(player.isPlaying());
    }

    /** Another album picked while a track is paused plays that album's first track, not the paused one. */
    @Test
    public void albumPickedWhilePausedPlaysItsOwnFirstTrack() throws Exception {
        ListView albums = openAlbumList();
        albums.performItemClick(albums, 0, 0);
        XiMaPlayer player = XiMaPlayer.getInstance(activity);
        assertTrue(playUntil(() -> player.isPlaying(), 5000));
        page().findViewById(R.id.play).performClick();
        play(300);
        assertFalse(player.isPlaying());

        // The second album is picked while the first album's track is paused, and the URL check
        // shows which track started.
        albums.performItemClick(albums, 1, 1);
        assertTrue(playUntil(() -> player.isPlaying(), 5000));
        assertTrue(url().endsWith("/radio/audio/102001_64.wav"));
        assertEquals("城市声音 第1集", song());
    }
}
