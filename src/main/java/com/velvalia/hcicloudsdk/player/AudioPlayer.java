/*
 * Plays audio from an IPlayoutAudioSource on a dedicated thread: start launches the loop and waits
 * until the thread has registered itself. Each pass of the loop reads one 20 ms buffer, pads it
 * with silence and hands it to the optional listener and then to the subclass's writeAudio. stop
 * ends the loop through the shared threadId and waits for the thread to finish. pause and resume
 * gate the loop through a flag and a condition on the same lock.
 */
package com.velvalia.hcicloudsdk.player;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AudioPlayer {

    public static final int PLAYER_FLAG_SPEAKER = 0;
    public static final int PLAYER_FLAG_BLUETOOTH_HEADSET = 1;



    /**
     * A non-null value means the player is started; stop clears it so start can run again.
     */
    private IPlayoutAudioSource audioSource;
    private AudioDataListener dataListener;
    /**
     * Id of the running play thread, or 0 when there is none. The loop keeps running only while
     * this equals its own id, so setting it to 0 ends the loop.
     */
    private long threadId = 0;

    private boolean paused = false;

    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Signalled by the play thread both when it records its id and when it exits, which releases
     * start and stop respectively.
     */
    private final Condition threadCondition = lock.newCondition();
    private final Condition resumeCondition = lock.newCondition();

    protected abstract void writeAudio(byte[] data);
    protected abstract void onStart(IPlayoutAudioSource audioSource);
    protected abstract void onStop();

    public synchronized void start(IPlayoutAudioSource audioSource){
        start(audioSource,null);
    }

    public synchronized void start(IPlayoutAudioSource audioSource,AudioDataListener listener) {
        // A second start without a stop in between throws.
        if (this.audioSource != null) {
            throw new IllegalStateException("already started");
        }
        onStart(audioSource);
        this.audioSource = audioSource;
        this.dataListener = listener;
        new Thread(playLoop).start();
        lock.lock();
        // If the new thread already set its id before this lock was taken, its signal has passed,
        // so the wait is skipped.
        if(threadId<=0) {
            try {
                threadCondition.await();
            }  catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        lock.unlock();
    }

    public void stop() {
        lock.lock();
        // Without a running thread this is a no-op and onStop is not called.
        if (threadId > 0) {
            long curThreadId = threadId;
            threadId = 0;
            // Wakes a loop blocked in pause so it can see threadId is 0 and exit.
            resumeCondition.signalAll();
            // When stop runs on the play thread itself, such as from the source's read, waiting
            // would deadlock. The loop exits by itself after that call returns.
            if (curThreadId != Thread.currentThread().getId()) {
                try {
                    threadCondition.await();
                }  catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            onStop();
            audioSource = null;
        }
        lock.unlock();
    }

    public void pause() {
        lock.lock();
        paused = true;
        lock.unlock();
    }

    public void resume() {
        lock.lock();
        if (paused) {
            paused = false;
            resumeCondition.signal();
        }
        lock.unlock();
    }

    private final Runnable playLoop = new Runnable() {

        @Override
        public void run() {
            final long myId = Thread.currentThread().getId();
            lock.lock();
            threadId = myId;
            threadCondition.signalAll();
            lock.unlock();

            // With 16-bit mono at 16000 Hz this gives 2 * 1 * 20 * 16000 / 1000 = 640 bytes.
            int bufferSize = audioSource.sampleBits() / 8 * audioSource.channels() * 20 * audioSource.sampleRate() / 1000;   //计算20ms数据长度
            byte[] data = new byte[bufferSize];
            byte[] zeros = new byte[bufferSize];
            while (threadId == myId) {
                lock.lock();
                while (paused && threadId == myId) {
                    try {
                        resumeCondition.await();
                    }  catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                lock.unlock();

                int read = audioSource.read(data);
                // A stop during read discards this buffer instead of writing it.
                if (threadId != myId) {
                    break;
                }

                // A short read is padded with silence. For example, 200 of 640 bytes leaves bytes
                // 200 to 639 zeroed, and a read of 0 writes a full buffer of silence.
                if (read < data.length) {
                    System.arraycopy(zeros, 0, data, read, data.length - read);
                }

                // The listener runs before writeAudio, so changes it makes to the array are what
                // gets played.
                if (dataListener != null)
                    dataListener.onAudio(data);

                writeAudio(data);
            }

            lock.lock();
            // Clears the id only if it is still this thread's own, then wakes any waiting stop.
            if (threadId == myId) {
                threadId = 0;
            }
            threadCondition.signalAll();
            lock.unlock();
        }
    };

    interface AudioDataListener{

        void onAudio(byte[] data);

    }

}
