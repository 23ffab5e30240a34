/*
 * Connects an Android app to a native engine. init, called once on the main thread, loads the
 * shared library, records the main thread id, hands paths and settings to nativeInit, then creates
 * a main-thread Handler and a daemon timer thread. The timer thread posts a pump message about
 * every 20 ms, and the Handler answers it by calling nativeRun while holding SyncObject. Work from
 * other threads, and auth results reported by native code, are posted to the same Handler so they
 * run on the main thread. cleanup undoes init in reverse order, and a set of static helpers
 * reports network, package, service and process state.
 */
package com.ellaza.mapdal;

import android.Manifest.permission;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Debug.MemoryInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellaza.android.guid.GUIDController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NOTE:
 * The initialization method init(...) must be invoked in
 * the MAIN thread, else it will throw RuntimeException.
 * 
 */
public final class NativeEnv {
	/**
	 * Numeric severity levels spaced three apart, with inherit as 0; init sets the Logger level to
	 * 15, which equals info here.
	 */
	public static final class LogLevel {
		public static int inherit = 0;
		
		public static int fatal = 1;
		public static int critical = 3;
		public static int error = 6;
		public static int warning = 9;
		public static int essentialInfo = 12;
		public static int info = 15;
		public static int trivial = 18;
	}
	
	/**
	 * Integer codes for where data packets are placed; init forwards params.packetLoc to
	 * nativeInit unchanged.
	 */
	public class PacketLocation {
		public static final int inAPK = 0;
		public static final int inSDCard = 1;
		public static final int auto = 2;
	}
	
	/**
	 * Results of getNetwork, also passed to nativeNetworkStatusChangedCallback: unknown when there
	 * is no ConnectivityManager, unavailable when neither Wi-Fi nor mobile is connected.
	 */
	public class NetworkStatus {
		public static final int unknown = 0;
		public static final int unavailable = 1;
		public static final int wifi = 2;
		public static final int mobile = 3;
	}
	
	/**
	 * Result codes of packageStatus and serviceStatus. serviceStatus returns a package code (1-3)
	 * unless the package is valid, and a service code (4-6) only after that.
	 */
	public class PackageServiceStatus {
		public static final int unknown = 0;
		public static final int packageIsValid = 1;
		public static final int packageIsIncompatible = 2;
		public static final int packageIsNotInstalled = 3;
		public static final int serviceIsValid = 4;
		public static final int serviceIsIncompatible = 5;
		public static final int serviceIsNotExistent = 6;
	}
	
	/**
	 * Implemented by mExceptionHandler, which init hands to nativeInit as the target for fatal
	 * native errors.
	 */
	public static interface NativeRuntimeExceptionHandler {
		void onException(String message);
	}
	
	/**
	 * Held by the Handler while it runs nativeRun or a queued main-thread job, and by
	 * recreateGlContext, so those native entry points never overlap; it is public so other classes
	 * can also keep the pump out.
	 */
	@Internal
	public static final Object SyncObject = new Object();
	
	/**
	 * Job for runInMainThread; the int returned by onRun becomes runInMainThread's result, even
	 * when the job ran on another thread.
	 */
	public static interface RunInMainThread {
		int onRun(Object param);
	}
	
	/**
	 * Used by packageStatus; a null filter counts as compatible.
	 */
	public static interface PackageInfoFilter {
		boolean isCompatible(PackageInfo packageInfo);
	}
	
	/**
	 * Used by serviceStatus; a null filter counts as compatible.
	 */
	public static interface ServiceInfoFilter {
		boolean isCompatile(ServiceInfo serviceInfo);
	}
	
	private static final String TAG = "[NativeEnv]";
	
	/**
	 * Only used by getPrivateDataPath when init has not run, to build the default path from a
	 * package name.
	 */
	private static final String PRIVATE_DATA_PREFIX_ENDWITH_SLASH = "/data/data/";
	private static final String PNG_SUFFIX = ".png";
	private static final String OGG_SUFFIX = ".ogg";
	/**
	 * Message codes for mHandler's switch; any other code reaching the Handler throws a
	 * RuntimeException, so a new code needs a new case.
	 */
	private static final int NATIVE_TIMER_PUMP = 1;
	private static final int NATIVE_MAIN_THREAD_PUMP = 2;
	private static final int NATIVE_DEVICE_ID = 3;
	private static final int NATIVE_DEVICE_ID_MAC = 4;
	private static final int NATIVE_DEVICE_ID_MAC_CHANGED = 5;
	private static final int JAVA_MAIN_THREAD_PUMP = 8;
	private static final int NATIVE_SDK_AUTH_CALLBACK = 6;
	private static final int NATIVE_DATA_AUTH_CALLBACK = 7;
	
	/**
	 * Pause in milliseconds between two memory reports of the dumper thread.
	 */
	private static final int MEMORY_DUMPER_INTERVAL = 2000;
	
	static final String ASSETS_NAVICORE = "navicore";
	/**
	 * Counters rather than flags, so that nested entries stay visible: a loop run inside another
	 * loop keeps the value above zero until the outermost one returns.
	 */
	private static volatile int mIsInTimerPump = 0;
	private static volatile int mIsInRunMessageLoop = 0;
	private static volatile boolean mLibraryLoaded = false;
	/**
	 * Set true as the last step of init and false as the first step of cleanup; the Handler, the
	 * auth callbacks and most getters check it before doing anything.
	 */
	private static volatile boolean mInited = false;
	private static Handler mHandler = null;
	private static Thread mTimerThread = null;
	/**
	 * Stop flag for the timer thread, set by cleanup before it joins that thread.
	 */
	private static volatile boolean mNeedStop = false;
	private static Context mContext = null;
	private static NativeEnvParams mParams = null;
	
	private static volatile boolean mStopMemoryDumperThread = false;
	private static volatile Thread mMemoryDumperThread = null;
	/**
	 * One-element pid array, in the form ActivityManager.getProcessMemoryInfo takes.
	 */
	private static int[] mPids = null;
	private static ActivityManager mActivityManager = null;
	
