/*
 * Puts the app's message singletons and library statics back to a never-created state between
 * tests. reset first lets the live PlatformManager and VoiceBroadcast instances clean up, then
 * nulls each static field of each listed class whose type is that class, then resets the library
 * statics and clears the base URL. resetAudioState cannot replace its instance, so it copies a new
 * instance's fields into the live one.
 */
package com.ellaza.meldeza.launcher.message;

import com.ellaza.android.aitalk.AitalkManager;
import com.ellaza.meldeza.launcher.db.DatabaseManager;
import com.ellaza.meldeza.launcher.manager.MyPreferenceManager;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;
import com.ellaza.meldeza.launcher.view.aitalkpage.WmAitalkManager;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.meldeza.launcher.view.message.PlatformManager;
import com.ellaza.meldeza.launcher.view.message.VoiceBroadcast;
import com.ellaza.meldeza.launcher.views.widget.SenderDialog;
import com.meldeza.android.welink.wechat.api.WeChatUrlConfig;
import com.meldeza.android.welink.wechat.api.WechatManager;
import com.meldeza.android.welink.wechat.http.HttpDispatcher;
import com.meldeza.android.welink.wechat.http.WeChatVerifyData;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The message singletons outlive an activity (and hold its context); each test starts signed out
 * with new ones.
 */
public final class WeChatTestSupport {

    private static final Class<?>[] SINGLETONS = {PlatformManager.class, VoiceBroadcast.class,
            MyPreferenceManager.class, DatabaseManager.class, PopDialogManager.class, AitalkManager.class,
            VoiceSourceRequestManager.class, SoundRecordManager.class, WmAitalkManager.class, SenderDialog.class};

    /**
     * The cleanup calls must come before the nulling loop: once the fields are null, self returns
     * null and the old instances can no longer be reached.
     */
    static void reset() {
        try {
            PlatformManager pm = (PlatformManager) self(PlatformManager.class);
            if (pm != null) {
                pm.getWebWXPlatform().release();
            }
            VoiceBroadcast vb = (VoiceBroadcast) self(VoiceBroadcast.class);
            if (vb != null) {
                vb.removeCallbacksAndMessages(null);
            }
            // Only self-typed static fields are cleared, so a class holding its instance in a
            // field of another type keeps it.
            for (Class<?> c : SINGLETONS) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (Exception e) {
            // Any reflection failure becomes unchecked, so the test stops instead of running on
            // old state.
            throw new IllegalStateException(e);
        }
        // These run only after the reflection block succeeded, since a failure above has already
        // thrown.
        WechatManager.destroy();
        HttpDispatcher.release();
        WeChatVerifyData.reset();
        WeChatUrlConfig.getInstance().setBaseUrl("");
    }

    /**
     * The audio state (a static final instance) goes back to that of a new one. Called while the
     * activity still lives: its first use needs MainActivity.getInstance().
     */
    public static void resetAudioState(android.content.Context context) {
        try {
            AudioStateManager live = AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER;
            java.lang.reflect.Constructor<AudioStateManager> make =
                    AudioStateManager.class.getDeclaredConstructor(android.content.Context.class);
            make.setAccessible(true);
            AudioStateManager fresh = make.newInstance(context);
            // Only instance fields are copied; static fields are shared by both objects and stay
            // as they are. Final instance fields are written too, which setAccessible allows for
            // non-static fields.
            for (Field f : AudioStateManager.class.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(live, f.get(fresh));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the first static field typed as the class itself, or null when there is none, in
     * which case reset skips that cleanup.
     */
    private static Object self(Class<?> c) throws Exception {
        for (Field f : c.getDeclaredFields()) {
            if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                return f.get(null);
            }
        }
        return null;
    }
}
