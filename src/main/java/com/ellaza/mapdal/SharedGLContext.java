/*
 * An EGL context factory for GLSurfaceView. Each context is created with the engine's GL version
 * and, when a shared context is recorded, shares objects with it. All bookkeeping runs under the
 * class lock, because each surface calls the factory from its own GL thread.
 */
package com.ellaza.mapdal;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Gives every map surface a GL context that shares textures with the first one, so the engine's
 * resources load once for the main map, the small map and the 3D view.
 */
public class SharedGLContext implements GLSurfaceView.EGLContextFactory {
	private static final String TAG = "[SharedGLContext]";
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	private static EGLContext mSharedContext = null;
	private static int mUsers = 0;
	private static final List<EGLContext> mContexts = new ArrayList<EGLContext>();

	@Override
	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
		// Requests the engine's GL client version; the attribute list must end with EGL_NONE.
		int[] attribs = { EGL_CONTEXT_CLIENT_VERSION, NativeEnv.getGLVersion(), EGL10.EGL_NONE };
		synchronized (SharedGLContext.class) {
			EGLContext share = mSharedContext != null ? mSharedContext : EGL10.EGL_NO_CONTEXT;
			EGLContext context = egl.eglCreateContext(display, config, share, attribs);
			if (context == null || context == EGL10.EGL_NO_CONTEXT) {
				Logger.e(TAG, "[createContext] failed, error " + egl.eglGetError());
				// A failed context is returned as is, and is neither counted nor made the shared
				// one.
				return context;
			}
			if (mSharedContext == null) {
				mSharedContext = context;
			}
			++mUsers;
			mContexts.add(context);
			return context;
		}
	}

	@Override
	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		synchronized (SharedGLContext.class) {
			if (!egl.eglDestroyContext(display, context)) {
				Logger.e(TAG, "[destroyContext] failed, error " + egl.eglGetError());
			}
			mContexts.remove(context);
			if (context == mSharedContext) {
				// When the shared context is destroyed, the oldest remaining context takes its
				// place, so later contexts still share with a live one.
				mSharedContext = mContexts.isEmpty() ? null : mContexts.get(0);
			}
			// With no users left the shared context is dropped, and the next createContext starts
			// a new share group.
			if (--mUsers <= 0) {
				mUsers = 0;
				mSharedContext = null;
			}
		}
	}
}
