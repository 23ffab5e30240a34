package com.meldeza.android.welink.a;

/**
 * Counts calls per second.
 */
public class FpsCounter {
    private long startTime = 0L;
    private int count = 0;

    /**
     * Counts one frame. Returns the frames of the last second once a second has passed, else 0.
     */
    public int tick() {
        long now = System.currentTimeMillis();
        if (startTime == 0L) {
            startTime = now;
        }
        count++;
        if (now - startTime >= 1000L) {
            int fps = (int) (count * 1000L / (now - startTime));
            startTime = now;
            count = 0;
            return fps;
        }
        return 0;
    }
}
