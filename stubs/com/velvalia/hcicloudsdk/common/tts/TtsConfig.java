// Stand-in for the hcicloud TTS SDK: com.velvalia.hcicloudsdk.common.tts.TtsConfig (a "key=value,key=value" config).
package com.velvalia.hcicloudsdk.common.tts;

import java.util.HashMap;
import java.util.Map;

public class TtsConfig {

    private final Map<String, String> mParams = new HashMap<>();

    public void parseStringConfig(String config) {
        mParams.clear();
        if (config == null) {
            return;
        }
        for (String pair : config.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                mParams.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
    }

    public String getParam(String key) {
        return mParams.get(key);
    }
}
