// Stand-in for iFlytek MSC SDK: com.iflytek.cloud.SpeechError (error with code and description).
package com.iflytek.cloud;

public class SpeechError extends Exception {

    private final int mErrorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }

    @Override
    public String toString() {
        return getMessage() + ".(错误码:" + mErrorCode + ")";
    }
}
