/*
 * Drives the QPlayAuto music page 10016 through connecting, logging in, playing, skipping, the
 * song lists and a voice request, on a landscape 1024x600 screen. Before the activity starts, the
 * package QQ gets a launcher activity in Robolectric's package manager so the app can open it.
 * Every check then reads the page currently in front and polls MusicConfigs flags or view text
 * while playback runs, and afterTest stops playback and the QPlayAuto connection.
 */
package com.meldeza.welink.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.view.qplaypage.QPlayCallbackActivity;
import com.fgfda.android.launcher.R;
import com.tencent.qplayauto.device.QPlayAutoJNI;
import com.tencent.qplayauto.device.QPlayAutoSongListItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** QQ Music over QPlayAuto, page 10016, with the QQ Music app stand-in on the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class QQMusicTest extends MusicTestBase {
    private static final String QQ = "com.tencent.qqmusic";

    @Override
    protected void beforeStart() {
        // the QQ Music app is installed on the phone
        ComponentName main = new ComponentName(QQ, QQ + ".activity.AppStarterActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // With a MAIN/LAUNCHER filter the package has a launch intent, which an activity alone
        // does not give it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @Override
    protected void afterTest() throws Exception {
        activity.exitPlay();
        // The QPlayAuto connection is stopped after exitPlay, and play(300) gives pending work
        // time to finish before the next test.
        QPlayAutoJNI.Stop();
        play(300);
    }

    /**
     * Fetched anew on every call, since showPage and clicks replace the page in front.
     */
    private View page() {
        return activity.getCurrentPageObj().getView();
    }

    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    /**
     * Each click is followed by 600 ms of play so the page and the player can react before the
     * next check.
     */
    private void click(int id) throws InterruptedException {
        page().findViewById(id).performClick();
        play(600);
    }

    @Test
    public void connectLogInPlayAndSkip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        activity.showPage(1, 10016, null, true, null, null);
        idle(1000);
        // idle(1000) gives the page time to come up before its position is read.
        assertEquals(10016, activity.getCurrentPagePosition());

        click(R.id.submitbutton);
        assertTrue(MusicConfigs.isLink);
        // the app opened QQ Music to connect
        assertEquals(QQ, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // "I like" needs a login: the login page comes, its button opens QQ Music's login
        click(R.id.like);
        assertFalse(MusicConfigs.loginState);
        click(R.id.login_button);
        // The login button starts an activity with a qqmusic URI, and openUrl answers it by
        // starting the callback intent checked next.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals("qqmusic", login.getData().getScheme());
        QPlayAutoJNI.openUrl(app, login.getData());
        Intent callback = shadowOf(app).getNextStartedActivity();
        assertEquals("qplayauto://login?qmlogin=1", callback.getData().toString());
        // Running QPlayCallbackActivity with that intent hands the login result to the app, which
        // is what makes the second like play a song instead of showing the login page.
        Robolectric.buildActivity(QPlayCallbackActivity.class, callback).setup();
        idle(500);

        click(R.id.like);
        assertTrue(playUntil(() -> "晴朗的早晨".equals(text(R.id.songname)), 3000));
        // the marker half a second into the song reports it playing
        assertTrue(playUntil(() -> MusicConfigs.isRequestSuccess, 3000));
        assertTrue(activity.isPlaying());
        // the player is on screen
        assertTrue(page().findViewById(R.id.songname).isShown());
        assertTrue(page().findViewById(R.id.startsong).isShown());
        // lyric of the first seconds, and the cover from QQ Music
        assertTrue(playUntil(() -> text(R.id.lyric).contains("清晨的风"), 3000));

        // Next, then previous, must come back to the first song, so the list order holds both
        // ways.
        click(R.id.nextsong);
        assertTrue(playUntil(() -> "夜行车".equals(text(R.id.songname)), 3000));
        assertTrue(playUntil(() -> MusicConfigs.isRequestSuccess, 3000));
        click(R.id.upsong);
        assertTrue(playUntil(() -> "晴朗的早晨".equals(text(R.id.songname)), 3000));
    }

    private String playing() {
        List<String> names = new ArrayList<>();
        // A null list reads as an empty string, so the polls below simply wait while the list is
        // still loading.
        for (QPlayAutoSongListItem item : MusicConfigs.playMusicList == null
                ? new ArrayList<QPlayAutoSongListItem>() : MusicConfigs.playMusicList) {
            names.add(item.Name);
        }
        return String.join(",", names);
    }

    @Test
    public void listsSearchAndCover() throws Exception {
        activity.showPage(1, 10016, null, true, null, null);
        idle(1000);
        click(R.id.submitbutton);

        click(R.id.download_music);
        assertTrue(playUntil(() -> "晴朗的早晨,远方的路".equals(playing()), 3000));
        // the cover QQ Music sends replaces the default picture
        assertTrue(playUntil(() -> {
            Drawable cover = ((ImageView) page().findViewById(R.id.songicon)).getDrawable();
            // Only a 64-pixel-wide bitmap passes, so the check waits for the received cover rather
            // than the default picture.
            return cover instanceof BitmapDrawable && ((BitmapDrawable) cover).getBitmap().getWidth() == 64;
        }, 3000));

        click(R.id.recent_play);
        assertTrue(playUntil(() -> "晴朗的早晨,Sunday Drive".equals(playing()), 3000));

        click(R.id.music_hall);
        click(R.id.musicguan_music_phb);
        click(R.id.newmusic);
        // The ranking list is checked only by its count of five names.
        assertTrue(playUntil(() -> playing().split(",").length == 5, 3000));
        click(R.id.music_hall);
        click(R.id.musicguan_diantai);
        click(R.id.dypmusic);
        assertTrue(playUntil(() -> "晴朗的早晨,远方的路,夜行车,Road Trip".equals(playing()), 3000));

        // a song of one singer asked for by voice, from the home page
        activity.showPage(10016, 1, null, true, null, null);
        idle(500);
        // The voice request is given 10 s, as it has to switch to page 10016, fill the play list
        // and show the song.
        say("播放林小雨的夜行车");
        assertTrue(playUntil(() -> activity.getCurrentPagePosition() == 10016 && "夜行车".equals(playing())
                && "夜行车".equals(text(R.id.songname)), 10000));
        assertEquals("林小雨", text(R.id.songer));
    }
}
