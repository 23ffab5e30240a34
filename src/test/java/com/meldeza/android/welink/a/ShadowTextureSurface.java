package com.meldeza.android.welink.a;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.lang.ref.WeakReference;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's Surface in the NATIVE graphics mode, with what Android gives a Surface made from a
 * SurfaceTexture (Robolectric gives it no native surface, so it counts as released from the
 * start): it is valid, lockCanvas draws into a buffer of the texture's default buffer size, and a
 * posted buffer reaches the texture's frame listener. Other surfaces stay Robolectric's, and the
 * LEGACY mode keeps Robolectric's ShadowSurface.
 */
@Implements(value = Surface.class, minSdk = 26, isInAndroidSdk = false, callNativeMethodsByDefault = true,
        shadowPicker = ShadowTextureSurface.Picker.class)
public class ShadowTextureSurface extends ShadowNativeSurface {
    @RealObject
    private Surface mSurface;
    private WeakReference<SurfaceTexture> mTexture;
    private Bitmap mBuffer;

    @Implementation
    protected void __constructor__(SurfaceTexture texture) {
        Shadow.invokeConstructor(Surface.class, mSurface, ClassParameter.from(SurfaceTexture.class, texture));
        ShadowBufferSizeTexture size = Shadow.extract(texture);
        mTexture = new WeakReference<>(texture);
        mBuffer = Bitmap.createBitmap(size.mWidth, size.mHeight, Bitmap.Config.ARGB_8888);
    }

    @Implementation
    protected boolean isValid() {
        return mBuffer != null || reflector(SurfaceReflector.class, mSurface).isValid();
    }

    @Implementation
    protected Canvas lockCanvas(Rect dirty) {
        return mBuffer != null ? new Canvas(mBuffer) : reflector(SurfaceReflector.class, mSurface).lockCanvas(dirty);
    }

    /** The texture hears of the new frame as its native code tells it. */
    @Implementation
    @Override
    protected void unlockCanvasAndPost(Canvas canvas) {
        if (mBuffer == null) {
            reflector(SurfaceReflector.class, mSurface).unlockCanvasAndPost(canvas);
        } else {
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ClassParameter.from(WeakReference.class, mTexture));
        }
    }

    @Implementation
    @Override
    protected void release() {
        mBuffer = null;
        reflector(SurfaceReflector.class, mSurface).release();
    }

    @ForType(Surface.class)
    interface SurfaceReflector {
        @Direct
        boolean isValid();

        @Direct
        Canvas lockCanvas(Rect dirty);

        @Direct
        void unlockCanvasAndPost(Canvas canvas);

        @Direct
        void release();
    }

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowSurface.class, ShadowTextureSurface.class);
        }
    }

    /** Keeps the default buffer size a SurfaceTexture is given (1x1 until then, as on Android). */
    @Implements(SurfaceTexture.class)
    public static class ShadowBufferSizeTexture {
        int mWidth = 1, mHeight = 1;

        @Implementation
        protected void nativeSetDefaultBufferSize(int width, int height) {
            mWidth = width;
            mHeight = height;
        }
    }
}
