/*
 * Provides an OpenGL ES 2 surface that draws the Real3d content as a translucent layer above other
 * views, redrawing only when asked. Construction sets up the surface and registers a listener with
 * the Real3d singleton. That listener passes each event to every handler in mEventHandlers and
 * requests a frame on event 5. onSurfaceChanged records the surface size, and onDrawFrame gives
 * that area to Real3d while holding NativeEnv.SyncObject. Visibility changes made from the native
 * message loop or timer pump are sent to the main thread.
 */
package com.ellaza.map;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.SharedGLContext;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Real3dView extends GLSurfaceView implements GLSurfaceView.Renderer {
	
	private static final String TAG = "[Real3dView]";
	private static final int MESSAGE_SET_VISIBILITY = 1;
	
	private Rect mArea = new Rect();
	private ArrayList<Real3d.Listener> mEventHandlers = new ArrayList<Real3d.Listener>();

	public Real3dView(Context context) {
		super(context);
		init();
	}

	public Real3dView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public Real3dView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs);
		init();
	}
	
	private void init() {

        // GLSurfaceView requires the context factory, client version and config chooser to be set
        // before setRenderer, or it throws IllegalStateException, so this order must stay.
        setEGLContextFactory(new SharedGLContext());

		setEGLContextClientVersion(2);
		setZOrderOnTop(true);
		// Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
		// stencil; the alpha channel plus the TRANSLUCENT holder format let views underneath show
		// through transparent pixels.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setRenderer(this);
		// No continuous loop: a frame is drawn only after requestRender, such as the one triggered
		// by event 5.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		
		Real3d.getInstance().init();
		Real3d.getInstance().setListener(new Real3d.Listener() {
			@Override
			public void onReal3dEvent(int subEventId) {
				for (Real3d.Listener handler : mEventHandlers) {
					handler.onReal3dEvent(subEventId);
				}
				// event 5 asks for a repaint
				if (subEventId == 5) {
					Real3dView.this.requestRender();
				}
			}
		});
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Logger.i(TAG, "[onSurfaceCreated]");
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The draw area always starts at the origin; a 1080x720 surface gives Rect(0, 0, 1080,
		// 720).
		mArea.set(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		Logger.i(TAG, "[onDrawFrame]");
		// Same lock that RouteOverlay holds around its native calls, so viewport setup and drawing
		// happen as one step relative to those calls.
		synchronized (NativeEnv.SyncObject) {
			Real3d.getInstance().setViewport(mArea);
			Real3d.getInstance().draw(mArea);
		}
	}
	
	public void addEventHandler(Real3d.Listener handler) {
		mEventHandlers.add(handler);
	}
	
	public void removeEventHandler(Real3d.Listener handler) {
		mEventHandlers.remove(handler);
	}
	
	public void onDestory() {
		Real3d.getInstance().cleanup();
	}
	
	private void setVisibilityOfParent(int visibility) {
		// Calls the parent directly so a posted change does not go back through the override and
		// get posted again.
		super.setVisibility(visibility);
	}

	// When called from the native message loop or timer pump, the change is posted to the main thread.
	@Override
	public void setVisibility(int visibility) {
		if (NativeEnv.isInRunMessageLoop() || NativeEnv.isInTimerPump()) {
			final Message message = mHandler.obtainMessage();
			message.what = MESSAGE_SET_VISIBILITY;
			// The int is boxed to Integer here and unboxed by the cast in handleMessage.
			message.obj = visibility;
			mHandler.sendMessage(message);
		} else {
			super.setVisibility(visibility);
		}
	}

	/**
	 * Bound to the main looper, so handleMessage applies the visibility on the UI thread whatever
	 * thread sent the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_SET_VISIBILITY:
					setVisibilityOfParent((Integer) msg.obj);
					break;
			}
		}
	};

}
