package com.iflytek.tts.TtsService;

import android.os.Environment;

/**
 * Where the Aisound voice resource is looked for on storage; when it is absent the copy in the
 * app's assets (tts/Resource.irf) is used.
 */
public class TtsResource {

    public static final String RES_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/meldeza/tts/Resource.irf";
}
