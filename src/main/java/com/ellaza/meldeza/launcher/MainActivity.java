package com.ellaza.meldeza.launcher;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.android.aitalk.AitalkManager;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.CommandInfo;
import com.ellaza.android.model.PageObject;
import com.ellaza.meldeza.launcher.bean.MusicBean;
import com.ellaza.meldeza.launcher.manager.CarUpdateManager;
import com.ellaza.meldeza.launcher.manager.phone.BtPhoneManager;
import com.ellaza.meldeza.launcher.manager.InitManager;
import com.ellaza.meldeza.launcher.manager.MyPreferenceManager;
import com.ellaza.meldeza.launcher.manager.PermissionLimitViewManager;
import com.ellaza.meldeza.launcher.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.manager.XPermissionManager;
import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.PCMManager;
import com.ellaza.meldeza.launcher.receive.CommandReceive;
import com.ellaza.meldeza.launcher.receive.GeneralReceive;
import com.ellaza.meldeza.launcher.service.QPlayService;
import com.ellaza.meldeza.launcher.util.CarDeviceSNUtil;
import com.ellaza.meldeza.launcher.util.JsonStringUtils;
import com.ellaza.meldeza.launcher.util.OutRecordingManager;
import com.ellaza.meldeza.launcher.videorecord.VideoRecord;
import com.ellaza.meldeza.launcher.widget.CarConnectState;
import com.ellaza.meldeza.launcher.view.MapPage;
import com.ellaza.meldeza.launcher.view.aitalkpage.WmAitalkManager;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.OnRecordListener;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.meldeza.launcher.view.navi.controler.NaviManager;
import com.ellaza.meldeza.launcher.view.qplaypage.MusicDialog;
import com.ellaza.meldeza.launcher.view.qplaypage.QPlayUtil;
import com.ellaza.meldeza.launcher.view.weather.models.api.WeatherCallback;
import com.ellaza.meldeza.launcher.view.weather.models.bean.WeatherAlarmBean;
import com.ellaza.meldeza.launcher.view.weather.models.bean.WeatherBean;
import com.ellaza.meldeza.launcher.view.weather.models.dao.WeatherNewManager;
import com.meldeza.android.welink.control.input.IEditorActionListener;
import com.meldeza.android.welink.codecapi.WLCodecController;
import com.meldeza.android.welink.muapi.WLMuHelperListener;
import com.meldeza.android.welink.muapi.WLMuManager;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.MusicHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launcher activity: hosts the page stack, the car link (WLMuManager), the screen projection
 * (VideoRecord) and the QQ music service, and passes head-unit events on to the pages.
 */
