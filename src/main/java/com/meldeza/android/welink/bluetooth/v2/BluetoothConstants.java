/*
 * Groups three nested holder classes, each with one private static int counter starting at zero,
 * plus an empty nested class Reserved.
 */
package com.meldeza.android.welink.bluetooth.v2;

public final class BluetoothConstants {

    public static final class ReadCounter {
        private static int readCount = 0;
    }

    public static final class WriteCounter {
        private static int writeCount = 0;
    }

    public static final class RetryCounter {
        private static int retryCount = 0;
    }

    public static final class Reserved {
    }
}
