/*
 * Hosts a GLSurfaceView that draws one main MapRenderer and, optionally, a small inset
 * MapRenderer, and it only renders a frame when asked to. A daemon timer thread posts
 * MESSAGE_REFRESH to a MapViewHandler every interval, and the handler asks for a frame only if
 * mNeedRefresh was set. That flag is set by renderer callbacks, small-view changes or continuous
 * refresh. The renderers are created lazily in onSurfaceCreated on the GL thread; onDrawFrame
 * draws both and serves any pending screenshot request. Touches go to the inset renderer when the
 * first point falls inside its viewport and it accepts events, otherwise to the main one; a
 * GestureDetector adds long-press, double-tap and single-tap hooks for subclasses. The host must
 * forward onPause, onResume and onDestroy; onDestroy stops the timer and clears both renderers.
 */
package com.ellaza.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.ellaza.mapdal.DataCache;
import com.ellaza.mapdal.InitializationException;
import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NdsPoint;
import com.ellaza.mapdal.SharedGLContext;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 地图视图。
 */
public class MapView extends ViewGroup implements MapRenderer.Listener,
		GLSurfaceView.Renderer, View.OnTouchListener {
	/**
	 * Prefix put on every log line written by this class and by MapViewHandler.
	 */
	private static final String TAG = "[MapView]";

	/**
	 * Longest time, in milliseconds, that tryScreenShot waits for the GL thread to read the
	 * requested pixels.
	 */
	private static final long ONDRAWFRAME_TIMEOUT = 100;

	// Handler线程阻塞的条件锁
	private static final int NATIVE_CONDITION_LOCK = 2;

	// ActiviyPause
	private static final int MESSAGE_PAUSE_GL_SURFACE_VIEW = 3;

	// ActiviyResume
	private static final int MESSAGE_RESUME_GL_SURFACE_VIEW = 4;

	// SetVisibility
	private static final int MESSAGE_SET_VISIBILITY = 5;

	/**
	 * 默认小图样式文件
	 */
	private static final String DEFAULT_SMALL_STYLE_FILE_V4 = "res/small_map4_style_sheet.json";

	/**
	 * GLSurfaceView
	 */
	private GLSurfaceView mGlSurfaceView = null;

	/**
	 * Main renderer; it stays null until the first successful onSurfaceCreated and is null again
	 * after cleanup or a failed init, so most callers check it for null.
	 */
	protected MapRenderer mMapRenderer = null;
	/**
	 * Created only if mNeedSmallMapRenderer is true when the main renderer is first built;
	 * otherwise it stays null and every inset branch is skipped.
	 */
	protected MapRenderer mSmallMapRenderer = null;

	/**
	 * 小图在大图中的正常窗口显示区域
	 */
	private Rect mSmallViewport = new Rect(0, 0, 0, 0);

	/**
	 * Touches inside mSmallViewport go to the inset renderer only while this is true; when it is
	 * false they reach the main renderer even inside the inset.
	 */
	private volatile boolean mSmallMapRendererEnableRespondEvent = false;
	/**
	 * Set by the constructors and read only in onSurfaceCreated, so changing it after the main
	 * renderer exists has no effect.
	 */
	private boolean mNeedSmallMapRenderer = false;

	/**
	 * 小图窗口是否可见
	 */
	protected volatile boolean mSmallMapRendererVisiable = false;

	/**
	 * 地图是否需要刷新
	 */
	private volatile boolean mNeedRefresh = false;

	/**
	 * 没有引擎消息，是否启动刷新。默认为true。 false表示引擎消息不再触发刷新。
	 */
	private boolean mEnableRefresh = true;

	/**
	 * 主线程消息处理
	 */
	private Handler mHandler = null;

	/**
	 * 手势是否按在标注上
	 */
	private volatile boolean mIsPressOnAnnotation = false;

	/**
	 * Set by onPoiClicked; the delayed single-click runnable reads it and then clears it.
	 */
	private volatile boolean mIsPressOnPoi = false;

	/**
	 * Set by GestureListener.onLongPress and cleared on every ACTION_DOWN; ACTION_UP reads it to
	 * decide whether to fire the long-press-up hooks.
	 */
	private volatile boolean mLongPress = false;

	/**
	 * 刷新用的线程
	 */
	private Thread mTimerThread = null;

	/**
	 * Timer sleep in milliseconds when continuous refresh is off; the default of 20 caps rendering
	 * at 50 frames per second, and setFrameRateLimit rewrites it as 1000 / frameRate.
	 */
	private int mMapViewRefreshInterval = 20; // msecond
	/**
	 * Timer sleep used while continuous refresh is on; each tick then forces mNeedRefresh to true.
	 */
	private int mContinueRefreshInterval = 20;
	/**
	 * Read by the timer thread on every tick, so enableContinueRefreshMapView takes effect by the
	 * next sleep.
	 */
	private boolean mIsContinueRefreshMapView = false;

	/**
	 * Stop flag for the timer thread; onTouch also checks it so that touches after cleanup are
	 * swallowed.
	 */
	private volatile boolean mNeedStop = false;

	private long mStartTime = 0;

	/**
	 * 用于截屏bitmap
	 */
	private IntBuffer mPixelsBuffer = null;

	/**
	 * 屏幕截图的bitmap Reference
	 */
	private SoftReference<Bitmap> mSnapBitmapReference = null;

	/**
	 * Mirrors the last onGestureAnimationEvent value; at ACTION_UP the end of a scroll is reported
	 * at once only when no fling is running, otherwise it is reported when the fling ends.
	 */
	private boolean mIsInFling = false;
	/**
	 * Set by onScroll and cleared when onScrollFinished fires, so each drag reports its end once,
	 * either from ACTION_UP or from the end of the fling.
	 */
	private boolean mIsGestureMove = false;
	/**
	 * Makes onScrollStarted fire once per touch sequence; ACTION_UP sets it back to true.
	 */
	private boolean mIsFirstScroll = true;

	/**
	 * Read by the attribute constructors before init, because init configures the surface format
	 * and the EGL config, and that setup has to happen before setRenderer.
	 */
	private boolean mEnableBackgroundTransparent = false;

	/**
	 * Guarded by synchronizing on the list itself; the GL thread iterates over copies made by
	 * copyDrawListeners.
	 */
	private ArrayList<OnDrawListener> mDrawListeners = new ArrayList<OnDrawListener>();

	// 是否使用内置的控件
	private boolean mUseBuiltInControl = false;
	/**
	 * When false, the built-in controls stay INVISIBLE, and onCameraChanged does not show the
	 * compass again.
	 */
	private boolean mEnableShowBuiltInControl = true;

	/**
	 * Built-in controls, created only when mUseBuiltInControl is set; onCameraChanged and onLayout
	 * check each of them for null.
	 */
	protected ZoomView zoomView = null;
	protected CompassView compassView = null;
	protected ScaleView scaleView = null;

	/**
	 * Called on the GL render thread for every frame: onDrawBegin before the renderers draw,
	 * onDrawEnd after the renderers and the snapshot step.
	 */
	public static interface OnDrawListener {
		public void onDrawBegin();

		public void onDrawEnd();
	}

	// Handler线程阻塞的条件锁
	private Object mMainThreadLock = new Object();

	// 线程执行的先后条件
	private volatile boolean mAndroidLockActivated = false;

	// 当前是否在绘制的判断
	private volatile boolean mOnDrawFrame = false;

	// 当前线程的是否超时
	private volatile boolean mDrawFrameTimeout = false;

	// 当期等待回应
	private volatile boolean mWatingForResponse = false;

	/**
	 * 图片快照
	 */
	private Bitmap mSnapShot = null;

	/**
	 * 是否需要snapshot
	 */
	private volatile boolean mNeedSnapShot = false;

	/**
	 * activity是否pause
	 */
	private volatile boolean mIsOnPause = false;

	/**
	 * 当前截屏是否成功
	 */
	private volatile boolean mSnapShotSucc = false;

	/**
	 * Rectangle to read, already in GL coordinates with the origin at the bottom left, handed from
	 * tryScreenShot to the GL thread.
	 */
	private volatile Rect mSnapViewRect = null;

	/**
	 * Static, so it applies to every MapView; while true, onSurfaceCreated calls
	 * NativeEnv.recreateGlContext each time a surface is created.
	 */
	private static boolean mEnableRecreateGLContext = true;

	/**
	 * 动画间隔对应的消息
	 */
	private static final int MESSAGE_REFRESH = 0;

	/**
	 * 空闲
	 */
	private static final int MESSAGE_IDLE = 1;

	/**
	 * Posts NATIVE_CONDITION_LOCK, which makes the handler thread run the lock-and-wait branch of
	 * MapViewHandler.
	 */
	@SuppressWarnings("unused")
	private final void notifyMainThread() {
		mHandler.sendEmptyMessage(NATIVE_CONDITION_LOCK);
	}

	/**
	 * 构造一个无小图模式的MapView Construct an MapView without small map.
	 * @param context
	 */
	public MapView(Context context) {
		// No attributes are given, so there is no inset map, no built-in controls and no
		// transparent background.
		super(context);

		init(context);
	}

	/**
	 * 从布局属性中读取小图设置
	 * @param attrs
	 */
	@SuppressWarnings("unused")
	private final void initSmallView(AttributeSet attrs) {
		// Attributes are read with a null namespace and each inset edge defaults to 0; when
		// smallView is true, the inset starts out visible.
		mNeedSmallMapRenderer = attrs.getAttributeBooleanValue(null,
				"smallView", false);
		if (mNeedSmallMapRenderer) {
			mSmallViewport.left = attrs.getAttributeIntValue(null,
					"smallViewLeft", 0);
			mSmallViewport.top = attrs.getAttributeIntValue(null,
					"smallViewTop", 0);
			mSmallViewport.right = attrs.getAttributeIntValue(null,
					"smallViewRight", 0);
			mSmallViewport.bottom = attrs.getAttributeIntValue(null,
					"smallViewBottom", 0);
			mSmallMapRendererEnableRespondEvent = attrs
					.getAttributeBooleanValue(null, "smallViewEnableEvent",
							false);
			mSmallMapRendererVisiable = true;
		}
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The flags are read before init because init checks mUseBuiltInControl and
		// mEnableBackgroundTransparent.
		this.mUseBuiltInControl = attrs.getAttributeBooleanValue(null,
				"useBuiltInControl", false);
		mEnableBackgroundTransparent = attrs.getAttributeBooleanValue(null, "enableBackgroundTransparent", false);
		// Must run before init, since init starts the timer and the GL thread may create the
		// renderers at any time after that.
		initSmallView(attrs);
		init(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MapView(Context context, AttributeSet attrs, int defStyle) {
		// Same setup as the two-argument constructor, with the style also passed to the
		// superclass.
		super(context, attrs, defStyle);

		this.mUseBuiltInControl = attrs.getAttributeBooleanValue(null,
				"useBuiltInControl", false);
		mEnableBackgroundTransparent = attrs.getAttributeBooleanValue(null, "enableBackgroundTransparent", false);
		initSmallView(attrs);
		init(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param needSmallMapRenderer
	 *            false时，同{@link #MapView(Context)}
	 * @param smallViewport
	 */
	public MapView(Context context, boolean needSmallMapRenderer,
			Rect smallViewport) {
		// Delegates with useBuiltInControl set to false.
		this(context, needSmallMapRenderer, smallViewport, false);
	}

	/**
	 * Passes null attributes to the superclass, so the transparent background stays off; the
	 * caller's Rect is only read when needSmallMapRenderer is true, and a null Rect is then not
	 * allowed.
	 */
	public MapView(Context context, boolean needSmallMapRenderer,
			Rect smallViewport, boolean useBuiltInControl) {
		super(context, null);

		mNeedSmallMapRenderer = needSmallMapRenderer;
		this.mUseBuiltInControl = useBuiltInControl;
		if (mNeedSmallMapRenderer) {
			// Copies the coordinates, so later changes to the caller's Rect are not seen here.
			mSmallViewport.set(smallViewport);
			mSmallMapRendererVisiable = true;
		}
		init(context);
	}

	/**
	 * Creates the three controls, links each one back to this view, gives them image paths and
	 * adds them as children after the GL surface.
	 */
	private void initBuiltInControl(Context context) {
		zoomView = new ZoomView(context);
		compassView = new CompassView(context);
		scaleView = new ScaleView(context);
		zoomView.setMapView(this);
		compassView.setMapView(this);
		scaleView.setMapView(this);
		
		String[] zoomOutBgs = new String[] { "navicore/res/zoomout.png",
				"navicore/res/zoomout_disable.png",
				"navicore/res/zoomout_pressed.png"};
		String[] zoomInBgs = new String[] { "navicore/res/zoomin.png",
				"navicore/res/zoomin_disable.png",
				"navicore/res/zoomin_pressed.png"};
		// Matched by index with each array of three image paths.
		int[] states = new int[] { 2, 1, 0 };
		zoomView.setZoomOutBackground(zoomOutBgs, states);
		zoomView.setZoomInBackground(zoomInBgs, states);
		
		compassView.setBackground("navicore/res/compass.png");

		// Added after mGlSurfaceView in init, so these children come after the surface in child
		// order and are drawn over it.
		addView(zoomView);
		addView(compassView);
		addView(scaleView);
	}

	/**
	 * Copies the list under its lock so listeners are called without holding the lock, and a
	 * listener may add or remove listeners during a callback.
	 */
	private OnDrawListener[] copyDrawListeners() {
		synchronized (mDrawListeners) {
			return mDrawListeners.toArray(new OnDrawListener[mDrawListeners.size()]);
		}
	}

	/**
	 * Runs on the GL thread inside onDrawFrame, before the renderers draw.
	 */
	protected void drawBegin() {
		for (OnDrawListener listener : copyDrawListeners()) {
			listener.onDrawBegin();
		}
	}

	/**
	 * Runs on the GL thread after drawing and the snapshot step, outside NativeEnv.SyncObject.
	 */
	protected void drawEnd() {
		for (OnDrawListener listener : copyDrawListeners()) {
			listener.onDrawEnd();
		}
	}

	/**
	 * 初始化。
	 */
	@SuppressWarnings({ "unused", "deprecation" })
	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	private final void init(Context context) {
		// The order matters: the surface is configured before setRenderer, the renderer callbacks
		// start after setRenderer, and mHandler must exist before the timer thread starts posting
		// to it.
		Logger.i(TAG, "[init] gl es version is " + NativeEnv.getGLVersion());

		// Every touch event is given to this detector first, in onTouch, before the action switch.
		mGestureDetector = new GestureDetector(context, new GestureListener());

		// MapView在渲染线程中执行绘制
		mGlSurfaceView = new GLSurfaceView(context) {
			// Each override only logs around the superclass call, so the surface lifecycle behaves
			// as in GLSurfaceView.
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int w,
					int h) {
				Logger.i(TAG, this + "surfaceChanged Begin");
				super.surfaceChanged(holder, format, w, h);
				Logger.i(TAG, "surfaceChanged End");
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Logger.i(TAG, this + "surfaceCreated Begin");
				super.surfaceCreated(holder);
				Logger.i(TAG, "surfaceCreated End");
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Logger.i(TAG, this + "surfaceDestroyed Begin");
				super.surfaceDestroyed(holder);
				Logger.i(TAG, "surfaceDestroyed End");
			}

			@Override
			public void onPause() {
				Logger.i(TAG, this + "onPause Begin");
				super.onPause();
				Logger.i(TAG, "onPause End");
			}

			@Override
			public void onResume() {
				Logger.i(TAG, this + "onResume Begin");
				super.onResume();
				Logger.i(TAG, "onResume End");
			}

			@Override
			public void queueEvent(Runnable r) {
				Logger.i(2, TAG, "onResume Begin");
				super.queueEvent(r);
				Logger.i(2, TAG, "onResume End");
			}
		};

		// The context factory must be set before setRenderer, which follows below.
		mGlSurfaceView.setEGLContextFactory(new SharedGLContext());

		// Uses the same GL ES version that is logged at the top of init.
		mGlSurfaceView.setEGLContextClientVersion(NativeEnv.getGLVersion());
		// setPreserveEGLContextOnPause exists only from API 11, so it is guarded; it asks
		// GLSurfaceView to keep the EGL context across onPause.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mGlSurfaceView.setPreserveEGLContextOnPause(true);
		}

		// Runs before setRenderer because GLSurfaceView does not allow setEGLConfigChooser after a
		// renderer is set.
		if (mEnableBackgroundTransparent) {
			enableBackgroundTransparent();
		}

		// From here on, onSurfaceCreated, onSurfaceChanged and onDrawFrame are called on the GL
		// thread.
		mGlSurfaceView.setRenderer(this);

		// Frames are drawn only on requestRender, which comes from refreshAtNeed and
		// tryScreenShot.
		mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		this.setOnTouchListener(this);

		this.addView(mGlSurfaceView);
		if (mUseBuiltInControl) {
			initBuiltInControl(context);
		}

		// The Handler is bound to the looper of the thread running the constructor; refreshes,
		// deferred pause, resume and visibility changes, and delayed single-click callbacks all
		// run there.
		mHandler = new MapViewHandler(this);

		// Each tick sleeps for one interval and then posts MESSAGE_REFRESH; with continuous
		// refresh on, it also sets mNeedRefresh. For example, enableContinueRefreshMapView(true,
		// 30) gives 1000 / 30 = 33 ms and about 30 frames per second.
		mTimerThread = new Thread() {
			public void run() {
				while (!mNeedStop) {
					try {
						/**
						 * 连续刷新开启与否
						 */
						if (mIsContinueRefreshMapView) {
							Thread.sleep(mContinueRefreshInterval);
							mNeedRefresh = true;
						} else {
							Thread.sleep(mMapViewRefreshInterval);
						}
					} catch (InterruptedException e) {
						// An interruption is only logged; the loop goes on and checks mNeedStop.
						e.printStackTrace();
					}
					// Checked again after the sleep, so a stop requested during the sleep ends the
					// loop without one more post.
					if (mNeedStop) {
						break;
					}
					mHandler.sendEmptyMessage(MESSAGE_REFRESH);
				}
			}
		};
		mTimerThread.setName("MapTimerDaemon");
		// A daemon thread does not keep the process alive.
		mTimerThread.setDaemon(true);
		mTimerThread.start();
	}

	/**
	 * 清理
	 */
	@SuppressWarnings("deprecation")
	private final void cleanup() {
		// The stop flag and join come first, so the timer can no longer post to mHandler once it
		// is set to null; the join waits for at most one sleep interval. Calling this twice is
		// harmless because each step checks for null or joins a finished thread.
		mNeedStop = true;
		try {
			mTimerThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (null != mHandler) {
			mNeedRefresh = false;
			// A null token removes every message and callback, including a pending delayed
			// single-click runnable.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if (null != mSmallMapRenderer) {
			mSmallMapRenderer.clearAll();
			mSmallMapRenderer = null;
		}
		if (null != mMapRenderer) {
			mMapRenderer.clearAll();
			mMapRenderer = null;
		}
		// Removes the GL surface and any built-in controls.
		this.removeAllViews();
		mGlSurfaceView = null;
	}

	/**
	 * 根据需要来刷新。
	 */
	private final void refreshAtNeed() {
		// Runs on the handler thread once per timer tick, so any number of refresh requests
		// between ticks become at most one frame; for example, five onNeedsDisplay calls within 20
		// ms give a single requestRender.
		if (mNeedRefresh && mGlSurfaceView != null) {
			mGlSurfaceView.requestRender();
			mNeedRefresh = false;
		}
	}

	/**
	 * 取得主窗口地图控制器
	 * 
	 * @return 主窗口地图控制器
	 */
	public final MapRenderer getMapRenderer() {
		// Null until the GL thread has run onSurfaceCreated successfully.
		return mMapRenderer;
	}

	/**
	 * 获取小图窗口地图控制器
	 * 
	 * @return 小图窗口地图控制器
	 */
	public final MapRenderer getSmallMapRenderer() {
		// Null when the view was built without an inset map or before the first surface creation.
		return mSmallMapRenderer;
	}

	/**
	 * 设置是否相应小地图的事件
	 * 
	 * @param enable
	 */
	public final void enableSmallViewRespondEvent(boolean enable) {
		// Only sets the flag; it has no effect until an inset renderer exists.
		mSmallMapRendererEnableRespondEvent = enable;
	}

	/**
	 * 获取矩形范围
	 * 
	 * @return 在屏幕中的可见区域
	 */
	public final Rect getViewRect() {
		// The boolean result of getGlobalVisibleRect is ignored, so the Rect is returned whether
		// or not the view is visible.
		Rect rect = new Rect();
		/** 在屏幕中的位置 */
		this.getGlobalVisibleRect(rect);
		return rect;
	}

	/**
	 * 设置是否显示小图窗口，此方法对非小图模式无效
	 * 
	 * @param visiable
	 */
	public void setSmallViewVisiable(boolean visiable) {
		// Ignored until the inset renderer exists, so calling it before the first surface creation
		// changes nothing.
		if (mSmallMapRenderer == null) { // 非小图模式无效
			return;
		}
		// 重复设置
		if (mSmallMapRendererVisiable == visiable) {
			return;
		}
		// 设置
		mSmallMapRendererVisiable = visiable;
		// The next timer tick then redraws, showing or hiding the inset.
		mNeedRefresh = (true);
	}

	/**
	 * 设置小图视窗位置和大小
	 * 
	 * @param vp
	 */
	public void setSmallViewport(Rect vp) {
		if (vp == null) {
			return;
		}
		// Copies into the stored Rect; without an inset renderer the value is kept and applied in
		// onSurfaceCreated and onSurfaceChanged.
		mSmallViewport.set(vp);
		if (mSmallMapRenderer != null) {
			mSmallMapRenderer.setViewport(mSmallViewport, false);
		}
	}

	/**
	 * 获取小图窗口位置和大小
	 * 
	 * @see #mSmallViewport
	 * @return
	 */
	public Rect getSmallViewport() {
		// Returns the stored Rect itself, so changes made by the caller alter routing and hit
		// tests but reach the renderer only on the next onSurfaceChanged or setSmallViewport.
		return mSmallViewport;
	}

	@Override
	public void onNeedsDisplay() {
		// Assigns rather than sets, so while refresh is disabled a renderer request also clears a
		// refresh that is already pending.
		mNeedRefresh = mEnableRefresh;
	}

	/**
	 * Ignores its arguments; it hit-tests the main renderer at the last confirmed single-tap
	 * screen position and passes any non-empty result to onAnnotationsClicked.
	 */
	@Override
	public void onAnnotationClicked(Annotation annotation, int index) {
		// 在上次单击位置检测标注
		Annotation[] annotations = mMapRenderer
				.hitTestAnnotations(mLastSingleClickPos);
		if (annotations != null && annotations.length > 0) {
			onAnnotationsClicked(annotations);
		}
	}

	/**
	 * Hook for subclasses; empty here.
	 */
	public void onAnnotationsClicked(Annotation[] annotations) {
	}

	@Override
	public void onAnnotationSelected(Annotation annotation) {
		// Marks the current press as being on an annotation; the single-click callbacks receive
		// the negation of this flag.
		mIsPressOnAnnotation = true;
	}

	@Override
	public void onAnnotationDeselected(Annotation annotation) {
	}

	@Override
	public void onFocusChanged(int nType, int activeCount) {
	}

	@Override
	public void onOverlayClicked(Overlay owner, int overlayTag) {
	}

	@Override
	public void onOverlaySelected(Overlay owner, Point gp) {
		// Uses the same flag as onAnnotationSelected.
		mIsPressOnAnnotation = true;
	}

	@Override
	public void onOverlayDeselected(Overlay owner) {
	}

	@Override
	public void onOverlaySelectedNds(Overlay owner, NdsPoint gp) {
	}

	/**
	 * 点poi选中事件回调
	 */
	@Override
	public void onPoiSelected(String keyWordGbk, Point gp) {
		Logger.d(TAG, "[onPoiSelected]");
	}

	/**
	 * 点poi取消选中事件回调
	 */
	@Override
	public void onPoiDeselected(String keyWordGbk, Point gp) {
	}

	/**
	 * 点poi选中事件回调
	 */
	@Override
	public void onPoiSelectedNds(String keyWordGbk, NdsPoint gp) {
	}

	/**
	 * 点poi取消选中事件回调
	 */
	@Override
	public void onPoiDeselectedNds(String keyWordGbk, NdsPoint gp) {
	}

	/**
	 * 点poi点击事件回调
	 */
	@Override
	public void onPoiClicked(String keyWordGbk, Point gp) {
		// Read by the delayed single-click runnable, which clears it again.
		mIsPressOnPoi = true;
	}

	// 视野改变事件，可用来更新比例尺，指北针等
	@Override
	public void onCameraChanged(int change) {
		// change is a bit set: bit value 4 updates the compass heading, 2 updates the scale and
		// 0x80 updates the zoom buttons. For example, change 6 updates the compass and the scale
		// but not the zoom buttons. Without built-in controls all three are null and nothing
		// happens.
		if (((change & 4) == 4)
				&& compassView != null) {
			// The compass is made visible on a heading change only while the built-in controls may
			// be shown.
			if (compassView.getVisibility() != View.VISIBLE && mEnableShowBuiltInControl) {
				compassView.setVisibility(View.VISIBLE);
			}
			compassView.updateHeading(mMapRenderer.getHeading());
		}

		if (((change & 2) == 2)
				&& scaleView != null) {
			scaleView.updateScale(mMapRenderer.getZoomLevel());
		}

		if (((change & 0x80) == 0x80)
				&& zoomView != null) {
			zoomView.updateZoomLevel(mMapRenderer.getZoomLevel());
		}
	}

	@Override
	public void onCameraAnimationEnded() {
		Logger.i(TAG,"[onCameraAnimationEnded]");
	}

	@Override
	public void onGestureAnimationEvent(boolean inFling) {
		Logger.i(TAG, "[onGestureAnimationEvent] " + inFling);
		// When a fling ends after a drag, this reports onScrollFinished(false), the deferred
		// partner of the onScrollFinished(true) call made at ACTION_UP.
		mIsInFling = inFling;

		if (!inFling && mIsGestureMove) {
			onScrollFinished(false);
			mIsGestureMove = false;
		}
	}

	@Override
	public void onTileLoadingFinished() {
	}

	@Override
	public void onLayerTilesLoaded(int[] result) {
	}

	@Override
	public void onLayerTilesReadyForDraw(int[] result) {
	}

	@Override
	public void onOnlineDataVersionChecked(boolean upgrade) {
		Logger.i(TAG, "[onOnlineDataVersionChecked] begin, upgrade = " + upgrade);
		// The old cache is dropped whatever the value of upgrade is.
		DataCache.destroyOldCache();
		Logger.i(TAG, "[onOnlineDataVersionChecked] end");
	}

	@Override
	public void onUserRasterDataUpdated(int updateCode) {
	}

	@Override
	public void onTrafficEventIconClicked(int nEventHandle,
			TrafficEventInfo infoArray) {
	}

	/**
	 * Hook called once per drag, with true from ACTION_UP or false when a fling ends.
	 */
	public void onScrollFinished(boolean isTouchUpCall) {
		Logger.i(TAG, "[onScrollFinished] isScroll = " + isTouchUpCall);
	}

	/**
	 * Hook called on the first onScroll of each touch sequence.
	 */
	public void onScrollStarted() {
		Logger.i(TAG, "[onScrollStarted]");
	}

	/**
	 * 小图视野改变事件回调
	 * 
	 * @param type
	 */
	public void onSmallViewCameraChanged(int type) {
		Logger.i(2, TAG, "onSmallViewCameraChanged");
	}

	/**
	 * Not a SurfaceHolder callback of this class; it only logs.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Logger.i(TAG, "surfaceChanged -> width: " + width + "; height: "
				+ height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Runs on the GL thread for each requestRender.
		Logger.i(2, TAG, "Begin onDrawFrame My Lock");

		drawBegin();

		// Drawing both renderers and reading the snapshot are serialized with any other code that
		// synchronizes on NativeEnv.SyncObject.
		synchronized (NativeEnv.SyncObject) {

			if (mMapRenderer != null) {
				mMapRenderer.draw();
			}

			// The inset is drawn after the main map, so it appears on top.
			if (mSmallMapRendererVisiable && mSmallMapRenderer != null) {
				mSmallMapRenderer.draw();
			}

			/**
			 * 后处理
			 */
			snapshotOnDrawFrame(gl);
		}

		drawEnd();

		// Logs a pending GL error left by the renderers or the snapshot.
		checkGLError("onDrawFrame");

		Logger.i(2, TAG, "End onDrawFrame My Lock");
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Logger.d(TAG, "[onSurfaceChanged] begin width: " + width + ", height: "
				+ height);
		// The native screen size is updated before the viewports; the main viewport covers the
		// whole surface from (0, 0), and the inset keeps its stored rectangle.
		NativeEnv.resizeScreen(width, height);
		if (mMapRenderer != null) {
			mMapRenderer.setViewport(new Rect(0, 0, width, height));
		}

		if (mSmallMapRenderer != null) {
			mSmallMapRenderer.setViewport(mSmallViewport, false);
		}
		Logger.d(TAG, "[onSurfaceChanged] end");
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Logger.d(TAG, this + "[onSurfaceCreated] - Begin");
		// Runs on every surface creation while the static flag is on, including when the surface
		// is recreated after a pause.
		if (mEnableRecreateGLContext) {
			NativeEnv.recreateGlContext();
		}
		// Transparent black with alpha 0, so areas that are not drawn stay see-through when the
		// transparent background is on.
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

		// 初始化创建一个MapRender用来绘制大地图
		if (null == mMapRenderer) {
			// Renderers are built only on the first creation; later surface creations keep the
			// existing renderers.
			try {
				// Subclasses may return their own renderer from createMapRenderer; the base
				// returns null, so the default MapRenderer is used. The Rect is in parent
				// coordinates.
				mMapRenderer = createMapRenderer(new Rect(this.getLeft(), this.getTop(), this.getRight(),
						this.getBottom()), this);
				if (mMapRenderer == null) {
					mMapRenderer = new MapRenderer(this);
				}

				// The inset renderer gets its own listener; only onNeedsDisplay and
				// onCameraChanged do anything. Its onNeedsDisplay sets mNeedRefresh without
				// checking mEnableRefresh.
				if (mNeedSmallMapRenderer) {
					// 初始化创建一个MapRender用来绘制小地图
					mSmallMapRenderer = new MapRenderer(
							new MapRenderer.Listener() {

								@Override
								public void onTileLoadingFinished() {
								}

								@Override
								public void onPoiSelected(String keyWord, Point gp) {
								}

								@Override
								public void onPoiDeselected(String keyWord, Point gp) {
								}

								@Override
								public void onPoiSelectedNds(String keyWord,
										NdsPoint gp) {
								}

								@Override
								public void onPoiDeselectedNds(String keyWord,
										NdsPoint gp) {
								}

								@Override
								public void onPoiClicked(String keyWord, Point gp) {
								}

								@Override
								public void onNeedsDisplay() {
									mNeedRefresh = true;
								}

								@Override
								public void onCameraChanged(int change) {
									onSmallViewCameraChanged(change);
								}

								@Override
								public void onCameraAnimationEnded() {
								}

								@Override
								public void onAnnotationSelected(
										Annotation annotation) {
								}

								@Override
								public void onAnnotationDeselected(
										Annotation annotation) {
								}

								@Override
								public void onAnnotationClicked(
										Annotation annotation, int data){
								}

								@Override
								public void onOverlaySelected(Overlay owner,
										Point gp) {
								}

								@Override
								public void onOverlayDeselected(Overlay owner) {
								}

								@Override
								public void onOverlaySelectedNds(Overlay owner,
										NdsPoint gp) {
								}

								@Override
								public void onOverlayClicked(Overlay owner,
										int overlayTag) {
								}

								@Override
								public void onOnlineDataVersionChecked(boolean nNewListVersion) {
								}

								@Override
								public void onUserRasterDataUpdated(int updateCode) {
								}

								@Override
								public void onTrafficEventIconClicked(
										int nEventHandle,
										TrafficEventInfo infoArray) {
								}

								@Override
								public void onGestureAnimationEvent(
										boolean inFling) {
								}

								@Override
								public void onFocusChanged(int nType,
										int activeCount) {
								}

								@Override
								public void onLayerTilesLoaded(int[] result) {
								}

								@Override
								public void onLayerTilesReadyForDraw(int[] result) {
								}
							});

					// Uses the one-argument setViewport, while later updates pass false as a
					// second argument.
					mSmallMapRenderer.setViewport(mSmallViewport);
					// The result of loading the style sheet is only logged; a failure does not
					// stop init.
					boolean bRet = mSmallMapRenderer
							.loadStyleSheet(DEFAULT_SMALL_STYLE_FILE_V4);
					
					Logger.i(2, TAG, "load "
							+ DEFAULT_SMALL_STYLE_FILE_V4 + " " + bRet);
				}

				//初始化控件
				if (scaleView != null && zoomView != null) {
					// The scale and the zoom buttons both start from the renderer's initial zoom
					// level.
					float scaleLevel = mMapRenderer.getZoomLevel();
					scaleView.updateScale(scaleLevel);
					zoomView.updateZoomLevel(scaleLevel);
				}

			} catch (InitializationException e) {
				Logger.e(TAG, "Error on initializing MapRenderer");
				Logger.e(TAG, e.getMessage());
				e.printStackTrace();
				// Both renderers are dropped and MESSAGE_IDLE is posted; MapViewHandler handles it
				// in its default branch by calling cleanup, so a failed init shuts the whole view
				// down on the handler thread.
				mMapRenderer = null;
				mSmallMapRenderer = null;
				mHandler.sendEmptyMessage(MESSAGE_IDLE);
			} catch (Exception e) {
				// Any other exception is handled the same way as an InitializationException.
				e.printStackTrace();
				mMapRenderer = null;
				mSmallMapRenderer = null;
				mHandler.sendEmptyMessage(MESSAGE_IDLE);
			}
		}

		Logger.d(TAG, "[onSurfaceCreated] - End");
	}

	/**
	 * activity pause
	 */
	public void onPause() {
		Logger.d(TAG, this + "[onPause] before");
		// While NativeEnv is inside its timer pump or message loop, the GL pause is posted to the
		// handler instead of being called here.
		if (NativeEnv.isInTimerPump() || NativeEnv.isInRunMessageLoop())
			mHandler.sendEmptyMessage(MESSAGE_PAUSE_GL_SURFACE_VIEW);
		else if (mGlSurfaceView != null) {
			mGlSurfaceView.onPause();
		}

		// 停止地图的后台线程
		if (mMapRenderer != null) {
			// Every existing renderer is sent to the background and its cache compacted, even when
			// the GL pause was deferred.
			mMapRenderer.switchToBackground();
			mMapRenderer.compactCache();
		}
		if (mSmallMapRenderer != null) {
			mSmallMapRenderer.switchToBackground();
			mSmallMapRenderer.compactCache();
		}

		// While this is set, onTouch returns false and tryScreenShot resumes the surface for one
		// frame.
		mIsOnPause = true;
		Logger.d(TAG,"[onPause] after");
	}

	/**
	 * activity resume
	 */
	public void onResume() {
		Logger.d(TAG, this + "[onResume] before");
		// Reverses onPause: the renderers come back to the foreground before the surface resumes,
		// and the surface resume is deferred by the same native-loop rule.
		if (mSmallMapRenderer != null) {
			mSmallMapRenderer.switchToForeground();
		}
		if (mMapRenderer != null) {
			mMapRenderer.switchToForeground();
		}
		if (NativeEnv.isInTimerPump() || NativeEnv.isInRunMessageLoop())
			mHandler.sendEmptyMessage(MESSAGE_RESUME_GL_SURFACE_VIEW);
		else if (mGlSurfaceView != null) {
			mGlSurfaceView.onResume();
		}

		mIsOnPause = false;
		Logger.d(TAG,"[onResume] after");
	}

	public void onDestroy() {
		Logger.d(TAG, "[onDestroy] Begin cleanup native resource.");

		// After this, the view cannot render again: the timer is stopped, the renderers are
		// cleared and the children are removed.
		cleanup();

		Logger.d(TAG, "[onDestroy] End cleanup native resource.");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each child is measured with the same specs as this view.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int childCount = getChildCount();
		
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 根据按钮类型,组织按钮的位置
		int childCount = getChildCount();
		// Every child first gets the bounds passed to this method; the surface and the controls
		// are then placed again below.
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			child.layout(l, t, r, b);
		}

		float densityDpi = getResources().getDisplayMetrics().densityDpi;
		// About 44 dp in pixels; densityDpi is cast first and the division comes last, so at 480
		// dpi the margin is 480 * 44 / 160 = 132 px.
		int margin = (int) densityDpi * 44 / 160;
		
		int orientation = getResources().getConfiguration().orientation;
		boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

		if (mGlSurfaceView != null) {
			mGlSurfaceView.measure(MeasureSpec.UNSPECIFIED,
					MeasureSpec.UNSPECIFIED);
			mGlSurfaceView.layout(0, 0, getWidth(), getHeight());
		}

		if (zoomView != null && mUseBuiltInControl) {
			// 缩放按钮
			if (isLandscape) {
				// The position depends on landscape and on whether the zoom control reports
				// orientation 1. For example, in portrait with orientation 1 on a 1080x1920 view
				// at 480 dpi, the bounds are (780, 1920 - 549, 1040, 1920).
				if (zoomView.getOrientation() == 1) {
					zoomView.layout(r - margin * 2 - 50, b
									- (int) (183 * densityDpi / 160), r
									- margin - 50, b);
				} else {
					zoomView.layout(r - margin * 2 - 300, b
									- (int) (124 * densityDpi / 160), r - margin
									- 50, b);
				}
			} else {
				if (zoomView.getOrientation() == 1) {
					zoomView.layout(getWidth() - 300, getHeight()
									- (int) (183 * densityDpi / 160),
							getWidth() - 40, getHeight());
				} else {
					zoomView.layout(r - 300, b - (int) (124 * densityDpi / 160),
							r - 40, b);
				}
			}
		}

		if (compassView != null && mUseBuiltInControl) {
			int compassHeight = compassView.getMeasuredHeight();
			int compassWidth = compassView.getMeasuredWidth();
			// The compass sits at a fixed pixel offset of (40, 120) and uses its measured size.
			compassView.layout(40, 120, compassWidth + 40, compassHeight + 120);
		}

		if (scaleView != null && mUseBuiltInControl) {
			// The scale bar fills the band from 75 dp to 48 dp above the bottom; at 160 dpi that
			// is 27 px high.
			if (isLandscape) {
				scaleView.layout(r - 360, b - (int) (75 * densityDpi / 160),
						r - margin - 50, b - (int) (48 * densityDpi / 160));
			} else {
				scaleView.layout(getWidth() - 360, getHeight()
						- (int) (75 * densityDpi / 160), getWidth() - 40,
						getHeight() - (int) (48 * densityDpi / 160));
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		Logger.d(TAG, "[finalize]");
		try {
			// Calls cleanup as a fallback; because cleanup works twice, an earlier onDestroy does
			// no harm.
			cleanup();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Filled for the native touch calls; ACTION_MOVE and ACTION_CANCEL write one slot per pointer,
	 * so more than ten pointers would go past the end, while the other actions use only slot 0.
	 */
	private int mTouchIds[] = new int[10];
	private int mTouchXs[] = new int[10];
	private int mTouchYs[] = new int[10];

	
	/**
	 * Time of the second press of a double tap, taken from System.nanoTime.
	 */
	private long mDoubleTapTime = 0;
	private float mDoubleTapPosX = 0;
	private float mDoubleTapPosY = 0;
	private boolean mDoubleTaped = false;

	/**
	 * Screen position of the last confirmed single tap, used for the hit test in
	 * onAnnotationClicked.
	 */
	private Point mLastSingleClickPos = new Point();

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Without a renderer, or after a stop, events are consumed and ignored; while paused they
		// are left unconsumed by returning false.
		if (mMapRenderer == null || mNeedStop) {
			Logger.e(TAG, "[onTouch] -> MapRenderer is null!");
			return true;
		}
		
		if (mIsOnPause) {
			return false;
		}
		
		boolean isConsume = false;
		// The detector must see every event so its tap and long-press timing stays right; its
		// result does not affect the return value.
		if (mGestureDetector.onTouchEvent(event)) {
		}
		// 触屏个数
		final int pointNum = event.getPointerCount();
		// With double operation disabled, an event with exactly two pointers is neither passed on
		// nor consumed; one or three pointers still pass.
		if (mIsDoubleOperationEnabled || pointNum != 2) {
			// 动作
			final int action = event.getAction();
			// Each branch below routes to the inset renderer when it exists, is visible, accepts
			// events and contains the first point; otherwise it routes to the main renderer.
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// Clears the long-press state of the previous gesture.
					mLongPress = false;
					Logger.d(TAG, "ACTION_DOWN");
					mTouchIds[0] = event.getPointerId(0);
					// Adding 0.5 before truncating rounds non-negative coordinates, so 12.6
					// becomes 13.
					mTouchXs[0] = (int) (event.getX(0) + 0.5f);
					mTouchYs[0] = (int) (event.getY(0) + 0.5f);
					if (mSmallMapRenderer != null && mSmallMapRendererVisiable
							&& mSmallMapRendererEnableRespondEvent
							&& mSmallViewport.contains(mTouchXs[0], mTouchYs[0])) {
						// resetTouch is called only on the first finger down, not on later pointer
						// downs.
						mSmallMapRenderer.resetTouch();
						// The result is kept and later read by the long-press and single-click
						// paths.
						mIsPressOnAnnotation = mSmallMapRenderer.onTouchDown(1,
								mTouchIds, mTouchXs, mTouchYs);
					} else if (mMapRenderer != null) {
						mMapRenderer.resetTouch();
						mIsPressOnAnnotation = mMapRenderer.onTouchDown(1,
								mTouchIds, mTouchXs, mTouchYs);
					}
					isConsume = true;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// Only pointer indices 0 and 1 are passed on, each as a one-point call using
					// slot 0; a third finger's down is ignored.
					final int pointIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					Logger.d(TAG, "ACTION_POINTER_DOWN");
					if (pointIndex <= 1) {
						mTouchIds[0] = event.getPointerId(pointIndex);
						mTouchXs[0] = (int) (event.getX(pointIndex) + 0.5f);
						mTouchYs[0] = (int) (event.getY(pointIndex) + 0.5f);
						if (mSmallMapRenderer != null
								&& mSmallMapRendererVisiable
								&& mSmallMapRendererEnableRespondEvent
								&& mSmallViewport.contains(mTouchXs[0],
										mTouchYs[0])) {
							mIsPressOnAnnotation = mSmallMapRenderer
									.onTouchDown(1, mTouchIds, mTouchXs,
											mTouchYs);
						} else if (mMapRenderer != null) {
							mIsPressOnAnnotation = mMapRenderer.onTouchDown(1,
									mTouchIds, mTouchXs, mTouchYs);
						}
						isConsume = true;
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					final int pointIndex2 = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					Logger.d(TAG, "ACTION_POINTER_UP");
					if (pointIndex2 <= 1) {
						mTouchIds[0] = event.getPointerId(pointIndex2);
						mTouchXs[0] = (int) (event.getX(pointIndex2) + 0.5f);
						mTouchYs[0] = (int) (event.getY(pointIndex2) + 0.5f);
						if (mSmallMapRenderer != null
								&& mSmallMapRendererVisiable
								&& mSmallMapRendererEnableRespondEvent
								&& mSmallViewport.contains(mTouchXs[0],
										mTouchYs[0])) {
							mSmallMapRenderer.onTouchUp(1, mTouchIds, mTouchXs,
									mTouchYs);
						} else if (mMapRenderer != null) {
							mMapRenderer.onTouchUp(1, mTouchIds, mTouchXs,
									mTouchYs);
						}
						isConsume = true;
					}
					break;
				// Every pointer is sent, so the renderer sees multi-finger moves such as pinches.
				case MotionEvent.ACTION_MOVE:
					Logger.d(TAG, "ACTION_MOVE");
					for (int i = 0; i < pointNum; i++) {
						mTouchIds[i] = event.getPointerId(i);
						mTouchXs[i] = (int) (event.getX(i) + 0.5f);
						mTouchYs[i] = (int) (event.getY(i) + 0.5f);
					}

					// While the main map is animating, a move cancels the animation and starts a
					// new one-finger touch here instead of being passed on as a move; this also
					// happens when the finger is inside the inset.
					if (mMapRenderer.isInAnimation()) {
						mMapRenderer.cancelAnimations();
						mMapRenderer.resetTouch();
						mMapRenderer.onTouchDown(1, mTouchIds, mTouchXs,
								mTouchYs);
					} else {
						if (mSmallMapRenderer != null
								&& mSmallMapRendererVisiable
								&& mSmallMapRendererEnableRespondEvent
								&& mSmallViewport.contains(mTouchXs[0],
										mTouchYs[0])) {
							mSmallMapRenderer.onTouchMove(pointNum, mTouchIds,
									mTouchXs, mTouchYs);
						} else if (mMapRenderer != null) {
							mMapRenderer.onTouchMove(pointNum, mTouchIds,
									mTouchXs, mTouchYs);
						}
					}
					isConsume = true;
					break;
				case MotionEvent.ACTION_UP:
					Logger.d(TAG, "ACTION_UP");
					
					// The one-argument hook fires only off annotations; the two-argument hook
					// always fires with the annotation flag.
					if (mLongPress) {
						Point ptGeo = mMapRenderer
								.screen2World(new PointF(event.getX(0), event
										.getY(0)));
						if (!mIsPressOnAnnotation) {
							onLongPressUp(ptGeo);
						}
						onLongPressUp(ptGeo, mIsPressOnAnnotation);
					}
					
					mTouchIds[0] = event.getPointerId(0);
					mTouchXs[0] = (int) (event.getX(0) + 0.5f);
					mTouchYs[0] = (int) (event.getY(0) + 0.5f);
					if (mSmallMapRenderer != null && mSmallMapRendererVisiable
							&& mSmallMapRendererEnableRespondEvent
							&& mSmallViewport.contains(mTouchXs[0], mTouchYs[0])) {
						mSmallMapRenderer.onTouchUp(1, mTouchIds, mTouchXs,
								mTouchYs);
					} else if (mMapRenderer != null) {
						mMapRenderer.onTouchUp(1, mTouchIds, mTouchXs, mTouchYs);
					
						// Only in the main-renderer branch: the end of a scroll is reported here
						// when no fling is running, otherwise onGestureAnimationEvent reports it
						// when the fling ends.
						if (!mIsInFling && mIsGestureMove) {
							onScrollFinished(true);
							mIsGestureMove = false;
						}
					}
					
					// Lets the next drag call onScrollStarted again.
					mIsFirstScroll = true;
					isConsume = true;
					break;
				case MotionEvent.ACTION_CANCEL:
					Logger.d(TAG, "ACTION_CANCEL");
					// A cancel is passed on as a touch up for every pointer, and the annotation
					// flag is cleared.
					for (int i = 0; i < pointNum; i++) {
						mTouchIds[i] = event.getPointerId(i);
						mTouchXs[i] = (int) (event.getX(i) + 0.5f);
						mTouchYs[i] = (int) (event.getY(i) + 0.5f);
					}
					if (mSmallMapRenderer != null && mSmallMapRendererVisiable
							&& mSmallMapRendererEnableRespondEvent
							&& mSmallViewport.contains(mTouchXs[0], mTouchYs[0])) {
						mSmallMapRenderer.onTouchUp(pointNum, mTouchIds,
								mTouchXs, mTouchYs);
					} else if (mMapRenderer != null) {
						mMapRenderer.onTouchUp(pointNum, mTouchIds, mTouchXs,
								mTouchYs);
					}

					mIsPressOnAnnotation = false;
					isConsume = true;
					break;
				default:
					break;
			}
		} 
		
		return isConsume;
	}
	
	/**
	 * 长按抬起事件
	 * 
	 * @param ptWorld
	 */
	public void onLongPressUp(Point ptWorld) {
		// Hook for subclasses; it only logs here.
		Logger.i(2, TAG, "Long Press Up: " + ptWorld.toString());
	}
	
	/**
	 * @param gp
	 *            墨卡托
	 * @param hasAnnotationAround
	 *            是否点中了mark
	 */
	public void onLongPressUp(Point gp, boolean hasAnnotationAround) {
		// Hook for subclasses; the log line does not include the flag.
		Logger.i(2, TAG, "Long Press Up: " + gp.toString() + ", pressOnAnnotation ");
	}

	/**
	 * 长按按下事件
	 * 
	 * @param ptWorld
	 */
	public void onLongPressDown(Point ptWorld) {
		// Called from onLongPress only when the press is not on an annotation.
		Logger.i(2, TAG, "Long Press Down: " + ptWorld.toString());
	}

	/**
	 * @param gp
	 *            墨卡托
	 * @param hasAnnotationAround
	 *            是否点中了mark
	 */
	public void onLongPressDown(Point gp, boolean hasAnnotationAround) {
		// Called on every accepted long press, together with the press-on-annotation flag.
		Logger.i(2, TAG, "Long Press Down: " + gp.toString() + ", pressOnAnnotation " + hasAnnotationAround);
	}

	/**
	 * Receives the world point converted from the position of the second press.
	 */
	public void onDoubleClick(Point gp) {
		Logger.i(2, TAG, "Double Click: " + gp.toString());
	}

	/**
	 * The second argument is true only when neither an annotation nor a POI was pressed.
	 */
	public void onSingleClick(Point ptWorld, boolean hasAnnotationAround) {
		Logger.d(2, TAG, "Single Click: " + ptWorld.toString()
				+ "; Space: " + hasAnnotationAround);
	}

	public void onSingleClickNds(NdsPoint pt, boolean hasAnnotationAround) {
	}

	/**
	 * Runs on the GL thread inside onSurfaceCreated; returning null selects the default renderer,
	 * and an InitializationException thrown here makes the view clean itself up.
	 */
	protected MapRenderer createMapRenderer(Rect viewport, MapRenderer.Listener listener) {
		return null;
	}

	// 单击和双击等事件
	private GestureDetector mGestureDetector = null;

	/**
	 * Its callbacks run on the thread that delivers touch events and set the flags that onTouch
	 * reads.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public void onLongPress(MotionEvent e) {
			// A long press is ignored with more than one pointer, or while a double tap is in
			// progress.
			if (e.getPointerCount() == 1 && !mDoubleTaped) {
				mLongPress = true;
				Logger.d(TAG, "onLongPress");
				if (mMapRenderer != null) {
					Point ptGeo = mMapRenderer.screen2World(new PointF(e
							.getX(0), e.getY(0)));
					if (!mIsPressOnAnnotation) {
						onLongPressDown(ptGeo);
					}
					onLongPressDown(ptGeo, mIsPressOnAnnotation);
				}
			}
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			// Marks a drag so that ACTION_UP or the end of a fling can report onScrollFinished.
			mIsGestureMove = true;
			if (mIsFirstScroll) {
				onScrollStarted();
			}
			mIsFirstScroll = false;
			
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// On the up of a double tap, the map zooms only if the up comes within 200,000,000 ns
			// (200 ms) of the second press, using the second press position; for example, an up
			// 150 ms later fires and one 250 ms later does not. Either way the flag is cleared so
			// long presses work again.
			switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					if (mMapRenderer != null
							&& (System.nanoTime() - mDoubleTapTime < 200000000)) {
						mMapRenderer.onTouchDoubleClicked(new Point(
								(int) (mDoubleTapPosX + 0.5f),
								(int) (mDoubleTapPosY + 0.5f)));
						// 转换成地理坐标
						Point ptGeo = mMapRenderer.screen2World(new PointF(
								mDoubleTapPosX, mDoubleTapPosY));
						onDoubleClick(ptGeo);
					}
					mDoubleTaped = false;
					break;
			}
			
			// This second switch only logs the action.
			switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Logger.d(TAG, "onDoubleTapEvent down");
					break;
				case MotionEvent.ACTION_MOVE:
					Logger.d(TAG, "onDoubleTapEvent move");
					break;
				case MotionEvent.ACTION_UP:
					Logger.d(TAG, "onDoubleTapEvent up");
					break;
			}
			
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Logger.d(TAG, "onDoubleTap");
			// Records when and where the second press happened, for onDoubleTapEvent.
			mDoubleTapTime = System.nanoTime();
			mDoubleTapPosX = e.getX(0);
			mDoubleTapPosY = e.getY(0);
			mDoubleTaped = true;
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Logger.d(TAG, "onSingleTapConfirmed");
			mTouchIds[0] = e.getPointerId(0);
			mTouchXs[0] = (int) (e.getX(0) + 0.5f);
			mTouchYs[0] = (int) (e.getY(0) + 0.5f);
			mLastSingleClickPos.set(mTouchXs[0], mTouchYs[0]);
			
			if (mMapRenderer != null) {
				mMapRenderer.onTouchClicked(new Point(mTouchXs[0], mTouchYs[0]));
			}
			// 延迟发送
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The renderer is chosen by the same inset rule as in onTouch; both the plain
					// and the Nds callbacks receive the same negated flag.
					if (mSmallMapRenderer != null && mSmallMapRendererVisiable
							&& mSmallMapRendererEnableRespondEvent
							&& mSmallViewport.contains(mTouchXs[0],
									mTouchYs[0])) {
						PointF ptScr = new PointF(mTouchXs[0],
								mTouchYs[0]);
						onSingleClick(
								mSmallMapRenderer.screen2World(ptScr),
								!(mIsPressOnAnnotation || mIsPressOnPoi));
						onSingleClickNds(
								mSmallMapRenderer.screen2WorldNds(ptScr),
								!(mIsPressOnAnnotation || mIsPressOnPoi));
					} else if (mMapRenderer != null) {
						PointF ptScr = new PointF(mTouchXs[0], mTouchYs[0]);
						onSingleClick(
								mMapRenderer.screen2World(ptScr),
								!(mIsPressOnAnnotation || mIsPressOnPoi));
						onSingleClickNds(
								mMapRenderer.screen2WorldNds(ptScr),
								!(mIsPressOnAnnotation || mIsPressOnPoi));
					}
					// Clears both flags so the next tap starts fresh.
					mIsPressOnPoi = mIsPressOnAnnotation = false;
				}
			}, 250);
			return true;
		}
	}

	/**
	 * 功能：开启、关闭刷新
	 * 
	 * @param enable
	 *            false:引擎消息不再触发刷新
	 */
	public void enableRefresh(boolean enable) {
		// When false, onNeedsDisplay no longer triggers frames; the inset renderer's requests and
		// continuous refresh still do.
		mEnableRefresh = enable;
	}

	/**
	 * 设置内置的缩放按钮、指南针、比例尺是否显示
	 */
	public void enableShowBuiltInControl(boolean enable) {
		// Does nothing without built-in controls or when the state does not change; INVISIBLE
		// keeps the layout space of the controls.
		if (!mUseBuiltInControl)
			return;
		if (mEnableShowBuiltInControl == enable)
			return;

		mEnableShowBuiltInControl = enable;
		if (mEnableShowBuiltInControl == false) {
			if (zoomView != null) {
				zoomView.setVisibility(View.INVISIBLE);
			}
			if (compassView != null) {
				compassView.setVisibility(View.INVISIBLE);
			}
			if (scaleView != null) {
				scaleView.setVisibility(View.INVISIBLE);
			}
		} else {
			if (zoomView != null) {
				zoomView.setVisibility(View.VISIBLE);
			}
			if (compassView != null) {
				compassView.setVisibility(View.VISIBLE);
			}
			if (scaleView != null) {
				scaleView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 设置透明背景
	 */
	@SuppressWarnings("deprecation")
	private void enableBackgroundTransparent() {
		// Puts the surface above the window and asks for a transparent format with an RGBA 8888
		// config, 16-bit depth and 8-bit stencil.
		mGlSurfaceView.setZOrderOnTop(true);
		// 可以去除黑色矩形
		mGlSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
		// 带alpha通道的EGL配置
		mGlSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
	}

	/**
	 * 获取缩放控件
	 * 
	 * @return 缩放控件
	 */
	public ZoomView getZoomView() {
		return zoomView;
	}

	/**
	 * 设置缩放控件
	 * 
	 * @param zoomView
	 */
	public void setZoomView(ZoomView zoomView) {
		// Only replaces the reference: the new control is not added as a child or linked through
		// setMapView.
		this.zoomView = zoomView;
	}

	/**
	 * 获取指南针控件
	 * 
	 * @return 指南针控件
	 */
	public CompassView getCompassView() {
		return compassView;
	}

	/**
	 * 设置指南针控件
	 * 
	 * @param compassView
	 */
	public void setCompassView(CompassView compassView) {
		// Only replaces the reference used by onCameraChanged and onLayout.
		this.compassView = compassView;
	}

	/**
	 * 获取比例尺控件对象
	 * 
	 * @return
	 */
	public ScaleView getScaleView() {
		return scaleView;
	}

	/**
	 * 设置比例尺控件对象
	 * 
	 * @param scaleView
	 */
	public void setScaleView(ScaleView scaleView) {
		// Only replaces the reference used by onCameraChanged and onLayout.
		this.scaleView = scaleView;
	}

	/**
	 * 在绘制线程中按需截图，完成后唤醒等待截图的线程
	 * 
	 * @param gl
	 */
	protected void snapshotOnDrawFrame(GL10 gl) {
		// The first check without a lock skips the common case cheaply; the check is repeated
		// under the bitmap's lock because tryScreenShot may already have given up and cleared the
		// flag.
		if (mNeedSnapShot && mSnapShot != null) {
			synchronized (mSnapShot) {
				if (mNeedSnapShot) {
					try {
						mSnapShotSucc = snapshot(gl, mSnapViewRect, mSnapShot,
								mPixelsBuffer);

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// In finally, so the waiting thread is woken and the request is cleared
						// even when the read throws.
						mNeedSnapShot = false;
						mSnapShot.notify();
					}
				}
			}
		}
	}

	/**
	 * 屏幕截图，读取当前GL内容到bitmap
	 * 
	 * @param gl
	 * @param snapViewRect
	 * @param bitmap
	 * @param pixelBuffer
	 * @return
	 */
	private boolean snapshot(GL10 gl, Rect snapViewRect, Bitmap bitmap,
			IntBuffer pixelBuffer) {
		try {
			if (gl instanceof GL10) {
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				// Resets the position so glReadPixels writes from the start of the buffer.
				pixelBuffer.position(0);
				// 按像素读取渲染内容
				long start = System.currentTimeMillis();
				// The width and height come from the bitmap, and the origin from the rectangle
				// that screenShot has already converted to a bottom-left origin.
				gl.glReadPixels(snapViewRect.left, snapViewRect.top, w, h, 
						GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);
				Logger.d(TAG, "glReadPixels: " + (System.currentTimeMillis() - start) + "(ms)");

				// 将OpenGL图形数据(ABGR格式)转化为Bitmap格式(ARGB)
				convertPixelToBitmap(pixelBuffer, bitmap);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 将OpenGL的数据转化为Bitmap数据(交换R、B通道),并上下翻转
	 * 
	 * @param pixelBuffer
	 * @param bitmap
	 */
	protected void convertPixelToBitmap(IntBuffer pixelBuffer, Bitmap bitmap) {
		// Swaps byte 0 and byte 2 of each int and keeps bytes 1 and 3: 0xff00ff00 keeps alpha and
		// green, the low byte moves up 16 bits and the third byte moves down 16 bits, so
		// 0x80FF0000 becomes 0x800000FF.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int numOfPixels = w * h;

		// The loop handles four pixels at a time, and the remainder is handled from the end; for
		// 10 pixels the loop converts indices 0 to 7 and case 2 converts 9 and 8.
		int colorRemainderBy4 = numOfPixels % 4;
		int loopTimes4 = numOfPixels / 4;
		int actualLoopTimes = loopTimes4 * 4;
		int loopCount = 0;

		// array() needs a buffer backed by an accessible array, which IntBuffer.wrap in screenShot
		// provides.
		int pixelsArray[] = pixelBuffer.array();
		long start = System.currentTimeMillis();

		// 每次循环处理4个像素
		for (int k = 0; k < actualLoopTimes; k += 4) {
			loopCount++;
			int pixel = pixelsArray[k];
			pixelsArray[k] = ((0xff00ff00 & pixel)
					| ((0x000000ff & pixel) << 16) | ((0x00ff0000 & pixel) >> 16));
			pixel = pixelsArray[k + 1];
			pixelsArray[k + 1] = ((0xff00ff00 & pixel)
					| ((0x000000ff & pixel) << 16) | ((0x00ff0000 & pixel) >> 16));
			pixel = pixelsArray[k + 2];
			pixelsArray[k + 2] = ((0xff00ff00 & pixel)
					| ((0x000000ff & pixel) << 16) | ((0x00ff0000 & pixel) >> 16));
			pixel = pixelsArray[k + 3];
			pixelsArray[k + 3] = ((0xff00ff00 & pixel)
					| ((0x000000ff & pixel) << 16) | ((0x00ff0000 & pixel) >> 16));

		}
		// 处理末尾剩余的像素
		int currentIndex = numOfPixels - 1;
		switch (colorRemainderBy4) {
		case 3:
			int pixel = pixelsArray[currentIndex];
			pixelsArray[currentIndex] = ((0xff00ff00 & pixel)
					| ((0x000000ff & pixel) << 16) | ((0x00ff0000 & pixel) >> 16));
			pixel = pixelsArray[--currentIndex];
			pixelsArray[currentIndex] = ((0xff00ff00 & pixel)
					| ((0x000000ff & pixel) << 16) | ((0x00ff0000 & pixel) >> 16));
			pixel = pixelsArray[--currentIndex];
			pixelsArray[currentIndex] = ((0xff00ff00 & pixel)
					| ((0x000000ff & pixel) << 16) | ((0x00ff0000 & pixel) >> 16));
			break;
		case 2:
			pixel = pixelsArray[currentIndex];
			pixelsArray[currentIndex] = ((0xff00ff00 & pixel)
					| ((0x000000ff & pixel) << 16) | ((0x00ff0000 & pixel) >> 16));
			pixel = pixelsArray[--currentIndex];
			pixelsArray[currentIndex] = ((0xff00ff00 & pixel)
					| ((0x000000ff & pixel) << 16) | ((0x00ff0000 & pixel) >> 16));
			break;
		case 1:
			pixel = pixelsArray[currentIndex];
			pixelsArray[currentIndex] = ((0xff00ff00 & pixel)
					| ((0x000000ff & pixel) << 16) | ((0x00ff0000 & pixel) >> 16));
			break;
		}
		Logger.d(TAG, "Color convert: " + (System.currentTimeMillis() - start)
				+ "(ms), loop times: " + loopCount);

		start = System.currentTimeMillis();
		// 从最后一行开始以负步长写入，实现上下翻转
		bitmap.setPixels(pixelBuffer.array(), w * h - w, -w, 0, 0, w, h);
		Logger.d(TAG, "setPixels: " + (System.currentTimeMillis() - start) + "(ms)");

	}

	/**
	 * 请求一帧绘制并等待截图完成
	 * 
	 * @param snapViewRect
	 * @param shot
	 * @return
	 */
	private boolean tryScreenShot(Rect snapViewRect, Bitmap shot) {
		// The request fields are written before the volatile mNeedSnapShot, so the GL thread sees
		// them once it reads that flag.
		boolean bRet = false;
		try {
			mSnapShot = shot;
			mSnapViewRect = snapViewRect;
			mSnapShotSucc = false;
			mNeedSnapShot = true;

			// A paused surface is resumed for this one frame and paused again afterwards.
			if (mIsOnPause) { // 如果当前是onPause()状态,那么先直接显示一帧OpenGL,获取快照
				mGlSurfaceView.onResume();
			}
			// 刷新一帧
			mGlSurfaceView.requestRender();

			// Blocks the caller until onDrawFrame notifies this bitmap, so this must never run on
			// the GL thread. The wait ends when the frame is read or after ONDRAWFRAME_TIMEOUT ms.
			synchronized (mSnapShot) {
				long deadline = System.currentTimeMillis() + ONDRAWFRAME_TIMEOUT;
				long remaining = ONDRAWFRAME_TIMEOUT;
				while (mNeedSnapShot && remaining > 0) {
					mSnapShot.wait(remaining);
					remaining = deadline - System.currentTimeMillis();
				}
				// Clearing the flag under the lock after a timeout makes a late frame skip the
				// read, because snapshotOnDrawFrame checks it again under the same lock.
				mNeedSnapShot = false;
			}

			if (mIsOnPause) { // 截图完成后,恢复暂停
				mGlSurfaceView.onPause();
			}

			mNeedSnapShot = false;

		} catch (Exception e) {
			e.printStackTrace();
		}

		// False after a timeout, a failed read or an exception.
		bRet = mSnapShotSucc;
		return bRet;
	}

	private Bitmap screenShot(Rect viewRect) {
		// Returns null without a surface, a main renderer or a rectangle.
		if (mGlSurfaceView == null || mMapRenderer == null
				|| viewRect == null) {
			Logger.d(2, TAG, "[screenShot] "
					+ "-> GLSurfaceVIew , MapRenderer, or viewRect is null");
			return null;
		}
		long start = System.currentTimeMillis();
		Bitmap bitmap = null;
		try {
			int x = viewRect.width();
			int y = viewRect.height();
			Rect viewport = mMapRenderer.getViewport();
			
			// 转换成以左下角为原点的GL坐标区域
			Rect newRect = new Rect(viewRect.left, viewport.height() - viewRect.bottom,
					viewRect.right, viewport.height() - viewRect.top);
			
			// 创建Bitmap,引用之后便可以降Bitmap重复利用
			if (mSnapBitmapReference == null || mSnapBitmapReference.get() == null) {
				start = System.currentTimeMillis();
				mSnapBitmapReference = new SoftReference<Bitmap>(Bitmap
						.createBitmap(x, y, Config.ARGB_8888));
				Logger.d(TAG, "Create Bitmap: "
						+ (System.currentTimeMillis() - start) + "(ms)");
			}
			
			// The bitmap is cached behind a SoftReference and refilled by the next screenshot of
			// the same size, so a caller that keeps an earlier result sees it overwritten.
			bitmap = mSnapBitmapReference.get();
			
			// A size change replaces the cached bitmap.
			if (bitmap.getWidth() != x || bitmap.getHeight() != y) {
				bitmap = Bitmap.createBitmap(x, y, Config.ARGB_8888);
				mSnapBitmapReference = new SoftReference<Bitmap>(bitmap);
			}

			// 建立像素缓存
			if (mPixelsBuffer == null || mPixelsBuffer.capacity() < x * y) {
				start = System.currentTimeMillis();
				mPixelsBuffer = IntBuffer.wrap(new int[x * y]);
				Logger.d(TAG, "Allocate Buffer: "
						+ (System.currentTimeMillis() - start) + "(ms)");
			}

			// The buffer only grows; clear resets the position, and the limit then restricts it to
			// this shot's pixel count.
			mPixelsBuffer.clear();
			// 限制为本次截图的像素数
			mPixelsBuffer.limit(x * y);

			// On failure, null is returned instead of a partly filled bitmap.
			if (!tryScreenShot(newRect, bitmap)) {
				Logger.w(TAG, "[screenShot] -> Error on shotting the screen!");
				bitmap = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(TAG, "[screenShot] "
					+ (System.currentTimeMillis() - start) + "(ms)");
		}
		return bitmap;
	}

	/**
	 * 屏幕截图，获取当前GL显示的内容
	 * 
	 * @return 图像
	 */
	public Bitmap screenShot() {
		// Uses the main renderer's viewport, which covers the whole surface after
		// onSurfaceChanged.
		Bitmap bitmap = null;
		if (mMapRenderer != null) {
			Rect viewport = mMapRenderer.getViewport();
			bitmap = screenShot(viewport);
		} else {
			Logger.d(2, TAG, "[screenShot] -> MapRenderer is null");
		}
		return bitmap;
	}

	/**
	 * 设置地图的可见性与不可见性
	 * 
	 * @param visibility
	 */
	private void setMapVisibility(int visibility) {
		// Changes the surface's visibility together with this view's.
		if (mGlSurfaceView != null) {
			mGlSurfaceView.setVisibility(visibility);
		}
		super.setVisibility(visibility);
	}

	@Override
	public void setVisibility(int visibility) {
		// While NativeEnv is inside its timer pump or message loop, the change is posted to the
		// handler and applied later.
		if (NativeEnv.isInRunMessageLoop() || NativeEnv.isInTimerPump()) {
			Message message = mHandler.obtainMessage();
			message.what = MESSAGE_SET_VISIBILITY;
			message.arg1 = visibility;
			mHandler.sendMessage(message);
		} else {
			setMapVisibility(visibility);
		}
	}

	/**
	 * 是否允许双操作。
	 */
	private boolean	mIsDoubleOperationEnabled = true;
	/**
	 * 设置是否允许双操作。
	 * 
	 * @param bRes 默认支持双操作true，不支持双操作false
	 */
	public void enableDoubleOperation(boolean bRes) {
		// When false, onTouch drops events that have exactly two pointers.
		mIsDoubleOperationEnabled = bRes;
	}
	
	/**
	 * 获取是否支持双操作。
	 * 
	 * @return 是否允许双操作 默认支持双操作true
	 */
	public boolean isDoubleOperationEnable() {
		return mIsDoubleOperationEnabled;
	}

	/**
	 * 设置剪裁区域
	 * 
	 * @param rect
	 */
	public void setClipRect(Rect rect) {
		// Needs the main renderer; before onSurfaceCreated it is null and this call throws
		// NullPointerException.
		mMapRenderer.setClipRect(rect);
	}

	/**
	 * 添加每帧绘制监听
	 * 
	 * @param listener
	 */
	public void addOnDrawListener(OnDrawListener listener) {
		// Takes effect from the next frame's copy of the list.
		synchronized (mDrawListeners) {
			mDrawListeners.add(listener);
		}
	}

	/**
	 * 删除每帧绘制监听
	 * 
	 * @param listener
	 */
	public void removeOnDrawListener(OnDrawListener listener) {
		synchronized (mDrawListeners) {
			mDrawListeners.remove(listener);
		}
	}

	/**
	 * 设置绘制帧率上限
	 * 
	 * @param frameRate
	 */
	public void setFrameRateLimit(int frameRate) {
		// frameRate must be between 1 and 1000: 0 throws ArithmeticException, and values above
		// 1000 give an interval of 0 ms, which getFrameRateLimit then divides by.
		mMapViewRefreshInterval = 1000 / frameRate;
	}

	/**
	 * 获取绘制帧率上限
	 */
	public int getFrameRateLimit() {
		// Integer division does not round-trip; a limit of 60 gives an interval of 16 ms, which is
		// reported as 62.
		return 1000 / mMapViewRefreshInterval;
	}

	/**
	 * 开关连续刷新MapView
	 * 
	 * @param enable
	 *            是否打开连续刷新MapView,默认不开启 (ture 开启 / false 不开启)
	 * @param interval
	 *            连续刷新时每秒刷新的次数，大于0时生效
	 */
	public void enableContinueRefreshMapView(boolean enable, int interval) {
		// interval is a count per second; disabling, or an interval of 0 or less, keeps the
		// previous sleep, for example 25 gives 40 ms.
		mIsContinueRefreshMapView = enable;
		if (enable && interval > 0) {
			mContinueRefreshInterval = 1000 / interval;
		}
	}

	public void checkGLError(String tag) {
		// Reads one error flag from the GL context current on the calling thread; it is called
		// from onDrawFrame on the GL thread.
		int glErrorNum = GLES20.glGetError();
		if (glErrorNum != 0) {
			Logger.d(TAG, "[checkGLError] error no is " + glErrorNum + ", " + tag);
		}
	}

	/**
	 * Holds the view weakly, so queued messages do not keep a discarded view alive; when the view
	 * is gone, messages are dropped.
	 */
	static class MapViewHandler extends Handler {
		private WeakReference<MapView> mMapView;

		public MapViewHandler(MapView activity) {
			mMapView = new WeakReference<MapView>(activity);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			MapView mapView = mMapView.get();
			if (mapView != null) {
				switch (msg.what) {
				case MESSAGE_REFRESH:
					mapView.refreshAtNeed();
					break;
				// Acts only while mOnDrawFrame is true: it clears the flag, asks for a redraw if
				// the frame timed out and no response is awaited, wakes every waiter on
				// mMainThreadLock and then blocks this thread.
				case NATIVE_CONDITION_LOCK:
					
					Logger.i(2, TAG, "NATIVE_CONDITION_LOCK - mOnDrawFrame = " + mapView.mOnDrawFrame);
					synchronized (mapView.mMainThreadLock) {

						if (mapView.mOnDrawFrame) {

							mapView.mOnDrawFrame = false;

							if (!mapView.mWatingForResponse && mapView.mDrawFrameTimeout) {
								Logger.i(2, TAG, "NATIVE_CONDITION_LOCK this frame has been timeout!");
								mapView.mNeedRefresh = true;
							}

							Logger.i(2, TAG,"NATIVE_CONDITION_LOCK realhandleMessage - mOnDrawFrame = " + mapView.mOnDrawFrame);

							Logger.i(2, TAG, "NATIVE_CONDITION_LOCK Before - notifyAll");
							mapView.mDrawFrameTimeout = false;
							mapView.mMainThreadLock.notifyAll();
							Logger.i(2, TAG, "NATIVE_CONDITION_LOCK After - notifyAll");
							try {
								Logger.i(2, TAG, "NATIVE_CONDITION_LOCK Before - wait");
								// There is no timeout: the handler's thread stays blocked until
								// something else calls notify on mMainThreadLock.
								mapView.mMainThreadLock.wait();
								Logger.i(2, TAG, "NATIVE_CONDITION_LOCK After - wait");
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
					}
					break;
				case MESSAGE_PAUSE_GL_SURFACE_VIEW:
					if (mapView.mGlSurfaceView != null) {
						mapView.mGlSurfaceView.onPause();
					}
					break;
				case MESSAGE_RESUME_GL_SURFACE_VIEW:
					if (mapView.mGlSurfaceView != null) {
						mapView.mGlSurfaceView.onResume();
					}
					break;
				case MESSAGE_SET_VISIBILITY:
					mapView.setMapVisibility(msg.arg1);
					break;
				// MESSAGE_IDLE and any other unknown code shut the view down through cleanup.
				default:
					mapView.cleanup();
					break;
				}
			}
		}
	}

	/**
	 * @param enable
	 */
	public static void enableRecreateGLContext(boolean enable) {
		// Static: it affects every later onSurfaceCreated of all instances.
		mEnableRecreateGLContext = enable;
	}
}
