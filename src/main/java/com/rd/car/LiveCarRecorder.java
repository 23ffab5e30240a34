/*
 * Drives one native recording session for one camera id: either a local MP4 recording (recordType
 * 2) or a live push (recordType 1). Callers configure the native side through initialize.
 * startRecord then posts a start message to a private HandlerThread, where startTransmission calls
 * the native start and broadcasts the outcome; stopRecord stops natively and posts a message that
 * finishes the stop. Native code calls back through the public methods to get the next split file
 * path, to report result codes, to request a frame render, or to obtain a Surface over a texture
 * it created. The preparing, stopping and recording flags, guarded by this object's monitor, keep
 * starts and stops from overlapping, and negative native results are decoded through a table into
 * app result codes and messages.
 */
package com.rd.car;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;

import com.rd.car.modal.AudioConfiguration;
import com.rd.car.modal.VideoConfiguration;
import com.rd.car.utils.PathUtils;
import com.rd.car.utils.Utils;

import java.util.Locale;

/**
 * Acts as the frame listener of the SurfaceTexture it creates and as the callback of both its live
 * and space-check handlers, so message codes from both threads arrive in handleMessage.
 */
class LiveCarRecorder implements SurfaceTexture.OnFrameAvailableListener, Handler.Callback {
    private static final String TAG = "LiveCarRecorder";
    private long m_nNativeHandle;
    /**
     * Path of the MP4 file currently being written; set when a local recording starts and replaced
     * at each split.
     */
    private String currentFilePath;
    private Handler spaceCheckHandler;
    private HandlerThread spaceCheckThread;
    private Handler liveHandler;
    private HandlerThread liveThread;
    private Handler resultHandler;
    private Context context;
    /**
     * preparing is true from startRecord until startTransmission finishes and blocks a second
     * start; stopping is true from stopRecord until onStopRecord runs and blocks a second stop.
     */
    private boolean preparing;
    private boolean stopping;
    private boolean splitting;
    private SparseArray<RangeRecordInfo> rangeRecordInfos;
    /**
     * Supplies the EGL context handle passed to startStreamTransmission when apiLevel is -1.
     */
    private EGLContext eglContext;
    private boolean mirrored;
    /**
     * 1 is refused for local recording and, for live, needs an RTSP source URL; 0 has neither
     * restriction.
     */
    private int cameraId = 0;
    /**
     * 2 means local recording and 1 live streaming; any other value makes startRecord throw.
     */
    private int recordType = 0;
    private boolean recording;
    private AudioConfiguration audioConfiguration;
    /**
     * Passed as encoderMode to the native start; -1 additionally causes an EGL context handle to
     * be passed.
     */
    private int apiLevel = Build.VERSION_CODES.JELLY_BEAN_MR1;

    private int textureId;
    private SurfaceTexture surfaceTexture;
    /**
     * Set by onFrameAvailable and cleared by renderFrame, both under frameLock, so each arrived
     * frame is latched once.
     */
    private boolean frameAvailable;
    private final Object frameLock = new Object();
    /**
     * Filled by getTransformMatrix and kept between renders, so when no new frame arrived the
     * previous matrix is reused.
     */
    private float[] transformMatrix = new float[16];

    /**
     * Created on the first upload report and reused afterwards, with only its result extra
     * refreshed.
     */
    private Intent uploadIntent = null;

    /**
     * CarRecorderManager is set up before native initialize(7) receives the debug flag. The thread
     * name joins cameraId and recordType, so camera 0 live gives LiveCarRecorderThread01, and the
     * handler routes to handleMessage.
     */
    LiveCarRecorder(Context context, int cameraId, int recordType, Handler resultHandler) throws PackageManager.NameNotFoundException {
        this.context = context;
        this.cameraId = cameraId;
        this.recordType = recordType;
        this.resultHandler = resultHandler;
        this.rangeRecordInfos = new SparseArray<>();
        CarRecorderManager.initilize(context);
        initialize(7, new int[]{CarRecorderManager.isDebugable() ? 1 : 0});
        liveThread = new HandlerThread("LiveCarRecorderThread" + this.cameraId + recordType);
        liveThread.start();
        liveHandler = new Handler(liveThread.getLooper(), this);
    }