	/**
	 * Incremented each time the Handler processes one of the three device-id messages.
	 */
	private static volatile int mDeviceIdNumber = 0;
	/**
	 * Zero until init runs. Java thread ids are positive, so before init enforceMainThread throws
	 * on every thread, and runFunctionInMainThread never takes the direct path.
	 */
	private static long mMainThreadId = 0;
	private static ConnectivityManager mConnectivityManager = null;
	private static Handler mTaskHandler = null;
	private static BroadcastReceiver mConnectionChangedReceiver = null;
	private static volatile UncaughtExceptionHandler mUncaughtExceptionHandler = null;
	
	/**
	 * Only stored by setGLVersion and returned by getGLVersion; the default is 2.
	 */
	private static int mGLVersion = 2;
	
	private static long mTotalGetResTime = 0;
	private static long mTotalGetSuccessTime = 0;
	private static long mTotalGetFailureTime = 0;
	
	private static String mSdkAuthServerUrlBase = null;
	private static String mSdkAuthTimeServerUrlBase = null;
	/**
	 * Native code may report auth results on any thread, so each result is reposted to mHandler
	 * and the app callback runs on the main thread. The mInited check matters because cleanup
	 * nulls mHandler, and obtainMessage would otherwise fail.
	 */
	private static AuthCallback mAuthCallback = new AuthCallback() {
		public void onSdkAuthComplete(final int valid) {
			if (mInited) {
				Message message = mHandler.obtainMessage();
				message.what = NATIVE_SDK_AUTH_CALLBACK;
				message.arg1 = valid;
				message.sendToTarget();
			} else {
				Logger.e(TAG, "[onSdkAuthComplete] Has been cleanuped!");
			}
		}
		
		public void onDataAuthComplete(final int valid) {
			if (mInited) {
				Message message = mHandler.obtainMessage();
				message.what = NATIVE_DATA_AUTH_CALLBACK;
				message.arg1 = valid;
				message.sendToTarget();
			} else {
				Logger.e(TAG, "[onDataAuthComplete] Has been cleanuped!");
			}
		}
	};
	
	// When the SDK crashed:
	private static NativeRuntimeExceptionHandler mExceptionHandler = new NativeRuntimeExceptionHandler() {
		// Native fatal errors are reported as the broadcast action
		// "com.ellaza.navicore.FatalException", with the text in the "message" extra. mContext
		// must already be set, which init() does before nativeInit receives this handler.
		public void onException(final String message) {
			Intent localIntent = new Intent();
			localIntent.setAction("com.ellaza.navicore.FatalException");
			localIntent.putExtra("message", message);
			Logger.e(TAG, "[NATIVE FATAL ERROR] message: " + message);
			mContext.sendBroadcast(localIntent);
			
			Logger.e(TAG, "NAVICORE_FATAL_EXECPTION");
		}
	};
	
