// Stand-in for iFlytek MSC SDK: com.iflytek.cloud.WakeuperResult (wake result JSON text).
package com.iflytek.cloud;

public class WakeuperResult {

    private final String mResult;

    public WakeuperResult(String result) {
        mResult = result;
    }

    public String getResultString() {
        return mResult;
    }
}
