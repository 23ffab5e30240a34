/*
 * Tracks phone call state and moves the launcher into or out of a call mode. Phone-state
 * broadcasts reach a PhoneReceiver whose listener calls incomingCall for ringing and off-hook and
 * endingCall for idle, and onControlPhoneState drives the same two paths from integer codes. Both
 * paths check Configs.isTelphoneState, do their work on the UI thread and flip that flag, so
 * repeated events in the same state are ignored. The context must be a MainActivity, because both
 * paths cast it to MainActivity.
 */
package com.ellaza.meldeza.launcher.manager.phone;

import android.content.Context;
import android.content.IntentFilter;

import com.ellaza.android.model.CommandInfo;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.meldeza.launcher.receive.PhoneReceiver;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.meldeza.launcher.view.message.VoiceBroadcast;

import java.util.Timer;

public class BtPhoneManager {

    /**
     * Codes accepted by onControlPhoneState; any other value is ignored.
     */
    private static final int PHONE_START_STATE = 1;
    private static final int PHONE_END_STATE = 2;
    private Timer mTimer;
    private PhoneReceiver phoneReceiver;
    private Context context;

    public BtPhoneManager(Context context) {
        this.context = context;
    }

    /**
     * Must run before unRegisterPhoneReceiver, which relies on phoneReceiver and mTimer being set
     * here.
     */
    public void registerPhoneReceiver() {
        // 获取通话状态，监听电话状态
        IntentFilter intentFilterPhone = new IntentFilter();
        intentFilterPhone.addAction("android.intent.action.PHONE_STATE");
        phoneReceiver = new PhoneReceiver();
        phoneReceiver.setTelePhonyWorkListener(telePhonyWorkListener);
        context.registerReceiver(phoneReceiver, intentFilterPhone);
        mTimer = new java.util.Timer();
    }

    /**
     * Cancels the timer and clears it so a later call does not cancel it again.
     */
    public void unRegisterPhoneReceiver() {
        if (phoneReceiver != null)
            context.unregisterReceiver(phoneReceiver);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 状态监听器
     */
    private PhoneReceiver.DoTelePhonyWorkListener telePhonyWorkListener = new PhoneReceiver.DoTelePhonyWorkListener() {


        @Override
        public void callStateIdle() {
            endingCall();

        }

        // Ringing and off-hook both enter call mode; the flag check in incomingCall keeps the
        // second of them from repeating the work.
        @Override
        public void callStateRinging() {
            //拨号响铃的回调
            LogManager.d("callLog", " callStateRinging :   + incomingCall");
            incomingCall();

        }

        @Override
        public void callStateOffHook() {
            //拨号接通的回调
            LogManager.d("callLog", "callStateOffHook: ");
            incomingCall();
        }
    };

    /**
     * Lets callers outside the broadcast path switch call mode, for example 1 enters it and 2
     * leaves it.
     */
    public void onControlPhoneState(int state) {
        if (state == PHONE_START_STATE) {
            incomingCall();
        } else if (state == PHONE_END_STATE) {
            endingCall();
        }
    }

    /**
     * 来电
     */
    private void incomingCall() {
        // Only enters call mode when not already in it.
        if (!Configs.isTelphoneState) {
            ((MainActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        // Set first inside the runnable so the audio manager and later checks see
                        // the call as active.
                        Configs.isTelphoneState = true;
                        AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setTelplaying(true);
                        boolean weatherIn = VoiceBroadcast.getInstance(context).isWeatherIn();
                        // A weather broadcast in progress is stopped so it does not play over the
                        // call.
                        if (weatherIn){
                            VoiceBroadcast.getInstance(context).stopWeather();
                        }
                        if (AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.checkBackgroundVRPlaying()) {
                            VoiceBroadcast.getInstance(context).stop();
                        }
                        // Closes any open recording before the pages are told with code 102 and
                        // the callRINGING command is sent.
                        SoundRecordManager.getSoundRecordManager().dismiss();
                        ((MainActivity) context).sendToPage(10019, 102, null);
                        ((MainActivity) context).sendToPage(10001, 102, null);
                        ((MainActivity) context).sendToPage(1, 102, null);
                        CommandInfo commandInfo = new CommandInfo();
                        commandInfo.setMethod("callRINGING");
                        MainApplication.getInstance().onCommandReceiveVoice(context, commandInfo);
                }
            });

        }
    }

    /**
     * 电话挂断
     */
    private void endingCall() {
        // Only leaves call mode if it was entered.
        if (Configs.isTelphoneState) {
            ((MainActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Configs.isTelphoneState = false;
                    AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setTelplaying(false);
                    // Clears the broadcast flag before resume so playback can restart.
                    VoiceBroadcast.getInstance(context).resetBroadcastingFlag();
                    // Playback is resumed whether or not the app is in the foreground.
                    if (!MainActivity.getInstance().isAppLifForeground()) {
                        VoiceBroadcast.getInstance(context).resume();
                    } else {
                        VoiceBroadcast.getInstance(context).resume();
                    }
                    ((MainActivity) context).sendToPage(10019, 101, null);
                    ((MainActivity) context).sendToPage(10001, 101, null);
                    ((MainActivity) context).sendToPage(1, 101, null);
                    // Pages get code 101 above, then the callIDLE command mirrors the callRINGING
                    // one sent on entry.
                    CommandInfo ci = new CommandInfo();
                    ci.setMethod("callIDLE");
                    MainApplication.getInstance().onCommandReceiveVoice(context, ci);
                }
            });
        }
    }
}
