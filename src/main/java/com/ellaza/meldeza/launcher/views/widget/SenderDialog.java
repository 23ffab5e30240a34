/*
 * Shows a full-screen voice-message overlay inside MainActivity's main container, records a clip,
 * and sends it to a chat contact. The audio comes from one of two sources: the phone's recorder
 * through MessageRecord, or PCM chunks from the car that are appended to a file. The class is a
 * single shared Handler that drives a 60-second countdown with delayed messages. When recording
 * ends, the AMR file is uploaded on a background thread, and the result comes back as a message
 * that is turned into a text and sent through PlatformManager. The expected order is
 * showFullScreenWithPremission, then showFullScreen(info), then RECOID_DAILOG, then
 * showFullScreen(info, listener), then a stop path, then upload, then UPLOAD_COMPLETE or
 * UPLOAD_FAILURE.
 */
package com.ellaza.meldeza.launcher.views.widget;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.bean.message.WeMessage;
import com.ellaza.meldeza.launcher.manager.PermissionLimitViewManager;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.manager.XPermissionManager;
import com.ellaza.meldeza.launcher.util.AppUtils;
import com.ellaza.meldeza.launcher.util.AudioTransfer;
import com.ellaza.meldeza.launcher.util.CommonUtil;
import com.ellaza.meldeza.launcher.util.FileUploader;
import com.ellaza.meldeza.launcher.util.IThread;
import com.ellaza.meldeza.launcher.util.TransferThread;
import com.ellaza.meldeza.launcher.view.aitalkpage.WmAitalkManager;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.OnRecordListener;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.meldeza.launcher.view.message.MessageAction;
import com.ellaza.meldeza.launcher.view.message.MessageRecord;
import com.ellaza.meldeza.launcher.view.message.PlatformManager;
import com.ellaza.meldeza.launcher.view.message.VoiceBroadcast;
import com.ellaza.meldeza.launcher.view.message.WebWXPlatform;
import com.meldeza.android.welink.wechat.model.ContactInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发送窗口（信息、音频）
 */
public class SenderDialog extends Handler {

    /**
     * The one shared instance; release() clears it so the next getInstance call builds a fresh
     * one.
     */
    private static SenderDialog sSenderDialog = null;
    /**
     * Message codes handled in handleMessage: COUNT_START ticks once per second, COUNT_COMPLETE
     * ends recording at the limit, UPLOAD_COMPLETE and UPLOAD_FAILURE carry the upload result back
     * from the worker thread, and RECOID_DAILOG fires 2 s after the preparation screen.
     */
    private static final int COUNT_START = 111;
    private static final int COUNT_COMPLETE = 999;
    private static final int UPLOAD_COMPLETE = 888;
    private static final int UPLOAD_FAILURE = 777;
    private static final int RECOID_DAILOG = 666;
    /**
     * Recording limit in seconds; mCount counts down from this value, so mTimeLimit - mCount is
     * the number of elapsed seconds.
     */
    private final int mTimeLimit = 60;//限制长度
    protected Context mContext = null;
    private OnSendListener mOnSendListener = null;
    private View mRecordView = null;
    private View mView = null;
    private FrameLayout mFrameLayout;
    /**
     * Remaining seconds. It equals mTimeLimit until the first tick, which is how the stop paths
     * detect a recording shorter than one second.
     */
    private int mCount = mTimeLimit;
    /**
     * Recorded length in seconds, passed to the upload as timeLong. It is set from mCount before
     * clearCount resets the counter, and zeroed once an upload result is handled.
     */
    private int mCost = 0;
    /**
     * True while the recording overlay is attached; it blocks a second showFullScreen(info,
     * listener) and gates stop().
     */
    private boolean mIsShowFullScreen = false;
    /**
     * Set on the first exit tap so further taps do nothing until dismiss() clears it.
     */
    private boolean mDismissing = false;
    /**
     * Keeps the "too short" alert from showing more than once per session; dismiss() resets it.
     */
    private boolean mIsShowFailure = false;
    private MainActivity mMainActivity;
    private ContactInfo mContactInfo = null;
    /**
     * Fixed when recording starts, so the stop paths know whether to detach the car listener or
     * stop MessageRecord.
     */
    private boolean mRecordFromCar = false;

