package com.meldeza.android.welink.a;

import android.util.Size;

/**
 * Size of the virtual display for the car screen.
 */
public class SizeCalculator {

    /**
     * Puts the sides in the given orientation (long side first when landscape) and rounds them
     * down to even numbers, as the encoder needs.
     */
    public static Size calculate(boolean landscape, int width, int height) {
        int longSide = Math.max(width, height) & ~1;
        int shortSide = Math.min(width, height) & ~1;
        return landscape ? new Size(longSide, shortSide) : new Size(shortSide, longSide);
    }
}
