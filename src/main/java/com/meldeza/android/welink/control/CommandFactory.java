package com.meldeza.android.welink.control;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON commands the phone sends to the HU:
 * {"moduleName":"WeLink_SDK","version":0,"platform":"android","command":{"method":...,"extData":{...}}}
 */
public class CommandFactory {

    static String build(String method, JSONObject extData) {
        String message = "";
        JSONObject json = new JSONObject();
        try {
            json.put("moduleName", "WeLink_SDK");
            json.put("version", 0);
            json.put("platform", "android");

            JSONObject command = new JSONObject();
            command.put("method", method);
            command.put("extData", extData != null ? extData : new JSONObject());
            json.put("command", command);

            message = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    /** Tells the HU the phone is ready, with the size of the phone picture. */
    public static String buildOnMuReady(int width, int height) {
        JSONObject extData = new JSONObject();
        try {
            extData.put("width", width);
            extData.put("height", height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return build("onMuReady", extData);
    }

    /**
     * Phone (MU) information with the licence result.
     *
     * @param codecMode   the phone's codec mode (connection state)
     * @param state       licence state, 1 licensed
     * @param errCode     licence error code, 0 none
     * @param authChecked whether the licence was checked
     * @param message     licence message
     * @param version     licence version flags
     * @param width       video width
     * @param height      video height
     */
    public static String buildMuInfo(int codecMode, int state, int errCode, boolean authChecked,
            String message, int version, int width, int height) {
        JSONObject extData = new JSONObject();
        try {
            extData.put("codecMode", codecMode);
            extData.put("state", state);
            extData.put("errCode", errCode);
            extData.put("authChecked", authChecked);
            extData.put("message", message);
            extData.put("version", version);
            extData.put("width", width);
            extData.put("height", height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return build("muInfo", extData);
    }

    /** Same command as buildMuInfo, sent by the licence manager. */
    public static String createLicenseCommand(int codecMode, int state, int errCode, boolean authChecked,
            String message, int version, int width, int height) {
        return buildMuInfo(codecMode, state, errCode, authChecked, message, version, width, height);
    }

    /** Reply to the HU's reqHeartbeat. */
    public static String buildHeartbeat() {
        return HeartbeatResponse.build();
    }

    public static String getHeartbeatCommand() {
        return HeartbeatResponse.build();
    }

    public static String createHeartbeatResponse() {
        return HeartbeatResponse.build();
    }

    /** The command MessageChannel keeps ready to send: the heartbeat reply. */
    public static String createInitialCommand() {
        return HeartbeatResponse.build();
    }

    /** Asks the HU to start showing the projected picture. */
    public static String buildStartProjection(String packageName) {
        JSONObject extData = new JSONObject();
        try {
            extData.put("packageName", packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return build("startProjection", extData);
    }
}