    private SenderDialog(Context context) {
        mContext = context;
    }

    /**
     * The context is only used when the instance is first created; later calls return the existing
     * instance whatever context they pass. Many methods cast mContext to MainActivity, so it must
     * be one.
     */
    public static SenderDialog getInstance(Context context) {
        if (sSenderDialog == null) {
            synchronized (SenderDialog.class) {
                sSenderDialog = new SenderDialog(context);
            }
        }
        return sSenderDialog;
    }

    /**
     * 申请录音权限
     *
     * @param info
     */
    public void showFullScreenWithPremission(final ContactInfo info) {
        // Asks for RECORD_AUDIO. When granted, the preparation screen is shown; when permanently
        // refused, a dialog offers the settings page; a plain refusal does nothing.
        XPermissionManager.getInstance((MainActivity) mContext).requestPermissions(102, new String[]{Manifest.permission.RECORD_AUDIO}, new XPermissionManager.OnPermissionListener() {

            @Override
            public void onPermissionGranted() {
                showFullScreen(info);
            }

            @Override
            public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDeny, String permissionName) {
                if (alwaysDeny) {
                    PopDialogManager.getInstance(mContext).showPermissionDialog(104, permissionName, new OnDialogListener() {

                        @Override
                        public void onOk() {
                            XPermissionManager.getInstance((AppActivity) mContext).openSettingsPage();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }

            @Override
            public void onShowTips(int requestCode, boolean show) {
                // Tips are only shown while connected to the car, but they are hidden whatever the
                // connection state.
                if (show) {
                    if (Configs.isConnectCar)
                        PermissionLimitViewManager.getInstance((AppActivity) mContext).showPermissonTips(requestCode);
                } else
                    PermissionLimitViewManager.getInstance((AppActivity) mContext).dismissPermissionTips();
            }
        });
    }

    /**
     * 准备录制页面
     *
     * @param info
     */
    public void showFullScreen(ContactInfo info) {
        // Prepares recording: it cancels voice wake-up, broadcasts startMute, and tells the car
        // about the voice state and microphone. It then overlays the preparation layout and
        // schedules RECOID_DAILOG 2000 ms later; that handler removes this view and either starts
        // recording or undoes these car settings, depending on Configs.huMicState.
        SoundRecordManager.getSoundRecordManager().cancelAwakeUp();
        SoundRecordManager.getSoundRecordManager().sendBroadCast("startMute");
        WmAitalkManager.getInstance(mContext).sendVrState(1);
        WmAitalkManager.getInstance(mContext).sendMICToCar(true);
        mContactInfo = info;
        mRecordView = LayoutInflater.from(mContext).inflate(R.layout.dialog_wxrecord_fullscreen, null, false);
        showDialogFullscreen(mRecordView);
        sendEmptyMessageDelayed(RECOID_DAILOG, 2000);
    }

    /**
     * Removes the preparation view only when both the container and that view exist.
     */
    private void dismissPrepare() {
        if (mFrameLayout != null && mRecordView != null)
            mFrameLayout.removeView(mRecordView);
    }

    /**
     * 开始录制
     *
     * @param info
     * @param listener
     */
    public void showFullScreen(ContactInfo info, OnSendListener listener) {
        // Guard against re-entry: while the overlay is shown, a second call is ignored and the
        // first call's contact and listener stay in effect.
        if (mIsShowFullScreen)
            return;
        Configs.isShowWXSendView = true;
        mIsShowFullScreen = true;
        mContactInfo = info;
        mOnSendListener = listener;
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_sender_fullscreen, null, false);
        TextView nicknameView = (TextView) mView.findViewById(R.id.sender_content);
        String nickName = "";
        // Prefers the platform's current record for the same user name, so an up-to-date nickname
        // is shown; otherwise it falls back to the passed contact. With a null contact the title
        // gets an empty name.
        if (mContactInfo != null) {
            String userName = mContactInfo.getUserName();
            ContactInfo destinationContactInfo = PlatformManager.getInstance(mContext).getWebWXPlatform().getUserInfoByUserName(userName);
            if (destinationContactInfo == null) {
                nickName = mContactInfo.getNickName();
            } else {
                nickName = destinationContactInfo.getNickName();
            }
            // Only names longer than 10 characters are shortened. For example, a 12-character name
            // becomes its first 8 characters plus "...群" when the user name starts with "@@", and
            // its first 9 characters plus "..." otherwise.
            if (!TextUtils.isEmpty(nickName) && nickName.length() > 10) {
                if (userName != null && userName.startsWith("@@")) {
                    nickName = nickName.substring(0, 8);
                    nickName = nickName + "...群";
                } else {
                    nickName = nickName.substring(0, 9);
                    nickName = nickName + "...";
                }
            }
        }
        String title = mContext.getResources().getString(R.string.sender_content);
        // The resource string is a format with one placeholder, which receives the nickname.
        String sendTitle = String.format(title, nickName);
        nicknameView.setText(sendTitle);
        showDialogFullscreen(mView);
        boolean liveIn = VoiceBroadcast.getInstance(mContext).isLiveIn();
        boolean breakIn = VoiceBroadcast.getInstance(mContext).isBreakIn();
        boolean weatherIn = VoiceBroadcast.getInstance(mContext).isWeatherIn();
        // Pauses voice broadcasting if any of the three kinds is playing. Every stop path resumes
        // it.
        if (liveIn || breakIn || weatherIn) {
            VoiceBroadcast.getInstance(mContext).pause();
        }
        // Starts the animation, then recording, then sets the click-blocking flag on the overlay
        // view; dismiss() clears that flag again.
        animationRecordStart();
        actionStartRecord();
        CommonUtil.setFrameLayoutNoClick(true, mView);
    }

    /**
     * Acts only when the context is MainActivity. It adds the given view (the parameter shadows
     * the field) at full size to main_container.
     */
    private void showDialogFullscreen(View mView) {
        if (mContext instanceof MainActivity) {
            mMainActivity = (MainActivity) mContext;
            mFrameLayout = (FrameLayout) mMainActivity.findViewById(R.id.main_container);
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            if (mView != null) {
                try {
                    mFrameLayout.addView(mView, params);
                }catch (Exception exception){
                    // If adding fails, the visibility flags are reset so isShowing() reports false
                    // and a later showFullScreen is not blocked.
                    Configs.isShowWXSendView = false;
                    mIsShowFullScreen = false;
                    exception.printStackTrace();
                }

            }
        }
    }

    public boolean isShowing() {
        return mIsShowFullScreen;
    }

    /**
     * Loads the recording frame animation from resources, sets it as the send button's background,
     * and starts it.
     */
    private void animationRecordStart() {
        if (mView != null) {
            ImageView exit = (ImageView) mView.findViewById(R.id.action_message_send);
            AnimationDrawable animation = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.audio_recording_frame);
            exit.setBackground(animation);
            animation.start();
        }
    }

    /**
     * Replaces the send button's background with a newly loaded instance of the same animation and
     * stops it.
     */
    private void animationRecordStop() {
        if (mView != null) {
            ImageView exit = (ImageView) mView.findViewById(R.id.action_message_send);
            AnimationDrawable animation = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.audio_recording_frame);
            exit.setBackground(animation);
            animation.stop();
        }
    }

