/*
 * Bridges a phone-mirroring codec session with a head unit. It starts, pauses, resumes and stops
 * the WLCodecController, and while encoding is deferred, stopped or paused it keeps a one-second
 * heartbeat thread running. It also drives an optional WLScreen full-screen mode, whose permission
 * prompt, Bluetooth check and HID region are reported to the head unit through WLMuManager. Touch
 * and key strings from the head unit enter through doTouchEvent and are rescaled to phone
 * coordinates. They end either in wlScreen.touch while full screen runs, or as events posted to
 * MainActivity's dispatch methods on mHandler. The flags isStop, isPause and isPauseFullScreen and
 * the field mFullScreenState decide which lifecycle calls take effect, while setWH and doOnHUReady
 * supply the sizes that touch mapping and calcValid read.
 */
package com.ellaza.meldeza.launcher.videorecord;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.quatevik.welink.screen.WLScreen;
import com.quatevik.welink.screen.WLScreenListener;
import com.goluk.ipcsdk.R;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.service.AwakeLock;
import com.ellaza.meldeza.launcher.util.AppUtils;
import com.ellaza.meldeza.launcher.util.BluetoothUtil;
import com.ellaza.meldeza.launcher.util.JsonStringUtils;
import com.meldeza.android.welink.codecapi.WLCodecController;
import com.meldeza.android.welink.codecapi.WLCodecListener;
import com.meldeza.android.welink.muapi.WLMuManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives codec callbacks as a WLCodecListener and forwards them to WLMuManager. The context
 * passed in is cast to MainActivity for full-screen start and for touch and key dispatch.
 */
public class VideoRecord implements WLCodecListener {

	private static final String TAG = "video_record";
	/**
	 * Collects motionevent3 points and carries the phone and head-unit sizes used to scale them;
	 * its cache is cleared whenever encoding starts or resumes.
	 */
	MultiTouch multiTouch = new MultiTouch();

	/**
	 * Counts down actions seen since the last motionevent3 comm line. Above one, point 0 is sent
	 * alone before the combined event, and the count resets at every comm.
	 */
	private int num_down_in_one_comm = 0;

	private Context mContext = null;

	/**
	 * Action of the last parsed point: 0 down, 1 up, 2 move. An unknown action word keeps the
	 * previous value, and a comm batch uses whichever value was set last.
	 */
	private int eventCode = 0;
	/**
	 * Points buffered from motionevent2 and motionevent3 lines until a comm line flushes them;
	 * each point adds to both lists, so they stay the same length.
	 */
	List<Integer> xList = new ArrayList<Integer>();
	List<Integer> yList = new ArrayList<Integer>();

	// 横竖屏参数
	private boolean isPortrait = false;
	private boolean isSwitchToHorizontal = false;
	/**
	 * Set by onRotation; it picks landscape or portrait mapping for full-screen touches and for
	 * the region calcValid reports.
	 */
	private boolean isLandscape = true;
	// 默认720P
	private int mVideoWidth = 1280;
	private int mVideoHeight = 720;

	/**
	 * Phone-side size as returned by setPhoneWH through setWH; zero until setWH runs.
	 */
	private int mWidth;
	private int mHeight;
	/**
	 * Real display size read once in setParameter, used to scale touch points and the HID region.
	 */
	private int mWindowWidth;
	private int mWindowHeight;
	private String packageName;
	private String systemUiPackage = "com.android.systemui";
	/**
	 * Uptime of the last down, reused as downTime for later moves and ups so they form one
	 * gesture.
	 */
	private long g_down_time;

	Myheart thread = null;

	/**
	 * Builds a minimum-priority notification that the wake lock and WLScreen reuse, creates
	 * WLScreen only when full screen is supported, then creates the codec controller and the link
	 * view it shows; display size is read here once.
	 */
	public VideoRecord(Activity context) {
		mContext = context;

		NotificationCompat.Builder b = new NotificationCompat.Builder(context);
		b.setContentTitle(context.getResources().getString(R.string.app_name))
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_MIN) // 设置该通知优先级
				.setSmallIcon(GlobalConfig.getIconResId()).setAutoCancel(true)
				.setChannelId("com.ellaza.meldeza.launcher");

		mNotification = b.build();
		mAwakeLock = AwakeLock.create(mContext);
		if (GlobalConfig.isFullScreenSupport())
			wlScreen = new WLScreen(context, thisWLScreenListener,
					isSwitchToHorizontal, mNotification);

		mWLCodecController = new WLCodecController(context, this);
		setParameter();
		packageName = AppUtils.getPackageName(mContext);

