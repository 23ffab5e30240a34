package com.ellaza.meldeza.launcher.manager;

/**
 * Updates of the app: the answer to the update dialog goes to an {@link OnShowUpdateListener}.
 */
public class UpdateManager {

    public interface OnShowUpdateListener {
        void onPositive();

        void onNegative();
    }
}