    /**
     * 停止录制
     *
     * @param sendIfRecording
     */
    public void stop(boolean sendIfRecording) {
        // Does nothing unless the overlay is showing. sendIfRecording chooses between uploading
        // the clip and discarding it.
        if (isShowing()) {
            if (sendIfRecording) {
                stopAndSend();
            } else {
                stopWithoutSend();
            }
        }
    }

    /**
     * 停止录制并发送
     */
    public void stopAndSend() {
        animationRecordStop();
        // At least one countdown tick means at least a second was recorded. For example, after 5
        // ticks mCount is 55 and mCost is 5, which is then uploaded. With no tick, recording is
        // stopped without upload and the short-recording alert is shown once.
        if (mCount < mTimeLimit) {
            mCost = mTimeLimit - mCount;
            actionCompleteRecord();
        } else {
            if (!mIsShowFailure) {
                mIsShowFailure = true;
                if (mRecordFromCar) {
                    actionCompleteRecordFromCar();
                } else {
                    MessageRecord.getInstance().stopRecord();
                }
                ((MainActivity) mContext).showAlert("录音时间太短");
            }
        }
        // clearCount recomputes mCost from the unchanged mCount, so the elapsed seconds survive
        // for the car path's later upload, and mCount goes back to 60.
        clearCount();
        VoiceBroadcast.getInstance(mContext).resume();
        dismiss();
    }

