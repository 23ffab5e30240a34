package com.rd.car;

/**
 * A native recorder error number with the app result code and message it maps to.
 */
public class NativeErrorInfo {
    public final int errorNo;
    public final int appResult;
    public final String message;
    /** Source line the native error came from, 0 if unknown. */
    public final int errorLine;

    public NativeErrorInfo(int errorNo, int appResult, String message) {
        this(errorNo, appResult, message, 0);
    }

    public NativeErrorInfo(int errorNo, int appResult, String message, int errorLine) {
        this.errorNo = errorNo;
        this.appResult = appResult;
        this.message = message;
        this.errorLine = errorLine;
    }
}
