/*
 * Builds the intents the car recorder broadcasts; it only sets actions and extras and sends
 * nothing. Start and stop results share one layout, cameraId, recordType, result and result_info,
 * through createResultIntent. Failure, live upload and segment info carry smaller sets of extras.
 */
package com.rd.car;

import android.content.Intent;

/**
 * Broadcasts of the car recorder: start, stop, failure, live upload and segment info.
 */
public class CarRecorderMessageReceiver {
    /**
     * A receiver's filter must name the same string to get these broadcasts.
     */
    public static final String ACTION_START_RECORD = "com.rd.car.action.START_RECORD";
    public static final String ACTION_STOP_RECORD = "com.rd.car.action.STOP_RECORD";
    public static final String ACTION_RECORD_FAILED = "com.rd.car.action.RECORD_FAILED";
    public static final String ACTION_LIVE_UPLOADED = "com.rd.car.action.LIVE_UPLOADED";
    public static final String ACTION_RECORD_INFO = "com.rd.car.action.RECORD_INFO";

    public static Intent createStartRecordIntent(int cameraId, int recordType, int result, String info) {
        return createResultIntent(ACTION_START_RECORD, cameraId, recordType, result, info);
    }

    public static Intent createStopRecordIntent(int cameraId, int recordType, int result, String info) {
        return createResultIntent(ACTION_STOP_RECORD, cameraId, recordType, result, info);
    }

    public static Intent createRecordFailedIntent(int cameraId, int recordType) {
        Intent intent = new Intent(ACTION_RECORD_FAILED);
        intent.putExtra("cameraId", cameraId);
        intent.putExtra("recordType", recordType);
        return intent;
    }

    /** @param uploadedTime live time uploaded so far */
    public static Intent createLiveUploadedIntent(int uploadedTime) {
        Intent intent = new Intent(ACTION_LIVE_UPLOADED);
        // The uploaded time goes under the key result, the same key the start and stop intents use
        // for their result code, so a reader tells them apart only by action.
        intent.putExtra("result", uploadedTime);
        return intent;
    }

    public static Intent createRecordInfoIntent(int what) {
        Intent intent = new Intent(ACTION_RECORD_INFO);
        intent.putExtra("what", what);
        return intent;
    }

    private static Intent createResultIntent(String action, int cameraId, int recordType, int result, String info) {
        Intent intent = new Intent(action);
        intent.putExtra("cameraId", cameraId);
        intent.putExtra("recordType", recordType);
        intent.putExtra("result", result);
        // The info string is stored as given, so a null info becomes a null extra.
        intent.putExtra("result_info", info);
        return intent;
    }
}