    /**
     * 停止录制，不发送
     */
    public void stopWithoutSend() {
        // Stops whichever source is recording, resets the counter, closes the overlay, and reports
        // a send failure through the shared callback.
        animationRecordStop();
        if (mRecordFromCar) {
            actionCompleteRecordFromCar();
        } else {
            MessageRecord.getInstance().stopRecord();
        }
        clearCount();
        VoiceBroadcast.getInstance(mContext).resume();
        dismiss();
        wechatSDKSendCallback.onFailure();
    }


    /**
     * Outcome of the platform send. Both results log and move the current contact to the top of
     * the platform's contact list; failure also adds a dialog ID to PopDialogManager.
     */
    private MessageAction.SendCallback wechatSDKSendCallback = new MessageAction.SendCallback() {

        @Override
        public void onSuccess() {
            AppUtils.writeTxtToFile("wechat", "**********Wechat**********SDK wechat send message Success");
            WebWXPlatform webWXPlatform = PlatformManager.getInstance(mContext).getWebWXPlatform();
            if (mContactInfo != null) {
                webWXPlatform.contactStickTopInArray(mContactInfo);
            }
        }

        @Override
        public void onFailure() {
            AppUtils.writeTxtToFile("wechat", "**********Wechat**********SDK wechat send message failure");
            WebWXPlatform webWXPlatform = PlatformManager.getInstance(mContext).getWebWXPlatform();
            if (mContactInfo != null) {
                webWXPlatform.contactStickTopInArray(mContactInfo);
            }
            PopDialogManager.getInstance(mContext).addDialogID(19);
        }
    };

    /**
     * 设置静音
     *
     * @param mute
     */
    private void setStreamMute(boolean mute) {
        // Mutes or unmutes STREAM_MUSIC. Recording start mutes it, and dismiss and dismissRelease
        // unmute it.
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
    }

    /**
     * Undoes what showFullScreen set up: microphone and voice state to the car, click blocking,
     * visibility flags, music mute and the mute broadcast. Wake-up is re-armed only when no
     * location broadcast is playing. Finally the overlay is removed and MainActivity is notified.
     */
    private void dismiss() {
        WmAitalkManager.getInstance(mContext).sendMICToCar(false);
        WmAitalkManager.getInstance(mContext).sendVrState(2);
        CommonUtil.setFrameLayoutNoClick(false, mView);
        Configs.isShowWXSendView = false;
        mIsShowFullScreen = false;
        mIsShowFailure = false;
        setStreamMute(false);
        SoundRecordManager.getSoundRecordManager().sendBroadCast("cancelMute");
        if (!VoiceBroadcast.getInstance(mContext).isLocationIn()) {
            SoundRecordManager.getSoundRecordManager().awakeUp();
        }
        if (mView != null && mFrameLayout != null) {
            mFrameLayout.removeView(mView);
        }
        mDismissing = false;
        ((MainActivity) mContext).sendToPage(1, 118, null);
    }

    /**
     * Reduced teardown used by release(); unlike dismiss(), it sends nothing to the car, the
     * broadcasts or MainActivity.
     */
    private void dismissRelease() {
        Configs.isShowWXSendView = false;
        mIsShowFullScreen = false;
        mIsShowFailure = false;
        setStreamMute(false);
        if (mView != null) {
            mFrameLayout.removeView(mView);
        }
        mDismissing = false;
    }

    private void actionStartRecord() {
        // Car recording is used only when connected to the car and the configured type is
        // carRecording; every other case records on the phone.
        mRecordFromCar = Configs.isConnectCar && Configs.recordingType == AppUtils.RecordType.carRecording;
        if (!Configs.isConnectCar) {
            actionStartRecordFromPhone();
            return;
        }
        if (Configs.recordingType == AppUtils.RecordType.carRecording) {
            actionStartRecordFromCar();
        } else {
            actionStartRecordFromPhone();
        }
    }

