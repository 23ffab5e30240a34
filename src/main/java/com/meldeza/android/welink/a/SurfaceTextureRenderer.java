/*
 * Renders frames into a video encoder's input. Two SurfaceTextures receive frames,
 * onFrameAvailable flags them, consumeFrame latches them into their textures, and drawImage draws
 * texture 0 and then texture 1 onto an EGL window surface created on the encoder's Surface.
 * setPresentationTime stamps a frame and swapBuffers hands it to the encoder. The order is
 * eglSetup, makeCurrent, then setup, because every GLES call needs a current context. When setup
 * finds no usable program or GL version, drawImage and swapBuffers switch to a software path that
 * draws a view on the main thread, converts it to I420 and queues it into softwareEncoder
 * directly.
 */
package com.meldeza.android.welink.a;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * EGL/GLES renderer of SurfaceRecorder's thread. It owns two external textures: [0] receives
 * the car virtual display, [1] the bitmap drawn for the car. drawImage copies [0] into the
 * encoder's input surface, with [1] on top while a bitmap is set.
 */
public class SurfaceTextureRenderer implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Attribute key of the Android recordable-surface EGL extension; eglSetup sets it to 1 so the
     * chosen config can render into a surface that a video encoder consumes.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * Position passes straight through; the texture coordinate is multiplied by the
     * SurfaceTexture's transform so the producer's crop and orientation are applied per texture.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = aPosition;\n"
                    + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
                    + "}\n";

    /**
     * Both textures are bound as GL_TEXTURE_EXTERNAL_OES, which only a samplerExternalOES under
     * this extension can read.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";

    /** Full-screen quad as a triangle strip: x, y, s, t. */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    /**
     * These start as the EGL "no" values; release checks eglDisplay against EGL_NO_DISPLAY to
     * decide whether there is EGL state to tear down.
     */
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    /**
     * Index i means the same stream in all three arrays.
     */
    private final SurfaceTexture[] surfaceTextures = new SurfaceTexture[2];
    private final int[] textureIds = new int[2];
    /**
     * Written by onFrameAvailable and cleared by consumeFrame; the array doubles as the lock for
     * both.
     */
    private final boolean[] frameAvailable = new boolean[2];
    /**
     * Scratch matrix, refilled from the SurfaceTexture before each draw.
     */
    private final float[] texMatrix = new float[16];
    /**
     * Direct buffer in native byte order, so GL can read the vertex data in place.
     */
    private FloatBuffer quad;
    private int program;
    private int aPosition, aTextureCoord, uTexMatrix;

    /**
     * Where GLES cannot run (no program or no GL implementation), frames are drawn in software: the
     * projected view is drawn into a bitmap of the video size and queued to this encoder as I420.
     */
    static MediaCodec softwareEncoder;
    /**
     * Video size for the software path; drawSoftware does nothing while either is zero or less.
     */
    static int softwareWidth, softwareHeight;
    /**
     * Chosen once in setup; it switches both drawImage and swapBuffers.
     */
    private boolean software;
    /**
     * Handoff from the main-thread draw to queueSoftwareFrame, which clears it on taking it so
     * each bitmap is queued at most once.
     */
    private Bitmap softwareFrame;
    /**
     * Kept from setPresentationTime for the software path, which passes it on in microseconds.
     */
    private long presentationNanos;

    /** Creates the EGL context and a window surface on the encoder's input surface. */
    public void eglSetup(Surface surface) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1);
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only one config slot is offered, so the first match is taken and configs[0] serves both
        // the context and the surface.
        EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, configs.length, numConfigs, 0);
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        // The window surface sits on the encoder's Surface, so each eglSwapBuffers submits a frame
        // to it.
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, surfaceAttribs, 0);
    }

    public void makeCurrent() {
        // Must run on the rendering thread before setup or any other GL call here.
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
    }

    /** Builds the shader program and the two textures with their SurfaceTextures. */
    public void setup() {
        // Built before the software check, since a zero program is one of its conditions.
        program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        aTextureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        uTexMatrix = GLES20.glGetUniformLocation(program, "uTexMatrix");
        software = program == 0 || GLES20.glGetString(GLES20.GL_VERSION) == null;

        // 16 floats × 4 bytes = 64 bytes; position(0) afterwards rewinds the buffer past the put.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);

        // Textures and SurfaceTextures are created in the software mode too.
        GLES20.glGenTextures(2, textureIds, 0);
        for (int i = 0; i < 2; i++) {
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[i]);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            surfaceTextures[i] = new SurfaceTexture(textureIds[i]);
            // One listener serves both; onFrameAvailable tells them apart by identity.
            surfaceTextures[i].setOnFrameAvailableListener(this);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // The listener can run on another thread than consumeFrame, hence the lock.
        synchronized (frameAvailable) {
            for (int i = 0; i < 2; i++) {
                if (surfaceTextures[i] == surfaceTexture) {
                    frameAvailable[i] = true;
                }
            }
        }
    }

    /** Latches one pending frame into its texture. Returns false when none was pending. */
    public boolean consumeFrame() {
        // Index 0 is checked first, so a pending display frame is latched before a bitmap frame;
        // only one is latched per call.
        for (int i = 0; i < 2; i++) {
            boolean available;
            synchronized (frameAvailable) {
                available = frameAvailable[i];
                // The flag is cleared under the lock before updateTexImage, so a frame arriving
                // meanwhile sets it again and is taken on a later call.
                frameAvailable[i] = false;
            }
            if (available) {
                surfaceTextures[i].updateTexImage();
                return true;
            }
        }
        return false;
    }

    /** Draws the captured display, and the car bitmap over it while one is set. */
    public void drawImage() {
        // The software path returns before any EGL or GLES call.
        if (software) {
            drawSoftware();
            return;
        }
        int[] size = new int[2];
        // The surface size is read every frame, so the viewport follows the encoder surface.
        EGL14.eglQuerySurface(eglDisplay, eglSurface, EGL14.EGL_WIDTH, size, 0);
        EGL14.eglQuerySurface(eglDisplay, eglSurface, EGL14.EGL_HEIGHT, size, 1);
        GLES20.glViewport(0, 0, size[0], size[1]);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        drawTexture(0);
        // Texture 1 keeps its last latched image, so the bitmap is drawn even when no new bitmap
        // frame arrived.
        if (CarState.mBitmapOnCar != null) {
            drawTexture(1);
        }
    }

    private void drawTexture(int index) {
        surfaceTextures[index].getTransformMatrix(texMatrix);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[index]);
        GLES20.glUniformMatrix4fv(uTexMatrix, 1, false, texMatrix, 0);
        // glVertexAttribPointer reads from the buffer's current position: 0 for x,y and 2 for s,t,
        // with a 16-byte stride of four floats per vertex.
        quad.position(0);
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(aPosition);
        quad.position(2);
        GLES20.glVertexAttribPointer(aTextureCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(aTextureCoord);
        // Four vertices as a strip form two triangles covering the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTextureCoord);
    }

    /** Time stamp of the next frame handed to the encoder, in nanoseconds. */
    public void setPresentationTime(long nsecs) {
        presentationNanos = nsecs;
        // Stamps the frame of the next eglSwapBuffers, so it must come before swapBuffers.
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, nsecs);
    }

    public void swapBuffers() {
        if (software) {
            // Software frames are queued as encoder input instead of being swapped.
            queueSoftwareFrame();
            return;
        }
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    /** [0] receives the virtual display, [1] the bitmap drawn for the car. */
    public SurfaceTexture[] getSurfaceTextures() {
        // The live array is returned; its entries become null after release.
        return surfaceTextures;
    }

    public void release() {
        for (int i = 0; i < 2; i++) {
            // The null checks let release run before setup or twice.
            if (surfaceTextures[i] != null) {
                surfaceTextures[i].release();
                surfaceTextures[i] = null;
            }
        }
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            // Deletes run while the context is still current, before eglMakeCurrent unbinds it.
            GLES20.glDeleteTextures(2, textureIds, 0);
            GLES20.glDeleteProgram(program);
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
        }
        // Resetting the handles makes a repeated release skip the EGL teardown.
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
    }

    /**
     * Draws the projected view (and the car bitmap over it) on the main thread, where views draw.
     * While another app is mirrored full screen its display fills the picture instead, so the
     * app's view is left out.
     */
    private void drawSoftware() {
        final int width = softwareWidth, height = softwareHeight;
        final View view = MirrorPresentation.sharedSwapView;
        // With no size or view no frame is drawn, so softwareFrame stays null and the next swap
        // queues nothing.
        if (width <= 0 || height <= 0 || view == null) {
            return;
        }
        // Lets the renderer thread wait for the main-thread draw.
        final CountDownLatch done = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(frame);
                canvas.drawColor(Color.BLACK);
                // The view is scaled to the video size, e.g. a 640-wide view in a 1280-wide frame
                // gets an x scale of 2.0.
                if (!BaseRecorder.enabled && view.getWidth() > 0 && view.getHeight() > 0) {
                    canvas.save();
                    canvas.scale((float) width / view.getWidth(), (float) height / view.getHeight());
                    view.draw(canvas);
                    canvas.restore();
                }
                Bitmap onCar = CarState.mBitmapOnCar;
                if (onCar != null) {
                    // A null source rect stretches the whole bitmap over the frame.
                    canvas.drawBitmap(onCar, null, new Rect(0, 0, width, height), null);
                }
                // Set before countDown, so the waiting thread finds it once released.
                softwareFrame = frame;
                done.countDown();
            }
        });
        try {
            // Waits at most one second; on timeout the runnable may still set softwareFrame later,
            // and a later swap queues it.
            done.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the catch cleared.
            Thread.currentThread().interrupt();
        }
    }

    /** Queues the drawn frame to the encoder as one I420 key frame. */
    private void queueSoftwareFrame() {
        MediaCodec encoder = softwareEncoder;
        Bitmap frame = softwareFrame;
        softwareFrame = null;
        if (encoder == null || frame == null) {
            return;
        }
        try {
            // Timeout of 10000 µs; a negative index means no buffer was handed out, and the frame
            // is dropped.
            int index = encoder.dequeueInputBuffer(10000);
            if (index < 0) {
                return;
            }
            byte[] yuv = toI420(frame);
            ByteBuffer input = encoder.getInputBuffer(index);
            input.clear();
            // The copy is capped at the buffer's room, so a larger frame is cut short instead of
            // overflowing.
            input.put(yuv, 0, Math.min(yuv.length, input.remaining()));
            // Presentation time goes from ns to µs, and every software frame is flagged as a key
            // frame.
            encoder.queueInputBuffer(index, 0, input.position(), presentationNanos / 1000,
                    MediaCodec.BUFFER_FLAG_KEY_FRAME);
        } catch (Exception e) {
            // Any failure is logged and that frame dropped.
            LogFlags.log("software frame failed: " + e);
        }
    }

    /**
     * Converts ARGB pixels to I420 with integer BT.601 limited-range coefficients: a full Y plane,
     * then quarter-size U and V planes.
     */
    private static byte[] toI420(Bitmap frame) {
        int w = frame.getWidth(), h = frame.getHeight();
        int[] argb = new int[w * h];
        frame.getPixels(argb, 0, w, 0, 0, w, h);
        // Example 4×2: 12 bytes, Y at 0–7, U at 8–9, V at 10–11.
        byte[] yuv = new byte[w * h * 3 / 2];
        int u = w * h, v = u + u / 4;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // White (255,255,255) gives (56228 >> 8) + 16 = 235; black gives 16.
                yuv[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // One U and one V per 2×2 block, taken from its top-left pixel; the guard stops U
                // at the end of its plane.
                if ((y & 1) == 0 && (x & 1) == 0 && u < w * h * 5 / 4) {
                    // For gray pixels the weights cancel, so U and V are both 128.
                    yuv[u++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[v++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // The program id is returned whether or not linking succeeded; a failed link is only
        // logged.
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] != GLES20.GL_TRUE) {
            LogFlags.log("link program failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A failed compile is only logged; the shader id is still returned and attached.
        if (compiled[0] == 0) {
            LogFlags.log("compile shader failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
