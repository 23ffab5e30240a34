/*
 * Holds facts about the head unit as strings that start empty. update merges one requestWeLink
 * extData object into them and changes only the keys that object carries, so fields missing from a
 * later message keep their earlier values.
 */
package com.meldeza.android.welink.model;

import org.json.JSONObject;

/**
 * Facts about the connected head unit, from its requestWeLink command.
 */
public class HuDeviceInfo {
    private String huVersion = "";
    private String guid = "";
    private String model = "";

    public final String getHuVersion() {
        return huVersion;
    }

    public final void setHuVersion(String huVersion) {
        this.huVersion = huVersion;
    }

    public final String getGuid() {
        return guid;
    }

    public final void setGuid(String guid) {
        this.guid = guid;
    }

    public final String getModel() {
        return model;
    }

    /** Takes the fields present in the requestWeLink extData. */
    public final void update(JSONObject extData) {
        // A null extData leaves every field as it was.
        if (extData == null) {
            return;
        }
        // The has check and the current value as fallback both keep a field when its key is
        // absent.
        if (extData.has("guid")) {
            guid = extData.optString("guid", guid);
        }
        if (extData.has("model")) {
            model = extData.optString("model", model);
        }
        // huVersion sits inside the nested "vers" object, so a missing or non-object vers leaves
        // it unchanged. For example, {"guid":"a","vers":{"huVersion":"2"}} sets guid and huVersion
        // and keeps model.
        JSONObject vers = extData.optJSONObject("vers");
        if (vers != null && vers.has("huVersion")) {
            huVersion = vers.optString("huVersion", huVersion);
        }
    }
}