    /**
     * 从车机录制
     */
    private void actionStartRecordFromCar() {
        AppUtils.writeTxtToFile("wechat", "**********Wechat**********SenderDialog start record from car");
        // Deletes the temp, AMR and raw PCM files left from an earlier recording before new chunks
        // are written to pcm16.
        String amrFilePath = MessageRecord.getInstance().getAMRFilePath();
        String tempFilePath = MessageRecord.getInstance().getAudioTempFilePath();
        File temp = new File(tempFilePath);
        if (temp.exists()) {
            temp.delete();
        }
        File amr = new File(amrFilePath);
        if (amr.exists()) {
            amr.delete();
        }
        File f = new File(pcm16);
        if (f.exists()) {
            f.delete();
        }
        setStreamMute(true);
        ImageView exit = (ImageView) mView.findViewById(R.id.action_message_send_exit);
        ImageView send = (ImageView) mView.findViewById(R.id.action_message_send);
        // The countdown starts at once here, while the phone path waits for onPrepared. Each chunk
        // the car delivers through MainActivity's record listener is written to pcm16.
        startCount();
        ((MainActivity) mContext).setWXRecordListener(new OnRecordListener() {

            @Override
            public void onReceiveRecordChange(byte[] mediaData) {
                AppUtils.writePcm2File(mediaData, pcm16, true);
            }
        });

        send.setOnClickListener(onClickListener);
        exit.setOnClickListener(onClickListener);
    }

    /**
     * 从手机录制
     */
    private void actionStartRecordFromPhone() {
        AppUtils.writeTxtToFile("wechat", "**********Wechat**********SenderDialog start record from phone");
        ((MainActivity) mContext).sendToPage(1, 117, null);
        MessageRecord.getInstance().startRecord(new MessageRecord.OnRecordListener() {

            @Override
            public void onError() {
                // On a recorder error, the overlay shows the error text and the send button is
                // disabled. Like stopAndSend, the clip is uploaded if at least one second was
                // counted, otherwise the short alert is shown. The overlay is not dismissed here.
                animationRecordStop();
                TextView nickname = (TextView) mView.findViewById(R.id.sender_content);
                ImageView send = (ImageView) mView.findViewById(R.id.action_message_send);
                nickname.setText(mContext.getResources().getString(R.string.message_record_error));
                send.setOnClickListener(null);
                if (mOnSendListener != null) {
                    mOnSendListener.onEnd();
                }
                if (mCount < mTimeLimit) {
                    mCost = mTimeLimit - mCount;
                    actionCompleteRecord();
                } else {
                    if (!mIsShowFailure) {
                        mIsShowFailure = true;
                        MessageRecord.getInstance().stopRecord();
                        ((MainActivity) mContext).showAlert("录音时间太短");
                    }
                }
                clearCount();
            }

            @Override
            public void onPrepared() {
                if (mOnSendListener != null)
                    mOnSendListener.onPrepared();
                setStreamMute(true);
                startCount();
                ImageView exit = (ImageView) mView.findViewById(R.id.action_message_send_exit);
                ImageView send = (ImageView) mView.findViewById(R.id.action_message_send);
                send.setOnClickListener(onClickListener);
                exit.setOnClickListener(onClickListener);
            }

            @Override
            public void unavailable(int code) {
                // The recorder cannot be used: the counter is reset, the unavailable text is
                // shown, and only the exit button stays active so the user can close the overlay.
                AppUtils.writeTxtToFile("录音失败", "code==" + code);
                clearCount();
                animationRecordStop();
                TextView nickname = (TextView) mView.findViewById(R.id.sender_content);
                ImageView send = (ImageView) mView.findViewById(R.id.action_message_send);
                ImageView exit = (ImageView) mView.findViewById(R.id.action_message_send_exit);
                nickname.setText(mContext.getResources().getString(R.string.message_record_unavailable));
                send.setOnClickListener(null);
                exit.setOnClickListener(onClickListener);
            }
        });
    }

    /**
     * 开始计时
     */
    private void startCount() {
        // Clears pending ticks first so only one chain of COUNT_START messages runs; the first
        // tick comes 1 s later.
        clearCount();
        sendEmptyMessageDelayed(COUNT_START, 1000);
    }

