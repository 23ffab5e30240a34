/*
 * Thin wrapper over AoaChannel that passes attach intents, data sends and stop through to the base
 * class. A registered flag makes start and reset pair their register and unregister calls once
 * each.
 */
package com.meldeza.android.welink.control;

import android.content.Context;
import android.content.Intent;

public final class ControlReceiver extends AoaChannel {

    public ControlReceiver(Context c, ChannelCallback callback) {
        super(c, callback);
    }


    @Override
    public final void handleAttachIntent(Intent intent) {
        super.handleAttachIntent(intent);
    }

    @Override
    public final void stop() {
        super.stop();
    }

    @Override
    public final void sendData(int iType, byte[] arrayOfByte) {
        super.sendData(iType, arrayOfByte);
    }

    /**
     * Keeps repeated start or reset calls from registering or unregistering twice.
     */
    private boolean registered;

    public final void handleIntent(Intent intent) {
        handleAttachIntent(intent);
    }

    public final void start() {
        if (!registered) {
            registered = true;
            register();
        }
    }

    /**
     * Stops the channel first, then unregisters only if start had registered.
     */
    public final void reset() {
        stop();
        if (registered) {
            registered = false;
            unregister();
        }
    }
}
