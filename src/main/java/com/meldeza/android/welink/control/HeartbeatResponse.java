/*
 * Builds the resHeartbeat command with heartbeatType 2 in its extData, wrapped by
 * CommandFactory.build.
 */
package com.meldeza.android.welink.control;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone's answer to the HU's reqHeartbeat.
 */
public class HeartbeatResponse {

    public static String build() {
        JSONObject extData = new JSONObject();
        try {
            extData.put("heartbeatType", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return CommandFactory.build("resHeartbeat", extData);
    }
}