    /**
     * 清除计数
     */
    private void clearCount() {
        // Drops pending countdown messages and resets the counter, keeping the elapsed seconds in
        // mCost.
        removeMessages(COUNT_START);
        removeMessages(COUNT_COMPLETE);
        mCost = mTimeLimit - mCount;
        mCount = mTimeLimit;
    }

    /**
     * Shared by the send and exit buttons and dispatched by view ID.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_message_send:
                    stopAndSend();
                    break;
                case R.id.action_message_send_exit:
                    // Exit discards the recording without uploading. Unlike stopWithoutSend, it
                    // does not report a failure. mDismissing ignores repeated taps until dismiss()
                    // resets it.
                    if (!mDismissing) {
                        mDismissing = true;
                        clearCount();
                        if (mRecordFromCar) {
                            actionCompleteRecordFromCar();
                        } else {
                            MessageRecord.getInstance().stopRecord();
                        }
                        VoiceBroadcast.getInstance(mContext).resume();
                        dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Runs on this Handler's looper thread. The upload worker posts its result here, so view
        // and listener calls stay on that thread.
        switch (msg.what) {
            case COUNT_START:
                // Each tick removes one second and schedules the next. Starting from 60, the 60th
                // tick reaches 0 and posts COUNT_COMPLETE with mCost 60.
                mCount--;
                if (mCount > 0) {
                    sendEmptyMessageDelayed(COUNT_START, 1000);
                } else {
                    sendEmptyMessage(COUNT_COMPLETE);
                }
                break;
            case COUNT_COMPLETE:
                // The limit was reached, so the clip is sent automatically and the overlay closed
                // as if send had been pressed.
                mCost = mTimeLimit - mCount;
                actionCompleteRecord();
                clearCount();
                dismiss();
                VoiceBroadcast.getInstance(mContext).resume();
                break;
            case UPLOAD_COMPLETE:
                // A missing bundle key reads as "". Non-empty data is passed to the listener and
                // sent as a WeMessage to the contact's user name; empty data goes to the failure
                // callback.
                mCost = 0;
                String data = null;
                String destinationId = null;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    data = bundle.getString("data", "");
                    destinationId = bundle.getString("destinationId", "");
                }
                if (!TextUtils.isEmpty(data)) {
                    AppUtils.writeTxtToFile("wechat", "UPLOAD_COMPLETE");
                    if (mOnSendListener != null) {
                        mOnSendListener.onUploadComplete(data);
                    }
                    WeMessage m = new WeMessage();
                    m.setContent(data);
                    m.setDestinationId(destinationId);
                    m.setPlatform(0);
                    PlatformManager.getInstance(mContext).sendMessage(m, wechatSDKSendCallback);
                } else {
                    wechatSDKSendCallback.onFailure();
                }
                break;
            case UPLOAD_FAILURE:
                // The listener receives null to signal that no text was produced.
                AppUtils.writeTxtToFile("wechat", "UPLOAD_FAILURE");
                mCost = 0;
                if (mOnSendListener != null) {
                    mOnSendListener.onUploadComplete(null);
                }
                //微信发送失败
                wechatSDKSendCallback.onFailure();
                break;
            case RECOID_DAILOG:
                // Fires 2 s after the preparation screen. If Configs.huMicState is set, recording
                // starts with no listener; otherwise the car microphone and voice state are
                // reverted and a dialog ID is inserted at the front of PopDialogManager's queue.
                dismissPrepare();
                if (Configs.huMicState) {
                    showFullScreen(mContactInfo, null);
                } else {
                    WmAitalkManager.getInstance(mContext).sendMICToCar(false);
                    WmAitalkManager.getInstance(mContext).sendVrState(2);
                    PopDialogManager.getInstance(mContext).insertDialogID(0, 63);
                }
                break;
        }
    }


    /**
     * Runs on a worker thread and uploads one AMR file; the contact and duration are captured when
     * it is created.
     */
    private class UploadRunnable implements Runnable {
        ContactInfo info = null;
        File file = null;
        int time;

        UploadRunnable(ContactInfo info, File file, int time) {
            this.info = info;
            this.file = file;
            this.time = time;
        }

