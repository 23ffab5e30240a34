// Stand-in for iFlytek AIUI SDK: com.iflytek.aiui.AIUIListener (event callback of the agent).
package com.iflytek.aiui;

public interface AIUIListener {
    void onEvent(AIUIEvent event);
}
