// Stand-in for the native map engine (libmapbar_navicore): the natives of com.ellaza.mapdal.TTSManager.
// The engine speaks by calling the handler it was given at init (onPlayTTSText) on its worker
// thread, one text after another; the call blocks while the text is played. The handler is kept
// as long as TTSManager's own (static) state is, which no test resets.
package com.ellaza.engine;

import com.ellaza.mapdal.TTSManager;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TTSManager.class)
public class ShadowTTSManager {
    private static volatile Object sHandler;

    @Implementation
    protected static void nativeInit(@ClassName("com.ellaza.mapdal.TTSManager$InternalEventHandler") Object handler) {
        sHandler = handler;
    }

    @Implementation
    protected static void nativeCleanup() {
        sHandler = null;
    }

    /** Speaks the text on the engine's worker thread, then runs done there. */
    static void play(final String text, final Runnable done) {
        Engine.worker().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Engine.call(sHandler, "onPlayTTSText", text);
                } finally {
                    if (done != null) {
                        done.run();
                    }
                }
            }
        });
    }
}
