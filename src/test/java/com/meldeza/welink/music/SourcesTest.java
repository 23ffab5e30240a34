/*
 * Plays local music, the QPlayAuto page and the XiMa page against each other on a landscape
 * 1024x600 screen. It checks that picking a source silences the one before, that audio-focus
 * changes pause and resume local music, and that the home page's music card controls the current
 * source. Before the activity starts, two short WAV files are written and the package QQ gets a
 * launcher activity. The XiMa test also serves albums from a LocalServer whose address goes in the
 * launcher.server property. Sources are switched through the dialog behind a page's source button,
 * and each state is polled while playback runs.
 */
package com.meldeza.welink.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.View;
import android.widget.ListView;

import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.manager.LocalMusicPlayer;
import com.ellaza.meldeza.launcher.manager.XiMaPlayer;
import com.fgfda.android.launcher.R;
import com.tencent.qplayauto.device.QPlayAutoJNI;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The source dialog, one source at a time, audio focus and the home page's music card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class SourcesTest extends MusicTestBase {
    private static final String QQ = "com.tencent.qqmusic";

    @Override
    protected void beforeStart() throws Exception {
        audioFile("first.wav", wav(tone(440, 4000)));
        audioFile("second.wav", wav(tone(660, 4000)));
        ComponentName main = new ComponentName(QQ, QQ + ".activity.AppStarterActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @Override
    protected void afterTest() throws Exception {
        // Tears down in the order local player, QPlayAuto page, QPlayAuto connection, then allows
        // 300 ms of play to settle.
        LocalMusicPlayer.getInstance(activity).play(1);
        activity.exitPlay();
        QPlayAutoJNI.Stop();
        play(300);
    }

    private View page() {
        return activity.getCurrentPageObj().getView();
    }

    /** QQ Music's track is playing (not paused, not stopped). */
    private boolean qqPlaying() {
        return activity.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    /** Opens the source dialog with the page's source button and picks a source in it. */
    private void chooseSource(int buttonId, int sourceId) throws InterruptedException {
        page().findViewById(buttonId).performClick();
        idle(300);
        // getLatestDialog returns the dialog the button just opened, and a pick must also close
        // it, which is checked after 800 ms of play.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(sourceId).performClick();
        play(800);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void oneSourcePlaysAtATime() throws Exception {
        LocalMusicPlayer local = LocalMusicPlayer.getInstance(activity);
        activity.findViewById(R.id.tab_music).performClick();
        assertTrue(playUntil(() -> local.isPlaying(), 5000));

        chooseSource(R.id.yin_yuan_img, R.id.qqmusic);
        assertEquals(10016, activity.getCurrentPagePosition());
        // Connects, then opens a list, which starts playing on the QPlayAuto page.
        page().findViewById(R.id.submitbutton).performClick();
        play(600);
        page().findViewById(R.id.download_music).performClick();
        assertTrue(playUntil(() -> qqPlaying(), 5000));
        // recordMusicPlay is 1 while the QPlayAuto page is the source and 2 once local music is,
        // as the checks here and below expect.
        assertEquals(1, MusicConfigs.recordMusicPlay);
        assertTrue(playUntil(() -> !local.isPlaying(), 2000));

        // the home page's card drives the source now playing: QQ
        activity.showPage(10016, 1, null, true, null, null);
        idle(800);
        // The card's play button pauses the QPlayAuto track, and both checks then wait for silence
        // from each source.
        activity.getCurrentPageObj().getView().findViewById(R.id.btn_play_action).performClick();
        assertTrue(playUntil(() -> !qqPlaying(), 3000));
        assertTrue(playUntil(() -> !local.isPlaying(), 2000));

        activity.findViewById(R.id.tab_music).performClick();
        idle(800);
        // The music tab reopens the last source's page, 10016, not the local page.
        assertEquals(10016, activity.getCurrentPagePosition());
        chooseSource(R.id.submityinyuan, R.id.localmusic);
        // Choosing local music moves to page 10017 and must stop the QPlayAuto track.
        assertEquals(10017, activity.getCurrentPagePosition());
        assertTrue(playUntil(() -> local.isPlaying(), 5000));
        assertEquals(2, MusicConfigs.recordMusicPlay);
        assertTrue(playUntil(() -> !qqPlaying(), 2000));
    }

    @Test
    public void focusAndTheHomeCard() throws Exception {
        LocalMusicPlayer local = LocalMusicPlayer.getInstance(activity);
        activity.findViewById(R.id.tab_music).performClick();
        assertTrue(playUntil(() -> local.isPlaying(), 5000));
        // This is the listener the app passed in its latest focus request, so calling it directly
        // plays out focus changes without another app.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(
                (AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;

        // a call takes the focus for a while, then another player for good: no playing in between
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(playUntil(() -> !local.isPlaying(), 2000));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        play(500);
        assertFalse(local.isPlaying());
        // the focus back, with the voice assistant on screen: still quiet; without it: music
        Configs.isShowAitalkView = true;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        play(500);
        assertFalse(local.isPlaying());
        Configs.isShowAitalkView = false;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(playUntil(() -> local.isPlaying(), 2000));

        // the home page's card: next song, pause
        activity.showPage(10017, 1, null, true, null, null);
        idle(800);
        View home = activity.getCurrentPageObj().getView();
        home.findViewById(R.id.btn_play_next).performClick();
        // Next on the card moves the local player to index 1 and keeps it playing.
        assertTrue(playUntil(() -> local.getCurrentIndex() == 1 && local.isPlaying(), 3000));
        play(600);
        home.findViewById(R.id.btn_play_action).performClick();
        assertTrue(playUntil(() -> !local.isPlaying(), 2000));
    }

    @Test
    public void aSourceBetweenTracksStaysQuietWhenAnotherStarts() throws Exception {
        LocalServer server = new LocalServer(0).start();
        // Points the app at the local server; the finally block clears the property and stops the
        // server whatever the outcome.
        System.setProperty("launcher.server", server.url());
        LocalMusicPlayer local = LocalMusicPlayer.getInstance(activity);
        XiMaPlayer xima = XiMaPlayer.getInstance(activity);
        try {
            activity.findViewById(R.id.tab_music).performClick();
            assertTrue(playUntil(() -> local.isPlaying(), 5000));
            chooseSource(R.id.yin_yuan_img, R.id.ximamusic);
            ListView albums = page().findViewById(R.id.xima_album_list);
            // Both of the server's albums must be listed before one is clicked.
            assertTrue(playUntil(() -> albums.getAdapter().getCount() == 2, 5000));
            albums.performItemClick(albums, 0, 0);
            // an episode (4 s) ends; the user picks local music as it ends, then once more just
            // after the next episode was asked for
            for (int after : new int[] {0, 200}) {
                // Each round starts with the episode playing alone; in round two this is the
                // episode resumed by the chooseSource at the end of round one.
                assertTrue(playUntil(() -> xima.isPlaying() && !local.isPlaying(), 5000));
                assertTrue(playUntil(() -> !xima.isPlaying(), 6000));
                // the player reports the end a moment after it stops, and then its decoder thread
                // ends; the app's clock stands still meanwhile
                Object controller = ReflectionHelpers.getField(ReflectionHelpers.getField(xima, "xmPlayer"), "player");
                ((Thread) ReflectionHelpers.getField(controller, "decoderThread")).join(10000);
                idle(after);
                page().findViewById(R.id.yin_yuan_img).performClick();
                // Opens the dialog and picks straight away, without chooseSource's 300 ms idle, so
                // the pick falls at the chosen moment.
                ShadowDialog.getLatestDialog().findViewById(R.id.localmusic).performClick();
                assertTrue(playUntil(() -> local.isPlaying(), 3000));
                // 1.5 s more of play gives a late next episode time to start, which the checks
                // below would catch.
                play(1500);
                // local music (4 s songs) goes on, Ximalaya does not come back
                assertEquals(2, MusicConfigs.recordMusicPlay);
                assertFalse(xima.isPlaying());
                // back to Ximalaya, which goes on
                chooseSource(R.id.yin_yuan_img, R.id.ximamusic);
            }
            assertTrue(playUntil(() -> xima.isPlaying() && !local.isPlaying(), 5000));
        } finally {
            xima.pause();
            play(200);
            server.stop();
            System.clearProperty("launcher.server");
        }
    }
}