	/**
	 * Returns null instead of throwing if GUIDController fails, so the caller must handle a
	 * missing id.
	 */
	private static String getGUID() {
		String guid = null;
		try {
			guid = GUIDController.getRandomGUID(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return guid;
	}

	/**
	 * Looks up a resource under the navicore assets; without a suffix,
	 * the .png file is tried first and then the .ogg file.
	 */
	private static MapResFile getResFile(final String path) {
		// Example: path "icons/a" first tries "navicore/icons/a.png", then "navicore/icons/a.ogg";
		// "icons/a.ogg" is opened as given, without trying both.
		MapResFile mapResFile = null;
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(ASSETS_NAVICORE).append("/").append(path);
		if (path.endsWith(PNG_SUFFIX) || path.endsWith(OGG_SUFFIX)) {
			mapResFile = openResFile(stringBuilder.toString());
		} else {
			stringBuilder.append(PNG_SUFFIX);
			mapResFile = openResFile(stringBuilder.toString());
			if (mapResFile == null) {
				// Cuts off the four characters of ".png" so the same builder can be reused for the
				// .ogg name.
				stringBuilder.setLength(stringBuilder.length() - PNG_SUFFIX.length());
				stringBuilder.append(OGG_SUFFIX);
				mapResFile = openResFile(stringBuilder.toString());
			}
		}
		
		return mapResFile;
	}

	// Returns the asset's location inside the APK, or null if it doesn't exist.
	private static MapResFile openResFile(final String fileName) {
		MapResFile mapResFile = null;
		AssetManager manager = mContext.getAssets();
		try { 
			AssetFileDescriptor fd = manager.openFd(fileName);
			mapResFile = new MapResFile();
			mapResFile.fileName = fileName;
			// Offset and length are positions inside the APK file, so the reader can open the APK
			// and seek there; that is why the descriptor can be closed right after.
			mapResFile.offset = fd.getStartOffset();
			mapResFile.length = fd.getLength();
			fd.close();
		} catch (IOException e) {
			Logger.d(TAG, "[getResFile] -> res file " + fileName + " not exist!");
		}
		return mapResFile;
	}
	
	/**
	 * Uses the ConnectivityManager cached by init, so before init it returns
	 * NetworkStatus.unknown.
	 */
	public static int getNetworkStatus() {
		return availableNetwork();
	}
	
	/**
	 * Works without init; a null context returns 0, which is NetworkStatus.unknown.
	 */
	public static int getNetworkStatus(Context context) {
		int status = 0;
		if (context != null) {
			ConnectivityManager conMng = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			status = getNetwork(conMng);
		} else {
			Logger.e(TAG, "[getNetworkStatus] Context is null!");
		}
		return status;
	}
	
	/**
	 * Wi-Fi is checked first, so when both Wi-Fi and mobile are connected the result is wifi.
	 */
	private static int getNetwork(ConnectivityManager conMng) {
		int status;
		if (conMng != null) {
			NetworkInfo wifiInfo = conMng.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo gprsInfo = conMng.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (wifiInfo != null && wifiInfo.isAvailable() && wifiInfo.isConnected()) {
				status = NetworkStatus.wifi;
				Logger.d(TAG, "Current status of network is WIFI");
			} else if (gprsInfo != null && gprsInfo.isAvailable() && gprsInfo.isConnected()) {
				status = NetworkStatus.mobile;
				Logger.d(TAG, "Current status of network is MOBILE");
			} else {
				status = NetworkStatus.unavailable;
				Logger.e(TAG, "Current status of network is UNAVAILABLE");
			}
		} else {
			status = NetworkStatus.unknown;
			Logger.e(TAG, "ConnectivityManager is null!");
		}
		return status;
	}
	
	/**
	 * Takes SyncObject so the GL context is never rebuilt while the timer pump or a main-thread
	 * job is inside native code.
	 */
	public static void recreateGlContext() {
		Logger.d(TAG, "[recreateGlContext] -> before ");
		
		synchronized (SyncObject) {
			nativeRecreateGlContext();
		}
		
		Logger.d(TAG, "[recreateGlContext] -> after ");
	}
	
	public static void resizeScreen(int screenWidth, int screenHeight) {
		Logger.d(TAG, "[resizeScreen] width = " + screenWidth + ", height = " + screenHeight);
		nativeResizeScreen(screenWidth, screenHeight);
	}
	
	private static int availableNetwork() {
		return getNetwork(mConnectivityManager);
	}
	
	/**
	 * Prints a Java stack trace on purpose, so the Java part of the call chain shows up before the
	 * native trace.
	 */
	@SuppressWarnings("unused")
	private static void onNativeCrashed() {	
		Logger.e(TAG, "Crash Handle");
		new RuntimeException("Crashed here (Native trace should follow after the Java trace)").printStackTrace();
	}
	
	@SuppressWarnings("unused")
	private static int runFunctionInMainThread(long[] addrs) {
		int ret = -1;
		if (mInited) {
			if (Thread.currentThread().getId() == mMainThreadId) {
				ret = nativeRunFunctionInMainThread(addrs);
			} else {
				ret = new RunFunctionInMainThread().sendToMainThread(addrs);
			}
		} else {
			Logger.e(TAG, "[runFunctionInMainThread] -> Uninitialized!");
		}
		return ret;
	}
	
	/**
	 * Same dispatch as runFunctionInMainThread, but for a Java job: it runs directly on the main
	 * thread, and otherwise waits until the Handler has run it. Returns -1 before init.
	 */
	public static int runInMainThread(RunInMainThread runnable, Object param) {
		int ret = -1;
		if (mInited) {
			if (Thread.currentThread().getId() == mMainThreadId) {
				ret = runnable.onRun(param);
			} else {
				ret = new RunFunctionInMainThread(true).sendToMainThread(runnable, param);
			}
		} else {
			Logger.e(TAG, "[runInMainThread] -> Uninitialized!");
		}
		return ret;
	}
	
	/**
	 * The Handler casts msg.obj to Object[] with the long[] argument at index 0 and the waiting
	 * RunFunctionInMainThread at index 1, so the message must be filled that way.
	 */
	static void sendRunInMainThreadMessage(Message msg) {
		if (mInited) {
			msg.what = NATIVE_MAIN_THREAD_PUMP;
			mHandler.sendMessage(msg);
		} else {
			Logger.e(TAG, "Handler is null!");
		}
	}
	
	/**
	 * For this code the Handler expects msg.obj to be Object[] {RunInMainThread job, its
	 * parameter, the waiting RunFunctionInMainThread}.
	 */
	static void sendRunInMainThreadMessageInJava(Message msg) {
		if (mInited) {
			msg.what = JAVA_MAIN_THREAD_PUMP;
			mHandler.sendMessage(msg);
		} else {
			Logger.e(TAG, "Handler is null!");
		}
	}
	
	@SuppressWarnings("unused")
	private static void runMessageLoop() {
		Logger.d(TAG, "runMessageLoop - Begin");
		
		if (mInited) {
			++mIsInRunMessageLoop;
			LoopRunnerManager.getInstance().runLoop();
			--mIsInRunMessageLoop;
		} else {
			Logger.e(TAG, "[runMessageLoop] Has been cleanuped!");
		}
		
		Logger.d(TAG, "runMessageLoop - End");
	}
	
	@SuppressWarnings("unused")
	private static boolean runMessageLoopWithTimeout(final int timeout) {
		Logger.d(TAG, "runMessageLoopWithTimeout - Begin");
		
		boolean result = false;
		if (mInited) {
			++mIsInRunMessageLoop;
			result = LoopRunnerManager.getInstance().runLoopTimeout(timeout);
			--mIsInRunMessageLoop;
		} else {
			Logger.e(TAG, "[runMessageLoopWithTimeout] Has been cleanuped!");
		}
		
		Logger.d(TAG, "runMessageLoopWithTimeout - End");
		return result;
	}
	
	@SuppressWarnings("unused")
	private static void postQuitMessage() {
		Logger.d(TAG, "postQuitMessage - Begin");
		
		if (mInited) {
			LoopRunnerManager.getInstance().quitLoop();
		} else {
			Logger.e(TAG, "[postQuitMessage] Has been cleanuped!");
		}
		
		Logger.d(TAG, "postQuitMessage - End");
	}
	
	/**
	 * Starts a separate logcat process that writes to appPath/log_<local time in the given
	 * pattern>.log and does not wait for it. mParams must already be set by init.
	 */
	public static void saveDebugLog() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
		String fileName = mParams.appPath + "/log_" + dateFormat.format(new Date(System.currentTimeMillis())) + ".log";
		try {
			Runtime.getRuntime().exec("logcat -v long -f " + fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The feature is controlled only by whether the flag file exists, so repeated calls with the
	 * same value change nothing.
	 */
	public static void enableSaveGpsLog(boolean enable) {
		String fileName = mParams.appPath + "/i_need_gps_log";
		File file = new File(fileName);
		if (enable && !file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (!enable && file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Must run on the main thread. It uses params.appPath, so that must not be null, and it
	 * changes params.appPath in place.
	 */
	public static void init(final Context context, final NativeEnvParams params) {
		// A second init while initialized does nothing. mLibraryLoaded is never reset, so init
		// after cleanup does not load the library again.
		if (!mInited) {
			Logger.init();
			Logger.setLevel(15);
			Logger.setMode(1);
			
			Logger.d(TAG, "Begin - Initialize native evnironment");
			
			if (!mLibraryLoaded) {
				loadNativeLibrary(context);
				mLibraryLoaded = true;
			}
			
			// A wrong thread is only detected after the library has been loaded, and the
			// RuntimeException leaves mInited false.
			if (Looper.getMainLooper() == Looper.myLooper()) {
				mMainThreadId = Thread.currentThread().getId();
			} else {
				throw new RuntimeException("NativeEnv.init() must be invoked in main thread");
			}
			
			// The application context is stored, not the caller's, so a static field never keeps
			// an Activity alive.
			mContext = context.getApplicationContext();
			
			// Needs mContext from the line above. The first permission that is missing throws a
			// SecurityException and stops init.
			checkPermissions();
			
			mParams = params;
			
			// Remove the suffix `/`
			if (mParams.appPath.endsWith("/")) {
				// Example: "/sdcard/app/" becomes "/sdcard/app". Only one trailing slash is
				// removed, which keeps the "appPath + "/name"" joins below correct.
				mParams.appPath = mParams.appPath.substring(0, mParams.appPath.length() - 1);
			}
			
			// Check directory-structure used for experience
			File file = new File(mParams.appPath + "/cn");
			if (!file.exists()) {
				file.mkdirs();
			}
			
			file = new File(mParams.appPath + "/crash");
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(mParams.appPath);
			// An unusable root directory only produces a warning, and init goes on.
			if (!file.exists() || !file.canWrite()) {
				Logger.w(TAG, "The directory `" + mParams.appPath + "` is not existent or unwritable, the application cann't use offline data!");
			}
			
			Logger.d(TAG, "dpi used: " + params.dpi);
			
			mConnectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			// On each connectivity broadcast, the status is computed again and pushed to native
			// code.
			mConnectionChangedReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					int status = availableNetwork();
					Logger.d(TAG, "The status of connection has changed!");
					nativeNetworkStatusChangedCallback(status);
				}
			};
			
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mContext.registerReceiver(mConnectionChangedReceiver, intentFilter);
			
			// apkFilePath stays null if the package lookup fails, and nativeInit receives that
			// null.
			String privateDataPrefix = context.getFilesDir().getAbsolutePath();
			String apkFilePath = null;
			try {
				apkFilePath = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.sourceDir;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			
			GLFontImp.init(mContext, params.fontFilePath);
			
			// Runs after GLFontImp.init and before the gyroscope, WGet and TTS setup.
			// hasGyroscopeSensor is true exactly when params.gyroscopeInformation is non-null.
			nativeInit(params.appPath, params.appName, params.dpi, params.packetLoc, mExceptionHandler,
					privateDataPrefix, apkFilePath, params.gyroscopeInformation != null, params.useAccelerometer);
			
			// Initialize gyroscope
			GyroscopeManager.setInfomation(params.gyroscopeInformation);
			
			// Initialize WGet
			WGet.init(mContext);
			// The engine's own network path starts disabled; useNaviCoreNet switches it after
			// init.
			WGet.enableNaviCoreNet(false);
			
			TTSManager.init((AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE), mParams.audioStreamType);
			
			if (mParams.wgetAdditionalData != null) {
				WGet.setAdditionalData(mParams.wgetAdditionalData);
			}
			
			setDefaultUserAgent(UserAgent.getAgent(mContext));
			Logger.i(TAG, "current engine version " + NaviCore.getVersion());
			
			// The no-argument Handler binds to the current thread's Looper, which the check above
			// proved is the main one. Because init runs on that thread, no message is handled
			// before init returns with mInited true.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (mInited) {
						switch (msg.what) {
						case NATIVE_TIMER_PUMP:
							synchronized (SyncObject) {
								++mIsInTimerPump;
								nativeRun();
								--mIsInTimerPump;
							}
							break;
						case NATIVE_MAIN_THREAD_PUMP:
							synchronized (SyncObject) {
								Object[] objs = (Object[])msg.obj;
								RunFunctionInMainThread runner = (RunFunctionInMainThread)objs[1];
								// The native result is stored before notify, so the waiting thread
								// reads the value that belongs to its own call.
								runner.setReturnValue(nativeRunFunctionInMainThread((long[])objs[0]));
								synchronized (runner) {
									// notify and the mNotified flag both happen inside the
									// runner's monitor, so a thread that checks the flag under the
									// same monitor sees it.
									runner.notify();
									runner.mNotified = true;
								}
							}
							break;
						case JAVA_MAIN_THREAD_PUMP:
							synchronized (SyncObject) {
								Object[] objs = (Object[])msg.obj;
								RunFunctionInMainThread runner = (RunFunctionInMainThread)objs[2];
								runner.setReturnValue(((RunInMainThread)objs[0]).onRun(objs[1]));
								synchronized (runner) {
									runner.notify();
									runner.mNotified = true;
								}
							}
							break;
						case NATIVE_DEVICE_ID:
						case NATIVE_DEVICE_ID_MAC:
						case NATIVE_DEVICE_ID_MAC_CHANGED:
							// All three device-id codes take the same path: count the event, then
							// reload auth info with the key and the device model, forceCheck
							// false; the result comes back through mAuthCallback.
							++mDeviceIdNumber;
							Logger.d(TAG, "[Handler][DEVICEID] Before nativeLoadDeviceAuthInfo");
							nativeLoadDeviceAuthInfo(mAuthCallback, mParams.key, Build.MODEL, false, mParams.sdkAuthOfflineOnly);
							Logger.d(TAG, "[Handler][DEVICEID] After nativeLoadDeviceAuthInfo");
							break;
						case NATIVE_SDK_AUTH_CALLBACK:
							if (mParams.callback != null) {
								mParams.callback.onSdkAuthComplete(msg.arg1);
							} else {
								Logger.w(TAG, "onSdkAuthComplete: callback is null!");
							}
							break;
						case NATIVE_DATA_AUTH_CALLBACK:
							if (mParams.callback != null) {
								mParams.callback.onDataAuthComplete(msg.arg1);
							} else {
								Logger.w(TAG, "onDataAuthComplete: callback is null!");
							}
							break;
						default:
							throw new RuntimeException("Should not reach here!");
						}
					}
				}
			};
			
			mNeedStop = false;
			// Posts a pump about every 20 ms, which is at most about 50 nativeRun calls per
			// second. The flag is checked again after sleeping, so no message is posted once
			// cleanup has asked the thread to stop. As a daemon, the thread does not keep the
			// process alive.
			mTimerThread = new Thread() {
				@Override
				public void run() {
					while (!mNeedStop) {
						try {
							Thread.sleep(20/*ms*/);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (!mNeedStop) {
							mHandler.sendEmptyMessage(NATIVE_TIMER_PUMP);
						}
					}
				}
			};
			mTimerThread.setName("NativeTimerDaemon");
			mTimerThread.setDaemon(true);
			mTimerThread.start();
			
			// OBD initialization
			OBDManager.getInstance().init(mContext);
			
			BatteryStatusWatcher.getInstance().init(mContext);
			
			// Set last, so Handler messages and auth callbacks are ignored until all the setup
			// above is finished.
			mInited = true;
			Logger.d(TAG, "End - Initialize native environment");
		}
	}
	
	public static String loadDeviceSDCardIDs() {
		return nativeLoadDeviceSDCardIDs();
	}
	
	/**
	 * Before init mMainThreadId is 0, so enforceMainThread throws and cleanup fails with a
	 * RuntimeException instead of returning.
	 */
	public static void cleanup() {
		// Only the main thread can be invoke this function:
		enforceMainThread();
		
		if (mInited) {
			// Cleared first, so pump messages still queued and auth callbacks that arrive during
			// teardown are ignored instead of reaching native code that is being shut down.
			mInited = false;
			Logger.d(TAG, "Begin - Cleanup native environment");
			
			if (mConnectionChangedReceiver != null) {
				mContext.unregisterReceiver(mConnectionChangedReceiver);
			}
			
			BatteryStatusWatcher.getInstance().cleanup();
			
			OBDManager.getInstance().cleanup();
			
			mNeedStop = true;
			try {
				// The timer thread is joined before nativeCleanup, so no new pump can be posted
				// after the native side is gone.
				mTimerThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			TTSManager.cleanup();
			WGet.cleanup();
			if (WorldManager.getInstance().isInited()) {
				WorldManager.getInstance().cleanup();
			}
			nativeCleanup();
			mHandler = null;
			mTaskHandler = null;
			mUncaughtExceptionHandler = null;
			Logger.d(TAG, "End - Cleanup native environment");
			
			Logger.cleanup();
		}
	}
	
	public static long getMainThreadId() {
		return mMainThreadId;
	}
	
	/**
	 * Compares against the id recorded by init and throws a RuntimeException naming both ids.
	 */
	public static void enforceMainThread() {
		long currentId = Thread.currentThread().getId();
		if (currentId != mMainThreadId) {
			throw new RuntimeException("The function should run in main thread(" + mMainThreadId + 
					"), current thread id is " + currentId);
		}
	}
	
	public static boolean isInited() {
		return mInited;
	}
	
	/**
	 * Returns null both before init and when no key was set, logging which case it was.
	 */
	public static String getKey() {
		String key = null;
		if (mInited) {
			if (mParams.key != null) {
				key = mParams.key;
			} else {
				Logger.w(TAG, "Key is null!");
			}
		} else {
			Logger.e(TAG, "[getKey] -> Uninitialized!");
		}
		return key;
	}

	/**
	 * The order decides which missing permission is reported, since checking stops at the first
	 * failure.
	 */
	private static void checkPermissions() {
		checkPermisstion(permission.WRITE_EXTERNAL_STORAGE);
		checkPermisstion(permission.INTERNET);
		checkPermisstion(permission.ACCESS_NETWORK_STATE);
		checkPermisstion(permission.ACCESS_WIFI_STATE);
		checkPermisstion(permission.READ_PHONE_STATE);
	}
	
	/**
	 * Reads mContext, so it can only be called after init has set the context.
	 */
	public static void checkPermisstion(String aPermission) {
		if (mContext.checkCallingOrSelfPermission(aPermission) != PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("need Permission " + aPermission);
		}
	}
	
	public final static class Permission {
		public static final String OBD2_DATA_UPDATED = "com.ellaza.obd.service.permission.OBD_DATA_UPDATED";
	}
	public final static class Action {
		public static final String OBD2_CONNECT_FAILED = "com.ellaza.obd.connect.failed";
		public static final String OBD2_STARTSERVER_FAILED = "com.ellaza.obd.startserver.failed";
		public static final String OBD2_ALARMDATA_UPDATED = "com.ellaza.obd.alarmdata.updated";
		public static final String OBD2_REALTIMEDATA_UPDATED = "com.ellaza.obd.realtimedata.updated";
	}
	
	/**
	 * mUncaughtExceptionHandler holds the previous default handler and also serves as the enabled
	 * flag. Disabling puts the saved handler back. The method is synchronized on the class, so two
	 * calls cannot install two handlers.
	 */
	public static synchronized void enableCatchUncaughtException(boolean enable) {
		if (enable) {
			if (mUncaughtExceptionHandler == null) {
				mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
				Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(){
					public void uncaughtException(Thread thread, Throwable ex) {
						String appPath = NativeEnv.getRootDirectory();						
						String uniqueFolder = appPath + "/crash";
						File folder = new File(uniqueFolder);
						if (!folder.exists()) {
							folder.mkdir();
						}
						long now = System.currentTimeMillis();
						// Each crash file is named with the current time in milliseconds, for
						// example crash/1234.crash under the root directory set by init.
						String crashFile = uniqueFolder + "/" + now + ".crash";
						PrintWriter printWriter;
						try {
							printWriter = new PrintWriter(crashFile);
							ex.printStackTrace(printWriter);
							printWriter.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						
						// Passes the exception on to the previous default handler, so its usual
						// crash handling still runs after the file is written.
						if (mUncaughtExceptionHandler != null) {
							mUncaughtExceptionHandler.uncaughtException(thread, ex);
						}
					}
				});
			} else {
				Logger.d(TAG, "[enableCatchUncaughtException] -> has enabled");
			}
		} else {
			if (mUncaughtExceptionHandler != null) {
				Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);
				mUncaughtExceptionHandler = null;
			} else {
				Logger.d(TAG, "[enableCatchUncaughtException] -> has disabled");
			}
		}
	}
	
	@Internal
	public static void enableDumpMemoryUsage(boolean enable) {
		if (mInited) {
			if (enable) {
				mStopMemoryDumperThread = false;
				if (mMemoryDumperThread == null) {
					mPids = new int[1];
					mPids[0] = android.os.Process.myPid();
					
					mActivityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
					mMemoryDumperThread = new Thread(new Runnable(){
						public void run() {
							// Disabling sets the stop flag and clears the field. If enable runs
							// again before the old thread wakes up, the flag is reset, but the old
							// thread no longer matches mMemoryDumperThread and ends, so only the
							// new thread keeps logging.
							while (!mStopMemoryDumperThread && mMemoryDumperThread == Thread.currentThread()) {
								MemoryInfo info = mActivityManager.getProcessMemoryInfo(mPids)[0];
								Logger.d(TAG, "[MemoryInfo] [Native] [KB] "
										+ "Pss: " + info.nativePss + ", PrivateDirty: " 
										+ info.nativePrivateDirty + ", SharedDirty: "
										+ info.nativeSharedDirty);
								Logger.d(TAG, "[MemoryInfo] [Dalvik] [KB] "
										+ "Pss: " + info.dalvikPss + ", PrivateDirty: " 
										+ info.dalvikPrivateDirty + ", SharedDirty: "
										+ info.dalvikSharedDirty);
								Logger.d(TAG, "[MemoryInfo] [Native] [B] "
										+ "HeapSize: " + Debug.getNativeHeapSize()
										+ ", AllocateSize: " + Debug.getNativeHeapAllocatedSize());
								try {
									Thread.sleep(MEMORY_DUMPER_INTERVAL);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					});
					mMemoryDumperThread.setName("MemoryDumper");
					mMemoryDumperThread.start();
				} else {
					Logger.w(TAG, "Memory dumper has been started!");
				}
			} else {
				mStopMemoryDumperThread = true;
				mMemoryDumperThread = null;
			}
		} else {
			Logger.e(TAG, "[enableDumpMemoryUsage] -> Uninitialized!");
		}
	}
	
	@Internal
	public static void enableNetworkLocation(boolean enable) {
		if (mInited) {
			GPSManager.enableNetworkLocation(enable);
		} else {
			Logger.e(TAG, "[enableNetworkLocation] -> Uninitialized!");
		}
	}
	
	/**
	 * Reads mParams without checking init, so it needs init to have run.
	 */
	public static String getRootDirectory() {
		return mParams.appPath;
	}
	
	public static String getAppName() {
		String appName = null;
		if (mInited) {
			appName = mParams.appName;
		} else {
			Logger.e(TAG, "[getAppName] -> Uninitialized!");
		}
		return appName;
	}
	
	public static int getDpi() {
		int dpi = 0;
		if (mInited) {
			dpi = mParams.dpi;
		} else {
			Logger.e(TAG, "[getDpi] -> Uninitialized!");
		}
		return dpi;
	}
	
	public static Context getContext() {
		return mContext;
	}
	
	/**
	 * Reads the file named by nativeUnique under the root directory and joins its lines without
	 * newlines. It parses the text as JSON and starts native logging only when "engine" matches
	 * the literal below, ignoring case. It returns the raw text even when the flag does not match
	 * or the JSON fails to parse. It returns null before init, for null bytes, for a missing file,
	 * or on a read error.
	 */
	@Internal
	public static String checkLogFlag(byte[] obtainBytes) {
		String result = null;
		if (mInited) {
			if (obtainBytes != null) {
				String uniqueValue = nativeUnique(obtainBytes);
				StringBuilder builder = new StringBuilder();
				builder.append(getRootDirectory());
				builder.append("/");
				builder.append(uniqueValue);
				File fileUnique = new File(builder.toString());
				if (fileUnique.exists()) {
					BufferedReader reader = null;
					try {
						reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileUnique)));
						String string = null;
						builder.setLength(0);
						while ((string = reader.readLine()) != null) {
							builder.append(string);
						}
						
						result = builder.toString();
						JSONObject logFlag = new JSONObject(result);
						String engine = logFlag.getString("engine");
						Logger.d(TAG, "[checkLogFlag] -> LogFlag: " + engine);
						
						// Create log directory:
						builder.setLength(0);
						builder.append(getRootDirectory());
						builder.append("/");
						builder.append("log");
						File logDir = new File(builder.toString());
						if (!logDir.exists()) {
							logDir.mkdir();
						}
						
						// The log path is relative ("log/<value>.log"), while the directory
						// created above is absolute under the root directory.
						if (engine.equalsIgnoreCase("golenigne")) {
							builder.setLength(0);
							builder.append("log/");
							builder.append(uniqueValue);
							builder.append(".log");
							nativeStartLogging(builder.toString());
						} else {
							Logger.w(TAG, "[checkLogFlag] -> LogFlag: Invalid flag!");
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						if (reader != null) {
							try {
								reader.close();
							} catch (IOException e) {
								e.printStackTrace();
								reader = null;
							}
						}
					}
				} else {
					Logger.d(TAG, "[checkLogFlag] -> LogFlag is not existent!");
				}
			} else {
				Logger.d(TAG, "[checkLogFlag] -> id is null");
			}
		} else {
			Logger.e(TAG, "[checkLogFlag] -> Uninitialized!");
		}
		return result;
	}
	
	@Internal
	public static void useNaviCoreNet(boolean enable) {
		if (mInited) {
			WGet.enableNaviCoreNet(enable);
		} else {
			Logger.e(TAG, "[useNaviCoreNet] -> Uninitialized!");
		}
	}
	
	/**
	 * The do/while(false) block only exists so that break can leave early once a null filter has
	 * been treated as valid.
	 */
	public static int packageStatus(String packageName, PackageInfoFilter packageInfoFilter) {
		int status = PackageServiceStatus.unknown;
		if (mInited) {
			try {
				do {
					PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
					if (packageInfoFilter == null) {
						Logger.w(TAG, "[packageStatus] Filter is null!");
						status = PackageServiceStatus.packageIsValid;
						break;
					}
					
					if (packageInfoFilter.isCompatible(packageInfo)) {
						status = PackageServiceStatus.packageIsValid;
					} else {
						status = PackageServiceStatus.packageIsIncompatible;
					}
				} while (false);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
				status = PackageServiceStatus.packageIsNotInstalled;
			}
		} else {
			Logger.e(TAG, "[packageStatus] -> Uninitialized!");
		}
		return status;
	}
	
	public static int serviceStatus(
			String packageName, 
			PackageInfoFilter packageInfoFilter, 
			String serviceName,
			ServiceInfoFilter serviceInfoFilter) {
		int status = PackageServiceStatus.unknown;
		if (mInited) {
			do {
				// Example: a missing package returns packageIsNotInstalled (3) without looking up
				// the service; a valid package with a missing service returns serviceIsNotExistent
				// (6).
				status = packageStatus(packageName, packageInfoFilter);
				if (status != PackageServiceStatus.packageIsValid) {
					break;
				}
				
				ComponentName componentName = new ComponentName(packageName, serviceName);
				PackageManager pkgMng = mContext.getPackageManager();
				
				try {
					ServiceInfo serviceInfo = pkgMng.getServiceInfo(componentName, 0);
					if (serviceInfoFilter != null) {
						if (serviceInfoFilter.isCompatile(serviceInfo)) {
							status = PackageServiceStatus.serviceIsValid;
						} else {
							status = PackageServiceStatus.serviceIsIncompatible;
						}
					} else {
						Logger.w(TAG, "[serviceStatus] ServiceInfoFilter is null!");
						status = PackageServiceStatus.serviceIsValid;
					}
				} catch (NameNotFoundException e) {
					e.printStackTrace();
					status = PackageServiceStatus.serviceIsNotExistent;
					break;
				}
			} while (false);
		} else {
			Logger.e(TAG, "[serviceStatus] -> Unintialized!");
		}
		return status;
	}
	
	/**
	 * After init, a null name returns this app's files directory without checking that it exists.
	 * Before init, a null name returns null.
	 */
	public static String getPrivateDataPath(final String packageName) {
		String path = null;
		if (mInited) {
			do {
				if (packageName == null) {
					return mContext.getFilesDir().getAbsolutePath();
				}
				String originPackageName = mContext.getPackageName();
				// Example: files dir "/data/user/0/a.b/files", own package "a.b", target "c.d"
				// gives "/data/user/0/c.d/files". String.replace changes every occurrence of the
				// name.
				path = mContext.getFilesDir().getAbsolutePath().replace(originPackageName, packageName);
			} while (false);
		} else {
			Logger.e(TAG, "[getPrivateDataPath] -> Uninitialized!");
			do {
				if (packageName == null) {
					return null;
				}
				Logger.w(TAG, "Use the *DEFAULT EXPERIENCE DIRECTORY* for private data path!");
				StringBuilder builder = new StringBuilder();
				// /data/data
				builder.append(PRIVATE_DATA_PREFIX_ENDWITH_SLASH);
				// package name
				builder.append(packageName);
				// /files
				builder.append("/files");
				path = builder.toString();
			} while (false);
		}
		// A path that does not exist is returned as null, so callers get either an existing path
		// or null.
		File file = new File(path);
		if (!file.exists()) {
			Logger.e(TAG, "[getPrivateDataPath] -> The private path(" + path + ") is not existent!");
			path = null;
		}
		return path;
	}
	
	public static boolean isServiceRunning(String serviceName) {
		boolean isRunning = false;
		if (mInited) {
			isRunning = isServiceRunning(mContext, serviceName);
		} else {
			Logger.d(TAG, "[isServiceRunning] -> Uninitialized");
		}
		return isRunning;
	}
	
	/**
	 * Compares only the class name of each running service, not its package, so same-named
	 * services in different apps both match.
	 */
	public static boolean isServiceRunning(Context context, String serviceName) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList 
				= activityManager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : serviceList) {
			if (serviceName.equals(info.service.getClassName())) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
	public static boolean isApplicationRunning(String packageName) {
		boolean isRunning = false;
		if (mInited) {
			isRunning = isApplicationRunning(mContext, packageName);
		} else {
			Logger.e(TAG, "[isApplicationRunning] -> Uninitialized!");
		}
		return isRunning;
	}
	
	/**
	 * Without the GET_TASKS permission it returns false after a warning. Otherwise it matches the
	 * package of each task's base activity.
	 */
	public static boolean isApplicationRunning(Context context, String packageName) {
		boolean isRunning = false;
		if (context.checkCallingOrSelfPermission(permission.GET_TASKS) 
				== PackageManager.PERMISSION_GRANTED) {
			ActivityManager activityMng = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = activityMng.getRunningTasks(Integer.MAX_VALUE);
			for (ActivityManager.RunningTaskInfo info : tasks) {
				if (packageName.equals(info.baseActivity.getPackageName())) {
					isRunning = true;
					break;
				}
			}
		} else {
			Logger.w(TAG, "Permission: " + permission.GET_TASKS + " is missing!");
		}
		return isRunning;
	}
	
	/**
	 * True while a timer pump is inside nativeRun.
	 */
	public static boolean isInTimerPump() {
		boolean ret = false;
		if (mIsInTimerPump != 0) {
			ret = true;
		}
		return ret;
	}
	
	public static boolean isInRunMessageLoop() {
		boolean ret = false;
		if (mIsInRunMessageLoop != 0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Only stores the value; nothing else in this class reads it.
	 */
	@SuppressWarnings("unused")
	@Internal 
	private static void setSdkAuthServerUrlBase(final String url) {
		mSdkAuthServerUrlBase = url;
	}
	
	@SuppressWarnings("unused")
	@Internal 
	private static void setSdkAuthTimeServerUrlBase(final String url) {
		mSdkAuthTimeServerUrlBase = url;
	}
	
	@Internal
	public static void enableSdkAuth(boolean enable) {
		SdkAuth.getInstance().enable(enable);
	}
	
	@Internal
	public static boolean isSdkAuthEnabled() {
		return SdkAuth.getInstance().isEnable();
	}
	
	@Internal
	public static void setDataAuthMode(final int mode) {
		Auth.getInstance().enable(mode);
	}
	
	@Internal
	public static int getDataAuthMode() {
		return Auth.getInstance().isEnabled();
	}
	
	protected static void setDefaultUserAgent(String userAgent) {
		nativeSetDefaultUserAgent(userAgent);
	}
	
	protected static String getDefaultUserAgent() {
		return nativeGetDefaultUserAgent();
	}
	
	@Internal
	public static void test() {
		nativeTest();
	}
	
	/**
	 * Tries three sources in order: the default library path, the system lib directory, and
	 * finally a copy unzipped from the APK's lib/armeabi folder into the files directory. Only the
	 * last failure throws a RuntimeException.
	 */
	private static void loadNativeLibrary(Context context) {
		try {
			System.loadLibrary("mapbar_navicore");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			ApplicationInfo appiInfo = context.getApplicationInfo();
			String selfSoPath = context.getFilesDir().toString();
			try {
				String loadSystemSoPath = "/system/lib/" + "libmapbar_navicore.so";
				Logger.d(TAG, "[loadNativeLibrary] loadSystemSoPath = " + loadSystemSoPath);
				System.load(loadSystemSoPath);
			} catch (UnsatisfiedLinkError exception) {
				exception.printStackTrace();
				try {
					// Fall back to a copy extracted from the APK
					String loadSourceSoPath = selfSoPath + File.separator + "libmapbar_navicore.so";
					File sourceSoFile = new File(loadSourceSoPath);
					if(sourceSoFile.exists()) {
						// An old extracted copy is deleted first, so a failed unzip cannot lead to
						// loading a stale file; the log line then shows whether the new copy
						// exists.
						sourceSoFile.delete();
					}
					try {
						UnzipUtil.extractFile(appiInfo.sourceDir, "lib/armeabi/" + "libmapbar_navicore.so", selfSoPath);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					Logger.d(TAG, "[loadNativeLibrary] " +  loadSourceSoPath + " exist " + sourceSoFile.exists() + " size = " + sourceSoFile.length());
					System.load(loadSourceSoPath);
				} catch (UnsatisfiedLinkError e2) {
					e2.printStackTrace();
					throw new RuntimeException("load library failed", e2);
				}
			}
		}
	}
	
	public static void setGLVersion(int version) {
		// Only stored for getGLVersion; this class does not pass it to native code.
		Logger.i(TAG, "[segGLVersion] version is " +  version);
		mGLVersion = version;
	}
	
	public static int getGLVersion() {
		return mGLVersion;
	}
	
	public static void setLogLevel(int level) {
		Logger.d(TAG, "[setLogLevel] level is " +  level);
		nativeSetLogLevel(level);
	}
	
	public static boolean setGlobalParamsForPattern(String pattern, String params) {
		Logger.d(TAG, "[setGlobalParamsForPattern] pattern = " + pattern + ", params = " + params);
		return nativeSetGlobalParamsForPattern(pattern, params);
	}
	
	/**
	 * These methods are bound in the library loaded by loadNativeLibrary, so calling any of them
	 * before init has loaded it throws UnsatisfiedLinkError.
	 */
	private static native void nativeRecreateGlContext();
	private static native void nativeInit(
			String appPath, 
			String appName, 
			int dpi, 
			int packetLoc,
			NativeRuntimeExceptionHandler exceptionHandler,
			String privateDataPrefix,
			String apkFilePath,
			boolean hasGyroscopeSensor,
			boolean useAccelerometer);
	private static native void nativeCleanup();
	private static native void nativeRun();
	private static native int nativeRunFunctionInMainThread(long[] params);
	private static native String nativeLoadDeviceSDCardIDs();
	private static native void nativeNetworkStatusChangedCallback(int status);
	private static native void nativeLoadDeviceAuthInfo(
			AuthCallback callback, 
			String key, 
			String deviceIMEI, 
			boolean forceCheck,
			boolean offlineOnly);
	private static native String nativeUnique(byte[] id);
	private static native void nativeStartLogging(String logFile);
	private static native String nativeGetImagePostfix();
	private static native void nativeSetDefaultUserAgent(String userAgent);
	private static native String nativeGetDefaultUserAgent();
	private static native  void  nativeResizeScreen(final int screenWidth, final int screenHeight);
	private static native void nativeTest();
	private static native void nativeSetLogLevel(final int level);
	private static native boolean nativeSetGlobalParamsForPattern(String pattern, String params);
}