        @Override
        public void run() {
            AppUtils.writeTxtToFile("wechat", "UploadRunnable upLoad");
            Thread.currentThread().setName("welinklauncher_wxAudioFileUpload");
            // Form fields sent with the file: the format, a type value, and the duration in
            // seconds.
            Map<String, String> params = new HashMap<String, String>();
            params.put("audioFormat", "amr");
            params.put("type", "2");
            params.put("timeLong", String.valueOf(time));
            JSONObject jsonObj = FileUploader.uploadFile(params, file);
            // dataFormat turns the server reply into the message text; a null or empty result
            // becomes UPLOAD_FAILURE.
            String data = dataFormat(jsonObj);
            Message message = Message.obtain();

            if (!TextUtils.isEmpty(data)) {
                Bundle bundle = new Bundle();
                // Without a contact, no destinationId is put in the bundle, and the handler then
                // reads it as "".
                if (info != null) {
                    String destinationId = info.getUserName();
                    bundle.putString("destinationId", destinationId);
                } else {
                    AppUtils.writeTxtToFile("wechat", "**********Wechat**********SenderDialog" + "start upload data ContactInfo is null！！！");
                }
                bundle.putString("data", data);
                message.setData(bundle);
                message.what = UPLOAD_COMPLETE;
            } else {
                message.what = UPLOAD_FAILURE;
            }
            // Posts the result to this Handler so the rest of the send runs on its thread.
            sendMessage(message);
        }
    }

    /**
     * Down-samples the raw car recording from pcm16 into pcm8, reads pcm8 back as a list of
     * chunks, then deletes both files so the next car recording starts from nothing.
     */
    private ArrayList<byte[]> DownloadSample() {
        AppUtils.simpleDownSample(pcm16, pcm8);
        ArrayList<byte[]> pcmData = AppUtils.readFormFile(pcm8);
        deleteFile(pcm16);
        deleteFile(pcm8);
        return pcmData;
    }