		View linkView = new View(mContext);
		linkView.setBackgroundResource(com.fgfda.android.launcher.R.drawable.main_disable);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		linkView.setLayoutParams(lp);
		mWLCodecController.setLinkView(linkView);
	}

	class ThisWLScreenListener implements WLScreenListener {

		@Override
		public void onRotation(int angle) {
			// Maps rotation index 0..3 to degrees, with indices 1 and 3 landscape. An unknown
			// index marks portrait but keeps the old mAngle, so 5 after 3 leaves 270.
			switch (angle) {
			case 0:
				isLandscape = false;
				mAngle = 0;
				break;
			case 1:
				isLandscape = true;
				mAngle = 90;
				break;
			case 2:
				isLandscape = false;
				mAngle = 180;
				break;
			case 3:
				isLandscape = true;
				mAngle = 270;
				break;
			default:
				isLandscape = false;
				break;
			}
			sendHidChanged();

		}

		@Override
		public void currentAPPPackageName(String packageName) {
		}
	}

	/**
	 * Built during field initialisation, so posted runnables run on the looper of the thread that
	 * constructed this object.
	 */
	private Handler mHandler = new Handler();

	/************** 全屏 *************/

	private enum FullScreenState {
		START, RUNNING, PAUSE, RESUME, STOP,
	}

	WLScreen wlScreen;

	private Notification mNotification;
	private AwakeLock mAwakeLock;

	ThisWLScreenListener thisWLScreenListener = new ThisWLScreenListener();

	/**
	 * 得到全屏模式状态
	 * 
	 * @return
	 */
	private FullScreenState getFullScreenState() {
		return mFullScreenState;
	}

	public WLScreen getWlScreen() {
		return wlScreen;
	}

	public int[] setWH(int mWidth, int mHeight) {
		// The controller may adjust the requested size; the returned pair, not the arguments, is
		// stored, given to multiTouch and returned.
		int[] ints = mWLCodecController.setPhoneWH(mWidth, mHeight);
		this.mWidth = ints[0];
		this.mHeight = ints[1];
		multiTouch.setPhoneWH(this.mWidth, this.mHeight);

		return ints;
	}

	private final float DEFAULT_SIZE = 1.0f;
	private final int DEFAULT_META_STATE = 0;
	private final int DEFAULT_BUTTONSTATE = 0;
	private final float DEFAULT_PRECISION_X = 1.0f;
	private final float DEFAULT_PRECISION_Y = 1.0f;
	private final int DEFAULT_DEVICE_ID = 1;
	private final int DEFAULT_EDGE_FLAGS = 0;
	private final int DEFAULT_FLAGS = 0;
	private WLCodecController mWLCodecController;

	public boolean isStop = false;

	public boolean isPause = false;

	public interface VideoRecordListener {
		public void onVideoRecord(boolean isVideoRecord);
	}

	public VideoRecordListener mVideoRecrodListener;

	int mConfig;

	/**
	 * 开启VideoRecord
	 * 
	 * @param config
	 *            帧率
	 */
	public void startVideo(int config) {
		mConfig = config;
		// A config of zero or less keeps the controller's current frame rate.
		if (mConfig > 0) {
			mWLCodecController.setVideoFPS(mConfig);
		}
		// In the background with the screen on, encoding is deferred: isStop lets a later start()
		// or resume() begin it, and the heartbeat keeps the link alive meanwhile.
		if (Configs.isBackground && !Configs.isScreenOff) {
			// 在后台且亮屏时不开始录制，只发送心跳
			isStop = true;
			startSendHeart();// 保活
		} else {
			isStop = false;
			stopSendHeart();
			codeStart();
			Configs.isVideoRecord = true;
			if (mVideoRecrodListener != null) {
				mVideoRecrodListener.onVideoRecord(true);
			}
			// Encoding starts with HID off; only resumeFullScreen turns it on.
			mHidEnabled = false;
			sendHidChanged();

			mAwakeLock.lock(mNotification);
		}
	}

	// app传下来的上个包名
	private String startAppPackageName;

	public void startFullScreen(String startApp) {
		// Null, this app's own package and the system UI are ignored, so returning here or opening
		// the status bar does not trigger full screen.
		if (startApp != null && !startApp.equals(packageName)
				&& !startApp.equals(systemUiPackage)) {
			startAppPackageName = startApp;
			/**
			 * 设置全屏样式气泡
			 */
			if (!isFullScreen()) {
				// START marks a pending permission request; activityResult acts only if the state
				// has not since returned to STOP.
				mFullScreenState = FullScreenState.START;

				setFSPromptBitmapOnCar(BitmapFactory.decodeResource(
						mContext.getResources(),
						com.fgfda.android.launcher.R.drawable.prompt_img_full_screen_permission));// 设置开启全屏的权限
				DisplayMetrics metrics = new DisplayMetrics();
				((MainActivity) mContext).getWindowManager()
						.getDefaultDisplay().getMetrics(metrics);
				mDensityDpi = metrics.densityDpi;
				// Requests screen capture at the phone size and density; the grant or denial
				// arrives through activityResult.
				wlScreen.start(mWidth, mHeight, mDensityDpi);
				wlScreen.setIsSwitchToHorizontal(isSwitchToHorizontal);
			} else {
				// Permission was already granted, so the Bluetooth check alone decides whether to
				// resume and relaunch the app.
				judgeBTConn();
			}

		}
	}

	public void pauseFullScreen() {
		isPauseFullScreen = true;
		mFullScreenState = FullScreenState.PAUSE;
		// Detaching the surface halts WLScreen frames. State 2 goes to the head unit, and HID
		// turns off so touches again reach MainActivity.
		mWLCodecController.disableFullScreen();
		wlScreen.setSurface(null, mWidth, mHeight, mDensityDpi);

		WLMuManager.getInstance(mContext).sendData(
				JsonStringUtils.onRecordingScreenState(2));
		mHidEnabled = false;
		sendHidChanged();
	}

	public void resumeFullScreen() {
		isPauseFullScreen = false;
		mFullScreenState = FullScreenState.RESUME;
		// enableFullScreen hands back the surface WLScreen renders into. HID is enabled last so
		// sendHidChanged computes the region with the current angle.
		wlScreen.setSurface(mWLCodecController.enableFullScreen(), mWidth,
				mHeight, mDensityDpi);
		LogManager.d("pcm", "isConnectCarBT  " + Configs.isConnectCarBT);
		if (Configs.isConnectCarBT) {
			WLMuManager.getInstance(mContext).sendData(
					JsonStringUtils.toReleaseBtMusic(1));
		}
		WLMuManager.getInstance(mContext).sendData(
				JsonStringUtils.onRecordingScreenState(1));
		mHidEnabled = true;
		sendHidChanged();
	}

	/**
	 * 关闭全屏模式，如果现在是全频模式的话，就将全屏模式状态改为关闭状态，并关闭全屏模式
	 */
	private void stopFullScreen() {
		// Guarded on STOP, so repeated calls, or calls before full screen ever started, do
		// nothing; isPauseFullScreen returns to true so touch routing falls back to MainActivity.
		if (getFullScreenState() != FullScreenState.STOP) {
			isFullScreen = false;
			isPauseFullScreen = true;
			mFullScreenState = FullScreenState.STOP;
			mWLCodecController.disableFullScreen();
			wlScreen.stop();
			wlScreen.setIsSwitchToHorizontal(false);
			startAppPackageName = null;
		}
	}

	/**
	 * 继续
	 */
	public void start() {
		// Takes effect only in the foreground or when this app is on top; otherwise the flags stay
		// set for a later call.
		if (!Configs.isBackground || AppUtils.isCurrTop(mContext)) {
			if (isPause) {
				// 判断是否暂停 如果是暂停则调用resume()并使is为false
				codeResume();
				isPause = false;
			}

			if (isStop) {
				// 判断是否停止 如果停止则调用start()并使isStop为false
				codeStart();
				isStop = false;
				stopSendHeart();// 停止发送心跳
				Configs.isVideoRecord = true;
				if (mVideoRecrodListener != null) {
					mVideoRecrodListener.onVideoRecord(true);
				}
			}
		}
	}

	public void resume() {
		// Ignored while the car side is in background. A stopped session goes through start(),
		// which may still skip encoding in background, and the heartbeat is stopped whenever this
		// branch runs.
		if (!Configs.isCarBackground) {
			if (isStop) {
				start();
			}
			if (isPause) {
				// 判断是否暂停 如果是暂停则调用resume()并使is为false
				codeResume();
				isPause = false;
			}
			stopSendHeart();// 停止发送心跳
		}
	}

	public void pause() {
		// Ignored while full screen runs or encoding is stopped; while paused the heartbeat
		// replaces frames.
		if (isPauseFullScreen() && !isStop) {
			isPause = true;
			codePause();
			startSendHeart();// 开启心跳
		}
	}

	public void stop() {
		// Ignored while paused, so a paused session must be resumed or disconnected before stop
		// works.
		if (!isPause) {
			stopFullScreen();
			isStop = true;
			codeStop();
			startSendHeart();// 开启心跳
			Configs.isVideoRecord = false;
			if (mVideoRecrodListener != null) {
				mVideoRecrodListener.onVideoRecord(false);
			}
		}

	}

	public void disconnect() {
		// Resets both flags, stops encoding and heartbeat, clears any Bluetooth prompt and
		// isConnectCarBTPrompted so the next session prompts again, ends full screen, zeroes HID
		// state and releases the wake lock taken in startVideo.
		isPause = false;
		isStop = false;
		stopSendHeart();
		codeStop();
		if (Configs.isConnectCarBTPrompted) {
			PopDialogManager.getInstance(mContext).dialogDismiss();
			Configs.isConnectCarBTPrompted = false;
		}
		Configs.isVideoRecord = false;
		if (mVideoRecrodListener != null) {
			mVideoRecrodListener.onVideoRecord(false);
		}
		stopFullScreen();
		if (isBTPromptShowing) {
			isBTPromptShowing = false;
			PopDialogManager.getInstance(mContext).closeBTDialog();
		}
		resetHidVar();
		mAwakeLock.unlock();

	}

	private void resetHidVar() {
		mHidEnabled = false;
		mAngle = 0;
		mX = 0;
		mY = 0;
		mW = 0;
		mH = 0;
	}

	public void setVideoRecrodListener(
			VideoRecordListener mVideoRecrodListener) {
		this.mVideoRecrodListener = mVideoRecrodListener;
	}

	private void setParameter() {
		// Only SCREEN_ORIENTATION_PORTRAIT counts as portrait; any other requested orientation,
		// including unspecified, uses the rotated touch mapping.
		isPortrait = (((Activity) mContext).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Point displaySize = new Point();
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getRealSize(displaySize);
		mWindowWidth = displaySize.x;
		mWindowHeight = displaySize.y;
	}

	// 停止
	private void codeStop() {
		LogManager.i(TAG, " --> Stop");
		mWLCodecController.stop();
	}

	// 暂停
	private void codePause() {
		LogManager.i(TAG, " --> Pause");
		mWLCodecController.pause();
	}

	// 开始
	private void codeStart() {
		LogManager.i(TAG, " --> Start");
		multiTouch.clearCache();
		mWLCodecController.start(2);
	}

	private void codeResume() {
		LogManager.i(TAG, " --> Resume");
		// Clearing the cache keeps points from before the pause out of new batches.
		multiTouch.clearCache();
		mWLCodecController.resume();
	}

	public void setFSPromptBitmapOnCar(Bitmap bitmap) {
		LogManager.is(TAG, " bitmap = " + bitmap);
		// isShowFSPrompt is true exactly while a bitmap is shown; null removes the prompt.
		Configs.isShowFSPrompt = (bitmap != null);
		mWLCodecController.setBitmapOnCar(bitmap);
	}

	public void setSwitchToHorizontal(boolean isSwitchToHorizontal) {
		this.isSwitchToHorizontal = isSwitchToHorizontal;
	}

	private boolean isFullScreen = false;
	private boolean isPauseFullScreen = true;
	private FullScreenState mFullScreenState = FullScreenState.STOP;
	private int mDensityDpi = 0;

	public boolean isFullScreen() {
		return isFullScreen;
	}

	public boolean isPauseFullScreen() {
		return isPauseFullScreen;
	}

	@Override
	public void onCallBack(int i, byte[] bytes) {
		LogManager.i(TAG, " i = " + i);
		// 回调回传的数据
		WLMuManager.getInstance(mContext).onCallBack(i, bytes);
	}

	@Override
	public void onCodecStatusCallBack(int msgWhat, Object obj) {
		// Only status 2 is acted on, telling WLMuManager that video has started.
		if (msgWhat == 2) {
			WLMuManager.getInstance(mContext).isStartVideo(true);
		}
	}

	@Override
	public void onScreenNoUpdate() {
		// No Update
		WLMuManager.getInstance(mContext).onScreenNoUpdate();
	}

	public void doOnHUReady(String obj) {
		// obj:{"mHeight":"0","mWidth":"0"}
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(obj);
			// Both keys are required; otherwise the previous size, 1280x720 by default, stays.
			// getInt also accepts numeric strings as in the sample, and a non-numeric value throws
			// and is only logged.
			if (jsonObject.has("mHeight") && jsonObject.has("mWidth")) {
				mVideoWidth = jsonObject.getInt("mWidth");
				mVideoHeight = jsonObject.getInt("mHeight");
				multiTouch.setDeviceWH(mVideoWidth, mVideoHeight);
				/** 设置编码器参数 */
				mWLCodecController.setVideoWH(mVideoWidth, mVideoHeight);
				WLMuManager.getInstance(mContext).setH264WH(mVideoWidth,
						mVideoHeight);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void doTouchEvent(String eventstring) {
		int xtemp1;
		int ytemp1;
		LogManager.i(TAG, " eventString = " + eventstring);

		// The short side is used to flip rotated coordinates.
		int mWidth_small = mHeight < mWidth ? mHeight : mWidth;// 设备尺寸小边
		String[] str;
		try {
			str = eventstring.split(" ");
			// Format "motionevent x y action"; a malformed line throws and is only logged by the
			// catch at the end.
			if (str[0].trim().equals("motionevent")) {
				if (str[3].equals("down")) {
					eventCode = 0x00;// down
				} else if (str[3].equals("move")) {
					eventCode = 0x02;// move
				} else if (str[3].equals("up")) {
					eventCode = 0x01;// up
				}
				xtemp1 = Integer.parseInt(str[1]);
				ytemp1 = Integer.parseInt(str[2]);
				if (!isPauseFullScreen()) {
					// Quarter-turn rotation: x takes y and y becomes short side minus x, so with
					// short side 720, input (100, 300) gives (300, 620).
					int x = ytemp1;
					int y = mWidth_small - xtemp1;
					if (isLandscape)
						touch_landscape(x, y);
					else
						touch_portrait(x, y);
				} else {
					// Portrait activity: the raw head-unit point is used unchanged.
					if (isPortrait) {
						parseMotionEvent(eventCode, xtemp1, ytemp1);// 无任何的变换 直接输入
					} else {
						int x, y;
						x = ytemp1;
						y = mWidth_small - xtemp1;
						parseMotionEvent(eventCode, x, y);// 上下翻转左右的翻转，即 x1 = y, y1 =
															// devicewidth-x
					}
				}
			} else if (str[0].trim().equals("motionevent2")) {
				// A comm line flushes the buffered motionevent2 points as one multi-point event
				// with the last action.
				if (str[str.length - 1].trim().equals("comm")) {
					int[] x = new int[xList.size()];
					int[] y = new int[yList.size()];
					for (int i = 0; i < xList.size(); i++) {
						x[i] = xList.get(i);
						y[i] = yList.get(i);
					}
					xList.clear();
					yList.clear();
					parseMotionEvent(eventCode, x, y);// X1,X2 </br> Y1,Y2
				} else {

					Integer widthTemp = mWidth;
					Integer heightTemp = mHeight;
					if (heightTemp < widthTemp) {
						widthTemp = mHeight;
						heightTemp = mWidth;
					}
					int x1, y1;
					Integer xT = Integer.parseInt(str[1]);
					Integer yT = Integer.parseInt(str[2]);

					// A right shift by 11 divides by 2048, so inputs are fractions of 2048 of each
					// side: with widthTemp 720, xT 1024 gives 1024*720 >> 11 = 360.
					x1 = ((Integer) (xT * widthTemp)) >> 11;
					y1 = (((yT * heightTemp) >> 11));

					Integer x2, y2;
					if (isPortrait) {
						x2 = x1;
						y2 = y1;
					} else {
						// Same quarter-turn flip as single-point events when the activity is not
						// portrait.
						x2 = y1;
						y2 = mWidth_small - x1;
					}

					xList.add(new Integer(x2));
					yList.add(new Integer(y2));
					if (str[str.length - 1].trim().equals("down")) {
						eventCode = 0x00;// down
					} else if (str[str.length - 1].trim().equals("move")) {
						eventCode = 0x02;// move
					} else if (str[str.length - 1].trim().equals("up")) {
						eventCode = 0x01;// up
					}
				}
			} else if (str[0].trim().equals("motionevent3")) {
				if (str[str.length - 1].trim().equals("comm")) {
					int[] x = new int[xList.size()];
					int[] y = new int[yList.size()];
					for (int i = 0; i < xList.size(); i++) {
						x[i] = xList.get(i);
						y[i] = yList.get(i);

					}
					xList.clear();
					yList.clear();
					if (x.length > 0) {
						// When the size check on multiTouch.tp passes, only buffered point 0 is
						// routed; otherwise the points come from multiTouch.getAll.
						if (multiTouch.tp.size() == 1) {
							if (!isPauseFullScreen()) {
								if (isLandscape)
									touch_landscape(x[0], y[0]);
								else
									touch_portrait(x[0], y[0]);
							} else {
								parseMotionEvent(eventCode, x[0], y[0]);
							}

						} else {
							MultiTouch.TouchPoint outTp = multiTouch.getAll();
							// With full screen running, only the first point reaches WLScreen
							// through the single-point mapping.
							if (!isPauseFullScreen()) {
								if (isLandscape)
									touch_landscape(outTp.x[0], outTp.y[0]);
								else
									touch_portrait(outTp.x[0], outTp.y[0]);
							} else {
								// 同一帧内有多个按下时，先单独输入数据点[0]
								if (num_down_in_one_comm > 1)
									parseMotionEvent(eventCode, outTp.x[0],
											outTp.y[0]);
								parseMotionEvent(eventCode, outTp.x, outTp.y);
							}
						}
					}
					// The counter resets and multiTouch.removeUp runs after every flush, once the
					// batch has been dispatched.
					num_down_in_one_comm = 0;
					multiTouch.removeUp();
				} else {
					// Format "motionevent3 x y id action". The value is multiplied before the
					// integer division, so x 640 with wPhone 1080 and wDevice 1280 gives
					// 640*1080/1280 = 540.
					Integer xT = Integer.parseInt(str[1]) * multiTouch.wPhone
							/ multiTouch.wDevice;
					Integer yT = Integer.parseInt(str[2]) * multiTouch.hPhone
							/ multiTouch.hDevice;
					xList.add(xT);
					yList.add(yT);
					if (str[str.length - 1].trim().equals("down")) {
						eventCode = 0x00;// down
						num_down_in_one_comm++;
					} else if (str[str.length - 1].trim().equals("move")) {
						eventCode = 0x02;// move
					} else if (str[str.length - 1].trim().equals("up")) {
						eventCode = 0x01;// up
					}
					Integer id = Integer.parseInt(str[3]);
					multiTouch.addPoint(id, eventCode, xT, yT);
				}

			} else if ((str[0].trim().equals("keyevent")) && (str.length >= 1)) {
				// Action 0 is KeyEvent.ACTION_DOWN; no matching up is sent.
				int KEY_CODE = Integer.parseInt(str[1]);
				parseKeyEvent(KEY_CODE, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param x
	 * @param y
	 */
	private void touch_portrait(int x, int y) {
		int xtemp1;
		int ytemp1;
		// The portrait image is a centred band wSp wide and mHeight tall. With mWidth 1280,
		// mHeight 720 and window 2340x1080, the band is 332 wide from x 474, and (640, 360) maps
		// to (540, 1170).
		int hSpTemp = mHeight;
		int wSpTemp = mWindowHeight * hSpTemp / mWindowWidth;
		int xSpTemp = (mWidth - wSpTemp) / 2;
		int ySpTemp = 0;

		xtemp1 = (x - xSpTemp) * mWindowHeight / wSpTemp;
		ytemp1 = (y - ySpTemp) * mWindowWidth / hSpTemp;

		parseMotionEvent(eventCode, xtemp1, ytemp1);
	}

	/**
	 * @param x
	 * @param y
	 */
	private void touch_landscape(int x, int y) {
		int xtemp1;
		int ytemp1;
		int wHpTemp = mWidth;
		// The landscape image fills the width and is centred vertically. With the same sizes, hHp
		// is 590 and yHp is 65, and (640, 360) maps to (1170, 539); both axes scale by
		// mWindowWidth/mWidth.
		int hHpTemp = mWidth * mWindowHeight / mWindowWidth;
		int xHpTemp = 0;
		int yHpTemp = (mHeight - hHpTemp) / 2;

		xtemp1 = (x - xHpTemp) * mWindowWidth / mWidth;
		ytemp1 = (y - yHpTemp) * mWindowWidth / mWidth;

		parseMotionEvent(eventCode, xtemp1, ytemp1);
	}

	public void parseMotionEvent(int eventCode, int x, int y) {
		int action;
		long now = SystemClock.uptimeMillis();

		// Unknown codes are dropped; an up carries size 0, down and move carry DEFAULT_SIZE.
		switch (eventCode) {
		case 0:// down
			action = MotionEvent.ACTION_DOWN;
			g_down_time = now;
			justMotionEventInput(action, now, x, y, DEFAULT_SIZE);
			break;
		case 1:// up
			action = MotionEvent.ACTION_UP;
			justMotionEventInput(action, now, x, y, 0.0f);
			break;
		case 2:// move
			action = MotionEvent.ACTION_MOVE;
			justMotionEventInput(action, now, x, y, DEFAULT_SIZE);
			break;
		default:
			break;
		}
	}

	public void parseMotionEvent(int eventCode, int[] x, int[] y) {
		int action = 0;
		long now = SystemClock.uptimeMillis();

		switch (eventCode) {
		case 0:// down
			// One point is a plain down and exactly two points count as the second pointer; any
			// other count, including more than three, is sent as the third pointer going down.
			if (x.length == 1) {
				action = MotionEvent.ACTION_DOWN;
				g_down_time = now;
			} else if (x.length == 2) {
				action = MotionEvent.ACTION_POINTER_2_DOWN;
			} else {
				action = MotionEvent.ACTION_POINTER_3_DOWN;
			}
			justMotionEventInput(action, now, x, y, DEFAULT_SIZE);
			break;
		case 1:// up
			// Up picks by count: two points lift pointer 2, three lift pointer 3, and one or more
			// than three end the gesture with a plain up.
			if (x.length == 2) {
				action = MotionEvent.ACTION_POINTER_2_UP;
			} else if (x.length == 3) {
				action = MotionEvent.ACTION_POINTER_3_UP;
			} else {
				action = MotionEvent.ACTION_UP;
			}
			justMotionEventInput(action, now, x, y, 0f);
			break;
		case 2:// move
			action = MotionEvent.ACTION_MOVE;
			justMotionEventInput(action, now, x, y, DEFAULT_SIZE);
			break;
		default:
			break;
		}
	}

	private void justMotionEventInput(int action, long now, int x, int y,
			float size) {
		MotionEvent event = MotionEvent.obtain(g_down_time, now, action, x, y,
				size, DEFAULT_SIZE, DEFAULT_META_STATE, DEFAULT_PRECISION_X,
				DEFAULT_PRECISION_Y, DEFAULT_DEVICE_ID, DEFAULT_EDGE_FLAGS);
		event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		// Paused full screen, which is also the state when full screen is off, dispatches to
		// MainActivity; running full screen injects into WLScreen.
		if (isPauseFullScreen()) {
			invokMotionEventeMethod(event);
		} else {
			wlScreen.touch(event);
		}
	}

	private void justMotionEventInput(int motionEventDown, long now, int[] x,
			int[] y, float size) {
		// Pointer count is the shorter array, and each pointer id equals its array index.
		int z = Math.min(x.length, y.length);

		PointerProperties[] presPP = new PointerProperties[z];
		PointerCoords[] pc = new PointerCoords[z];
		PointerProperties pp = null;
		PointerCoords presCP = null;
		for (int i = 0; i < z; i++) {
			// 对应于 Id
			pp = new PointerProperties();
			pp.toolType = MotionEvent.TOOL_TYPE_FINGER;// 手、手指
			pp.id = i;
			presPP[i] = pp;

			// x,y的坐标
			presCP = new PointerCoords();
			presCP.pressure = size;
			presCP.x = x[i];
			presCP.y = y[i];
			pc[i] = presCP;
		}
		MotionEvent event = MotionEvent.obtain(g_down_time, now,
				motionEventDown, z, presPP, pc, DEFAULT_META_STATE,
				DEFAULT_BUTTONSTATE, DEFAULT_PRECISION_X, DEFAULT_PRECISION_Y,
				DEFAULT_DEVICE_ID, DEFAULT_EDGE_FLAGS,
				InputDevice.SOURCE_TOUCHSCREEN, DEFAULT_FLAGS);
		// Multi-point events always go to MainActivity, whatever the full-screen state.
		invokMotionEventeMethod(event);
	}

	private void invokMotionEventeMethod(final MotionEvent event) {
		// Posting moves dispatch onto mHandler's thread, whichever thread parsed the string.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				/** 分发事件 */
				MainActivity mainActivity = (MainActivity) mContext;
				mainActivity.dispatchTouchEventFromHu(event);
			}
		});
	}

	public void parseKeyEvent(final int KEY_CODE, final int action) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				long now = SystemClock.uptimeMillis();
				// downTime equals eventTime and the repeat count is 0.
				KeyEvent keyEvent = new KeyEvent(now, now, action, KEY_CODE, 0);

				MainActivity mainActivity = (MainActivity) mContext;
				mainActivity.dispatchKeyEventFromHu(keyEvent);
			}
		});
	}

	public int getVideoRecordWith() {
		return mWidth;
	}

	// 循环发送心跳，每秒一次
	public void startSendHeart() {
		// The old thread is flagged to end before a new one starts, so each call leaves one live
		// heartbeat thread.
		if (thread != null) {
			thread.destory();
			thread = null;
		}
		thread = new Myheart(true);
		thread.start();
	}

	// 取消心跳
	public void stopSendHeart() {
		if (thread != null) {
			thread.destory();
			thread = null;
		}

	}

	class Myheart extends Thread {
		/**
		 * Cleared by destory; the loop ends after its current sleep, up to about one second later.
		 */
		boolean isRun = true;

		public Myheart(boolean bo) {
			this.isRun = bo;
		}

		public void destory() {
			isRun = false;
		}

		@Override
		public void run() {
			while (isRun) {
				// Each pass tells WLMuManager there is no new screen frame.
				WLMuManager.getInstance(mContext).onScreenNoUpdate();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	public void activityResult(int requestCode, int resultCode) {
		// Only request code 5065 is handled here.
		if (requestCode == 5065) {
			if (resultCode == Activity.RESULT_OK) {
				// On a grant, full screen is marked running, then immediately paused with the
				// prompt cleared, and judgeBTConn decides whether to resume. A grant after the
				// state returned to STOP is ignored.
				if (getFullScreenState() != FullScreenState.STOP) {
					isFullScreen = true;
					mFullScreenState = FullScreenState.RUNNING;
					pauseFullScreen();
					setFSPromptBitmapOnCar(null);
					judgeBTConn();

				}
			} else {
				// A denial removes the prompt and resets full-screen state.
				setFSPromptBitmapOnCar(null);
				stopFullScreen();
			}
		}
	}

	private boolean mHidEnabled = false;

	private boolean isBTPromptShowing = false;

	/**
	 * 判断蓝牙连接状态
	 */
	private void judgeBTConn() {

		// Refreshes the flag that resumeFullScreen reads before releasing Bluetooth music.
		Configs.isConnectCarBT = BluetoothUtil
				.checkCurBT(Configs.CAR_BT_MAC_ADD);

		// The prompt shows at most once until disconnect clears isConnectCarBTPrompted; after that
		// this method resumes full screen and relaunches the app even with Bluetooth still down.
		if (!Configs.isConnectCarBT && !Configs.isConnectCarBTPrompted) {

			if (isFullScreen() && !isPauseFullScreen()) {
				pauseFullScreen();
			}
			buildCarBTSettingSystemDialog();

		} else {
			if (isFullScreen() && isPauseFullScreen()) {
				resumeFullScreen();
			}
			AppUtils.startApp4PackageName(mContext, startAppPackageName);
		}

	}

	private void buildCarBTSettingSystemDialog() {
		// Both buttons resume paused full screen; OK opens Bluetooth settings, while cancel
		// relaunches the app remembered by startFullScreen.
		Configs.isConnectCarBTPrompted = true;
		isBTPromptShowing = true;
		PopDialogManager.getInstance(mContext).showTwoButtonDialog(
				com.fgfda.android.launcher.R.string.bluetooth_title,
				com.fgfda.android.launcher.R.string.dialog_bt_desc,
				com.fgfda.android.launcher.R.string.dialog_bt_btn_ok,
				com.fgfda.android.launcher.R.string.dialog_bt_btn_cancel,
				new OnDialogListener() {
					@Override
					public void onOk() {
						isBTPromptShowing = false;
						if (isFullScreen() && isPauseFullScreen()) {
							resumeFullScreen();
						}
						mContext.startActivity(new Intent(
								Settings.ACTION_BLUETOOTH_SETTINGS));
					}

					@Override
					public void onCancel() {
						isBTPromptShowing = false;
						if (isFullScreen() && isPauseFullScreen()) {
							resumeFullScreen();
						}
						AppUtils.startApp4PackageName(mContext,
								startAppPackageName);
					}
				});
	}

	public void setDebugByteStatus(boolean bAdd) {
		mWLCodecController.setDebugByteStatus(bAdd);
	}

	/**
	 * Valid region in video-frame pixels that hidTouch reports to the head unit.
	 */
	private int mX, mY, mW, mH;

	private int mAngle = 0;

	public void sendHidChanged() {
		// The region is recomputed only while HID is enabled; when disabled, the last values,
		// which are zero after resetHidVar, are sent with the flag.
		if (mHidEnabled) {
			calcValid();
		}
		WLScreen.setHidMode(mHidEnabled);
		WLMuManager.getInstance(mContext).sendData(
				JsonStringUtils
						.hidTouch(mHidEnabled, mAngle, mX, mY, mW, mH));
	}

	void calcValid() {
		// Same letterbox geometry as touch mapping, but in video pixels: with the default 1280x720
		// and window 2340x1080, landscape gives (0, 65, 1280, 590) and portrait gives (474, 0,
		// 332, 720).
		int wHpTemp = mVideoWidth;
		int hHpTemp = mVideoWidth * mWindowHeight / mWindowWidth;
		int xHpTemp = 0;
		int yHpTemp = (mVideoHeight - hHpTemp) / 2;

		int hSpTemp = mVideoHeight;
		int wSpTemp = mWindowHeight * hSpTemp / mWindowWidth;
		int xSpTemp = (mVideoWidth - wSpTemp) / 2;
		int ySpTemp = 0;
		if (isLandscape) {
			mX = xHpTemp;
			mY = yHpTemp;
			mW = wHpTemp;
			mH = hHpTemp;
		} else {
			mX = xSpTemp;
			mY = ySpTemp;
			mW = wSpTemp;
			mH = hSpTemp;
		}
	}
}