    void release() {
        // The native side is released before the threads are stopped.
        initialize(8, null);
        quitSpaceCheckThread();
        // Clearing liveHandler makes handleMessage ignore any message still queued on the live
        // thread.
        if (liveHandler != null)
            liveHandler = null;
        if (liveThread != null) {
            // quitSafely, available from API 18, still delivers messages that are already due;
            // quit on older versions drops everything queued.
            if (Utils.hasJellyBeanMR2()) {
                liveThread.quitSafely();
            } else {
                liveThread.quit();
            }
            liveThread = null;
        }
        // With resultHandler null, notifyResultCode sends nothing after release.
        resultHandler = null;
    }

    private int getApiLevel() {
        return apiLevel;
    }

    /**
     * Before API 18, -1 is replaced with JELLY_BEAN_MR1, so the EGL-context mode that
     * startTransmission ties to -1 is never requested there.
     */
    void setApiLevel(int apiLevel) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && apiLevel == -1)
            apiLevel = Build.VERSION_CODES.JELLY_BEAN_MR1;
        this.apiLevel = apiLevel;
    }

    private void setRecording(boolean recording) {
        synchronized (this) {
            this.recording = recording;
        }
    }

    /**
     * Both accessors lock this object, the same monitor that startRecord and stopRecord hold, so
     * callers and the live thread see one consistent flag.
     */
    boolean isRecording() {
        synchronized (this) {
            return recording;
        }

    }

    /**
     * The native side is told first; the field only records the last requested value.
     */
    void setMirrored(boolean mirrored) {
        initialize(6, new int[]{mirrored ? 1 : 0});
        this.mirrored = mirrored;
    }

    void setVideoConfiguration(VideoConfiguration videoConfiguration) {
        // The native call returns 0 for accepted parameters; any other value is only logged, and
        // the Java side keeps going.
        int result = initialize(3, videoConfiguration.getConfiguration());
        if (result != 0) {
            Log.e(TAG, "配置了无效视频参数！");
        }
    }

    void setAudioConfiguration(AudioConfiguration audioConfiguration) {
        // The configuration is kept even when the native side rejects it.
        this.audioConfiguration = audioConfiguration;
        int result = initialize(2, audioConfiguration.getConfiguration());
        if (result != 0) {
            Log.e(TAG, "配置了无效音频参数！");
        }
    }

    /**
     * Checks state, then posts message 5 carrying a pipe-separated argument string. The real start
     * runs later on the live thread, so the returned 0 only means the request was queued; the
     * outcome arrives as a broadcast.
     */
    int startRecord() throws RecorderStateException {
        synchronized (this) {
            // Already recording throws -4 for local, -5 for live and -1 otherwise.
            if (isRecording()) {
                int resultCode;
                String info = null;
                if (recordType == 2) {
                    resultCode = -4;
                    info = "正在录制本地视频...";
                } else if (recordType == 1) {
                    resultCode = -5;
                    info = "正在直播视频...";
                } else
                    resultCode = -1;
                RecorderStateException exception = new RecorderStateException(resultCode, info);
                throw exception;
            } else {
                synchronized (this) {
                    // recordType 2: local recording, 1: live streaming
                    if (recordType == 2) {
                        if (preparing) {
                            throw new RecorderStateException(-24, "本地录制正在准备...");
                        }
                        if (cameraId == 1) {
                            throw new RecorderStateException(-24, "本地录制不支持RTSP源...");
                        }
                        // The local format is cameraId|sourceUrl|filePath|0. The new path is also
                        // kept in currentFilePath, so the first split can commit it.
                        String filePath = currentFilePath = PathUtils.getMp4FileNameForSdcard(0);
                        String message = String.format("%d|%s|%s|0", cameraId, CarRecorderManager.getConfiguration().getSourceRTSPUrl(), filePath);
                        // Setting preparing before posting makes a repeated call throw -24 until
                        // startTransmission clears it.
                        preparing = true;
                        liveHandler.obtainMessage(5, message).sendToTarget();
                    } else if (recordType == 1) {
                        if (preparing) {
                            throw new RecorderStateException(-23, "直播正在准备...");
                        }
                        // Camera 1 relays the RTSP source, so live needs its URL; camera 0 may
                        // leave it empty.
                        if (cameraId == 1 && TextUtils.isEmpty(CarRecorderManager.getConfiguration().getSourceRTSPUrl())) {
                            throw new RecorderStateException(-23, "RTSP流未指定地址，无法转播...");
                        }
                        String outUrl = CarRecorderManager.getConfiguration().getLiveUrl();
                        // The live format is
                        // cameraId|sourceUrl|liveUrl|bufferTime|connectionTimeout, with the two
                        // numbers turned into text.
                        String message = String.format(Locale.getDefault(), "%d|%s|%s|%s|%s", cameraId, CarRecorderManager.getConfiguration().getSourceRTSPUrl(), outUrl, CarRecorderManager.getConfiguration().getLiveBufferTime() + "", CarRecorderManager.getConfiguration().getLiveConnectionTimeout() + "");
                        preparing = true;
                        liveHandler.obtainMessage(5, message).sendToTarget();
                    } else
                        throw new RecorderStateException(-1, "Start record  failed,wrong recording type!");
                }
            }
            return 0;
        }
    }

    /**
     * Runs on the live thread for message 5 and turns the native start result into a broadcast. 0
     * becomes 1; a failure becomes the decoded app code, or a default of -21 for local and -8 for
     * live.
     */
    private void startTransmission(String message) {
        int result;
        String info = "";
        try {
            if (recordType == 2) {
                // The space-check thread must exist before the native start, because split
                // callbacks to getSplitVideoPath post to its handler.
                startSpaceCheck();
            }
            long eglContextHandler = 0;
            // An EGL handle is only passed for apiLevel -1 on camera 0 from API 18. From API 21
            // the long native handle is read; before that, the int handle.
            if (getApiLevel() == -1 && cameraId == 0
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                while (getApiLevel() == -1 && eglContext == null) {
                }
                eglContextHandler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? eglContext.getNativeHandle()
                        : eglContext.getHandle();
            }
            // Only local recordings split; 0 is passed for live.
            long splitVideoDuration = 0;
            if (recordType == 2) {
                splitVideoDuration = CarRecorderManager.getConfiguration().getItemTime();
            }
            result = startStreamTransmission(message, getApiLevel(), eglContextHandler, splitVideoDuration);
        } catch (RecorderStateException e) {
            result = e.getResult();
            info = e.getMessage();
        } catch (RuntimeException e) {
            // Any other runtime failure is reported as -1 instead of escaping to the handler.
            result = -1;
            Log.e(TAG, "startTransmission " + e.getMessage());
        }
        // While a stop is under way the start outcome is not broadcast, but preparing is still
        // cleared below.
        if (!stopping) {
            if (result != 0) {
                // For example, a native -196610 decodes to errorNo 2 and is reported as -8 with
                // its message. A small code such as -3 is not packed, so errorNo stays 0 and the
                // default for the record type is used.
                NativeErrorInfo errorInfo = getNativeErrorInfo(result);
                if (errorInfo != null && errorInfo.appResult < 0) {
                    result = errorInfo.appResult;
                    info = errorInfo.message;
                } else {
                    if (recordType == 2)
                        result = -21;
                    else if (recordType == 1)
                        result = -8;
                }
            } else {
                setRecording(true);
                // Only a relayed RTSP live stream (camera 1) starts the periodic upload-report
                // loop of message 9.
                if (cameraId == 1 && recordType == 1) {
                    // start the periodic live upload report
                    liveHandler.obtainMessage(9).sendToTarget();
                }
                result = 1;
            }
            context.sendBroadcast(CarRecorderMessageReceiver.createStartRecordIntent(cameraId, recordType, result, info));
            if (CarRecorderManager.isDebugable())
                Log.d(TAG, "onStartRecord called");
        }
        // Cleared under the monitor that startRecord checks, so the next start is accepted.
        synchronized (this) {
            preparing = false;
        }
    }

    /**
     * The immediate native stop runs on the caller's thread. Pending upload reports and stop
     * messages are then dropped, and a single message 6 with arg1 0 finishes the stop with a
     * broadcast on the live thread. A second call before that finishes throws -25.
     */
    void stopRecord() throws RecorderStateException {
        synchronized (LiveCarRecorder.this) {
            if (!stopping) {
                stopping = true;
                stopStreamTransmission(true);
                liveHandler.removeMessages(9);
                liveHandler.removeMessages(6);
                liveHandler.obtainMessage(6, 0, 0).sendToTarget();
            } else {
                throw new RecorderStateException(-25, "正在停止...");
            }
        }
    }

    /**
     * Runs on the live thread for message 6, or directly from handleResultCode with stopSilently
     * true. The non-immediate native stop result maps 0 to 1 and failures to the decoded app code
     * or -1. Only the non-silent path drops the texture and broadcasts; both paths clear stopping
     * and preparing so a new start is accepted.
     */
    protected void onStopRecord(boolean stopSilently) {
        String info = "";
        int result = stopStreamTransmission(false);
        setRecording(false);
        if (!stopSilently) {
            int resultCode;
            if (result != 0) {
                NativeErrorInfo errorInfo = getNativeErrorInfo(result);
                if (errorInfo != null && errorInfo.appResult < 0) {
                    resultCode = errorInfo.appResult;
                    info = errorInfo.message;
                } else {
                    resultCode = -1;
                }
            } else {
                resultCode = 1;
            }
            textureId = 0;
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
            context.sendBroadcast(CarRecorderMessageReceiver.createStopRecordIntent(cameraId, recordType, resultCode, info));
        }
        synchronized (LiveCarRecorder.this) {
            stopping = false;
            preparing = false;
        }
    }

    /**
     * Handles results from native message 10 and from the periodic message 9. A value of 0 or
     * below is a failure: it is decoded, or defaulted to -10 for live and -21 for local. The
     * session is then stopped silently, and the result handler, a failure broadcast and
     * CarRecorderService.goForce are notified in that order. A positive value only broadcasts the
     * uploaded time, and only for live sessions.
     */
    private void handleResultCode(int result) {
        if (result <= 0) {
            int resultCode;
            String info;
            NativeErrorInfo errorInfo = getNativeErrorInfo(result);
            if (errorInfo != null && errorInfo.appResult < 0) {
                info = errorInfo.message;
                resultCode = errorInfo.appResult;
            } else {
                if (recordType == 1) {
                    resultCode = -10;
                    info = "推送直播数据失败！";
                } else {
                    resultCode = -21;
                    info = "本地录制失败！";
                }
            }
            onStopRecord(true);
            notifyResultCode(resultCode);

            Intent intent = CarRecorderMessageReceiver.createRecordFailedIntent(cameraId, recordType);
            intent.putExtra("result", resultCode);
            intent.putExtra("result_info", info);
            context.sendBroadcast(intent);
            CarRecorderService.goForce(context);
        } else {
            if (recordType == 1) {
                // The intent is built once; afterwards only its result extra is overwritten on
                // each 800 ms report.
                if (uploadIntent == null) {
                    uploadIntent = CarRecorderMessageReceiver.createLiveUploadedIntent(getLiveUploadedTime());
                } else {
                    uploadIntent.putExtra("result", getLiveUploadedTime());
                }
                context.sendBroadcast(uploadIntent);
            }
        }
    }

    //region 用于NDK调用的公共方法
    public String getSplitVideoPath() {
        // Called by native code when a split is due, holding the monitor throughout. It commits
        // the finished file, queues a space check, then picks, announces and returns a new path.
        // While splitting is set it only commits the current file and returns null, giving native
        // code no new path.
        synchronized (this) {
            Utils.checkUseTimeBegin();
            if (splitting) {
                commitLastVideoInfo(currentFilePath);
                return null;
            }
            requestSpaceCheck(false);
            commitLastVideoInfo(currentFilePath);
            currentFilePath = PathUtils.getMp4FileNameForSdcard(0);
            startNewSplitVideo(currentFilePath);
            Utils.checkUseTimeEnd(TAG, "getSplitVideoPath：" + currentFilePath);
            if (currentFilePath != null) {
                sendRecordBroadcast(10, "新分片路径：" + currentFilePath, currentFilePath);
            }
            return currentFilePath;
        }
    }

    /**
     * Native status callback. what 0 posts arg1, narrowed to int, as a result code in message 10;
     * what 2 posts a render request as message 11. what 1 with a positive arg1 treats it as a
     * texture id, replaces any earlier SurfaceTexture and returns a Surface over it for native
     * code to draw into. Every other case returns null.
     */
    public Object onGetNotifyStatus(int what, long arg1) {
        if (what == 0) {
            liveHandler.obtainMessage(10, (int) arg1, 0).sendToTarget();
        } else if (what == 2) {
            liveHandler.obtainMessage(11, 0, 0).sendToTarget();
        } else if (what == 1 && arg1 > 0) {
            if (surfaceTexture != null)
                surfaceTexture.release();
            textureId = (int) arg1;
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(this);
            Surface surface = new Surface(surfaceTexture);
            return surface;
        }
        return null;
    }

    /**
     * The listener may be called on another thread, so only the flag is set here, under frameLock;
     * rendering happens later through message 11.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (frameLock) {
            frameAvailable = true;
        }
    }

    /**
     * Runs on the live thread for message 11. A new image is latched only when one arrived, but
     * the encode call runs on every request, so without a new frame the last texture content and
     * matrix are sent again.
     */
    private void renderFrame() {
        synchronized (frameLock) {
            if (frameAvailable && surfaceTexture != null) {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(transformMatrix);
                frameAvailable = false;
            }
            videoTextureEncodeAndTransmit(textureId, 0, transformMatrix);
        }
    }

    //获取应用私有文件路径
    public String onGetFileDir() {
        // Gives native code the app's private files directory; returns null only when no context
        // is held.
        if (context != null)
            return context.getFilesDir().getAbsolutePath();
        return null;
    }
    //endregion

    //region 文件管理
    private void startSpaceCheck() throws RecorderStateException {
        // Any earlier space-check thread is stopped first, so each local start gets a fresh thread
        // and handler; the handler shares handleMessage with the live thread.
        quitSpaceCheckThread();
        spaceCheckThread = new HandlerThread("CheckSpaceThread");
        spaceCheckThread.start();
        spaceCheckHandler = new Handler(spaceCheckThread.getLooper(), this);
    }

    /**
     * The handler is cleared together with the thread, so the post helpers below log instead of
     * posting to a stopped looper.
     */
    private void quitSpaceCheckThread() {
        if (spaceCheckThread != null) {
            if (Utils.hasJellyBeanMR2()) {
                spaceCheckThread.quitSafely();
            } else {
                spaceCheckThread.quit();
            }
            spaceCheckThread = null;
            spaceCheckHandler = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Serves both threads; once release has cleared liveHandler, every message is ignored.
        // Exceptions are logged and reported as unhandled by returning false.
        try {
            if (liveHandler != null)
                switch (msg.what) {
                    case 5:
                        startTransmission(String.valueOf(msg.obj));
                        break;
                    case 6:
                        onStopRecord(msg.arg1 == 1);
                        break;
                    case 9:
                        // periodic live upload report
                        handleResultCode(1);
                        // Removing queued copies before rescheduling keeps a single report
                        // pending; the loop ends once recording is false.
                        liveHandler.removeMessages(9);
                        if (isRecording()) {
                            int timeDelay = 800;
                            Message message = liveHandler.obtainMessage(9);
                            liveHandler.sendMessageDelayed(message, timeDelay);
                        }
                        break;
                    case 10:
                        handleResultCode(msg.arg1);
                        break;
                    case 11:
                        renderFrame();
                        break;
                }
        } catch (Exception ex) {
            Log.e(TAG, "Check handler" + msg.what + "," + ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * This helper and the two below replace any pending message with the same code (1 commit, 2
     * new split, 3 space check) before posting, so only the latest request of each kind stays
     * queued. Without a space-check handler they only log.
     */
    private void commitLastVideoInfo(String videoPath) {
        if (spaceCheckHandler != null) {
            spaceCheckHandler.removeMessages(1);
            // A copy of the path is posted, so a later reassignment of currentFilePath does not
            // change the message.
            spaceCheckHandler.obtainMessage(1, new String(videoPath)).sendToTarget();
        } else {
            Log.e(TAG, "commitLastVideoInfo check handler is null!");
        }
    }

    private void startNewSplitVideo(String videoPath) {
        if (spaceCheckHandler != null) {
            spaceCheckHandler.removeMessages(2);
            spaceCheckHandler.obtainMessage(2, new String(videoPath)).sendToTarget();
        } else {
            Log.e(TAG, "startNewSplitVideo check handler is null!");
        }
    }

    private void requestSpaceCheck(boolean right) {
        if (spaceCheckHandler != null) {
            spaceCheckHandler.removeMessages(3);
            // The boolean travels as arg1: 1 for true, 0 for false.
            spaceCheckHandler.obtainMessage(3, right ? 1 : 0, 0).sendToTarget();
        } else {
            Log.e(TAG, "commitLastVideoInfo check handler is null!");
        }
    }

    /**
     * The what code is also stored under the recordType extra, next to the message text and the
     * file path.
     */
    private void sendRecordBroadcast(int what, String info, String fileName) {
        Intent intent = CarRecorderMessageReceiver.createRecordInfoIntent(what);
        intent.putExtra("recordType", what);
        intent.putExtra("result_info", info);
        intent.putExtra("videoPath", fileName);
        context.sendBroadcast(intent);
    }
    //endregion

    //region 通知录制状态
    private void notifyResultCode(int result) {
        // Posts what 1 with the record type in arg1 and the result code in arg2.
        if (resultHandler != null) {
            resultHandler.obtainMessage(1, recordType, result).sendToTarget();
        }
    }
    //endregion

    //region 错误代码处理
    public static NativeErrorInfo getNativeErrorInfo(int nativeResult) {
        // Only results below -65535 are unpacked: the negated value carries errorNo in its low 16
        // bits and errorLine above them. For example, -196610 gives 196610, errorLine 3 and
        // errorNo 2. Any higher result leaves both at 0.
        int errorLine = 0;
        int errorNo = 0;
        if (nativeResult < -65535) {
            int result = -nativeResult;
            errorLine = (result >> 16);
            errorNo = (result & 0xFFFF);
        }
        // Returns the first table entry whose errorNo matches, handing the shared instance to
        // callers.
        for (int i = 0; i < ERROR_INFOS.length; i++) {
            if (ERROR_INFOS[i].errorNo == errorNo) {
                Log.e(TAG, String.format("errorLine:%d,errorNo:%d,appResult:%d", errorLine, ERROR_INFOS[i].errorNo, ERROR_INFOS[i].appResult));
                return ERROR_INFOS[i];
            }
        }
        // An unknown code gets a new entry whose first two arguments are -errorNo and whose
        // message is empty.
        return new NativeErrorInfo(-errorNo, -errorNo, "", errorLine);
    }

    /**
     * Each entry pairs a native errorNo with an app result code and a message. The errorNo values
     * are unique and none is 0, so a result that was not unpacked never matches.
     */
    private static final NativeErrorInfo[] ERROR_INFOS = new NativeErrorInfo[]{
            new NativeErrorInfo(2, -8, "连接服务器失败！"),
            new NativeErrorInfo(3, -10, "推送直播数据失败！"),
            new NativeErrorInfo(4, -11, "打开视频编码器失败！"),
            new NativeErrorInfo(5, -12, "打开音频编码器失败！"),
            new NativeErrorInfo(6, -13, "打开视频解码器失败！"),
            new NativeErrorInfo(7, -14, "打开音频编码器失败！"),
            new NativeErrorInfo(8, -15, "视频编码失败！"),
            new NativeErrorInfo(9, -16, "音频编码失败！"),
            new NativeErrorInfo(10, -17, "视频解码失败！"),
            new NativeErrorInfo(11, -18, "音频编码失败！"),
            new NativeErrorInfo(14, -19, "无效参数！"),
            new NativeErrorInfo(15, -20, "不支持视频格式！"),
            new NativeErrorInfo(16, -26, "写文件失败！"),
            new NativeErrorInfo(17, -27, "连接RTSP源服务器失败"),
            new NativeErrorInfo(18, -28, "读取RTSP流数据出现错误"),
            new NativeErrorInfo(19, -29, "不支持重采样")
    };
    //endregion

    //region JNI native methods
    //region 初始化
    private native int initialize(int method, int[] args);
    //endregion

    //region 录制相关
    /**
     * 通知底层开始推送视频码流
     */
    private native int startStreamTransmission(String message, int encoderMode, long eglContextNativeHandle, long splitVideoDuration);

    /**
     * 停止向URL推送视频码流
     */
    private native int stopStreamTransmission(boolean immediately);

    /**
     * 向URL推送视频码流，通过Surface录制
     */
    private native int videoEncodeAndTransmit();

    /**
     * 向URL推送视频码流，通过SurfaceTexture录制
     */
    private native int videoTextureEncodeAndTransmit(int textureId, long timesStamp, float[] transformMatrix);

    /**
     * 推送一帧音频到URL
     */
    public native int audioEncodeAndTransmit(short[] shorts);

    /**
     * 暂停向URL推送视频码流
     */
    public native int pauseStreamTransmission();

    /**
     * 恢复向URL推送视频码流
     */
    public native int continueStreamTransmission();

    /**
     * 设置是否静音
     */
    public native int setAudioMute(boolean isMute);

    /**
     * 设置Surface录制类型设置一帧视频数据
     */
    private native void setCameraPreviewData(byte[] data);

    /**
     * 设置本地录像预处理倒计时时间
     */
    private native int setCountdownTime(long milliSecond);

    /**
     * Read for each positive result report on live sessions and broadcast as the uploaded time.
     */
    private native int getLiveUploadedTime();
    //endregion

    //region 设置相关

    /**
     * 更新水印
     */
    public native int updateOSD(Bitmap bitmap, int xPos, int yPos);
    //endregion
    //endregion
}