public class MainActivity extends AppActivity implements WLMuHelperListener,
		MainApplication.OnActivityListener {
	private static final String TAG = "MainActivity";

	/** Wait for the home page animation before opening a module asked for at start (ms). */
	private static final long PENDING_PAGE_DELAY = 1000;
	/** Position of the home page. */
	private static final int MAIN_PAGE_POSITION = 1;
	/** News text size in dip. */
	public static int TEXT_SIZE = 20;

	private static MainActivity sInstance;

	/** The head unit offers an update function (set once a head unit reports its version). */
	public boolean hasUpdateFunction = false;

	public MainController mMainController;

	private com.ellaza.meldeza.launcher.control.PageManager mLauncherPageManager;
	private BtPhoneManager mBtPhoneManager;
	private CommandReceive mCommandReceive;
	private VideoRecord mVideoRecord;
	/** The view the car shows; while projected it lives on the car's display, not in this window. */
	private View mCarView;
	private QPlayService mQPlayService;
	private boolean isQPlayBound;
	private OnRecordListener mRecordListener;
	private OnRecordListener mWXRecordListener;

	private View mBottomTab;
	private View mGuideImage;

	private boolean mAppIsPause = true;
	private boolean mAppIsDestroy = false;
	/** The launcher, not the car's own source, is shown on the head unit. */
	private boolean mHuSourceIsLauncher = true;
	private boolean mActionShownForLink = false;
	private int mMainPosition = 0;
	private int mPendingIndex = -1;
	private boolean isInitFinished = false;

	private WeatherCallback mWeatherCallback = new WeatherCallback() {
		@Override
		public void onWeatherNotify(WeatherBean.DataBean weatherBean) {
			sendToPage(1, 1, weatherBean);
			sendToPage(10023, 1, weatherBean);
		}

		@Override
		public void onWeatherAlarmNotify(WeatherAlarmBean weatherAlarmBean) {
			sendToPage(10023, 63, weatherAlarmBean);
		}

		@Override
		public void onDayLimitNotify(String dayLimitInfo) {
			sendToPage(1, 2, dayLimitInfo);
		}
	};

	private ServiceConnection mQPlayConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service instanceof QPlayService.QPlayBinder) {
				mQPlayService = ((QPlayService.QPlayBinder) service).getService();
				LogManager.d(TAG, "QPlayService connected");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mQPlayService = null;
		}
	};

	/** Link events arrive on the WLMuManager's thread and are handled here on the UI thread. */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleLinkState(msg.what, msg.obj);
		}
	};

	public static MainActivity getInstance() {
		return sInstance;
	}

	public interface NavOkClickListener {
		void okToNav();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		sInstance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mAppIsDestroy = false;

		mBottomTab = findViewById(R.id.main_bottom_tab);
		mGuideImage = findViewById(R.id.main_guide_image);
		initBottomTab();
		mGuideImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeGuideImage();
			}
		});

		mLauncherPageManager = new com.ellaza.meldeza.launcher.control.PageManager(this, this);
		mMainController = new MainController(this);

		// Saved voice wake-up switch (settings and voice commands store it).
		Configs.isOpenArouse = MyPreferenceManager.getInstance(this).getBoolean("isOpenArouse", true);

		GeneralReceive.setActivity(this);
		MainApplication.getInstance().setOnActivityListener(this);
		registerCommandReceive();

		// The map engine must be ready before the map page is built.
		MapPage.initNivaEngine(this);
		CarDeviceSNUtil.initCurSN(this);

		mVideoRecord = new VideoRecord(this);
		// The car shows the app's root view; the touch mapping needs the phone's size.
		mCarView = findViewById(R.id.main_root);
		WLCodecController.setSwapView(mCarView);
		Point phoneSize = new Point();
		getWindowManager().getDefaultDisplay().getRealSize(phoneSize);
		mVideoRecord.setWH(phoneSize.x, phoneSize.y);
		bindService(new Intent(this, QPlayService.class), mQPlayConnection, Context.BIND_AUTO_CREATE);
		isQPlayBound = true;

		WeatherNewManager.getInstance().addWeatherCallback(mWeatherCallback);

		WLMuManager muManager = WLMuManager.getInstance(this);
		muManager.setOnWLMuHelperListener(this);
		muManager.startWeLink();
		startAoaIfAttached(getIntent());

		readPageExtras(getIntent());
	}

	private void registerCommandReceive() {
		mCommandReceive = new CommandReceive(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_SHUTDOWN);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction("com.meldeza.action.AITALK_COMMAND_SEND");
		filter.addAction("com.meldeza.action.COMMAND_SEND");
		filter.addAction("com.meldeza.action.COMMAND_RESULT");
		filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
		filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
		filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		registerReceiver(mCommandReceive, filter);
		mBtPhoneManager = new BtPhoneManager(this);
		mBtPhoneManager.registerPhoneReceiver();
	}

	private void startAoaIfAttached(Intent intent) {
		if (intent != null && UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(intent.getAction())) {
			WLMuManager.getInstance(this).startAoa(intent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		startAoaIfAttached(intent);
		readPageExtras(intent);
		if (isInitFinished) {
			showPendingPage();
		}
	}

	/**
	 * PAGE_POSITION 11 (notification click) only brings the app to the front; 14 and an
	 * "index" extra (voice or adb start) open the module of that index.
	 */
	private void readPageExtras(Intent intent) {
		if (intent == null) {
			return;
		}
		int pagePosition = intent.getIntExtra("PAGE_POSITION", -1);
		int index = intent.getIntExtra("index", -1);
		LogManager.d(TAG, "page extras PAGE_POSITION=" + pagePosition + " index=" + index);
		if (index >= 0 && (pagePosition == -1 || pagePosition == 14)) {
			mPendingIndex = index;
		}
		intent.removeExtra("PAGE_POSITION");
		intent.removeExtra("index");
	}

	private void showPendingPage() {
		if (mPendingIndex >= 0) {
			int index = mPendingIndex;
			mPendingIndex = -1;
			OutRecordingManager.showPageByModel(this, index);
		}
	}

	@Override
	public int getRootviewId() {
		return R.id.main_root;
	}

	@Override
	public int getAnimatorResId() {
		return R.id.main_container;
	}

	@Override
	public PageObject createPage(int position) {
		return mLauncherPageManager.createPage(position);
	}

	@Override
	public boolean isUseLocation() {
		return true;
	}

	@Override
	public void appDidEnterBackgroundInit(int id_) {
		InitManager initManager = InitManager.getInstance(getApplicationContext());
		initManager.initVersion();
		initManager.initCollection();
	}

	@Override
	public void onFinishedInit(int flag) {
		LogManager.d(TAG, "onFinishedInit " + flag);
		isInitFinished = true;
		showPage(MAIN_PAGE_POSITION);
		// The activity's resume ran before the home page existed; the page gets it now (unless
		// another page's switch was under way, which refuses the home page's showPage).
		PageObject home = getPageObjByPos(MAIN_PAGE_POSITION);
		if (!mAppIsPause && home != null) {
			home.getPage().onResume();
		}
		// The home page has read whether the disclaimer was accepted.
		bottomTabShowOrNot();
		// The voice assistant: its overlay, recognition and wake-word listening.
		WmAitalkManager.getInstance(this);
		SoundRecordManager.getSoundRecordManager().awakeUp();
		// A module asked for at start opens once the home page has finished appearing.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showPendingPage();
			}
		}, PENDING_PAGE_DELAY);
	}

	@Override
	public void onResume() {
		mAppIsPause = false;
		Configs.isBackground = false;
		super.onResume();
		if (mVideoRecord != null && Configs.isConnectCar) {
			mVideoRecord.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAppIsPause = true;
		Configs.isBackground = true;
	}

	@Override
	public void onDestroy() {
		mAppIsDestroy = true;
		if (isInitFinished) {
			WmAitalkManager.getInstance(this).destroy();
		}
		WeatherNewManager.getInstance().removeWeatherCallback(mWeatherCallback);
		if (mCommandReceive != null) {
			unregisterReceiver(mCommandReceive);
			mCommandReceive = null;
		}
		if (mBtPhoneManager != null) {
			mBtPhoneManager.unRegisterPhoneReceiver();
			mBtPhoneManager = null;
		}
		if (isQPlayBound) {
			unbindService(mQPlayConnection);
			isQPlayBound = false;
		}
		if (Configs.isConnectCar) {
			PCMManager.getInstance(this).cancelpcmThread();
		}
		if (mVideoRecord != null) {
			mVideoRecord.disconnect();
		}
		WLMuManager.getInstance(this).setOnWLMuHelperListener(null);
		WLMuManager.getInstance(this).destroy();
		WLCodecController.setSwapView(null);
		InitManager.getInstance(getApplicationContext()).killMobstat();
		GeneralReceive.setActivity(null);
		MainApplication.getInstance().setOnActivityListener(null);
		super.onDestroy();
		if (sInstance == this) {
			sInstance = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mVideoRecord != null) {
			mVideoRecord.activityResult(requestCode, resultCode);
			if (mVideoRecord.getWlScreen() != null) {
				mVideoRecord.getWlScreen().handleActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		XPermissionManager.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Back goes to the current page first; a page that does not take it goes back one page, and
	 * the home page decides about leaving.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isInitFinished && WmAitalkManager.getInstance(this).onKeyDown(keyCode, event)) {
			return true;
		}
		// The voice key (phone or head unit) opens the assistant.
		if (keyCode == KeyEvent.KEYCODE_VOICE_ASSIST && isInitFinished) {
			startAitalk();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PageObject cur = getCurrentPageObj();
			if (cur == null) {
				finish();
				return true;
			}
			if (!cur.getPage().isMainPage() && getCurrentPageIndex() > 0) {
				if (!cur.getPage().onKeyDown(keyCode, event)) {
					cur.getPage().goBack();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void startAitalk() {
		WmAitalkManager.getInstance(this).startAitalkService();
	}

	@Override
	public void cancelAitalk() {
		WmAitalkManager.getInstance(this).dismiss();
	}

	@Override
	public void onBackPressed() {
		PageObject cur = getCurrentPageObj();
		if (cur != null && !cur.getPage().isMainPage() && getCurrentPageIndex() > 0) {
			KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			if (!cur.getPage().onKeyDown(KeyEvent.KEYCODE_BACK, back)) {
				cur.getPage().goBack();
			}
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		if (location == null) {
			return;
		}
		Configs.lat = location.getLatitude();
		Configs.lon = location.getLongitude();
		// The current page got it above; the other pages in the stack get it too.
		PageObject cur = getCurrentPageObj();
		for (PageObject pageObj : new ArrayList<PageObject>(getPages())) {
			if (pageObj != cur && pageObj.getPage() != null) {
				pageObj.getPage().onLocationChanged(location);
			}
		}
		Bundle extras = location.getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		if (!extras.containsKey("city")) {
			// The city of the fix, from the map engine's district data ("" when unknown).
			Point point = new Point((int) (location.getLongitude() * 1E5), (int) (location.getLatitude() * 1E5));
			String city = NaviManager.getNaviManager().getRegionByPoint(point);
			extras.putString("city", city == null ? "" : city);
		}
		location.setExtras(extras);
		// The navigation (car position, guidance, group share) takes each fix with its city.
		NaviManager.getNaviManager().setLocation(location);
		// The voice assistant searches around the fix.
		SoundRecordManager.getSoundRecordManager().setLocation(location);
		// The home page's location row names the place of the fix (reverse geocoding).
		sendToPage(MAIN_PAGE_POSITION, 47, location);
		WeatherNewManager.getInstance().update(location);
	}

	// ---------------------------------------------------------------- tabs and pages

	private static final int[] TAB_IDS = { R.id.tab_home, R.id.tab_navi, R.id.tab_phone, R.id.tab_music,
			R.id.tab_message, R.id.tab_more };
	/** Head-unit channel of each tab. */
	private static final int[] TAB_CHANNELS = { 0, 2, 3, 4, 5, 6 };

	private void initBottomTab() {
		for (int i = 0; i < TAB_IDS.length; i++) {
			final int screen = i;
			findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					snapToScreen(screen);
				}
			});
		}
		bottomTabShowOrNot();
	}

	/** The tab bar shows once the disclaimer has been accepted. */
	public void bottomTabShowOrNot() {
		mBottomTab.setVisibility(Configs.isHideDisclaimer ? View.VISIBLE : View.GONE);
	}

	/** Shows the module of a tab: 0 home, 1 navi, 2 phone, 3 music, 4 message, 5 more. */
	public void snapToScreen(int whichScreen) {
		if (whichScreen < 0 || whichScreen >= TAB_CHANNELS.length) {
			return;
		}
		mMainPosition = whichScreen;
		showPageByMuChannel(TAB_CHANNELS[whichScreen]);
	}

	/** Position of the home page, passed as the "from" flag when a page is opened from home. */
	public int getMainPosition() {
		return MAIN_PAGE_POSITION;
	}

	/**
	 * Shows the module of a head-unit channel: 0/1 home, 2 navi, 3 phone, 4 music, 5 message,
	 * 6 more.
	 */
	public void showPageByMuChannel(int channel) {
		int from = getCurrentPagePosition();
		switch (channel) {
		case 2:
			showPage(from, 20001, null, true, null, null);
			break;
		case 3:
			showPage(from, 3, null, true, null, null);
			break;
		case 4:
			if (MusicConfigs.recordMusicPlay == 1) {
				OutRecordingManager.startQQMusic(this, false);
			} else if (MusicConfigs.recordMusicPlay == 3) {
				OutRecordingManager.startXMLYMusic(this);
			} else {
				OutRecordingManager.startLoclMusic(this, false);
			}
			break;
		case 5:
			showPage(from, 4, null, true, null, null);
			break;
		case 6:
			showPage(from, 5, null, true, null, null);
			break;
		default:
			if (from != MAIN_PAGE_POSITION) {
				showJumpFirstPage(from, MAIN_PAGE_POSITION, null, null, null);
			}
			break;
		}
	}

	/** Module switch asked by the voice assistant, channels as showPageByMuChannel. */
	public void switchLauncherPage(int channel) {
		if (getTabByPosition(getCurrentPagePosition()) != channel) {
			showPageByMuChannel(channel);
		}
	}

	private static int getTabByPosition(int position) {
		switch (position) {
		case 3:
			return 3;
		case 4:
			return 5;
		case 5:
			return 6;
		case 10016:
		case 10017:
		case 10018:
			return 4;
		case 20001:
		case 20005:
			return 2;
		default:
			return 0;
		}
	}

	/** Tells the head unit which tab the page of this position belongs to. */
	public void sendMuChannelByViewPos(int position) {
		sendMuChannel(getTabByPosition(position));
	}

	public void sendMuChannel(int channel) {
		for (int i = 0; i < TAB_CHANNELS.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(TAB_CHANNELS[i] == channel);
		}
		if (Configs.isConnectCar) {
			WLMuManager.getInstance(this).sendData(JsonStringUtils.onMuChannel(channel));
		}
	}

	/** The guide mask shows until the user has dismissed it once ("SharedPreMask" set). */
	public void showGuideImage() {
		if (!MyPreferenceManager.getInstance(this).getBoolean("SharedPreMask", false)) {
			Configs.isShowGuide = true;
			mGuideImage.setVisibility(View.VISIBLE);
		}
	}

	public void removeGuideImage() {
		mGuideImage.setVisibility(View.GONE);
		Configs.isShowGuide = false;
		MyPreferenceManager.getInstance(this).commitBoolean("SharedPreMask", true);
	}

	/** Once per car connection, the home page fetches the campaign entry and pops it. */
	public void setActionDialogAndIcon() {
		if (!mActionShownForLink) {
			mActionShownForLink = true;
			sendToPage(1, 51, null);
		}
	}

	public void closeMusicDialog() {
		MusicDialog dialog = QPlayUtil.getMusicDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void showPermissionLimitView(int requestCode, boolean needShowTips) {
		if (needShowTips) {
			PermissionLimitViewManager.getInstance(this).showPermissonTips(requestCode);
		} else {
			PermissionLimitViewManager.getInstance(this).dismissPermissionTips();
		}
	}

	public void onClick_View_OnClick_Event(Context context, String eventName) {
		StatisticsManager.onEvent_View_OnClick(context, eventName);
	}

	public void setSystemUiVisibility(int visibility) {
		getWindow().getDecorView().setSystemUiVisibility(visibility);
	}

	// ---------------------------------------------------------------- state

	public boolean isAppLifForeground() {
		return !mAppIsPause;
	}

	/** The launcher is what the car shows: the app is in front and the car shows the phone. */
	public boolean isCarLifeForeground() {
		return isAppLifForeground() && mHuSourceIsLauncher && !Configs.isCarBackground;
	}

	public boolean isLifForeground() {
		return isAppLifForeground() && !Configs.isScreenOff;
	}

	public boolean getAppIsPause() {
		return mAppIsPause;
	}

	public void setAppIsPause(boolean isPause) {
		mAppIsPause = isPause;
	}

	public boolean getAppIsDestroy() {
		return mAppIsDestroy;
	}

	/** Package in the foreground (projected to the car while linked). */
	public String getCurrentPkgName() {
		if (isAppLifForeground()) {
			return getPackageName();
		}
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
			return tasks.get(0).topActivity.getPackageName();
		}
		return "";
	}

	public VideoRecord getVideoRecord() {
		return mVideoRecord;
	}

	/**
	 * While the phone's screen is off nothing new can be projected, so the car shows a still
	 * notice until the user is back.
	 */
	public void toCarShowLimit(boolean isLimit) {
		if (!Configs.isConnectCar || mVideoRecord == null) {
			return;
		}
		if (isLimit) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_disable);
			mVideoRecord.setFSPromptBitmapOnCar(bitmap);
		} else {
			mVideoRecord.setFSPromptBitmapOnCar(null);
		}
	}

	// ---------------------------------------------------------------- commands

	/**
	 * A command in the app's JSON form {"moduleName","command":{"method","extData"}}, from a
	 * broadcast (fromBroadcast) or from inside the app.
	 */
	public void onCommandReceive(String json, boolean fromBroadcast) {
		if (TextUtils.isEmpty(json)) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(json);
			if (!obj.has("command")) {
				return;
			}
			JSONObject command = obj.getJSONObject("command");
			String method = command.optString("method");
			JSONObject extData = command.optJSONObject("extData");
			LogManager.d(TAG, "onCommandReceive " + method + " broadcast=" + fromBroadcast);
			if ("onDiscernResult".equals(method)) {
				if (extData != null && extData.has("index")) {
					onDiscernResult(extData);
				}
			} else if ("onMuChannel".equals(method)) {
				if (extData != null && extData.has("channel")) {
					showPageByMuChannel(extData.getInt("channel"));
				}
			} else if ("onHuMicState".equals(method)) {
				// The head unit's answer to onApplyMic/onReleaseMic: "1" while its mic is the phone's.
				Configs.huMicState = extData != null && "1".equals(extData.optString("status"));
			} else if ("PACKAGE_ADDED".equals(method) || "PACKAGE_REMOVED".equals(method)) {
				String packageName = extData == null ? null : extData.optString("packageName");
				LogManager.d(TAG, method + " " + packageName);
				// The app grids of the home and more pages and their all-apps lists are read anew.
				sendToPage(MAIN_PAGE_POSITION, 225, packageName);
				sendToPage(5, 225, packageName);
			}
		} catch (Exception e) {
			LogManager.e(TAG, "bad command " + json, e);
		}
	}

	/** In-process voice and phone commands from MainApplication. */
	@Override
	public void onCommandReceive(Context context, CommandInfo commandInfo) {
		String method = commandInfo.getMethod();
		if ("startMute".equalsIgnoreCase(method)) {
			sendToPage(1, 117, null);
		} else if ("cancelMute".equalsIgnoreCase(method)) {
			sendToPage(1, 118, null);
		} else if ("callRINGING".equals(method)) {
			Configs.isTelphoneState = true;
			sendToPage(1, 102, null);
		} else if ("callIDLE".equals(method)) {
			Configs.isTelphoneState = false;
			sendToPage(1, 101, null);
		} else if ("onDiscernResult".equals(method)) {
			Object extData = commandInfo.getExtData();
			if (extData instanceof JSONObject && ((JSONObject) extData).has("index")) {
				onDiscernResult((JSONObject) extData);
			}
		}
	}

	/**
	 * A recognised voice command: 6 opens the music module (as the tab does); the music ones
	 * (8 play, 132 replay, 26 next, 27 previous, 49/77 pause, 76 close, 52 order, 53 random,
	 * 41 list loop, 54 single loop) go to the home page's player; 23 searches for a song (song,
	 * singer, keyword): a local one of that name or singer plays on the local music page, else QQ
	 * Music looks for it; the others open their module.
	 */
	private void onDiscernResult(JSONObject extData) {
		int index = extData.optInt("index");
		switch (index) {
		case 23:
			MusicBean music = new MusicBean();
			music.setSong(extData.optString("song"));
			music.setSinger(extData.optString("singer"));
			music.setKeyword(extData.optString("keyword"));
			int local = MusicConfigs.getSearchLocalMusicListPosition(
					music.getSong().isEmpty() ? music.getKeyword() : music.getSong(), music.getSinger(), this);
			if (local >= 0) {
				music.setSongIndex(local);
				OutRecordingManager.startLoclMusic(this, false);
				sendToPage(10017, 43, music);
			} else {
				OutRecordingManager.startQQMusic(this, false);
				sendToPage(10016, 35, music);
			}
			break;
		case 6:
			showPageByMuChannel(4);
			break;
		case 8:
		case 132:
			sendToPage(1, 24, null);
			break;
		case 26:
			sendToPage(1, 23, null);
			break;
		case 27:
			sendToPage(1, 22, null);
			break;
		case 49:
		case 76:
		case 77:
			// Music the assistant paused while it listened is not resumed when it closes.
			Configs.isAiNeedMusicStop = Configs.isAitalkMute;
			sendToPage(1, 30, null);
			break;
		case 52:
			sendToPage(1, 26, null);
			break;
		case 53:
			sendToPage(1, 27, null);
			break;
		case 54:
			sendToPage(1, 28, null);
			break;
		case 41:
			sendToPage(1, 44, null);
			break;
		default:
			OutRecordingManager.showPageByModel(this, index);
			break;
		}
	}

	// ---------------------------------------------------------------- head unit

	public void setRecordListener(OnRecordListener listener) {
		mRecordListener = listener;
	}

	public void setWXRecordListener(OnRecordListener listener) {
		mWXRecordListener = listener;
	}

	public void dispatchTouchEventFromHu(MotionEvent event) {
		if (mCarView.getParent() != findViewById(android.R.id.content)) {
			mCarView.dispatchTouchEvent(event);
		} else {
			dispatchTouchEvent(event);
		}
	}

	public void dispatchKeyEventFromHu(KeyEvent event) {
		dispatchKeyEvent(event);
	}

	@Override
	public void onDataReceive(final String data) {
		LogManager.d(TAG, "onDataReceive " + data);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onCommandReceive(data, false);
			}
		});
	}

	@Override
	public void onDebugText(String msg) {
		LogManager.d(TAG, "link: " + msg);
	}

	@Override
	public void onStateChanged(int state, Object arg) {
		mHandler.obtainMessage(state, arg).sendToTarget();
	}

	@Override
	public void onTouchReceive(int type, int x, int y) {
		if (mVideoRecord != null) {
			mVideoRecord.parseMotionEvent(type, x, y);
		}
	}

	@Override
	public void receiveCarDataFromHu(byte[] data, Object obj) {
		AudioStateManager.getInstance().parsePcmPlayCallback(data);
	}

	@Override
	public void onReceiveDataChanncel(byte[] buf, int len) {
		LogManager.d(TAG, "data channel " + len + " bytes");
	}

	/** Microphone audio of the head unit goes to the WeChat recorder if one listens, else to voice. */
	@Override
	public void onReceiveRecordDataChanncel(byte[] buf) {
		OnRecordListener listener = mWXRecordListener != null ? mWXRecordListener : mRecordListener;
		if (listener != null) {
			listener.onReceiveRecordChange(buf);
		}
	}

	@Override
	public void onStopPlayVoice(byte[] data) {
		AudioStateManager.getInstance().parsePcmPlayCallback(data);
	}

	/**
	 * Link states of WeLinkController: 55 head unit ready (screen size), 50 its Bluetooth
	 * address, 38 authorised, 2 linked (heartbeat config), 7 disconnected, 51/52 touch and key
	 * text, 53/54 car source changed, 56 driving limit.
	 */
	private void handleLinkState(int state, Object arg) {
		LogManager.d(TAG, "link state " + state + " " + arg);
		switch (state) {
		case 55:
			if (arg instanceof Map && mVideoRecord != null) {
				JSONObject size = new JSONObject((Map) arg);
				mVideoRecord.doOnHUReady(size.toString());
			}
			break;
		case 50:
			Configs.CAR_BT_MAC_ADD = String.valueOf(arg);
			break;
		case 38:
			onCarAuthorized();
			break;
		case 2:
			onCarConnected();
			break;
		case 7:
			onCarDisconnected();
			break;
		case 51:
		case 52:
			if (mVideoRecord != null && arg != null) {
				mVideoRecord.doTouchEvent(arg.toString());
			}
			break;
		case 53:
			mHuSourceIsLauncher = false;
			Configs.isCarBackground = true;
			break;
		case 54:
			mHuSourceIsLauncher = true;
			Configs.isCarBackground = false;
			if (mVideoRecord != null && Configs.isConnectCar) {
				mVideoRecord.resume();
			}
			break;
		case 56:
			onDrivingLimit(String.valueOf(arg));
			break;
		default:
			break;
		}
	}

	private void onCarAuthorized() {
		// The car asked to link: check the licence (online activation); the result goes to the car.
		WLMuManager.getInstance(this).setLicense(1);
		String sn = WLMuManager.getInstance(this).getHuSnCode();
		if (!TextUtils.isEmpty(sn)) {
			CarDeviceSNUtil.saveSN(this, sn);
			InitManager.getInstance(getApplicationContext()).initMobstat(sn);
		}
		hasUpdateFunction = !TextUtils.isEmpty(WLMuManager.getInstance(this).getHuVersion());
	}

	private void onCarConnected() {
		if (Configs.isConnectCar) {
			return;
		}
		Configs.isConnectCar = true;
		MusicConfigs.isConnectCar = true;
		MainApplication.connectTime = System.currentTimeMillis();
		PCMManager.getInstance(this).startPcmThread();
		if (mVideoRecord != null) {
			mVideoRecord.startVideo(0);
		}
		sendMuChannelByViewPos(getCurrentPagePosition());
		sendToPage(1, 212, null);
		sendToPage(10014, 212, null);
		sendToPage(10020, 212, null);
		CarConnectState.getInstance().onConnectChanged(true);
		AitalkManager.getInstance(this).onConnectStateChanged(true);
		NaviManager.getNaviManager().connectCar();
		if (Configs.IS_MAIN_CHECK) {
			CarUpdateManager.getInstance(this).checkDownload(false);
		}
	}

	private void onCarDisconnected() {
		if (!Configs.isConnectCar) {
			return;
		}
		Configs.isConnectCar = false;
		MusicConfigs.isConnectCar = false;
		Configs.isCarBackground = false;
		mHuSourceIsLauncher = true;
		mActionShownForLink = false;
		PCMManager.getInstance(this).cancelpcmThread();
		if (mVideoRecord != null) {
			mVideoRecord.disconnect();
		}
		sendToPage(1, 213, null);
		sendToPage(10014, 213, null);
		sendToPage(10020, 213, null);
		CarConnectState.getInstance().onConnectChanged(false);
		AitalkManager.getInstance(this).onConnectStateChanged(false);
		NaviManager.getNaviManager().disconnectCar();
	}

	/** "svideo <0|1>": the car is moving and limits what may be shown. */
	private void onDrivingLimit(String text) {
		String[] parts = text.trim().split(" ");
		boolean isLimit = "1".equals(parts[parts.length - 1]);
		Configs.IS_LIMIT = isLimit;
		sendToPage(1, 56, isLimit);
		sendToPage(5, 56, isLimit);
		// The page in front (news, settings, help, map...) hides what may not be shown either.
		int current = getCurrentPagePosition();
		if (current != 1 && current != 5) {
			sendToPage(current, 56, isLimit);
		}
	}

	// ---------------------------------------------------------------- QQ music, via QPlayService

	public void play() {
		if (mQPlayService != null) {
			mQPlayService.Play();
		}
	}

	public void play(int startPos) {
		if (mQPlayService != null) {
			mQPlayService.play(startPos);
		}
	}

	public void pause() {
		if (mQPlayService != null) {
			mQPlayService.Pause();
		}
	}

	public void stop() {
		if (mQPlayService != null) {
			mQPlayService.Stop();
		}
	}

	public void exitPlay() {
		if (mQPlayService != null) {
			mQPlayService.ExitPlay();
		}
	}

	public void startPaly() {
		if (mQPlayService != null) {
			mQPlayService.StartPaly();
		}
	}

	public boolean playNext() {
		return mQPlayService != null && mQPlayService.playNext();
	}

	public boolean playPre() {
		return mQPlayService != null && mQPlayService.playPre();
	}

	public boolean isPlaying() {
		return mQPlayService != null && mQPlayService.isPlaying();
	}

	/** 3 = playing. */
	public int getPlayState() {
		return mQPlayService == null ? 0 : mQPlayService.GetPlayState();
	}

	public int getPlayPosition() {
		return mQPlayService == null ? 0 : mQPlayService.GetPlayPosition();
	}

	public int getTotalTimes() {
		return mQPlayService == null ? 0 : mQPlayService.GetTotalTimes();
	}

	public boolean getPlayExitFlagState() {
		return mQPlayService != null && mQPlayService.getPlayExitFlagState();
	}

	public void setPlayExitFlagState(boolean exitStatus) {
		if (mQPlayService != null) {
			mQPlayService.setPlayExitFlagState(exitStatus);
		}
	}

	public void setHandler(Handler handler) {
		if (mQPlayService != null) {
			mQPlayService.setHandler(handler);
		}
	}

	public void setOnProgressListener(MusicHelper.OnProgressListener listener) {
		if (mQPlayService != null) {
			mQPlayService.setOnProgressListener(listener);
		}
	}

	public void setLyricList(HashMap<String, String> lyricList) {
		if (mQPlayService != null) {
			mQPlayService.setLyricList(lyricList);
		}
	}

	// ---------------------------------------------------------------- text input

	/** Holds the launcher's controllers used by pages. */
	public static class MainController {
		public final InputController mInputController;

		MainController(MainActivity activity) {
			mInputController = new InputController(activity);
		}
	}

	/**
	 * Text input for edit fields of the pages: the phone's input method; its action key is
	 * reported to the listener as "ENTER".
	 */
	public static class InputController {
		private final MainActivity mActivity;
		private EditText mCurrentEditText;
		private IEditorActionListener mListener;

		InputController(MainActivity activity) {
			mActivity = activity;
		}

		public void start(EditText editText) {
			attach(editText);
		}

		public void setListener(IEditorActionListener listener) {
			mListener = listener;
		}

		public void setCurrentEditText(EditText editText, MotionEvent event) {
			attach(editText);
			if (event == null || event.getAction() == MotionEvent.ACTION_UP) {
				setInputViewVisible(true);
			}
		}

		public void setInputViewVisible(boolean visible) {
			if (mCurrentEditText == null) {
				return;
			}
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (visible) {
				mCurrentEditText.requestFocus();
				imm.showSoftInput(mCurrentEditText, 0);
			} else {
				imm.hideSoftInputFromWindow(mCurrentEditText.getWindowToken(), 0);
			}
		}

		private void attach(final EditText editText) {
			mCurrentEditText = editText;
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (mListener != null && (actionId != EditorInfo.IME_NULL
							|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
						mListener.onEditorAction(editText, "ENTER");
						return true;
					}
					return false;
				}
			});
		}
	}
}
