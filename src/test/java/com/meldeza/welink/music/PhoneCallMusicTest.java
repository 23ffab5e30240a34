/*
 * Checks that local music pauses for an off-hook phone call and plays again once the call state
 * returns to idle. Music is started from the music tab, and a phone-state broadcast lets the app
 * set up its call listener. The call state is then driven through Robolectric's telephony shadow,
 * and each step is polled through both Configs.isTelphoneState and the player.
 */
package com.meldeza.welink.music;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.manager.LocalMusicPlayer;
import com.fgfda.android.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A phone call (off-hook, then idle) pauses the local music and its end resumes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class PhoneCallMusicTest extends MusicTestBase {

    @Override
    protected void beforeStart() throws Exception {
        // Registers one WAV file before the activity starts, so the music tab has a local song to
        // play.
        audioFile("a_first.wav", wav(tone(440, 8000)));
    }

    @Override
    protected void afterTest() {
        LocalMusicPlayer.getInstance(activity).play(1);
    }

    @Test
    public void aCallPausesTheMusicUntilItEnds() throws Exception {
        activity.findViewById(R.id.tab_music).performClick();
        LocalMusicPlayer player = LocalMusicPlayer.getInstance(activity);
        assertTrue(playUntil(player::isPlaying, 5000));
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Sent and idled before any state change, so the call-state changes below reach a listener
        // that already exists.
        activity.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        idle(200);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "10086");
        assertTrue("paused", playUntil(() -> Configs.isTelphoneState && !player.isPlaying(), 2000));
        // The receiver takes a second idle (the first came on registering) only a second after it.
        play(1100);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue("resumed", playUntil(() -> !Configs.isTelphoneState && player.isPlaying(), 2000));
    }
}
