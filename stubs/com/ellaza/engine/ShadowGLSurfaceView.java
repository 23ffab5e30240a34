// Stand-in for the GL surface under the map engine's MapView (android.opengl.GLSurfaceView): a
// Robolectric shadow. There is no EGL and no GL thread: the renderer is called on the main
// looper, once the view is laid out, with onSurfaceCreated then onSurfaceChanged(width, height),
// and again with onSurfaceChanged on each size change; requestRender draws one frame
// (onDrawFrame) on the next looper turn. The GL10 handed over does nothing and returns zeros.
package com.ellaza.engine;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

    /** A GL10 that does nothing: every call returns 0, false or null. */
    public static final GL10 NO_GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    Class<?> t = method.getReturnType();
                    if (t == boolean.class) {
                        return false;
                    }
                    if (t == int.class) {
                        return 0;
                    }
                    if (t == String.class) {
                        return "";
                    }
                    return null;
                }
            });

    @RealObject
    private GLSurfaceView realView;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private GLSurfaceView.Renderer mRenderer;
    private boolean mCreated;
    private boolean mFramePending;
    private int mWidth;
    private int mHeight;

    private final View.OnLayoutChangeListener mLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
            surfaceReady();
        }
    };

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        mRenderer = renderer;
        realView.addOnLayoutChangeListener(mLayoutListener);
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void requestRender() {
        if (mFramePending) {
            return;
        }
        mFramePending = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFramePending = false;
                if (mCreated && mRenderer != null) {
                    mRenderer.onDrawFrame(NO_GL);
                }
            }
        });
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        mHandler.post(r);
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }

    @Implementation
    protected void onAttachedToWindow() {
        surfaceReady();
    }

    @Implementation
    protected void onDetachedFromWindow() {
    }

    /** Creates the surface once the view has a size, and reports size changes. */
    private void surfaceReady() {
        final int w = realView.getWidth();
        final int h = realView.getHeight();
        if (mRenderer == null || w <= 0 || h <= 0 || (mCreated && w == mWidth && h == mHeight)) {
            return;
        }
        mWidth = w;
        mHeight = h;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mCreated) {
                    mCreated = true;
                    mRenderer.onSurfaceCreated(NO_GL, null);
                }
                mRenderer.onSurfaceChanged(NO_GL, w, h);
                requestRender();
            }
        });
    }
}
