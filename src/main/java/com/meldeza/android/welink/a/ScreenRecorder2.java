/*
 * Mirrors a presentation onto a virtual display and encodes it to H.264 for a car screen.
 * startVirtualDisplay calls start2, which configures the encoder, has SurfaceRecorder render into
 * its input surface and starts the record thread; it then creates the virtual display on
 * recordSurface and shows a MirrorPresentation there. drawFrame paints the car bitmap onto
 * drawSurface and wakes the renderer, while encodeLoop hands SPS, PPS, key frames and other frames
 * to the codec listener as types 1 to 4. The paused, stopped and swap fields are shared across the
 * UI, record and render threads.
 */
package com.meldeza.android.welink.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.meldeza.android.welink.codecapi.WLCodecListener;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenRecorder2 extends BaseRecorder {
    /**
     * Car screen size in pixels, used for the virtual display, the texture buffer sizes and
     * drawRect; videoWidth and videoHeight size the encoded stream instead, and frameRate stays 30
     * until configure sets it.
     */
    int width, height;
    int videoWidth, videoHeight, frameRate = 30;
    Rect drawRect;
    int screenDensity;

    MediaCodec encoder;

    Surface recordSurface; //虚拟屏幕的输出surface
    Surface drawSurface; //渲染surface,用于drawFrame绘制车机图像

    private VirtualDisplay virtualDisplay;


    WLCodecListener codecListener;

    /**
     * Owns the render thread that copies the virtual display and drawSurface frames into the
     * encoder's input surface.
     */
    SurfaceRecorder surfaceRecorder = new SurfaceRecorder();

    /**
     * Reused for every dequeueOutputBuffer call; drainOutputBuffer reads the offset, size and
     * flags the last dequeue left in it, so both run on the record thread.
     */
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    FpsCounter fpsCounter = new FpsCounter();

    //1: 确认切换到车机视图, 2: 确认切回, 0: 无待处理
    int swapState = 0;

    /**
     * makeSureResumeSwap and makeSurePauseSwap set swapState and repost this, so only the request
     * made last within 20 ms runs; it then sets swapState back to 0.
     */
    Runnable swapRunnable = new Runnable() {
        @Override
        public void run() {
            switch (swapState) {
                case 1:
                    LogFlags.log("recordController makesure_status_swap_view");
                    displayController.swapView();
                    break;
                case 2:
                    LogFlags.log("recordController makesure_status_not_swap_view");
                    displayController.swapBack();
                    break;
                default:
                    break;
            }
            swapState = 0;
        }
    };

    public ScreenRecorder2(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Forwards output only while the presentation is swapped in; otherwise the buffer is dropped,
     * though encodeLoop still releases it. On key frames, SPS and PPS are sent again ahead of the
     * frame while keyFrameResendCount is 1 to 4; the first key frame only raises the count from 0
     * to 1.
     */
    protected void drainOutputBuffer(int index) {
        if (displayController != null && displayController.isSwapped()) {
            int flags = bufferInfo.flags;
            boolean keyFrame = ((flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0);
            if (keyFrame && spsBytes != null && ppsBytes != null && codecListener != null && keyFrameResendCount < 5) {
                if (keyFrameResendCount != 0) {
                    codecListener.onCallBack(1, spsBytes);
                    codecListener.onCallBack(2, ppsBytes);
                }
                keyFrameResendCount++;
                LogFlags.log("keyFrame resent cnt=" + keyFrameResendCount + ",sps len=" + spsBytes.length);
            }

            ByteBuffer outputBuffer = encoder.getOutputBuffer(index);
            // Codec-config output holds the same parameter sets that resetOutputFormat sends, so
            // its size is forced to 0 and it is dropped below.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                bufferInfo.size = 0;
            }

            if (bufferInfo.size == 0) {
                LogFlags.log("info.size == 0, drop it.");
                outputBuffer = null;
            }
            if (outputBuffer != null) {
                // Limits the view to offset through offset + size so get copies exactly this
                // frame's bytes.
                outputBuffer.position(bufferInfo.offset);
                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);

                byte[] data = new byte[bufferInfo.size];
                outputBuffer.get(data);
                // Type 3 marks a key frame and type 4 any other frame, following types 1 and 2 for
                // SPS and PPS.
                if (keyFrame) {
                    codecListener.onCallBack(3, data);
                } else {
                    codecListener.onCallBack(4, data);
                }
            }
        }
    }

    @Override
    public void sendKey(int vkey, int keyCode) {
        if (displayController != null) {
            displayController.sendKey(vkey, keyCode);
        }
    }

    @Override
    public void sendSingleTouch(int actionType, int posX, int posY) {
        if (displayController != null) {
            displayController.sendSingleTouch(actionType, posX, posY);
        }
    }

    @Override
    public void configure(int wd, int hg, int videoWidth, int videoHeight, int fps) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);  //获取窗口管理器
        this.width = wd;
        this.height = hg;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        frameRate = fps;

        drawRect = new Rect(0, 0, width, height);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenDensity = metrics.densityDpi;//当前DPI
    }

    @Override
    public void sendMultiTouch(int actionType, int[] rawX, int[] rawY) {
        if (displayController != null) {
            displayController.sendMultiTouch(actionType, rawX, rawY);
        }
    }

    private DisplayManager displayManager = null;
    @Override
    public void startVirtualDisplay(Surface surface) {

        if (displayManager == null) {
            displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);//DisplayManager 用来管理所有连接到Android设备的Display
        }
        // swapTime is reset to 0 so the render loop draws nothing until the delayed swapView
        // stamps it again.
        swapTime = 0L;
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics2 = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics2); //获取手机屏幕长宽
        // Only the car width and height replace the phone values; densityDpi stays the phone's.
        metrics2.widthPixels = width; //用车机屏幕的长宽替换
        metrics2.heightPixels = height;
        final Size carSize = SizeCalculator.calculate(
                width > height,
                metrics2.widthPixels,
                metrics2.heightPixels);//给定的参数都是与车机相同的长宽

        // A display from an earlier start is released so a restart does not leave two displays.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

        // Must come before createVirtualDisplay, which needs recordSurface, and the presentation
        // needs that display.
        start2(); //初始化encoder,以及recordSurface与drawSurface

        virtualDisplay = displayManager.createVirtualDisplay("WLThirdRecord", carSize.getWidth(),
                carSize.getHeight(), metrics2.densityDpi, recordSurface,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION);
        LogFlags.log("createVirtualDisplay size.getWidth()=" + carSize.getWidth() + ",h=" + +carSize.getHeight() +
                ",video_width=" + videoWidth + ",video_height=" + videoHeight);
        //创建本地窗口,此处创建的是一个虚拟的屏幕
        displayController = new MirrorPresentation(activity, virtualDisplay.getDisplay(), view, width, height); //通过虚拟屏幕创建一个presentation
        displayController.getWindow().setType(2030); //私有虚拟屏幕上的presentation窗口类型
        displayController.show();
        Handler handler = new Handler();
        // swapView is posted 10 ms later rather than run now; its swapTime stamp starts the 900 ms
        // wait in the render loop.
        handler.postDelayed(new Runnable() {
            public void run() {
                displayController.swapView();
                swapTime = System.currentTimeMillis();
                LogFlags.log("recordController start() swapview  sync");
            }
        }, 10);

        LogFlags.log("recordController start() end isPause=" + paused);
    }

    @Override
    public void setOverlayView(View view) {
        this.view = view;
    }

    @Override
    public void setCodecListener(WLCodecListener codecListener) {
        this.codecListener = codecListener;
    }
    MirrorPresentation displayController;
    View view;
    @Override
    public boolean isPaused() {
        return paused;
    }

    boolean paused = false;
    /**
     * Only flags the stop; encodeLoop sees it on its next pass and the record thread then runs
     * release2, which clears the flag again.
     */
    private void markStopped() {
        stopped.set(true);
    }
    /**
     * Set by the pause paths and cleared by encodeLoop on its first paused pass; no other code in
     * this class reads it.
     */
    boolean pauseRequested = false;
    /**
     * Atomic because stop sets it on the caller's thread while encodeLoop reads it on the record
     * thread.
     */
    AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * 主动退出时停止
     */
    @Override
    public void stop() {
        LogFlags.log("recordController stop");

        // Only the presentation is hidden here; encoder and display release happen on the record
        // thread after markStopped.
        if (displayController != null) {
            displayController.hide();
        }

        markStopped();
    }

    boolean started = true;

    @Override
    protected void start2() {
        LogFlags.log("recordStart");
        // Tries constant-quality bitrate mode first and, if configuring throws, tries again
        // without a bitrate mode; the encode thread starts either way.
        if (!configureEncoder(true)) {
            configureEncoder(false);
        }
        new Thread() { //开启线程
            public void run() {
                LogFlags.log("start startRecord");
                runRecordThread();
            }
        }.start();
    }

    /**
     * Builds an AVC format fed from a Surface, creates and starts the encoder and has
     * surfaceRecorder render into its input surface; returns false if any step throws.
     */
    boolean configureEncoder(boolean bConstant) {
        boolean ok = true;
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);

        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        // About 7 bits per pixel per second, e.g. 1280 × 720 gives 6,451,200 bit/s.
        int mBitRate = videoWidth * videoHeight * 7;

        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // A key frame every second, so drainOutputBuffer gets regular chances to resend SPS and
        // PPS.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        if (Build.VERSION.SDK_INT > 27) {
            LogFlags.log("AVCProfileBaseline sync");
            format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
            format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel4);
        }

        if (bConstant) {
            LogFlags.log("BITRATE_MODE_CQ sync");
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ);
        }

        LogFlags.log("video_width=" + videoWidth + ",video_height=" + videoHeight + ",screenDensity=" + screenDensity);

        try {
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC); //作成能编码h264的编码器
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            Surface inputSurface = encoder.createInputSurface();
            SurfaceTexture[] st = surfaceRecorder.startRendering(inputSurface);

            SurfaceTexture inTexture  = st[0];
            SurfaceTexture outTexture = st[1];
            // Both textures take the car size so they match the virtual display and drawRect,
            // while the encoder format uses the video size.
            inTexture.setDefaultBufferSize(width, height);
            outTexture.setDefaultBufferSize(width, height);

            recordSurface = new Surface(inTexture); //虚拟屏幕的输出surface
            drawSurface = new Surface(outTexture); //渲染surface,用于drawFrame绘制车机图像

            paused = false;
            encoder.start();
            started = true;
            paused = false;
            pauseRequested = false;
        } catch (Exception ex) {
            LogFlags.log("configureMedia got Exception=" + ex.toString());
            ok = false;
        }
        return ok;
    }

    @Override
    protected void release2() {
        activity = null;
        recordSurface = null;
        stopped.set(false);
        if (displayController != null) {
            displayController.stopRedraw();
        }
        try {
            lock();

            LogFlags.log("recordController release() ");
            surfaceRecorder.stop();
            if (encoder != null) {
                encoder.stop();
                encoder.release();
                encoder = null;
            }
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
            virtualDisplay = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            unlock();
            CarState.ifIsThenSet(6, 1);
        }
    }

    protected void runRecordThread() {
        LogFlags.log("startRecord thread in");
        try {
            encodeLoop();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (recordSurface != null || started) {
                release2();
            }
        }
        LogFlags.log("startRecord thread out");
    }
    /**
     * Each pass: while paused it only sleeps 10 ms; a format change sends new SPS and PPS; no
     * output sleeps 10 ms after the 50 µs dequeue wait; a real buffer is forwarded and then
     * returned to the codec.
     */
    protected void encodeLoop() {

        //循环取出编码器的输出
        while (!stopped.get()) {

            if (paused) {
                if (pauseRequested) {
                    pauseRequested = false;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignored) {}
                continue;
            }

            int index = encoder.dequeueOutputBuffer(bufferInfo, 50L); //通过这个忙等来判断输出的改变
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                resetOutputFormat();
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignored) {}
            } else if (index >= 0) {
                CarState.ifIsThenSet(2, 1);
                CarState.ifIsThenSet(5, 1);
                drainOutputBuffer(index);
                // Must follow drainOutputBuffer, which has already copied the bytes out; false
                // means nothing is rendered to a surface.
                encoder.releaseOutputBuffer(index, false);
            }
        }

    }
    @Override
    public void resume() {
        // Sends SPS and PPS from the current output format again before encoding resumes;
        // surfaceRecorder.resume also forces rendering for about six seconds.
        LogFlags.log("recordController resume");
        resetOutputFormat();
        paused = false;
        surfaceRecorder.resume();
    }

    @Override
    public void pause() {
        // Stops both encoding and rendering but leaves the presentation swapped in, unlike
        // pauseSwap.
        LogFlags.log("recordController pause");
        paused = true;
        surfaceRecorder.pause();
        pauseRequested = true;
        CarState.ifIsThenSet(4, 1);
    }

    /**
     * Reads csd-0 and csd-1, SPS and PPS for AVC, from the output format and sends them as types 1
     * and 2, keeping them for drainOutputBuffer to resend. Any failure, such as a missing key, is
     * only logged.
     */
    protected void resetOutputFormat() {
        LogFlags.log("resetOutputFormat in");
        try {
            MediaFormat newFormat = encoder.getOutputFormat();
            spsBytes = newFormat.getByteBuffer("csd-0").array();
            ppsBytes = newFormat.getByteBuffer("csd-1").array();

            codecListener.onCallBack(1, spsBytes);
            codecListener.onCallBack(2, ppsBytes);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogFlags.log("onOutputFormatChanged error");
        }
        LogFlags.log("resetOutputFormat out");
    }

    Paint paint;
    @Override
    void drawFrame(byte[] jpeg) {
        if (paint == null) {
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.WHITE);
            paint.setTextSize(0x28);
        }

        int fps = fpsCounter.tick();

        if (fps > 0) {
            LogFlags.log("drawBMP sync fps="+fps);
        }

        try {
            lock();

            if (!paused) {
                Bitmap bitmap = CarState.mBitmapOnCar;
                Surface surface = drawSurface;
                if (bitmap != null && surface != null) {
                    LogFlags.log("drawBMP sync begin");
                    Canvas canvas = surface.lockCanvas(null);
                    canvas.drawBitmap(bitmap, null, drawRect, paint); //drawRect为视图的矩形大小
                    surface.unlockCanvasAndPost(canvas); //释放画布
                    LogFlags.log("drawBMP sync end");
                }
            }
            surfaceRecorder.notifyFrame();
            LogFlags.log("surfaceRecorder.record()");

        } finally {
            unlock();
        }
    }

    @Override
    public void makeSureResumeSwap() {
        // Removing the pending runnable first makes repeated calls within 20 ms collapse into one
        // swap using the latest swapState.
        handler.removeCallbacks(swapRunnable);
        swapState = 1;
        handler.postDelayed(swapRunnable, 20); //延迟一点查询
    }

    @Override
    public void makeSurePauseSwap() {
        handler.removeCallbacks(swapRunnable);
        swapState = 2;
        handler.postDelayed(swapRunnable, 20); //延迟一点查询
    }

    @Override
    public void resumeSwap()
    {
        // swapTime goes to 0 first so the render loop holds off; the delayed task swaps the view,
        // stamps swapTime, sends SPS and PPS again, then resumes rendering and encoding.
        swapTime = 0L;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                displayController.swapView();
                swapTime = System.currentTimeMillis();
                LogFlags.log("recordController resume_swap swapview  sync swapOKTime=" + swapTime);
                resetOutputFormat();
                surfaceRecorder.resume();
                paused = false;
            }
        }, 10);
    }

    @Override
    public void pauseSwap()
    {
        // Swaps the presentation back and pauses rendering and encoding 10 ms later, on the
        // calling thread's looper.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                LogFlags.log("recordController pause_swap swapback");
                displayController.swapBack();
                surfaceRecorder.pause();
                paused = true;
                pauseRequested = true;
                CarState.ifIsThenSet(3, 1);
            }
        }, 10);
    }
    Activity activity;

}
