package com.meldeza.welink.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.manager.LocalMusicPlayer;
import com.fgfda.android.launcher.R;
import com.meldeza.android.welink.control.GlobalConfig;

import headunit.HeadUnit;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Music to the car: PCM and ID3 to the head unit, the car's play reports back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class CarMusicTest extends MusicTestBase {
    private HeadUnit hu;

    @Override
    protected void beforeStart() throws Exception {
        GlobalConfig.SOCKET_PROTOCOL = 2;
        GlobalConfig.isSendUDP = false;
        audioFile("first.wav", wav(tone(440, 4000)));
        audioFile("second.wav", wav(tone(660, 4000)));
    }

    @Override
    protected void afterTest() throws Exception {
        LocalMusicPlayer.getInstance(activity).play(1);
        play(200);
        if (hu != null) {
            hu.close();
        }
    }

    /** Music PCM packets ('P', source 1) of the given mark: 1 start, 0 data, 2 end. */
    private int musicPackets(int mark) {
        int n = 0;
        for (HeadUnit.Frame f : hu.received()) {
            if (f.port == HeadUnit.PCM && f.data.length >= 13 && f.data[0] == 'P' && f.data[1] == 1 && f.data[2] == mark) {
                n++;
            }
        }
        return n;
    }

    /** The text of the last ID3 packet ('I') of the command: 11 song, 12 progress. */
    private String id3(int command) {
        String text = null;
        for (HeadUnit.Frame f : hu.received()) {
            if (f.port == HeadUnit.PCM && f.data.length >= 6 && f.data[0] == 'I' && f.data[1] == command) {
                int len = java.nio.ByteBuffer.wrap(f.data, 2, 4).getInt();
                text = new String(f.data, 6, len, StandardCharsets.UTF_8);
            }
        }
        return text == null ? "" : text;
    }

    @Test
    public void musicStreamsToTheCarAndWaitsForItsEnd() throws Exception {
        hu = new HeadUnit("127.0.0.1").setConfigSeconds(10);
        hu.start();
        assertTrue(playUntil(() -> Configs.isConnectCar, 5000));
        LocalMusicPlayer local = LocalMusicPlayer.getInstance(activity);

        activity.findViewById(R.id.tab_music).performClick();
        assertTrue(playUntil(() -> musicPackets(1) == 1 && musicPackets(0) >= 1, 5000));
        assertTrue(playUntil(() -> id3(11).contains("first"), 3000));
        assertTrue(playUntil(() -> id3(12).length() > 0, 3000));

        // next while the car plays: the phone pauses and ends the stream, the car reports the
        // music's end, and only then the next song starts
        activity.getCurrentPageObj().getView().findViewById(R.id.next).performClick();
        assertTrue(playUntil(() -> musicPackets(2) == 1, 3000));
        play(500);
        assertEquals(0, local.getCurrentIndex());
        hu.command("stopvoice 1 40020");
        assertTrue(playUntil(() -> local.getCurrentIndex() == 1 && musicPackets(1) == 2, 3000));
        assertTrue(playUntil(() -> id3(11).contains("second"), 3000));

        // a frame that comes after another source took over stops the shared music transport;
        // the next start of a stream starts it again
        MusicConfigs.recordMusicPlay = 3;
        play(400);
        hu.clearReceived();
        local.start(0);
        assertTrue(playUntil(() -> musicPackets(1) == 1 && musicPackets(0) >= 1, 4000));
    }
}