    /**
     * Returns true only when a regular file existed and deletion was attempted; the result of
     * delete() itself is not checked.
     */
    public boolean deleteFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        if (file.isFile() && file.exists()) {
            file.delete();
            flag = true;
        }
        return flag;
    }

    /**
     * 开始上传
     * @param info
     * @param file
     * @param time
     */
    private void startUpload(ContactInfo info, File file, int time) {
        // Each upload runs on its own new IThread.
        Runnable r = new UploadRunnable(info, file, time);
        new IThread(r).start();
    }

    /**
     * Builds the outgoing text from the upload reply. A missing status counts as 200, and any
     * other status gives null. A non-empty msg becomes "{welink}-" plus msg, for example
     * "{welink}-hi". Otherwise the link is the url field, or a fixed base address followed by
     * data. If the reply has text, the result is that text with the link appended; if not, it is
     * the user's nickname, or "我" when unknown, followed by a fixed sentence and the link. Any
     * JSON error leaves the result null.
     */
    private String dataFormat(JSONObject jsonObj) {
        String s = null;
        try {
            if (jsonObj != null) {
                int status = 0;
                if (jsonObj.has("status")) {
                    status = jsonObj.getInt("status");
                } else {
                    status = 200;
                }
                if (status == 200) {
                    String data = null;
                    String msg = null;
                    String url = null;
                    String text = null;
                    if (jsonObj.has("msg")) {
                        msg = jsonObj.getString("msg");
                    }
                    if (!TextUtils.isEmpty(msg)) {
                        msg = "{welink}-" + msg;
                        s = new String(msg.getBytes(), "utf-8");
                    } else {
                        if (jsonObj.has("data")) {
                            data = jsonObj.getString("data");
                        }
                        if (jsonObj.has("url")) {
                            url = jsonObj.getString("url");
                        }
                        if (jsonObj.has("text")) {
                            text = jsonObj.getString("text");
                        }
                        if (TextUtils.isEmpty(url)) {
                            url = "https://wdservice.example/welink/getWelinkJsp?vk=" + data;
                        }
                        if (!TextUtils.isEmpty(text)) {
                            text = text + url;
                            s = new String(text.getBytes(), "utf-8");
                        } else {
                            WebWXPlatform webWXPlatform = PlatformManager.getInstance(mContext).getWebWXPlatform();
                            ContactInfo userInfo = webWXPlatform.getUserInfo();
                            String me = "我";
                            if (userInfo != null) {
                                me = userInfo.getNickName();
                            }
                            text = me + "正在使用趣驾微信给你发送语音消息：" + url;
                            s = new String(text.getBytes(), "utf-8");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Raw PCM written by the car listener, and the down-sampled copy made from it, both on
     * external storage.
     */
    private String pcm16 = Environment.getExternalStorageDirectory()
            .toString()
            + "/Test/record.pcm";
    private String pcm8 = Environment.getExternalStorageDirectory().toString()
            + "/Test/record8.pcm";

    /**
     * Callbacks to the caller: onPrepared when the phone recorder is ready, onEnd on a recorder
     * error, and onUploadComplete with the sent text, or null when the upload failed.
     */
    public interface OnSendListener {
        public void onEnd();

        public void onPrepared();

        public void onUploadComplete(String text);
    }


    /**
     * With car recording, TransferThread encodes the PCM chunks to "audio/3gpp" at MessageRecord's
     * AMR path, and on success uploads that file using mCost as read at that moment; a failure
     * goes to the send-failure callback. Otherwise the phone recorder is stopped and its AMR file
     * is uploaded if it exists.
     */
    public void transferAudio(final ArrayList<byte[]> bytes) {
        if (Configs.recordingType == AppUtils.RecordType.carRecording) {
            TransferThread.Builder builder = new TransferThread.Builder();
            builder.setCoderDecoder(2);
            String armFile = MessageRecord.getInstance().getAMRFilePath();
            String srcPath = MessageRecord.getInstance().getAudioTempFilePath();
            builder.setSourcePath(srcPath);
            builder.setDestination(armFile);
            builder.setPCMData(bytes);
            builder.setEncodeType("audio/3gpp");

            builder.setTransferCallback(new TransferThread.TransferCallback() {
                @Override
                public void onSuccess(AudioTransfer.AudioTransferParams audioTransferParams) {
                    AppUtils.writeTxtToFile("wechat_voice", "transferAudio onSuccess mCost=" + mCost);
                    String amr = MessageRecord.getInstance().getAMRFilePath();
                    startUpload(mContactInfo, new File(amr), mCost);
                }

                @Override
                public void onFailed(String info) {
                    wechatSDKSendCallback.onFailure();
                }
            });

            TransferThread transferThread = builder.create();
            transferThread.start();
        } else {
            MessageRecord.getInstance().stopRecord();
            String amrfile = MessageRecord.getInstance().getAMRFilePath();
            File file = new File(amrfile);
            if (file.exists()) {
                startUpload(mContactInfo, file, mCost);
            }
        }
    }

    private void actionCompleteRecord() {
        // Detaches the car listener before reading pcm16 so no further chunks are appended while
        // it is being converted.
        if (mRecordFromCar) {
            actionCompleteRecordFromCar();
            ArrayList<byte[]> bytes = DownloadSample();
            AppUtils.writeTxtToFile("wechat_voice", "DownloadSample bytes size=" + bytes.size());
            transferAudio(bytes);
        } else {
            // On the phone path, nothing is uploaded and no failure is reported if the AMR file
            // does not exist.
            MessageRecord.getInstance().stopRecord();
            String amrfile = MessageRecord.getInstance().getAMRFilePath();
            File file = new File(amrfile);
            if (file.exists()) {
                startUpload(mContactInfo, file, mCost);
            }
        }
    }

    private void actionCompleteRecordFromCar() {
        // Clears MainActivity's car record listener; calling it when none is set just sets null
        // again.
        if (mContext instanceof MainActivity) {
            ((MainActivity) mContext).setWXRecordListener(null);
        }
    }


    /**
     * Tears everything down. It removes the preparation view, drops every pending message so no
     * late tick or upload result acts on the old state, detaches the car listener, releases
     * MessageRecord, removes the overlay, and clears the listener and the shared instance.
     */
    public void release() {
        mIsShowFailure = false;
        dismissPrepare();
        removeMessages(COUNT_START);
        removeMessages(COUNT_COMPLETE);
        removeMessages(UPLOAD_FAILURE);
        removeMessages(RECOID_DAILOG);
        removeMessages(UPLOAD_COMPLETE);
        actionCompleteRecordFromCar();
        MessageRecord.getInstance().release();
        dismissRelease();
        mOnSendListener = null;
        sSenderDialog = null;
    }
}
