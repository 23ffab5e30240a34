/*
 * Plays QQ songs one at a time on a thread of its own, always taking the newest queued id. For
 * each song it resets the shared JNI packet queue and index, waits for the song's format, builds
 * an AudioTrack on the QPlayer and loops requesting and writing PCM. It shares state with QPlayer
 * through its fields and reports through handler messages and sendEvent. A newly queued id or
 * playExitFlag ends the song loop and hands control back to run.
 */
package com.meldeza.welink.music.qq;

import android.media.AudioManager;
import android.media.AudioTrack;

import com.meldeza.welink.music.MusicConfigs;
import com.tencent.qplayauto.device.QPlayAutoArguments;
import com.tencent.qplayauto.device.QPlayAutoJNI;

/**
 * The QQ play loop: takes the newest song id from QPlayer.songIdQueue, asks the phone for its
 * media info, opens an AudioTrack in that format and writes the PCM packets the phone sends
 * through QPlayAutoJNI.PcmQueue. A zero-length packet ends the song. Runs until interrupted by
 * QPlayer.exitPlay.
 */
class PcmFeedTask implements Runnable {
    private static final String TAG = "qqpcm";
    // how long one packet request may stay unanswered before it counts as a retry
    private static final long PACKET_TIMEOUT_MS = 3000L;
    /**
     * Longest wait for an answer to RequestMediaInfo before the song is dropped with event 106.
     */
    private static final long MEDIA_INFO_TIMEOUT_MS = 5000L;

    final QPlayer player;

    PcmFeedTask(QPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // poll returns null at once on an empty queue; the 50 ms sleep stops the idle loop
                // from spinning and lets an interrupt surface.
                String songId = QPlayer.songIdQueue.poll();
                if (songId == null) {
                    Thread.sleep(50L);
                    continue;
                }
                // a burst of next taps plays only the last song chosen
                while (!QPlayer.songIdQueue.isEmpty()) {
                    songId = QPlayer.songIdQueue.poll();
                }
                playSong(songId);
            }
        } catch (InterruptedException e) {
            MusicConfigs.writeLog(TAG, "feed thread interrupted");
        }
    }

    private void playSong(String songId) throws InterruptedException {
        // Fields are reset and the prior track released before this song's format is requested.
        player.currentSongId = songId;
        player.playExitFlag = false;
        player.pendingIndex = 0;
        player.releaseTrack();
        // under the lock QQ Music's delivery holds, so no packet of the song before lands after
        synchronized (QPlayAutoJNI.class) {
            QPlayAutoJNI.PcmQueue.clear();
            QPlayAutoJNI.PCMPackageIndex = 0;
        }

        // Blocks for at most five seconds; null means no answer with a nonzero Frequency arrived
        // in time.
        QPlayAutoArguments.ResponseMediaInfos infos = requestMediaInfo(songId);
        if (infos == null) {
            MusicConfigs.writeLoge(TAG, "no media info for " + songId);
            player.sendEvent(0, 106, null);
            return;
        }
        if (player.handler != null) {
            player.handler.obtainMessage(101, infos).sendToTarget();
        }
        try {
            // Frequency, Channel and Bit go straight into AudioTrack as sample rate, channel mask
            // and encoding; a combination it rejects throws here, and the catch ends the song with
            // event (0, 0).
            int bufferSize = AudioTrack.getMinBufferSize(infos.Frequency, infos.Channel, infos.Bit);
            player.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, infos.Frequency, infos.Channel,
                    infos.Bit, bufferSize, AudioTrack.MODE_STREAM);
            player.audioTrack.setPlaybackPositionUpdateListener(new PlaybackMarkerListener(player));
            // The marker is counted in frames, so half the sample rate is half a second: 22050
            // frames at 44100 Hz.
            player.audioTrack.setNotificationMarkerPosition(infos.Frequency / 2);
            player.audioTrack.play();
        } catch (Exception e) {
            MusicConfigs.writeLoge(TAG, "audio track: " + e.getMessage());
            player.sendEvent(0, 0, null);
            return;
        }
        player.stopped = false;
        // Each song allows five timed-out requests in all; packets that arrive do not add any
        // back.
        player.retries = 5;

        boolean first = true;
        long waitingSince = 0L;
        boolean requested = false;
        while (!player.playExitFlag && QPlayer.songIdQueue.isEmpty()) {
            AudioTrack track = player.audioTrack;
            if (track == null || track.getState() == AudioTrack.STATE_UNINITIALIZED) {
                return;
            }
            // While paused or stopped, no packets are requested.
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED
                    || track.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                Thread.sleep(50L);
                continue;
            }
            byte[] pcm = player.pollPcm();
            if (pcm == null) {
                // requested stays true until a packet comes or the request times out, so each
                // packet is asked for once while the loop polls every 20 ms.
                if (!requested) {
                    // The index requested is whatever QPlayAutoJNI.PCMPackageIndex holds now; it
                    // was set to 0 at song start.
                    player.pendingIndex = QPlayAutoJNI.PCMPackageIndex;
                    QPlayAutoJNI.RequestPCMData(songId, player.pendingIndex);
                    requested = true;
                    waitingSince = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - waitingSince > PACKET_TIMEOUT_MS) {
                    player.retries--;
                    MusicConfigs.writeLoge(TAG, "packet " + player.pendingIndex + " late, retries left " + player.retries);
                    if (player.retries <= 0) {
                        player.releaseTrack();
                        player.sendEvent(0, 0, null);
                        return;
                    }
                    if (player.handler != null) {
                        player.handler.obtainMessage(12).sendToTarget();
                    }
                    requested = false;
                }
                Thread.sleep(20L);
                continue;
            }
            requested = false;
            if (pcm.length == 0) {
                // end of the song: let the track drain, then report completion
                MusicConfigs.writeLog(TAG, "song end " + songId);
                // The 200 ms wait lets buffered audio play out; a song queued or an exit set in
                // that time skips the completion report.
                Thread.sleep(200L);
                if (!QPlayer.songIdQueue.isEmpty() || player.playExitFlag) {
                    return;
                }
                player.releaseTrack();
                if (player.handler != null) {
                    player.handler.obtainMessage(15).sendToTarget();
                }
                // Completion goes out as message 15 and then event (1, 0), only after the track
                // has been released.
                player.sendEvent(1, 0, null);
                return;
            }
            // first is true only for the song's first packet.
            player.playAudioTrack(pcm, 0, pcm.length, songId, first);
            first = false;
        }
    }

    /**
     * Waits on the media info handler, which MediaInfoHandler notifies on message 5.
     */
    private QPlayAutoArguments.ResponseMediaInfos requestMediaInfo(String songId) throws InterruptedException {
        // A new object with Frequency 0 marks "no answer yet"; the answer must fill
        // player.mediaInfos and notify on mediaInfoHandler.
        player.mediaInfos = new QPlayAutoArguments.ResponseMediaInfos();
        // The lock is held before the request goes out, so a notify from a fast answer cannot slip
        // in before wait starts.
        synchronized (player.mediaInfoHandler) {
            QPlayAutoJNI.RequestMediaInfo(songId);
            long end = System.currentTimeMillis() + MEDIA_INFO_TIMEOUT_MS;
            // Looping re-checks Frequency after spurious wakeups or notifies that filled nothing,
            // and recomputes the time left on each pass.
            while (player.mediaInfos.Frequency == 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                player.mediaInfoHandler.wait(left);
            }
        }
        return player.mediaInfos;
    }
}
