package com.rd.car;

/**
 * A record request refused in the recorder's current state; result is the app result code.
 */
public class RecorderStateException extends Exception {
    private final int result;

    public RecorderStateException(int result, String message) {
        super(message);
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
