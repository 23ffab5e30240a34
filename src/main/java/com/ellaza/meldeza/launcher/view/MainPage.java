/*
 * Runs a launcher home screen made of a status bar (battery, network, Bluetooth and link icons), a
 * two-page widget pager and an activity banner overlay, with a disclaimer shown in place of the
 * main layout until it is accepted. Page one holds the user, weather, last-call, music and
 * location or guidance widgets, and page two holds an app grid. Most updates arrive in
 * onReceiveData as numeric type codes. These either change views directly, route playback commands
 * into controlMusicSelect, or post messages to the main handler so that view work runs on that
 * handler's thread. Playback branches on MusicConfigs.recordMusicPlay (0 or 2 is the local player,
 * 1 the activity's player, 3 XiMaPlayer), and many start actions wait for
 * VoiceSourceRequestManager to grant the audio source. The constructor registers a broadcast
 * receiver and viewWillAppear starts a one-second progress loop; onDestroy unregisters the
 * receiver and stops the loop.
 */
package com.ellaza.meldeza.launcher.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.android.launcher.widget.ImageCache;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.PageRestoreData;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.poiquery.ReverseGeocoderDetail;
import com.ellaza.scale.ScaleGridView;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleRelativeLayout;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.bean.ActionBean;
import com.ellaza.meldeza.launcher.bean.CallRecord;
import com.ellaza.meldeza.launcher.bean.LoginUserBean;
import com.ellaza.meldeza.launcher.manager.ActionLoadDialog;
import com.ellaza.meldeza.launcher.manager.ID3Manager;
import com.ellaza.meldeza.launcher.manager.LocalMusicPlayer;
import com.ellaza.meldeza.launcher.manager.MyPreferenceManager;
import com.ellaza.meldeza.launcher.manager.NaviManager;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.manager.WeatherManager;
import com.ellaza.meldeza.launcher.manager.XPermissionManager;
import com.ellaza.meldeza.launcher.manager.XiMaPlayer;
import com.ellaza.meldeza.launcher.model.NaviGuidInfo;
import com.ellaza.meldeza.launcher.model.WeatherInfo;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.PCMManager;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.OnSourceResponseListener;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;
import com.ellaza.meldeza.launcher.provider.SearchProvider;
import com.ellaza.meldeza.launcher.receive.VoiceReceive;
import com.ellaza.meldeza.launcher.util.AppUtils;
import com.ellaza.meldeza.launcher.util.BitmapFillet;
import com.ellaza.meldeza.launcher.util.CommonUtil;
import com.ellaza.meldeza.launcher.util.FullScreenUtil;
import com.ellaza.meldeza.launcher.util.GifView;
import com.ellaza.meldeza.launcher.util.JsonStringUtils;
import com.ellaza.meldeza.launcher.util.OutRecordingManager;
import com.ellaza.meldeza.launcher.util.PropertiesUtil;
import com.ellaza.meldeza.launcher.util.Tools;
import com.ellaza.meldeza.launcher.view.disclaimer.DisclaimerView;
import com.ellaza.meldeza.launcher.view.message.VoiceBroadcast;
import com.ellaza.meldeza.launcher.view.morepage.MoreAllAppDialog;
import com.ellaza.meldeza.launcher.view.morepage.adapter.MoreAppAdapter;
import com.ellaza.meldeza.launcher.view.morepage.bean.MoreAppBean;
import com.ellaza.meldeza.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.meldeza.launcher.view.navi.controler.UserMsg;
import com.ellaza.meldeza.launcher.view.navi.utils.ReverseGeocoderUtil;
import com.ellaza.meldeza.launcher.view.qplaypage.MusicDialog;
import com.ellaza.meldeza.launcher.view.qplaypage.QPlayUtil;
import com.ellaza.meldeza.launcher.view.userpage.base.BasePageView;
import com.ellaza.meldeza.launcher.view.userpage.help.FeedBackDialog;
import com.ellaza.meldeza.launcher.view.weather.models.api.WeatherCallback;
import com.ellaza.meldeza.launcher.view.weather.models.bean.WeatherBean;
import com.ellaza.meldeza.launcher.view.weather.models.dao.WeatherData;
import com.ellaza.meldeza.launcher.view.weather.models.dao.WeatherNewManager;
import com.ellaza.meldeza.launcher.view.weather.util.WeatherUtil;
import com.ellaza.meldeza.launcher.widget.AOAToast;
import com.ellaza.meldeza.launcher.widget.MarqueeTextView;
import com.ellaza.meldeza.launcher.widget.MyDigitalClock;
import com.ellaza.meldeza.launcher.widget.PagerAdapter;
import com.ellaza.meldeza.launcher.widget.SlideShowView;
import com.ellaza.meldeza.launcher.widget.ViewPager;
import com.meldeza.android.tmc.draw.api.DrawTmcManager;
import com.meldeza.android.welink.muapi.WLMuManager;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.local.AudioTrackBase;
import com.meldeza.welink.music.local.MusicLoader;
import com.meldeza.welink.music.xima.bean.XiMaMusicInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页-桌面页
 */
public class MainPage extends BasePage implements View.OnClickListener, ReverseGeocoderUtil.ReverseGeocoderCallBack {

	private ImageView weather_cur_icon;
	private TextView weather_message;
	private TextView weather_info;
	private TextView weather_limt_num;
	private ScaleTextView mPhoneDefault;
	private ScaleRelativeLayout mPhoneCalls;
	private ScaleTextView mPhoneName;
	private ScaleTextView mPhoneTime;
	private ScaleImageView mPhoneState;
	private MarqueeTextView songname;
	private MarqueeTextView singer;
	private ProgressBar qPlayLoadingDialog;
	private LinearLayout home_music_singer_lay;
	private ProgressBar musci_progress_bg;
	private ImageView btn_play_action;
	private ImageView btn_play_prev;
	private ImageView btn_play_next;
	private ImageView home_music_icon;
	private ProgressBar home_music_progress;
	private ImageView home_wight_nav_icon;
	private LinearLayout ll_navi_top;
	private LinearLayout ll_navi_buttom;
	private LinearLayout ll_navi_top_data;
	private ScaleTextView page_one_dingwei_city;
	private LinearLayout ll_navi_buttom_data;
	private ProgressBar navi_currpoint_dis;
	private Context mContext;
	private ActivityInterface mAif;
	private MainActivity mBaseActivity;
	private View mView;
	private TextView tv_state_electric;
	private ImageView iv_state_netWork;
	private ImageView iv_state_link;
	private ImageView iv_state_bluetooth;
	private ImageView iv_state_electric;
	private ImageView iv_state_bolt;
	private ViewPager widgetViewPager;
	private LinearLayout ll_main_point;
	private View layout_page_one;
	private View layout_page_two;
	private GifView action_gif;
	/**
	 * Set when message 50 shows an activity icon, as a bitmap or a GIF. From then on getActionGo
	 * skips the config request and re-opens the dialog instead, and clicks on the icon are allowed
	 * to open it.
	 */
	private boolean isHaveActionIcon;
	private ImageView iv_action_icon;

	/**
	 * playWeatherStr clears this after its first broadcast, so that method announces the weather
	 * at most once per page instance. It stays true while the weather hint preference is off.
	 */
	private boolean isFirstPlay = true;// 是否第一次播报天气
	private String weatherText2Sounds;


	private TextView user_time;
	private TextView user_name;
	private ImageView user_icon;
	private CallRecord mRecord;

	/**
	 * These record that news playback was muted for a voice session or exit audio, and which page
	 * position it was playing on. The unmute paths only touch that page again if it is still
	 * current, then reset the position to 0.
	 */
	private boolean isNewsMute = false;
	private int newsMutePos = 0;
	private boolean islocation = false;
	/**
	 * Index of the pager page whose dot is drawn as selected. Message 229 acts only when it is not
	 * 0.
	 */
	private int currentPosition = 0;
	/**
	 * The last battery percentage and colour state drawn (1 low, 2 charging, 3 other). Type 200
	 * compares against them so the icon and text are redrawn only on a change. Both start at 0,
	 * which matches no state, so the first battery event always draws.
	 */
	private int lastPowerSize = 0;
	private int lastPowerStatus = 0;
	/**
	 * Seconds before location timeout message 29 fires. initState multiplies this by 1000, so the
	 * default waits 15000 ms.
	 */
	private int locationDelayed = 15;
	private ImageCache mImageCache;
	/**
	 * The comparison is <=, so exactly 20% already counts as low and draws the red battery.
	 */
	private int powerAlert = 20;// 低电量告警值
	/**
	 * isExitAudio marks playback paused by an exit-audio event (type 119), and isPhoneMute marks
	 * playback paused by a ringing call (type 102). Each guards its matching resume (120, 101), so
	 * music restarts only when this page paused it.
	 */
	private boolean isExitAudio = false;
	private boolean isPhoneMute = false;
	/**
	 * True after guidance data has been sent to the car. It makes sure the stop messages go out
	 * once when guidance ends or the lock state drops.
	 */
	private boolean isHaveNacInfo = false;
	private String mLoginUserPortraitUrl = null;
	/**
	 * The address from the last online fix. It is emptied while an offline reverse lookup is
	 * pending, so setLocationWidget shows timeout texts only when no address is known.
	 */
	private String mLastLocation = "";
	/**
	 * Reverse geocoding runs offline first. isOnline records that the single online retry has been
	 * used, and mToBeOnLineReverse holds the point for that retry until it is sent.
	 */
	private boolean isOnline = false;
	private Point mToBeOnLineReverse = null;

	private ImageView ivNewWeather;
	private TextView tvNewWeather;
	private TextView tvNewWeatherTemperature;
	private TextView tvNewWeatherArea;
	private LinearLayout llNewWeatherArea;

	private TextView tvNewWeatherAirQuality;
	private TextView tvNewWeatherAirQualityValue;
	private TextView tvNewWeatherError;
	/**
	 * Set when current weather arrives. Until then a click on the weather card does not open the
	 * weather page.
	 */
	private boolean isGetWeather;


	private int actionCount;
	private FeedBackDialog actionDialog;
	private MoreAllAppDialog mMoreAllAppDialog;
	private ActionLoadDialog actionLoadDialog;
	/**
	 * Relation parameter for the activity list request: 2 when a car is connected, 1 otherwise.
	 */
	private int url;
	/**
	 * Starts true and is cleared by cancleActionLeibiao. Type 51 treats an argument of 1 as a
	 * repeat only after that has happened.
	 */
	private boolean isFirstToast = true;
	/**
	 * Written by getActionIcon. Only the value 1 lets message 50 pop the activity dialog
	 * automatically.
	 */
	private int type;// 判断是车机还是手机，车机为1，手机为2


	/**
	 * Entries for page two's grid. The list stays empty when full-screen support is off, so the
	 * grid shows nothing.
	 */
	private List<MoreAppBean> moreAppBeanList = null;
	//图标
	private int[] moreAppIcon = {
			R.drawable.more_icon_gaode,//高德导航
			R.drawable.more_icon_baidu,//百度导航
			R.drawable.more_icon_wangyiyun,//网易云
			R.drawable.more_icon_kuwo,//酷我
			R.drawable.more_icon_kugou,//酷狗
			R.drawable.more_icon_aiqiyi,//爱奇艺
			R.drawable.more_icon_bili,//哔哩哔哩
			R.drawable.more_icon_jiaoguan,//交管
			R.drawable.more_icon_etcp //ETCP
	};

	//图标没安装
	private int[] moreAppUninstalledIcon = {
			R.drawable.more_icon_gaode_unin,//高德导航
			R.drawable.more_icon_baidu_unin,//百度导航
			R.drawable.more_icon_wangyiyun_unin,//网易云
			R.drawable.more_icon_kuwo_unin,//酷我
			R.drawable.more_icon_kugou_unin,//酷狗
			R.drawable.more_icon_aiqiyi_unin,//爱奇艺
			R.drawable.more_icon_bili_unin,//哔哩哔哩
			R.drawable.more_icon_jiaoguan_unin,//交管
			R.drawable.more_icon_etcp_unin //ETCP
	};


	/**
	 * Main message handler, bound to the looper of the thread that builds the page. Background
	 * work (the icon download) and delayed timeouts post here so view changes run on that thread.
	 * Handled codes: 29 and 31 are location timeouts, 10 redraws the user area, 30 sets system UI
	 * flags, 26 draws the battery, 28 re-reads the last call and 50 shows the activity icon.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Scheduled by initState and removed by updateLocation or the geocoder callback, so it
			// fires only when no fix arrived within locationDelayed seconds.
			case 29:// 定位超时
				setLocationWidget(mContext.getResources().getText(R.string.home_location_failed_one));

				break;
			case 31:// 在线定位30秒超时
				setLocationWidget(mContext.getResources().getText(R.string.home_location_failed_two));
				break;

			case 10:
				setUserIcon();// 设置用户信息

				break;

			case 30:// 设置系统UI显示
				mBaseActivity.setSystemUiVisibility(231);
				break;
			case 26:// 电量显示
				// msg.obj is the percentage computed in the type 200 case; for example 90 shows
				// "90%". The clip layer inside the battery layer-list then gets a level from
				// CommonUtil.calculateLevel, so the fill matches the text.
				int scale = (Integer) msg.obj;
				tv_state_electric.setText(scale + "%");
                 ClipDrawable drawable = (ClipDrawable)((LayerDrawable) iv_state_electric.getDrawable()).findDrawableByLayerId(R.id.clip_home_state_battery);
                int level = CommonUtil.calculateLevel(mContext,scale);
                 drawable.setLevel(level);
				break;
			case 28:
				setLastCall();
				break;


			case 50:

				// For a GIF the bitmap in msg.obj is not used; the GifView loads iconImgUrl
				// itself. In both cases isHaveActionIcon becomes true.
				if (!CommonUtil.getImagType().contains("image/gif")) {
					iv_action_icon.setVisibility(View.VISIBLE);
					action_gif.setVisibility(View.GONE);
					iv_action_icon.setImageBitmap((Bitmap) msg.obj);
					isHaveActionIcon = true;
				} else {
					iv_action_icon.setVisibility(View.GONE);
					action_gif.setVisibility(View.VISIBLE);
					action_gif.setUrl(iconImgUrl);
					isHaveActionIcon = true;
				}
				// Only icons requested with type 1 (car connected) pop the dialog automatically,
				// and only while the isActionTanChu preference is true (default true). The
				// manual-click flag is cleared, so the dialog shows its settings switch.
				if (isHaveActionIcon && type == 1) {
					if (MyPreferenceManager.getInstance(mBaseActivity).getBoolean("isActionTanChu", true)) {
						MainApplication.isShouDongClickActionIcon = false;
						showActionDialog();
					}

				}
				break;
			}

		}

	};
	private String iconImgUrl;

	/**
	 * Both codes return the activity to screen 0. Types 5 and 8 post them with a one-second delay.
	 */
	private Handler mDelayHandle = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				((MainActivity) mContext).snapToScreen(0);
				break;
			case 2:
				((MainActivity) mContext).snapToScreen(0);
				break;
			default:
				break;
			}
		}
	};
	private ScaleGridView gridView;
	private MoreAppAdapter moreAppAdapter;
	private FullScreenUtil fullScreenUtil;

	/**
	 * Receives the token refresh started by refershToken (request 12) and replies to request code
	 * 2, whose success URL is passed to mDrawTmcManager. hideProgressDialog runs first for every
	 * reply.
	 */
	private OnProviderListener mProviderListener = new OnProviderListener() {
	@Override
	public void onReadResponse(int requestCode, int responseCode) {

	}

	@Override
		public void onProviderResponse(int requestCode, int responseCode, ProviderResult result) {
			mAif.hideProgressDialog();

			switch (requestCode) {
			case 12:
				try {

					// Only code 200 counts as logged in. The token and nickname go into the
					// Configs statics used by other pages and into persisted properties, which
					// setUserIcon and the next refershToken read back. Any other code, or a parse
					// error, marks the user as logged out.
					JSONObject obj = new JSONObject(result.getResponseStr());
					int status = obj.getInt("code");
					if (status == 200) {

						obj = obj.getJSONObject("data");
						LoginUserBean userBean = new LoginUserBean();
						userBean.parse(obj);
						String X_Auth_Token = userBean.getToken();
						String X_Auth_Nice_Name = userBean.getNickname();
						Configs.X_Auth_Token = X_Auth_Token;
						Configs.X_Auth_Nice_Name = X_Auth_Nice_Name;
						Configs.isLogin = true;
						PropertiesUtil.addProperties(MainPage.this.mContext, "MeldeZa_Login_Token", X_Auth_Token);
						PropertiesUtil.addProperties(MainPage.this.mContext, "MeldeZa_Login_Nice_Name", X_Auth_Nice_Name);

					} else {
						Configs.isLogin = false;
					}
				} catch (Exception e) {
					Configs.isLogin = false;
				} finally {
					// The finally block posts message 10 on every outcome, so the user area always
					// redraws with the new login state.
					Message message = new Message();
					message.what = 10;
					handler.sendMessage(message);
				}
				break;
			case 2:
				try {
					// Codes posted from this branch: 22 for a failed request, 24 for status 6001,
					// and 25 for other statuses or parse errors.
					if (responseCode == 0) {
						JSONObject obj = new JSONObject(result.getResponseStr());
						int status = obj.getInt("status");
						if (mDrawTmcManager != null && status == 200) {
							String url = obj.getString("data");
							mDrawTmcManager.Start(url);
						} else {
							if (status == 6001) {
								Message message = handler.obtainMessage();
								message.what = 24;
								handler.sendMessage(message);
							} else {
								Message message = handler.obtainMessage();
								message.what = 25;
								handler.sendMessage(message);
							}

						}
					} else {
						Message message = handler.obtainMessage();
						message.what = 22;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = handler.obtainMessage();
					message.what = 25;
					handler.sendMessage(message);
				}

				break;
			}
		}


	};
	private WeatherManager mWeatherManager;
	private VoiceReceive mVoiceReceive;
	private boolean musicIsPlaying = false;// 判断音乐是否在播放
	private TextView tv_home;
	private TextView tv_company;
	private ImageView iv_company;
	private ImageView iv_home;
	private FrameLayout action_framelayout;
	private FrameLayout action_close;
	private LinearLayout setting_action_kaiguan;
	private LinearLayout dotLayout;
	private SlideShowView action_lunbo;
	private DrawTmcManager mDrawTmcManager;
	private String currentTmcUrl;
	private boolean ishaveImg;
	/**
	 * Handles the activity list requested in showActionDialog. On code 200 the shared list in
	 * MainApplication is refilled in reply order and the loading dialog is closed. The slideshow
	 * is then loaded unless MainApplication.actionNoLoad asked to skip it once; that flag is reset
	 * afterwards. Every failure path (non-zero response, null result, non-200 code, JSON error)
	 * goes to setActionTimer, which shows the failure dialog.
	 */
	private OnProviderListener updateProviderListener = new OnProviderListener() {
		@Override
		@SuppressWarnings({"unchecked"})
		public void onProviderResponse(int requestCode, int responseCode, ProviderResult result) {
			if (responseCode == 0 && result != null) {
				try {
					JSONObject json = new JSONObject(result.getResponseStr());
					if (json.getInt("code") == 200) {
						JSONArray jsonArray = (JSONArray) (json.get("data"));
						// Clearing before the loop keeps a repeated request from appending the
						// same activities twice.
						MainApplication.getInstance().getActionBeanArrayList().clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject data = jsonArray.getJSONObject(i);
							ActionBean actionBean = new ActionBean();
							String activityImg = data.getString("activityImg");
							actionBean.setImg(activityImg);
							String activityUrl = data.getString("activityUrl");
							actionBean.setUrl(activityUrl);
							MainApplication.getInstance().setActionBeanToList(actionBean);

						}
						if (actionLoadDialog != null) {
							if (actionLoadDialog.isShowing()) {
								actionLoadDialog.dismiss();
							}
						}
						if (!MainApplication.actionNoLoad) {
							action_framelayout.setVisibility(View.VISIBLE);
							action_lunbo.loadData(mContext,dotLayout);

						}
						MainApplication.actionNoLoad = false;

					} else {
						setActionTimer();
					}

				} catch (Exception e) {
					e.printStackTrace();
					setActionTimer();
				}

			} else {
				setActionTimer();
			}
		}

		@Override
		public void onReadResponse(int requestCode, int responseCode) {
		}
	};

	/**
	 * Counts down the failure dialog. setActionTimer sets actionCount to 2 and ticks every second
	 * starting at once, so the ticks take it to 1, 0 and then -1. On that third tick (about two
	 * seconds in) the timer is cancelled and the dialog dismissed. The Timer runs on its own
	 * thread, so it posts here to touch the dialog.
	 */
	private final Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 3:
					actionCount--;
					if (actionCount < 0) {
						if (navTimer != null) {
							navTimer.cancel();
						}
						if (actionDialog.isShowing()) {
							actionDialog.dismiss();
						}
					}
					break;
			}
		}
	};
	private Timer navTimer;
	private LocalMusicPlayer mediaPlayBase;
	private RelativeLayout lay_main_page;
	private Runnable runnable;
	public static int MEDIA_STATE_START = 1;
	public static int MEDIA_STATE_PAUSE = 2;
	private RelativeLayout lay_disclaimer;

	/**
	 * Order matters: both pager pages are inflated before initWeatherView, createPoint, the
	 * adapter and initPageTwo use their views. The stored musicindex is reset to 0 on every
	 * construction, which sends local commands in controlMusicSelect to the page-opening branch
	 * until another index is stored.
	 */
	public MainPage(Context context, View view, ActivityInterface aif) {
		super(context, view, aif);
		mContext = context;
		mAif = aif;
		mBaseActivity = (MainActivity) context;
		mView = view;
		mWeatherManager = WeatherManager.getInstance((mContext));
		mImageCache = new ImageCache(mContext);
		LinearLayout main_layout = (LinearLayout) mView.findViewById(R.id.main_layout);
		main_layout.setOnClickListener(this);
		Tools.setViewLanguage(mContext, Configs.isZh);
		tv_state_electric =  (TextView) mView.findViewById(R.id.tv_home_state_electric);
		iv_state_netWork =   (ImageView) mView.findViewById(R.id.iv_home_state_netWork);
		iv_state_link =   (ImageView) mView.findViewById(R.id.iv_home_state_link);
		iv_state_bluetooth =   (ImageView) mView.findViewById(R.id.iv_home_state_bluetooth);
		iv_state_electric =   (ImageView) mView.findViewById(R.id.iv_home_state_electric);
		iv_state_bolt = (ImageView) mView.findViewById(R.id.iv_home_state_bolt);
		widgetViewPager = (ViewPager) view.findViewById(R.id.widget_viewpager);
		widgetViewPager.setMinPageOffset(0.3f);
		ll_main_point = (LinearLayout) mView.findViewById(R.id.ll_main_point);
		// Inflated without a parent because the pager adapter adds and removes these views itself
		// in instantiateItem and destroyItem.
		layout_page_one = LayoutInflater.from(mContext).inflate(R.layout.layout_page_one, null);
		layout_page_two = LayoutInflater.from(mContext).inflate(R.layout.layout_page_two, null);


		ArrayList<View> widgetviewlist = new ArrayList<>();

		widgetviewlist.add(layout_page_one);
		action_gif = (GifView) layout_page_one.findViewById(R.id.action_gif);
		action_gif.setOnClickListener(this);
		iv_action_icon = (ImageView) layout_page_one.findViewById(R.id.iv_action_icon);
		iv_action_icon.setOnClickListener(this);

		user_time = (TextView) layout_page_one.findViewById(R.id.tv_user_time);
		user_name = (TextView) layout_page_one.findViewById(R.id.tv_user_name);
		user_icon = (ImageView) layout_page_one.findViewById(R.id.iv_user_icon);
		user_icon.setOnClickListener(this);

		weather_cur_icon = (ImageView) layout_page_one.findViewById(R.id.iv_weather_cur_icon);
		weather_message = (TextView) layout_page_one.findViewById(R.id.tv_weather_message);
		weather_info = (TextView) layout_page_one.findViewById(R.id.tv_weather_info);
		weather_limt_num = (TextView) layout_page_one.findViewById(R.id.tv_limt_num);
		mPhoneDefault = (ScaleTextView) layout_page_one.findViewById(R.id.page_one_phone_txt);
		mPhoneCalls = (ScaleRelativeLayout) layout_page_one.findViewById(R.id.page_one_phone_call);
		mPhoneName = (ScaleTextView) layout_page_one.findViewById(R.id.page_one_phone_name);
		mPhoneTime = (ScaleTextView) layout_page_one.findViewById(R.id.page_one_phone_time);
		mPhoneState = (ScaleImageView) layout_page_one.findViewById(R.id.iv_call_type);
		layout_page_one.findViewById(R.id.page_one_phone_layout).setOnClickListener(this);
		mPhoneCalls.setOnClickListener(this);
		songname = (MarqueeTextView) layout_page_one.findViewById(R.id.songname_txt);
		singer = (MarqueeTextView) layout_page_one.findViewById(R.id.singer_txt);
		// top_layout is declared further down the class but is assigned here, before its click
		// listener is set below.
		top_layout = (ScaleRelativeLayout) layout_page_one.findViewById(R.id.top_layout);
		qPlayLoadingDialog = (ProgressBar) layout_page_one.findViewById(R.id.qPlayLoadingDialog);
		home_music_singer_lay = (LinearLayout) layout_page_one.findViewById(R.id.home_music_singer_lay);
		musci_progress_bg = (ProgressBar) layout_page_one.findViewById(R.id.musci_progress_bg);
		btn_play_action = (ImageView) layout_page_one.findViewById(R.id.btn_play_action);
		btn_play_prev = (ImageView) layout_page_one.findViewById(R.id.btn_play_prev);
		btn_play_next = (ImageView) layout_page_one.findViewById(R.id.btn_play_next);
		home_music_icon = (ImageView) layout_page_one.findViewById(R.id.home_music_icon);
		home_music_progress = (ProgressBar) layout_page_one.findViewById(R.id.home_music_progress);

		top_layout.setOnClickListener(this);
		btn_play_action.setOnClickListener(this);
		btn_play_prev.setOnClickListener(this);
		btn_play_next.setOnClickListener(this);


		initWeatherView(layout_page_one);

//		初始化第一页的点数  2页

		createPoint(2);

		widgetviewlist.add(layout_page_two);
		MyWidgetViewPagerAdapter widgetadapter = new MyWidgetViewPagerAdapter(widgetviewlist);
		widgetViewPager.setAdapter(widgetadapter);


		widgetViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((ImageView) ll_main_point.getChildAt(position)).setImageResource(R.drawable.home_widget_select);// 变成选中状态
				((ImageView) ll_main_point.getChildAt(currentPosition)).setImageResource(R.drawable.home_widget_normal);
				// currentPosition is updated only after the old dot was reset, since that reset
				// needs the previous index.
				currentPosition = position;
				setWidgetPage(position);


			}

		});
		// Applied once for the starting page 0, where setWidgetPage changes nothing. The focus
		// chain is set up when page 1 is selected.
		setWidgetPage(currentPosition);

		layout_page_one.findViewById(R.id.home_wight_lay).setOnClickListener(this);
		layout_page_one.findViewById(R.id.page_one_dingwei_city).setOnClickListener(this);

		layout_page_one.findViewById(R.id.page_one_gohome).setOnClickListener(this);
		layout_page_one.findViewById(R.id.page_one_gocompany).setOnClickListener(this);

		home_wight_nav_icon = (ImageView) layout_page_one.findViewById(R.id.home_wight_nav_icon);
		ll_navi_top = (LinearLayout) layout_page_one.findViewById(R.id.ll_navi_top);
		ll_navi_buttom = (LinearLayout) layout_page_one.findViewById(R.id.ll_navi_button);
		ll_navi_top_data = (LinearLayout) layout_page_one.findViewById(R.id.ll_navi_top_data);
		page_one_dingwei_city = (ScaleTextView) layout_page_one.findViewById(R.id.page_one_dingwei_city);
		ll_navi_buttom_data = (LinearLayout) layout_page_one.findViewById(R.id.ll_navi_buttom_data);

		// Idle layout: the location label and the go-home and go-company rows are shown and the
		// guidance rows hidden. Types 19 and 7 swap between the two.
		ll_navi_top.setVisibility(View.VISIBLE);
		page_one_dingwei_city.setVisibility(View.VISIBLE);
		ll_navi_buttom.setVisibility(View.VISIBLE);
		ll_navi_top_data.setVisibility(View.GONE);
		ll_navi_buttom_data.setVisibility(View.GONE);
		iv_home = (ImageView) layout_page_one.findViewById(R.id.iv_home);
		tv_home = (TextView) layout_page_one.findViewById(R.id.tv_home);
		tv_home.setText(R.string.go_home);
		iv_company = (ImageView) layout_page_one.findViewById(R.id.iv_company);
		tv_company = (TextView) layout_page_one.findViewById(R.id.tv_company);
		tv_company.setText(R.string.go_company);

		//活动
		action_framelayout = (FrameLayout) mView.findViewById(R.id.action_framelayout);
		action_close = (FrameLayout) mView.findViewById(R.id.action_close);
		setting_action_kaiguan = (LinearLayout) mView.findViewById(R.id.setting_action_kaiguan);
		dotLayout = (LinearLayout) mView.findViewById(R.id.dotLayout);
		action_lunbo = (SlideShowView) mView.findViewById(R.id.action_lunbo);



		lay_main_page = (RelativeLayout) mView.findViewById(R.id.lay_main_page);
		lay_disclaimer = (RelativeLayout) mView.findViewById(R.id.lay_disclaimer);
		// 读取打开关闭免责声明协议
		// 如果为false读取免责声明，如果为true读取主界面
		Configs.isHideDisclaimer = MyPreferenceManager.getInstance(mContext).getBoolean("disclaimer_selected", false);
		// The disclaimer_selected preference defaults to false, so on first run the main layout is
		// hidden and the disclaimer view added; type 61 later reveals the main layout. The flag is
		// kept in Configs, where onResume, viewDidAppear and type 213 check it.
		if (!Configs.isHideDisclaimer) {
			lay_main_page.setVisibility(View.GONE);
			lay_disclaimer.setVisibility(View.VISIBLE);
			BasePageView disclaimer = new DisclaimerView(mContext);
			Log.e("wxl", "wxl====MainPage: ==" + disclaimer + "," + disclaimer.getBaseView());
			if (disclaimer.getBaseView() != null) {
				lay_disclaimer.addView(disclaimer.getBaseView());
			}
		}
		initState();// 电量信号等
		MyPreferenceManager.getInstance(mContext).commitInt("musicindex", 0);
		setLastCall();// 电话
		mediaPlayBase = LocalMusicPlayer.getInstance(mContext);
		getActionGo();
		initPageTwo();
//        注册语音及音乐命令广播
		IntentFilter intentFilterPhone = new IntentFilter();
		intentFilterPhone.addAction("com.meldeza.action.SOUND_COMMAND_SEND");
		intentFilterPhone.addAction("com.meldeza.action.SOUND_COMMAND_RESULT");
		intentFilterPhone.addAction("com.meldeza.action.MUSIC_COMMAND_SEND");
		mVoiceReceive = new VoiceReceive();
		mContext.registerReceiver(mVoiceReceive, intentFilterPhone);

	}

	/**
	 * Fills page two's grid. Third-party entries and the trailing "more" entry (view position
	 * 10201) are added only when GlobalConfig reports full-screen support. A click on an entry
	 * with a package name starts that app through FullScreenUtil. An entry without one goes to
	 * jumpPage, except position 0 while Configs.IS_LIMIT is set, which is ignored.
	 */
	private void initPageTwo() {
		gridView = (ScaleGridView) layout_page_two.findViewById(R.id.grid_view_app);

		moreAppBeanList = new ArrayList<>();
		if(GlobalConfig.isFullScreenSupport()){
			addThridApp();
			moreAppBeanList.add(getMoreAppBean(getString(R.string.more_str), R.drawable.more_icon_more, R.drawable.more_icon_more,
					null, 10201));
		}
		fullScreenUtil = FullScreenUtil.getInstance();

		moreAppAdapter = new MoreAppAdapter(mContext, moreAppBeanList);

		gridView.setAdapter(moreAppAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (moreAppBeanList != null && moreAppBeanList.size() > position) {
					if (moreAppBeanList.get(position).getPackageName() != null) {
						fullScreenUtil.startThirdApp(mBaseActivity,
								moreAppBeanList.get(position).getPackageName());
					} else {
						if (position == 0 && Configs.IS_LIMIT) {
						} else {
							jumpPage(moreAppBeanList.get(position).getViewPosition());
						}
					}
				}
			}
		});
	}

	/**
	 * Builds one entry per index of the name and package string arrays, pairing each with the
	 * installed and uninstalled icons at the same index. If the icon count differs from either
	 * array's length, nothing is added, so the arrays must be edited together. For example, nine
	 * icons with ten names gives no app entries at all.
	 */
	private void addThridApp(){
		String names[] = mContext.getResources().getStringArray(R.array.app_name_list);
		String packageNames[] = mContext.getResources().getStringArray(R.array.app_package_name_list);

		int imageNum = moreAppIcon.length;

		if(imageNum == names.length && imageNum == packageNames.length){
			for (int i = 0; i < imageNum; i++) {
				moreAppBeanList.add(getMoreAppBean(names[i], moreAppIcon[i], moreAppUninstalledIcon[i],
						packageNames[i], 0));
			}
		}
	}

	/**
	 * A package name with viewPosition 0 marks an app launch. A null package name with a page code
	 * such as 10201 marks an in-launcher action handled by jumpPage.
	 */
	private MoreAppBean getMoreAppBean(String name, int imageId, int
			imageUninstalledId, String
													   packageName, int viewPosition) {
		MoreAppBean moreAppBean = new MoreAppBean();
		moreAppBean.setName(name);
		moreAppBean.setImageId(imageId);
		moreAppBean.setImageUninstalledId(imageUninstalledId);
		moreAppBean.setPackageName(packageName);
		moreAppBean.setViewPosition(viewPosition);
		return moreAppBean;
	}

	/**
	 * Maps a page code to an action. 10201 opens the all-apps dialog. 10007 logs the module open
	 * and its start time, then shows that page. Any other code does nothing.
	 */
	private void jumpPage(int position) {
		switch (position) {
			case 10201://更多
				showAllAppDialog();
				break;
			case 10007://云救援
				StatisticsManager.onEvent_ModuleOpen(mContext, "Rescue");
				StatisticsManager.onEvent_ModuleTime(mContext, "Module_Rescue_Time", true, System.currentTimeMillis());
				mAif.showPage(5, 10007, null, false, null, null);
				break;
		}
	}

	/**
	 * The dialog is built lazily and reused until type 225 sets the field back to null.
	 */
	private void showAllAppDialog() {
		if (mMoreAllAppDialog == null) {
			mMoreAllAppDialog = new MoreAllAppDialog(mContext);
		}
		mMoreAllAppDialog.show();
	}



	/**
	 * Looks up the new weather views in the given page and makes the card visible and clickable;
	 * updateNewWeather fills them later.
	 */
	private void initWeatherView(View view) {
		View page_one_weather_layout_view = view.findViewById(R.id.page_one_weather_layout);
		page_one_weather_layout_view.setVisibility(View.VISIBLE);
		page_one_weather_layout_view.setOnClickListener(this);
		ivNewWeather = (ImageView) view.findViewById(R.id.iv_new_weather_new_icon);
		tvNewWeather = (TextView) view.findViewById(R.id.tv_new_weather_message);
		tvNewWeatherTemperature = (TextView) view.findViewById(R.id.tv_new_weather_temperature);
		tvNewWeatherArea = (TextView) view.findViewById(R.id.tv_new_current_area);
		tvNewWeatherAirQualityValue = (TextView) view.findViewById(R.id.tv_new_weather_air_quality_value);
		tvNewWeatherAirQuality = (TextView) view.findViewById(R.id.tv_new_weather_air_quality);
		tvNewWeatherError = (TextView) view.findViewById(R.id.tv_new_weather_loading);
		llNewWeatherArea = (LinearLayout) view.findViewById(R.id.ll_new_weather_area);

	}


	/**
	 * Draws the Bluetooth and network icons from the current state. With wifi (1) or mobile (2) it
	 * also starts a token refresh and posts message 27 after locationDelayed seconds; with no
	 * network (0) it posts 22. In every case location timeout 29 is scheduled, so a fix must
	 * arrive within 15 s by default or the label shows the failure text. The local type shadows
	 * the field of the same name, which is left unchanged.
	 */
	private void initState() {

		// 蓝牙状态
		if(CommonUtil.isBluetoothConnect()) {
			iv_state_bluetooth.setVisibility(View.VISIBLE);
		}else {
			iv_state_bluetooth.setVisibility(View.GONE);
		}

		// 网络标志位
		int type = CommonUtil.getNetWorkType(mContext);

		switch (type) {
		case 0:
			iv_state_netWork.setVisibility(View.GONE);
			handler.sendEmptyMessage(22);
			break;
		case 1:
			iv_state_netWork.setVisibility(View.VISIBLE);
			iv_state_netWork.setImageResource(R.drawable.home_state_wifi);
			handler.sendEmptyMessage(21);
			refershToken();
			handler.sendEmptyMessageDelayed(27, locationDelayed * 1000);
			break;
		case 2:
			iv_state_netWork.setVisibility(View.VISIBLE);
			iv_state_netWork.setImageResource(R.drawable.home_state_mobile);
			handler.sendEmptyMessage(21);
			refershToken();
			handler.sendEmptyMessageDelayed(27, locationDelayed * 1000);

			break;
		}
		handler.sendEmptyMessageDelayed(29, locationDelayed * 1000);
	}

	/**
	 * Reads the latest call log entry; any exception is treated like no entry and shows the
	 * default text instead of the call row. Types 1, 2 and 3 pick the incoming, outgoing and
	 * missed icons, matching the Android call log type values; other types keep the previous icon.
	 * The call row is visible only with a record, so a click on it has a number to dial.
	 */
	private void setLastCall() {
		try {
			mRecord = CommonUtil.cursorLastCall(mContext);
		} catch (Exception e) {
			mRecord = null;
		}
		if (mRecord != null) {
			mPhoneDefault.setVisibility(View.GONE);
			mPhoneCalls.setVisibility(View.VISIBLE);

			switch (mRecord.getType()) {
			case 1:
					mPhoneState.setImageResource(R.drawable.page_one_in_call);
					break;
				case 2:
					mPhoneState.setImageResource(R.drawable.page_one_out_call);
					break;
				case 3:
					mPhoneState.setImageResource(R.drawable.page_one_missed_call);
					break;
			}
			mPhoneName.setText(mRecord.getName());
			mPhoneTime.setText(mRecord.getTime());
		}else{
			mPhoneDefault.setVisibility(View.VISIBLE);
			mPhoneCalls.setVisibility(View.GONE);
		}

	}


	@Override
	public void onRestoreData(PageRestoreData pageRestoreData) {
		super.onRestoreData(pageRestoreData);
	}

	/**
	 * Shows errorStr over up to two lines only when no address is known. Otherwise it keeps
	 * mLastLocation on one ellipsised line with the location icon, so a late timeout does not
	 * erase a known place.
	 */
	private void setLocationWidget(CharSequence errorStr) {
		if (TextUtils.isEmpty(mLastLocation)) {
			page_one_dingwei_city.setMaxLines(2);
			page_one_dingwei_city.setText(errorStr);
			home_wight_nav_icon.setImageResource(R.drawable.home_wight_navigation);
		} else {
			page_one_dingwei_city.setMaxLines(1);
			page_one_dingwei_city.setEllipsize(TextUtils.TruncateAt.END);
			page_one_dingwei_city.setText(mLastLocation);
			page_one_dingwei_city.setTag(new Object());
			home_wight_nav_icon.setImageResource(R.drawable.home_wight_location);
		}
	}

	/**
	 * Cancels the first-fix timeout and stores the coordinates in Configs only when both are above
	 * 0, then splits by provider. A "gps" fix needs an offline reverse lookup, run only when
	 * NativeEnv is ready. The degrees are scaled by 100000 into integers (116.5 becomes 11650000),
	 * the label shows "locating", the 30 s timeout 31 is armed and the point is kept for one
	 * online retry. Other providers carry a ready address under "address" in the extras, which is
	 * shown at once.
	 */
	private void updateLocation(Location location) {
		handler.removeMessages(29);
		if (location != null && location.getLongitude() > 0 && location.getLatitude() > 0) {
			// 记录最近一次定位的地点坐标
			Configs.lon = location.getLongitude();
			Configs.lat = location.getLatitude();
		}
		if ("gps".equals(location.getProvider())) {
			// 离线定位
			if (NativeEnv.isInited()) {
				Point point = new Point((int) (location.getLongitude() * 100000), (int) (location.getLatitude() * 100000));
				page_one_dingwei_city.setText(mContext.getText(R.string.home_location_locating));
				mLastLocation = "";
				handler.sendEmptyMessageDelayed(31, 30 * 1000);
				ReverseGeocoderUtil.getInstance().getGeocoding(MainPage.this, point, true);
				mToBeOnLineReverse = point;
				isOnline = false;
			}
		} else {
			mLastLocation = location.getExtras().getString("address");

			if (page_one_dingwei_city != null) {
				page_one_dingwei_city.setMaxLines(1);
				page_one_dingwei_city.setEllipsize(TextUtils.TruncateAt.END);
				page_one_dingwei_city.setText(mLastLocation);
				page_one_dingwei_city.setTag(new Object());
				home_wight_nav_icon.setImageResource(R.drawable.home_wight_location);
			}
        }
	}

	/**
	 * Status 200 with a detail shows its poiName and cancels the 30 s timeout. On the first
	 * failure isOnline is false, so it is set and the saved point is retried online (false flag)
	 * and then forgotten. A failure after that cancels the timeout and shows the second failure
	 * text. updateLocation resets isOnline for the next gps fix.
	 */
	@Override
	public void onReverseGeocoderCallBack(Object obj, int status) {
		handler.removeMessages(29);
		if (status == 200 && obj != null) {
			handler.removeMessages(31);
			ReverseGeocoderDetail detail = (ReverseGeocoderDetail) obj;
			home_wight_nav_icon.setImageResource(R.drawable.home_wight_location);
			page_one_dingwei_city.setMaxLines(1);
			page_one_dingwei_city.setEllipsize(TextUtils.TruncateAt.END);
			page_one_dingwei_city.setText(detail.poiName);
			page_one_dingwei_city.setTag(new Object());
		} else {
			if (!isOnline) {
				isOnline = true;
				if (mToBeOnLineReverse != null) {
					AppUtils.writeTxtToFile("GJHonReverseGeocoderCallBack: 在线");
					ReverseGeocoderUtil.getInstance().getGeocoding(MainPage.this, mToBeOnLineReverse, false);
					mToBeOnLineReverse = null;
				}
			} else {
				handler.removeMessages(31);
				setLocationWidget(mContext.getText(R.string.home_location_failed_two));
			}
		}
	}

	/**
	 * Draws the user area from persisted properties rather than the Configs fields. When logged
	 * in, a nickname equal to the literal string "null" shows the greeting, and an empty one shows
	 * the loading text. A non-empty token is URL-encoded into the portrait request, which the
	 * shared image cache loads at 80 by 80 with the logout image as placeholder. When logged out
	 * it shows the loading text and the login image.
	 */
	private void setUserIcon() {
		if (Configs.isLogin) {
			try {
				String X_Auth_Nice_Name = PropertiesUtil.getProperties(mContext, "MeldeZa_Login_Nice_Name");
				String X_Auth_Token = PropertiesUtil.getProperties(mContext, "MeldeZa_Login_Token");

				if (!TextUtils.isEmpty(X_Auth_Nice_Name)) {
					if ("null".equals(X_Auth_Nice_Name)) {
						user_name.setText(mContext.getResources().getString(R.string.str_hello_me));
					} else {
						user_name.setText(X_Auth_Nice_Name);
					}
				} else {
					user_name.setText(R.string.loading_information);
				}
				if (!TextUtils.isEmpty(X_Auth_Token)) {
					String url = "https://service.launcher.example/ssoapi/user/queryPic?token=" + URLEncoder.encode(X_Auth_Token, "UTF-8");
					MainApplication.mImageCache.setDrawableCache(url, user_icon, R.drawable.iv_user_logout, 80, 80);
				} else {
					user_icon.setImageResource(R.drawable.iv_user_logout);
				}
			} catch (UnsupportedEncodingException e) {
				user_icon.setImageResource(R.drawable.iv_user_logout);
			}
		} else {
			user_name.setText(R.string.loading_information);
			user_icon.setImageResource(R.drawable.iv_user_login);
		}
	}

	/**
	 * Reads the stored user id and token only when both the phone-state and storage permissions
	 * are granted; otherwise both stay null. With both values and a network, a refresh request is
	 * sent and its reply is handled by mProviderListener. In every other case the user is marked
	 * logged out at once and the login image shown. Called from initState when online, from every
	 * onResume and viewDidAppear, and on wifi or mobile connect events.
	 */
	private void refershToken() {
		String X_Auth_Token = null;
		String Power_User_Id = null;

		if (XPermissionManager.getInstance(mBaseActivity).checkPermissions(new String[]{"android.permission.READ_PHONE_STATE",
				"android.permission.WRITE_EXTERNAL_STORAGE"})) {
			Power_User_Id = PropertiesUtil.getProperties(mContext, "MeldeZa_Login_User_ID");
			X_Auth_Token = PropertiesUtil.getProperties(mContext, "MeldeZa_Login_Token");
		}

		if (!TextUtils.isEmpty(Power_User_Id) && !TextUtils.isEmpty(X_Auth_Token)) {
			if (CommonUtil.isNetworkAvailable(mContext)) {
				SearchProvider mProvider = new SearchProvider(mContext);
				mProvider.setOnProviderListener(mProviderListener);

				mProvider.refershToken(Power_User_Id, X_Auth_Token);
			} else {
				Configs.isLogin = false;
				user_name.setText(R.string.loading_information);
				user_icon.setImageResource(R.drawable.iv_user_login);
			}
		} else {
			Configs.isLogin = false;
			user_name.setText(R.string.loading_information);
			user_icon.setImageResource(R.drawable.iv_user_login);
		}
	}

	/**
	 * Position 1 identifies this page. onReceiveData handles most types only when fromID equals
	 * it, and viewDidAppear sends it as the channel.
	 */
	@Override
	public int getMyViewPosition() {
		return 1;
	}

	@Override
	public boolean isMainPage() {
		return true;
	}

	/**
	 * Back sends the exit message and finishes the activity once; Configs.isSettingExit stops a
	 * second exit message if back is pressed again. The method returns false for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!Configs.isSettingExit) {
                Configs.isSettingExit = true;
                WLMuManager.getInstance(mContext).sendData(JsonStringUtils.toExitWelink(false));
                mAif.finish();
            }
		}
		return false;
	}

	/**
	 * Refreshes the clock text and the login, then shows the guide overlay if it has not been
	 * shown and the disclaimer is accepted. When a car is connected and the SharedPreMask
	 * preference is false (default true), the activity dialog and icon are set up again, also only
	 * after the disclaimer.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MyDigitalClock myDigitalClock = new MyDigitalClock(mContext);
		user_time.setText(myDigitalClock.refreshTime(mContext));

		refershToken();


		//没有显示过引导，则显示掩膜
		if(!Configs.isShowGuide && Configs.isHideDisclaimer) {
			mBaseActivity.showGuideImage();
		}

		//当前界面，设置图标，弹出上次活动界面
		if (Configs.isConnectCar && !MyPreferenceManager.getInstance(mBaseActivity).getBoolean("SharedPreMask",true)) {
			if (Configs.isHideDisclaimer) {
				mBaseActivity.setActionDialogAndIcon();
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Runs each time the page comes to the front. It refreshes the login, sends this page's
	 * channel (1) through the activity, repeats the guide check and may queue the voice assistant
	 * prompt.
	 */
	@Override
	public void viewDidAppear(int retrunViewPosition) {
		super.viewDidAppear(retrunViewPosition);
		refershToken();

		MyPreferenceManager.getInstance(mContext).getHintVoiceMode();

		((MainActivity) mAif).sendMuChannelByViewPos(getMyViewPosition());
		if(!Configs.isShowGuide && Configs.isHideDisclaimer) {
			mBaseActivity.showGuideImage();
		}
		showAitalkTip();
	}

	// 判断语音助手弹窗
	private void showAitalkTip() {
		// The process-wide MainApplication.isAitalkTip flag is set before the checks. The prompt
		// is therefore considered only on the first appearance, even if arousal is off, the
		// vr_remind preference is false or RECORD_AUDIO is missing. Dialog 39 is queued with
		// PopDialogManager rather than shown directly.
		if (MainApplication.isAitalkTip) {
			return;
		} else {
			MainApplication.isAitalkTip = true;
		}
		Boolean isVrRemind = MyPreferenceManager.getInstance(mContext).getBoolean("vr_remind", true);
		if (Configs.isOpenArouse && isVrRemind && XPermissionManager.getInstance(mBaseActivity).checkPermissions(new String[]{"android.permission.RECORD_AUDIO"})) {
			PopDialogManager.getInstance(mContext).addDialogID(39);

		}
	}

	/**
	 * Seeds both progress bars from the player named by MusicConfigs.recordMusicPlay, then starts
	 * a one-second refresh loop. The loop is created only when runnable is null, so repeated
	 * appearances keep a single loop. Only destroyMusicProgressThread in onDestroy stops it, so it
	 * keeps running while the page is hidden.
	 */
	@Override
	public void viewWillAppear(int retrunViewPosition) {
		super.viewWillAppear(retrunViewPosition);
		setUserIcon();

		if (MusicConfigs.recordMusicPlay == 1) {
			musci_progress_bg.setMax(mBaseActivity.getTotalTimes());
			home_music_progress.setMax(mBaseActivity.getTotalTimes());
			musci_progress_bg.setProgress(mBaseActivity.getPlayPosition());
			home_music_progress.setProgress(mBaseActivity.getPlayPosition());
		} else if (MusicConfigs.recordMusicPlay == 2) {

			musci_progress_bg.setMax(mediaPlayBase.getDuration());
			home_music_progress.setMax(mediaPlayBase.getDuration());
			musci_progress_bg.setProgress(mediaPlayBase.getCurrentPosition());
			home_music_progress.setProgress(mediaPlayBase.getCurrentPosition());

		} else if (MusicConfigs.recordMusicPlay == 3) {

			XiMaPlayer xiMaPlayer = XiMaPlayer.getInstance(mContext);

			// The Ximalaya duration is scaled by 1000 to the scale of its position; for example 215
			// gives a max of 215000.
			musci_progress_bg.setMax(xiMaPlayer.getDuration() * 1000);
			home_music_progress.setMax(xiMaPlayer.getDuration() * 1000);
			musci_progress_bg.setProgress(xiMaPlayer.getCurrentPosition());
			home_music_progress.setProgress(xiMaPlayer.getCurrentPosition());
		}
		if (runnable == null) {
			runnable = new Runnable() {
				@Override
				public void run() {
					try {
						// The next run is posted before any work, so an exception caught below
						// does not end the loop.
						handler.postDelayed(this, 1000);
						//QQ音乐
						if (MusicConfigs.recordMusicPlay == 1) {

							// State 3 is what this class treats as playing for the activity's
							// player. Bars and the ID3 progress advance only while playing, so a
							// paused track keeps its last values. The activity's position is
							// multiplied by 1000 for ID3, while XiMaPlayer's position below is
							// sent unchanged.
							if (mBaseActivity.getPlayState() == 3) {
								musci_progress_bg.setMax(mBaseActivity.getTotalTimes());
								home_music_progress.setMax(mBaseActivity.getTotalTimes());
								musci_progress_bg.setProgress(mBaseActivity.getPlayPosition());
								home_music_progress.setProgress(mBaseActivity.getPlayPosition());
								ID3Manager.sendID3Progress(mContext, (((MainActivity) mAif).getPlayPosition() * 1000), MusicConfigs.signPlayMode);
							}
							//当前歌曲为本地的
						} else if (MusicConfigs.recordMusicPlay == 2) {
							if (mediaPlayBase.isPlaying()){

								musci_progress_bg.setMax(mediaPlayBase.getDuration());
								home_music_progress.setMax(mediaPlayBase.getDuration());
								musci_progress_bg.setProgress(mediaPlayBase.getCurrentPosition());
								home_music_progress.setProgress(mediaPlayBase.getCurrentPosition());
							}
							//当前歌曲是喜马拉雅
						} else if (MusicConfigs.recordMusicPlay == 3) {
							XiMaPlayer xiMaPlayer = XiMaPlayer.getInstance(mContext);
							if (xiMaPlayer.isPlaying()) {

								musci_progress_bg.setMax(xiMaPlayer.getDuration() * 1000);
								home_music_progress.setMax(xiMaPlayer.getDuration() * 1000);
								musci_progress_bg.setProgress(xiMaPlayer.getCurrentPosition());
								home_music_progress.setProgress(xiMaPlayer.getCurrentPosition());
								ID3Manager.sendID3Progress(mContext, xiMaPlayer.getCurrentPosition(), MusicConfigs.xiMaSignPlayMode);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			handler.postDelayed(runnable, 1000);
		}
	}

	/**
	 * Hides the loading spinner; the progress loop is left running.
	 */
	@Override
	public void viewDidDisappear(int retrunViewPosition) {
		super.viewDidDisappear(retrunViewPosition);
		stopQPlayLoadingDialog();

	}

	@Override
	public void viewWillDisappear(int retrunViewPosition) {
		super.viewWillDisappear(retrunViewPosition);
	}

	@Override
	public boolean destoryFlag() {
		return false;
	}

	/**
	 * Releases what the constructor and viewWillAppear started. That covers the broadcast
	 * receiver, the image cache, the traffic drawer if one exists, and the pending last-call and
	 * location timeout messages. It also covers the progress loop and a visible activity overlay.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(mVoiceReceive);
		mImageCache.recycle();
		if(mDrawTmcManager != null) {
			mDrawTmcManager.CleanUp();
		}
		if (handler != null) {
			handler.removeMessages(28);
			handler.removeMessages(29);
			handler.removeMessages(31);
		}

    if (mToBeOnLineReverse != null) {
            mToBeOnLineReverse = null;
		}

		destroyMusicProgressThread();

		// 销毁活动
		if (action_framelayout.getVisibility() == View.VISIBLE) {
			cancleActionLeibiao();
		}
	}

	@Override
	public void onClick(final View v) {
		// While the activity overlay is visible, any click on a registered view only closes it, so
		// the overlay acts as a modal layer over the home widgets.
		if (action_framelayout != null && action_framelayout.getVisibility() == View.VISIBLE) {
				cancleActionLeibiao();
			} else {
				switch (v.getId()) {
					case R.id.page_one_weather_layout:
						// The weather page opens only after updateNewWeather has seen current
						// weather. Before that, a click shows a toast when offline and does
						// nothing when online.
						if(isGetWeather) {
							mAif.showPage(1, 10023, null, true, null, null);
						}else{
							if(!CommonUtil.isNetworkAvailable(mBaseActivity)){
								AOAToast.makeText(mBaseActivity,
										"未获取到天气信息，请检查网络或定位设置后再重试",
										2000).show();
							}
						}
						break;
					case R.id.iv_user_icon:// login
						StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_HomePage_User");
						mAif.showPage(1, 2, null, true, null, null);
						break;
					// A click counts only once an icon has been shown. Offline it shows an alert.
					// With ishaveImg false (the config reply had no result) it reports the
					// activity as over. Otherwise the dialog opens in manual mode, which hides its
					// settings switch and shows the loading dialog.
					case R.id.action_gif:
					case R.id.iv_action_icon:
						//点击图标弹出上次未弹出的活动
						if (isHaveActionIcon) {
							StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_Activity_Operational");
							if (!mBaseActivity.checkNetworkState()) {
								mAif.showAlert("主人，您的网络未开启哦，请开启后再重试！");
								return;
							} else {
								if (ishaveImg) {
									MainApplication.isShouDongClickActionIcon = true;
									showActionDialog();
								} else {
									mAif.showAlert("活动刚刚结束，下次早点下手吧！");
									return;
								}

							}

						}


						break;
					case R.id.home_wight_lay:
					case R.id.page_one_dingwei_city:
						mBaseActivity.showPageByMuChannel(2);
						break;
					case R.id.page_one_gohome:
						OutCallNaviManager.goHome(mContext);
						break;
					case R.id.page_one_gocompany:
						OutCallNaviManager.goCom(mContext);
						break;
					// Each transport button passes the same gate: it is blocked in call,
					// Configs.isRvcState or local voice states, and non-local sources also need a
					// network. The button's tag holds the last state drawn by
					// controlPlayButtonState. When the tag is false, the audio source is requested
					// first and the command runs only if granted; otherwise the command runs at
					// once.
					case R.id.btn_play_action:// 播放 暂停
						if (showPhoneToast()) break;
						if(isCurPlayLocalMusic()){
						}else{
							if(showNoNetToast()) {
								break;
							}
						}

						Object tag = btn_play_action.getTag();
						if(tag != null && !(boolean) tag) {
							VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
								@Override
								public void onResult(int moduleName, boolean mResult) {
									if (mResult) {
										controlMusicSelect(R.id.btn_play_action);
									}
								}

								@Override
								public void onInterrupt(int moduleName, boolean mInterrupt) {

								}
							});
						}else {
							controlMusicSelect(R.id.btn_play_action);
						}
						break;
					case R.id.btn_play_prev:// 上一首
						if (showPhoneToast()) break;
						if(isCurPlayLocalMusic()){
						}else{
							if(showNoNetToast()) {
								break;
							}
						}

						// Both bars are reset to 0 before the track changes; while playing, the
						// progress loop fills them again within a second.
						if (home_music_progress != null && musci_progress_bg != null) {
							musci_progress_bg.setProgress(0);
							home_music_progress.setProgress(0);
						}

						Object tag1 = btn_play_action.getTag();
						if(tag1 != null && !(boolean) tag1) {
							VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
								@Override
								public void onResult(int moduleName, boolean mResult) {
									if (mResult) {
										controlMusicSelect(R.id.btn_play_prev);
									}
								}

								@Override
								public void onInterrupt(int moduleName, boolean mInterrupt) {

								}
							});
						}else {
							controlMusicSelect(R.id.btn_play_prev);
						}
						break;
					case R.id.btn_play_next:// 下一首
						if (showPhoneToast()) break;

						if(isCurPlayLocalMusic()){
						}else{
							if(showNoNetToast()) {
								break;
							}
						}
						if (home_music_progress != null && musci_progress_bg != null) {

							musci_progress_bg.setProgress(0);
							home_music_progress.setProgress(0);
						}

						Object tag2 = btn_play_action.getTag();
						if(tag2 != null && !(boolean) tag2) {
							VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
								@Override
								public void onResult(int moduleName, boolean mResult) {
									if (mResult) {
										controlMusicSelect(R.id.btn_play_next);
									}
								}

								@Override
								public void onInterrupt(int moduleName, boolean mInterrupt) {

								}
							});
						}else {
							controlMusicSelect(R.id.btn_play_next);
						}

						break;
					case R.id.top_layout:// 跳转到当前播放的页面
						if (showPhoneToast()) break;
						mBaseActivity.showPageByMuChannel(4);
						break;

					case R.id.page_one_phone_layout:// 跳转到电话
						mBaseActivity.showPageByMuChannel(3);

						break;
					case R.id.page_one_phone_call:// 拨打电话
						CommonUtil.makeCall(mContext, mRecord.getNumber());
						break;
				}

			}

	}

	/**
	 * Returns true and shows a toast while the call, Configs.isRvcState or local voice recognition
	 * state is set, checked in that order, so callers skip the music command.
	 */
	private boolean showPhoneToast() {
		if (Configs.isTelphoneState) {
			AOAToast.makeText(mContext, mContext.getResources().getString(R.string.welink_mix_telphone_str), 2000).show();
			return true;
		} else if (Configs.isRvcState) {

			AOAToast.makeText(mContext, mContext.getResources().getString(R.string.welink_mix_rvc_str), 2000).show();
			return true;

		} else if (Configs.isLocalVRState) {

			AOAToast.makeText(mContext, mContext.getResources().getString(R.string.welink_mix_local_vr_str), 2000).show();
			return true;

		} else if (Configs.isTelphoneState) {

			AOAToast.makeText(mContext, mContext.getResources().getString(R.string.welink_mix_telphone_str), 2000).show();
			return true;

		}
		return false;
	}

	//是否当前播放本地音乐
	private boolean isCurPlayLocalMusic(){
		// Source 0, which type 46 also sets when the list is empty, and source 2 both count as
		// local, so onClick skips the network check for them.
		if ( MusicConfigs.recordMusicPlay == 2|| MusicConfigs.recordMusicPlay == 0) {
			return true;
		}
		return false;
	}
	//提示网络
	private boolean showNoNetToast(){
		if (!mAif.checkNetworkState()) {

			AOAToast.makeText(mContext, mContext.getResources().getString(R.string.toast_no_net_prompt), 2000).show();
			return true;

		}
      return false;
	}

	/**
	 * Central dispatcher for playback commands from the buttons and from voice or broadcast types.
	 * id is either a button id or a command code: 22 previous, 23 next, 24 play, 30 pause, 31 and
	 * 32 resume, 68 toggle, and 26, 27, 28 and 44 for play modes. It branches on
	 * MusicConfigs.recordMusicPlay: 0 or 2 is the local player, 1 the activity's player, 3
	 * XiMaPlayer. Start actions mostly go through VoiceSourceRequestManager with module 1 and run
	 * only when onResult gets true, while code 30 never waits.
	 */
	public void controlMusicSelect(int id) {
		String str = mContext.getResources().getString(R.string.music_net_toast);
		if (MusicConfigs.recordMusicPlay == 2 || MusicConfigs.recordMusicPlay == 0 ) {
			// Commands reach the local player only when the stored musicindex is non-zero and
			// MusicLoader reports local music. Otherwise the else branch opens a music page
			// instead.
			int index = MyPreferenceManager.getInstance(mContext).getInt("musicindex", 0);
			// 判断播放器是否播放本地音乐
			if (MusicLoader.instance(mContext).getFlagMusic() && index != 0) {
				MusicConfigs.isHaveLocalMusic = false;
				MusicDialog musicDialog = QPlayUtil.musicDialog;
				switch (id) {
					case R.id.btn_play_prev:
					case 22:// 上一首
						// pre receives index - 1, and an open music dialog is told index - 2,
						// which is skipped when index is 1. For example, index 3 calls pre(2) and
						// sends dialog row 1. Next tells the dialog index and calls next(index -
						// 1).
						mediaPlayBase.pre(index - 1);

						if (musicDialog != null && musicDialog.isShowing()) {
							if (index - 1 != 0) {

								musicDialog.onReceiveData(1, index - 2);
							}

						}

						break;
					case R.id.btn_play_next:
					case 23:// 下一首
						if (musicDialog != null && musicDialog.isShowing()) {

							musicDialog.onReceiveData(1, index);
						}
						mediaPlayBase.next(index - 1);
						break;
					case 24:// 播放
						AppUtils.writeTxtToFile("onControlMobileAudio", "MAINPAGEPLAYMUSIC:  播放音乐");
						VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
							@Override
							public void onResult(int moduleName, boolean mResult) {
								if (mResult) {
									AppUtils.writeTxtToFile("onControlMobileAudio", "PCM_REQ:  success ,currentIndex:: " + index);
									// Index 0 calls play(0); otherwise play(2) is called only when
									// nothing is playing. After either, the button, an open dialog
									// and the local (10017) and 10016 pages are notified.
									if (index == 0) {
										mediaPlayBase.play(0);
									} else if (!mediaPlayBase.isPlaying()) {
										mediaPlayBase.play(2);
									}
									controlPlayButtonState(true);
									if (musicDialog != null && musicDialog.isShowing()) {

										musicDialog.updataLoaclMusic();
									}

									sendTocalMusicData();
									if (mBaseActivity.getCurrentPagePosition() == 10016) {
										mBaseActivity.sendToPage(10016, 42, "start");
									}

								}
							}

							@Override
							public void onInterrupt(int moduleName, boolean mInterrupt) {

							}
						});

						break;
					case 30:// 暂停
						mediaPlayBase.play(3);
						controlPlayButtonState(false);
						if (musicDialog != null && musicDialog.isShowing()) {

							musicDialog.updataLoaclMusic();
						}
						sendTocalMusicData();
						if (mBaseActivity.getCurrentPagePosition() == 10016) {
							mBaseActivity.sendToPage(10016, 42, "pause");
						}
						break;
					case 31:
					case 32:// 继续 设置图片
						VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
							@Override
							public void onResult(int moduleName, boolean mResult) {
								if (mResult) {
									mediaPlayBase.play(2);
									controlPlayButtonState(true);
									if (musicDialog != null && musicDialog.isShowing()) {

										musicDialog.updataLoaclMusic();
									}
									sendTocalMusicData();
									if (mBaseActivity.getCurrentPagePosition() == 10016) {
										mBaseActivity.sendToPage(10016, 42, "play");
									}
								}
							}

							@Override
							public void onInterrupt(int moduleName, boolean mInterrupt) {

							}
						});


						break;
					case R.id.btn_play_action:
					case 68:// 播放/暂停切换
						VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
							@Override
							public void onResult(int moduleName, boolean mResult) {
								if (mResult) {
									if (mediaPlayBase.isPlaying()) {
										// The toggle only records userClickLocalMusicPause and
										// calls play; unlike the play and pause codes, it does not
										// redraw the button.
										MusicConfigs.userClickLocalMusicPause = true;
										mediaPlayBase.play(1);
									} else {
										MusicConfigs.userClickLocalMusicPause = false;
										mediaPlayBase.play(2);
									}
								}
							}

							@Override
							public void onInterrupt(int moduleName, boolean mInterrupt) {

							}
						});
						break;
					case 44:
						// Play-mode codes map to local player modes: 44 to 7, 27 to 5, 28 to 6 and
						// 26 to 4. The other two sources store 0, 1, 2 and 3 for the same codes in
						// their own mode fields.
						mediaPlayBase.setPlayMode(7);
						sendTocalMusicData();
						break;
					case 27:
						mediaPlayBase.setPlayMode(5);
						sendTocalMusicData();

						break;
					case 28:
						mediaPlayBase.setPlayMode(6);
						sendTocalMusicData();
						break;
					case 26:
						mediaPlayBase.setPlayMode(4);
						sendTocalMusicData();
						break;

				}
				// 没有播放本地音乐
			} else {
				// 在线跳转在线音乐
				if (MusicConfigs.isLink) {
					// With no usable local music, page 10016 opens with FilterObj 3 while
					// MusicConfigs.isLink is set. Otherwise every command except pause sets
					// isHaveLocalMusic and opens local page 10017, so a pause never opens a page.
					mAif.showPage(1, 10016, new FilterObj(3), true, null, null);
				} else {
					// 非车机连接情况 ，进入本地页面
					if (id != 30) {
						MusicConfigs.isHaveLocalMusic = true;
						mAif.showPage(1, 10017, null, true, null, null);
					}

				}

			}
		} else if (MusicConfigs.recordMusicPlay == 1) {
                MusicDialog musicDialog = QPlayUtil.musicDialog;
				switch (id) {
					case 24:// 播放
						// Play and resume do nothing while the activity already reports state 3.
						if (mBaseActivity.getPlayState() != 3) {
							VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
								@Override
								public void onResult(int moduleName, boolean mResult) {
									if (mResult) {
										mBaseActivity.play();
										controlPlayButtonState(true);
									} else {
										// A refused audio source draws the paused button for the
										// play command only; resume leaves the button as it is.
										controlPlayButtonState(false);
									}
								}

								@Override
								public void onInterrupt(int moduleName, boolean mInterrupt) {

								}
							});
						}


						break;
					case 31:
					case 32:// 继续 设置图片
						if (mBaseActivity.getPlayState() != 3) {
							VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
								@Override
								public void onResult(int moduleName, boolean mResult) {
									if (mResult) {
										mBaseActivity.play();
										controlPlayButtonState(true);
										if (musicDialog != null && musicDialog.isShowing()) {
											musicDialog.updateQQMusic();
										}
									}
								}

								@Override
								public void onInterrupt(int moduleName, boolean mInterrupt) {

								}
							});
						}

						break;
					case 30:// 暂停
						if (mBaseActivity.getPlayState() == 3) {
							mBaseActivity.pause();
						}
						controlPlayButtonState(false);
						if (musicDialog != null && musicDialog.isShowing()) {

							musicDialog.updateQQMusic();
						}

						break;
					case R.id.btn_play_next:
					case 23:// 下一首
						// Next and previous need both a network and MusicConfigs.isLink. Next runs
						// directly, while previous waits for the audio source. After a successful
						// skip the song text and artwork are redrawn.
						if (mAif.checkNetworkState() && MusicConfigs.isLink) {
							boolean isNext = mBaseActivity.playNext();
							if (musicDialog != null && musicDialog.isShowing()) {
								musicDialog.onReceiveData(2, 0);
							}
							if (isNext) {
								setQQsong();
								setQQPicture();

							}
						} else {
							setNoNetLocalMusic(str);
						}



						break;
					case R.id.btn_play_prev:
					case 22:// 上一首
						if (mAif.checkNetworkState() && MusicConfigs.isLink) {
							VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
								@Override
								public void onResult(int moduleName, boolean mResult) {
									if (mResult) {
										boolean isPre = mBaseActivity.playPre();
										if (musicDialog != null && musicDialog.isShowing()) {
											musicDialog.onReceiveData(2, 0);
										}
										if (isPre) {
											setQQsong();
											setQQPicture();

										}
									}
								}

								@Override
								public void onInterrupt(int moduleName, boolean mInterrupt) {

								}
							});
						} else {
							setNoNetLocalMusic(str);
						}

						break;

					case 28:
						MusicConfigs.signPlayMode = 2;
						sendQplayData();

						break;
					case 27:
						MusicConfigs.signPlayMode = 1;
						sendQplayData();

						break;
					case 26:
						MusicConfigs.signPlayMode = 3;
						sendQplayData();
						break;
					case R.id.btn_play_action:
					case 68:// 是否开始播放
						if (mAif.checkNetworkState() && MusicConfigs.isLink) {
							// isLastSong replays MusicConfigs.playIndex and then clears the flag.
							// Otherwise state 3 pauses at once and sets userManualClickPause, and
							// any other state plays once the source is granted.
							if (MusicConfigs.isLastSong) {
								VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
									@Override
									public void onResult(int moduleName, boolean mResult) {
										if (mResult) {

											mBaseActivity.play(MusicConfigs.playIndex);
											controlPlayButtonState(true);
											MusicConfigs.isLastSong = false;
										}
									}

									@Override
									public void onInterrupt(int moduleName, boolean mInterrupt) {

									}
								});
							} else {
								if (mBaseActivity.getPlayState() == 3) {
									MusicConfigs.userManualClickPause = true;
									mBaseActivity.pause();
									controlPlayButtonState(false);
								} else {
									VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
										@Override
										public void onResult(int moduleName, boolean mResult) {
											if (mResult) {
												mBaseActivity.play();
												controlPlayButtonState(true);
											}
										}

										@Override
										public void onInterrupt(int moduleName, boolean mInterrupt) {

										}
									});
								}

							}
						} else {

							setNoNetLocalMusic(str);
						}
						break;
					case 44:
						MusicConfigs.signPlayMode = 0;

						sendQplayData();
						break;
				}
		} else if (MusicConfigs.recordMusicPlay == 3) {

				// XiMaPlayer needs a network for skip and toggle, but not for the play, pause and
				// resume codes 24, 30, 31 and 32.
				XiMaPlayer xiMaPlayer = XiMaPlayer.getInstance(mContext);
				MusicDialog musicDialog = QPlayUtil.musicDialog;
				switch (id) {
					case 22:// 上一首
					case R.id.btn_play_prev:
						if (mAif.checkNetworkState()) {
							if (musicDialog != null && musicDialog.isShowing()) {
								musicDialog.onReceiveData(3, 0);
							}
							xiMaPlayer.playPre();
						} else {
							setNoNetLocalMusic(str);
						}

						break;
					case R.id.btn_play_next:
					case 23:// 下一首
						if (mAif.checkNetworkState()) {
							if (musicDialog != null && musicDialog.isShowing()) {
								musicDialog.onReceiveData(3, 0);
							}
							xiMaPlayer.playNext();
						} else {
							setNoNetLocalMusic(str);
						}

						break;

					case 28:
						MusicConfigs.xiMaSignPlayMode = 2;
						sendXMMusicData();
						break;

					case 27:
						MusicConfigs.xiMaSignPlayMode = 1;
						sendXMMusicData();

						break;
					case 26:
						MusicConfigs.xiMaSignPlayMode = 3;
						sendXMMusicData();
						break;
					case 68:
					case R.id.btn_play_action:
						if (mAif.checkNetworkState()) {
							// Pausing sets userClickXMPause and playing clears it before the
							// source request. The toggle here does not redraw the button.
							if (xiMaPlayer.isPlaying()) {
								xiMaPlayer.pause();
								MusicConfigs.userClickXMPause = true;
							} else {
								MusicConfigs.userClickXMPause = false;

								VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
									@Override
									public void onResult(int moduleName, boolean mResult) {
										if (mResult) {
											xiMaPlayer.play();
										}
									}

									@Override
									public void onInterrupt(int moduleName, boolean mInterrupt) {

									}
								});

							}
						} else {
							setNoNetLocalMusic(str);
						}
						break;
					case 24:// 播放
						if (!xiMaPlayer.isPlaying()) {
							MusicConfigs.userClickXMPause = false;
							VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
								@Override
								public void onResult(int moduleName, boolean mResult) {
									if (mResult) {
										xiMaPlayer.play();
										controlPlayButtonState(true);
										if (musicDialog != null && musicDialog.isShowing()) {
											musicDialog.updateXiMaMusic();
										}
									}
								}

								@Override
								public void onInterrupt(int moduleName, boolean mInterrupt) {

								}
							});
						}
						break;
					case 30:// 暂停
						if (xiMaPlayer.isPlaying()) {
							xiMaPlayer.pause();
						}
						controlPlayButtonState(false);
						if (musicDialog != null && musicDialog.isShowing()) {
							musicDialog.updateXiMaMusic();
						}
						break;
					case 31:
					case 32:// 继续 设置图片
						if (!xiMaPlayer.isPlaying()) {
							VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
								@Override
								public void onResult(int moduleName, boolean mResult) {
									if (mResult) {
										xiMaPlayer.play();
										controlPlayButtonState(true);
										MusicConfigs.userClickXMPause = false;
										if (musicDialog != null && musicDialog.isShowing()) {
											musicDialog.updateXiMaMusic();
										}
									}
								}

								@Override
								public void onInterrupt(int moduleName, boolean mInterrupt) {

								}
							});
						}

						break;

					case 44:
						MusicConfigs.xiMaSignPlayMode = 0;
						sendXMMusicData();
						break;
				}
		}
	}

	/**
	 * Fallback when an online command cannot run. If MusicConfigs finds local music, the local
	 * player is fetched again, a no-network alert is shown and page 10017 opened; otherwise str is
	 * shown as an alert.
	 */
	private void setNoNetLocalMusic(String str) {
		if (MusicConfigs.isLocalMusic(mBaseActivity)) {
			mediaPlayBase = LocalMusicPlayer.getInstance(mContext);
			mBaseActivity.showAlert(R.string.music_net_no_network_toast);
			mAif.showPage(1, 10017, null, true, null, null);

		} else {
			((MainActivity) mContext).showAlert(str);
		}
	}

	/**
	 * Each of these three helpers sends code 29 to its music page (10016, 10018 or 10017) only
	 * when that page is the current one.
	 */
	private void sendQplayData() {
		if (mBaseActivity.getCurrentPagePosition() == 10016) {
			mBaseActivity.sendToPage(10016, 29, null);
		}
	}
	private void sendXMMusicData() {
		if (mBaseActivity.getCurrentPagePosition() == 10018) {
			mBaseActivity.sendToPage(10018, 29, null);
		}

	}


	private void sendTocalMusicData() {
		if (mBaseActivity.getCurrentPagePosition() == 10017) {
			mBaseActivity.sendToPage(10017, 29, null);
		}
	}

	/**
	 * Type 56 is handled for any sender; all other types only when fromID is this page's position
	 * (1). The music command types 22, 23, 24, 26, 27, 28, 30, 31, 44 and 68 forward to
	 * controlMusicSelect. Types 101 to 122 coordinate muting, and the 200-range types report
	 * battery, Bluetooth, link and network changes.
	 */
	@Override
	public void onReceiveData(int fromID, int type, Object object) {
		super.onReceiveData(fromID, type, object);
		// 根据车机限行判断
		if (type == 56) {

			boolean isLimit = (boolean) object;
			// While restricted, only the home and company shortcuts without a saved address are
			// disabled and greyed; with an address they stay usable. Lifting the restriction
			// re-enables only those same unset shortcuts.
			if (isLimit) {// 限行
				if (UserMsg.getHomeAddress() == null) {
					layout_page_one.findViewById(R.id.page_one_gohome).setEnabled(false);
					tv_home.setTextColor(mContext.getResources().getColor(R.color.limit_text_color));
					iv_home.setImageResource(R.drawable.home_ic_home01);
				}
				if (UserMsg.getComAddress() == null) {
					layout_page_one.findViewById(R.id.page_one_gocompany).setEnabled(false);
					tv_company.setTextColor(mContext.getResources().getColor(R.color.limit_text_color));
					iv_company.setImageResource(R.drawable.home_ic_company01);
				}
			} else {
				if (UserMsg.getHomeAddress() == null) {
					layout_page_one.findViewById(R.id.page_one_gohome).setEnabled(true);
					tv_home.setTextColor(mContext.getResources().getColor(R.color.gray));
					iv_home.setImageResource(R.drawable.home_wight_home);
				}
				if (UserMsg.getComAddress() == null) {
					layout_page_one.findViewById(R.id.page_one_gocompany).setEnabled(true);
					tv_company.setTextColor(mContext.getResources().getColor(R.color.gray));
					iv_company.setImageResource(R.drawable.home_wight_company);
				}

			}
		}


		if (fromID == getMyViewPosition()) {
			if (type == 1) {
                updateNewWeather((WeatherBean.DataBean) object);
			} else if (type == 63) {
				onWeatherTextChange((WeatherInfo) object);
			} else if (type == 2) {
				onWeatherDataLimtNumChange((String) object);

			} else if (type == 3) {
				LogManager.e("weaher", "weatherText2Sounds==" + weatherText2Sounds);
				if (MyPreferenceManager.getInstance(mContext).getHintWeatherMode()) {
					VoiceBroadcast.getInstance(mContext).addWeather(weatherText2Sounds, false);
				}

			} else if (type == 19) {
				// Guidance data swaps the idle location rows for the guidance rows, updates the
				// widget and sends turn data to the car. With Configs.whitelockState set, GUI data
				// is also sent and isHaveNacInfo set. When that state is off, the stop messages
				// are sent once if data had been sent before.
				ll_navi_top.setVisibility(View.GONE);
				page_one_dingwei_city.setVisibility(View.GONE);
				ll_navi_buttom.setVisibility(View.GONE);
				page_one_dingwei_city.setVisibility(View.GONE);
				ll_navi_top_data.setVisibility(View.VISIBLE);
				ll_navi_buttom_data.setVisibility(View.VISIBLE);
				onNaviGuidUpdate((NaviGuidInfo) object);
				sendTurnByTurnToCar((NaviGuidInfo) object);
				if (Configs.whitelockState) {
					isHaveNacInfo = true;
					sendGuiDataToCar((NaviGuidInfo) object);
				} else {
					if (isHaveNacInfo) {
						isHaveNacInfo = false;
						sendStopNaviToCar();
					}
				}

			} else if (type == 7) {
				// Guidance ended: restores the idle rows, sends the stop messages, zeroes the
				// guidance bar if it was created and clears isHaveNacInfo.
				ll_navi_top.setVisibility(View.VISIBLE);
				page_one_dingwei_city.setVisibility(View.VISIBLE);
				ll_navi_buttom.setVisibility(View.VISIBLE);
				page_one_dingwei_city.setVisibility(View.VISIBLE);
				ll_navi_top_data.setVisibility(View.GONE);
				ll_navi_buttom_data.setVisibility(View.GONE);
				sendStopNaviToCar();
				if (navi_currpoint_dis != null) {
					navi_currpoint_dis.setProgress(0);
				}
				isHaveNacInfo = false;
			} else if (type == 62) {
				sendStartNaviToCar();


			} else if (type == 5) {
				mDelayHandle.sendEmptyMessageDelayed(1, 1000);
			} else if (type == 8) {
				mDelayHandle.sendEmptyMessageDelayed(2, 1000);
			} else if (type == 11) {
				Message message = handler.obtainMessage();
				message.what = 22;
				handler.sendMessage(message);
			} else if (type == 118) {
				// End of a voice session (118). It acts only when none of the local voice,
				// Configs.isRvcState or call states is set. Music paused by 117 is resumed with
				// code 32 unless exit audio is pending or Configs.isAiNeedMusicStop asks to keep
				// it stopped; that flag is then cleared. Muted news is resumed only if its page is
				// still current.
				LogManager.d("pcm", " AITALK_ENDMUTE :  " + "=isAitalkMute = " + Configs.isAitalkMute + ", isNewsMute = " + isNewsMute + ", newsMutePos = " + newsMutePos);
				if(!Configs.isLocalVRState && !Configs.isRvcState && !Configs.isTelphoneState) {
					if (Configs.isAitalkMute && !isExitAudio) {
						LogManager.d("pcm", " AITALK_ENDMUTE  isTelphoneState" + Configs.isTelphoneState + "isAiNeedMusicStop:" + Configs.isAiNeedMusicStop);

						if (!Configs.isTelphoneState) {
							if (!Configs.isAiNeedMusicStop) {
								controlMusicSelect(32);
							}
							Configs.isAiNeedMusicStop = false;
						} else {
							isPhoneMute = true;
						}

					}
					if (isNewsMute) {
						isNewsMute = false;
						if (newsMutePos == mBaseActivity.getCurrentPagePosition()) {
							OutRecordingManager.setNewPlayStatue(mBaseActivity, newsMutePos);
						}
						newsMutePos = 0;
					}
					Configs.isAitalkMute = false;
				}
			} else if (type == 117) {
				// Start of a voice session (117). If any of the three players is playing,
				// isAitalkMute records that this page paused it, which 118 relies on to resume.
				LogManager.d("pcm", " AITALK_STARTMUTE : " + "mediaPlayBase.isPlaying():" + mediaPlayBase.isPlaying());
				if(mediaPlayBase.isPlaying() ||mBaseActivity.getPlayState() == 3||
						XiMaPlayer.getInstance(mContext).isPlaying() ) {
					LogManager.d("pcm", " AITALK_STARTMUTE : ");
					Configs.isAitalkMute = true;
					controlMusicSelect(30);
				}
				if (Configs.NEWSPLAY) {
					isNewsMute = true;
					newsMutePos = mBaseActivity.getCurrentPagePosition();
					OutRecordingManager.setNewPlayStatue(mBaseActivity, newsMutePos);
				}
			} else if (type == 119) {
				// Exit audio (119). Playing music is paused, and isExitAudio may be set. With
				// nothing playing, isExitAudio is still set when exactly one of isPhoneMute and
				// isAitalkMute is true, so music already paused for a call or a voice session is
				// resumed by 120 instead of 101 or 118.
				if(mediaPlayBase.isPlaying() || mBaseActivity.getPlayState() == 3||XiMaPlayer.getInstance(mContext).isPlaying()  ){
					setExitAudio();
					controlMusicSelect(30);
				} else {
					if(isPhoneMute && !Configs.isAitalkMute) {
						setExitAudio();

					} else if(!isPhoneMute && Configs.isAitalkMute){
						setExitAudio();

					}
				}

				LogManager.d("pcm", "isExitAudio --- " + isExitAudio);
				if (Configs.NEWSPLAY) {
					isNewsMute = true;
					newsMutePos = mBaseActivity.getCurrentPagePosition();
					OutRecordingManager.setNewPlayStatue(mBaseActivity, newsMutePos);
				}

			} else if (type == 120) {
				// Exit audio finished (120). It resumes only playback that 119 marked, then
				// restores muted news if its page is still current.
				if (isExitAudio) {
					isExitAudio = false;
					controlMusicSelect(32);
				}
				if (isNewsMute) {
					isNewsMute = false;
					if (newsMutePos == mBaseActivity.getCurrentPagePosition()) {
						OutRecordingManager.setNewPlayStatue(mBaseActivity, newsMutePos);
					}
					newsMutePos = 0;
				}
			} else if (type == 121) {
				if (Configs.NEWSPLAY) {
					isNewsMute = true;
					newsMutePos = mBaseActivity.getCurrentPagePosition();
					OutRecordingManager.setNewPlayStatue(mBaseActivity, newsMutePos);
				}
			} else if (type == 122) {
				if (isNewsMute) {
					isNewsMute = false;
					if (newsMutePos == mBaseActivity.getCurrentPagePosition()) {
						// Unlike the 118 and 120 paths, this sends code 29 to the news page rather
						// than calling OutRecordingManager.setNewPlayStatue.
						mBaseActivity.sendToPage(newsMutePos, 29, null);
					}
					newsMutePos = 0;
				}
			} else if (type == 20) {
				setMianBanMessage();
			} else if (type == 22) {
				controlMusicSelect(22);
			} else if (type == 68) {
				controlMusicSelect(68);
			} else if (type == 23) {
				controlMusicSelect(23);
			} else if (type == 24) {
				controlMusicSelect(24);
			} else if (type == 26) {
				controlMusicSelect(26);
			} else if (type == 27) {
				controlMusicSelect(27);
			} else if (type == 28) {
				controlMusicSelect(28);

			} else if (type == 44) {
				controlMusicSelect(44);

			} else if (type == 30) {// 暂停
				controlMusicSelect(30);

			} else if (type == 31) {// 继续
				VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(1, new OnSourceResponseListener() {
					@Override
					public void onResult(int moduleName, boolean mResult) {
						if (mResult) {
							controlMusicSelect(31);
						}
					}

					@Override
					public void onInterrupt(int moduleName, boolean mInterrupt) {

					}
				});


			} else if (type == 901) {
				controlPlayButtonState(false);
			} else if (type == 40) {
				controlPlayButtonState(false);
			} else if (type == 41) {
				controlPlayButtonState(true);
			} else if (type == 46) {// 播放音乐为空
				// Empty play list for source 1 (46). The widget falls back to the music icon with
				// no artwork, the source is reset to 0 and the bar cleared, all only when the text
				// views exist.
				if (MusicConfigs.recordMusicPlay == 1) {
					controlPlayButtonState(false);
					if (singer != null && songname != null
							&& top_layout != null) {
						home_music_singer_lay.setVisibility(View.GONE);
						home_music_icon.setVisibility(View.VISIBLE);
						top_layout.setBackgroundResource(0);
						MusicConfigs.recordMusicPlay = 0;// 没有播放音乐重设0
						if (home_music_progress != null) {
							home_music_progress.setProgress(0);
						}
					}
				}
			} else if (type == 45) {

				if (isHaveNacInfo) {
					isHaveNacInfo = false;
					sendStopNaviToCar();
				}

			} else if(type == 203){
				// A call log change is re-read after 1 s through message 28 rather than at once.
				handler.sendEmptyMessageDelayed(28, 1000);

			} else if (type == 200) {

				if (View.INVISIBLE == iv_state_electric.getVisibility()) {
					iv_state_electric.setVisibility(View.VISIBLE);
				}
				if (View.INVISIBLE == tv_state_electric.getVisibility()) {
					tv_state_electric.setVisibility(View.VISIBLE);
				}
				Intent intent = (Intent) object;
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// Battery percentage from the broadcast extras: level 45 of scale 50 gives 90.
				// Status 2 or 5 (the BatteryManager charging and full values) shows the bolt.
				int power = (level * 100) / scale;
				int status = intent.getIntExtra("status", 1);
				boolean isCharging = status == 2
						|| status == 5;

				// 充电状态
				if (isCharging) {
					iv_state_bolt.setVisibility(View.VISIBLE);
				} else {
					iv_state_bolt.setVisibility(View.GONE);
				}
				boolean changeStatus = false;
				// 电池状态 1：低电量（红色）2：充电（绿色）3：其他（灰色）
				int state;
				// Low wins over charging: at 15% while charging the icon is red, at 60% charging
				// it is green, and at 60% not charging it is grey. The drawable is swapped only
				// when the state differs from lastPowerStatus, and message 26 is sent only when
				// the state or the percentage changed.
				if (power <= powerAlert) {
					state = 1;
				} else if (isCharging) {
					state = 2;
				} else {
					state = 3;
				}
				if (lastPowerStatus != state) {
				switch (state) {
					case 1:
						iv_state_electric.setImageResource(R.drawable.home_battery_red);
						break;
					case 2:
						iv_state_electric.setImageResource(R.drawable.home_battery_green);
						break;
					case 3:
						iv_state_electric.setImageResource(R.drawable.home_battery_grey);
						break;
				}
					lastPowerStatus = state;
						changeStatus = true;
				}

				if (changeStatus || lastPowerSize != power) {
					Message message = handler.obtainMessage();
					message.what = 26;
					message.obj = power;
					handler.sendMessage(message);
					lastPowerSize = power;

				}

			} else if (type == 206) {
				// Bluetooth connect and disconnect (206/207) send a release-BT-music message with
				// 1 or 2 over the link when the activity's video record is full screen. A
				// disconnect while a car is connected also sets MusicConfigs.isConnectCar.
				iv_state_bluetooth.setVisibility(View.VISIBLE);
				Configs.isConnectCarBT = true;
				//后台 A2DP
				if (mBaseActivity.getVideoRecord().isFullScreen()) {
					WLMuManager.getInstance(mContext).sendData(JsonStringUtils.toReleaseBtMusic(1));
				}

			} else if (type == 207) {
				iv_state_bluetooth.setVisibility(View.GONE);
				Configs.isConnectCarBT = false;
				if (Configs.isConnectCar) {
					MusicConfigs.isConnectCar = true;
				}
				//后台 A2DP
				if (mBaseActivity.getVideoRecord().isFullScreen()) {
					WLMuManager.getInstance(mContext).sendData(JsonStringUtils.toReleaseBtMusic(2));
				}

			} else if (type == 212) {
				iv_state_link.setVisibility(View.VISIBLE);
			} else if (type == 213) {
				iv_state_link.setVisibility(View.GONE);
				// Link lost (213). When the disclaimer is accepted, no car is connected, the guide
				// was shown and SharedPreMask is false, a showing pop dialog is re-shown and the
				// guide image removed.
				if (Configs.isHideDisclaimer && !Configs.isConnectCar && Configs.isShowGuide && !MyPreferenceManager.getInstance(mContext).getBoolean("SharedPreMask", false)) {

					if (PopDialogManager.getInstance(mContext).isShowing()) {
						PopDialogManager.getInstance(mContext).reShowDialog();
					}
					mBaseActivity.removeGuideImage();
				}

			} else if (type == 47) {// 在线地址解析
				// Fixes are applied only while the idle location row is visible, so fixes during
				// guidance leave the hidden label alone.
				if (ll_navi_top.getVisibility() == View.VISIBLE) {
					updateLocation((Location) object);
				}

			} else if (type == 214) {// wifi
				// Wifi or mobile connect (214/215) refreshes the login and reloads the weather.
				// Loss of network (216) hides the icon and pauses a playing XiMaPlayer as if the
				// user had paused it. It also tells page 10018 with code 55 and replaces the
				// restriction text with a prompt to enable the network.
				refershToken();
				iv_state_netWork.setVisibility(View.VISIBLE);
				iv_state_netWork.setImageResource(R.drawable.home_state_wifi);
				WeatherNewManager.getInstance().updateWeather();
			} else if (type == 215) {// 网络
				refershToken();
				iv_state_netWork.setVisibility(View.VISIBLE);
				iv_state_netWork.setImageResource(R.drawable.home_state_mobile);
				WeatherNewManager.getInstance().updateWeather();

			} else if (type == 216) {
				iv_state_netWork.setVisibility(View.GONE);
				MusicConfigs.isPlayed = false;
				if (XiMaPlayer.getInstance(mContext).isPlaying()) {
					MusicConfigs.userClickXMPause = true;
					XiMaPlayer.getInstance(mContext).pause();
					controlPlayButtonState(false);
					mBaseActivity.sendToPage(10018, 55, null);

				}
				//无网 不显示限行
				onWeatherDataLimtNumChange("请开启网络获取限行信息");
			} else if (type == 48) {// 刷新界面
				setQQPicture();
			} else if (type == 53) {// 刷新界面
				setXMPicture();
			} else if (type == 49) {
				showQPlayLoadingDialog();
			} else if (type == 50) {
				stopQPlayLoadingDialog();
			} else if (type == 225) {// 应用安装或卸载
				// The grid draws installed apps in colour; the all-apps dialog is built anew on its
				// next opening.
				moreAppAdapter.notifyDataSetChanged();
				mMoreAllAppDialog = null;
			} else if (type == 229) {
				int value = (int) object;
				// Value 2 re-applies the system UI flags after 500 ms, but only when the pager is
				// not on page 0.
				if (value == 2) {
					if (currentPosition != 0)
						handler.sendEmptyMessageDelayed(30, 500);
				}
			} else if (type == 51) {
				boolean isFistXiang;
				// isFistXiang is true only when object is the integer 1 and the overlay has been
				// closed at least once (isFirstToast false). The activity config is fetched again
				// only when it is false and the guide has not been shown.
				if (object == null || (int) object != 1 || isFirstToast) {
					isFistXiang = false;
				} else {
					isFistXiang = true;
				}
				if (!Configs.isShowGuide && !isFistXiang) {
					getActionGo();
				}
			} else if (type == 52) {
				if (action_framelayout.getVisibility() == View.VISIBLE) {
					cancleActionLeibiao();
				}
			} else if (type == 61) {
				// Disclaimer accepted (61): the main layout replaces the disclaimer, pending pop
				// dialogs are refreshed and the guide image is shown if it never was.
				lay_main_page.setVisibility(View.VISIBLE);
				lay_disclaimer.setVisibility(View.GONE);
				PopDialogManager.getInstance(mBaseActivity).refreshDialog();

				//未显示过引导，则显示掩膜
				if(!Configs.isShowGuide) {
					mBaseActivity.showGuideImage();
				}
			} else if (type == 102) {
				// Call ringing (102). If anything is playing, isPhoneMute records that this page
				// paused it; otherwise isAitalkMute is cleared. While Configs.isRvcState is set,
				// isExitAudio is cleared.
				if (AudioTrackBase.instance(mContext).isPlaying()|| mBaseActivity.getPlayState() == 3 ||
						XiMaPlayer.getInstance(mContext).isPlaying()) {
					LogManager.d("pcm", "TELPHONE_RING ");
					isPhoneMute = true;
					controlMusicSelect(30);
				} else {
					LogManager.d("pcm", "TELPHONE_RING  isAitalkMute ");
					Configs.isAitalkMute = false;
				}
				if(Configs.isRvcState) {
					isExitAudio = false;
				}
			} else if (type == 101) {
				// Call ended (101). It resumes with code 31 only if 102 paused the music and no
				// exit audio is pending; isPhoneMute is cleared either way.
				if (isPhoneMute && !isExitAudio) {
					controlMusicSelect(31);
				}
				isPhoneMute = false;


			} else if (type == 104) {

			isPhoneMute = false;

			} else if (type == 105) {

				isExitAudio = false;

			}


		}

	}

	/**
	 * isExitAudio is set unless Bluetooth to the car is connected and the video record is full
	 * screen. In that case 120 does not resume the music.
	 */
	private void setExitAudio() {
		if(!Configs.isConnectCarBT || !MainActivity.getInstance().getVideoRecord().isFullScreen()) {
			isExitAudio = true;
		}
	}

	/**
	 * The button's tag caches the last drawn state. A request equal to it returns early, which
	 * also skips repeating the car media notification. Otherwise the image is swapped, the tag
	 * stored and PCMManager told 1 for playing or 2 for paused. The tag is null before the first
	 * call, so the first call always draws and notifies.
	 */
	private void controlPlayButtonState(boolean isPlay) {
		Object tag = btn_play_action.getTag();
		if(tag != null && (boolean) tag == isPlay) {
			return;
		}
		if(isPlay) {
			btn_play_action.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_play));
		}else {
			btn_play_action.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_pause));
		}
		btn_play_action.setTag(isPlay);
		PCMManager.getInstance(mContext).notifyCarMediaState(1, isPlay ? 1 : 2);
	}

	/**
	 * Fills the weather card from one reply. Each part (current, forecast, location, air) is drawn
	 * only when present, so missing parts keep their previous text. The forecast shows the first
	 * day's night and day temperatures truncated to int; for example 3.7 and 12.2 give "3ºC/12ºC".
	 * A city name also starts an asynchronous restriction lookup, whose callback fills the limit
	 * text.
	 */
	private void updateNewWeather(WeatherBean.DataBean dataBean) {
		if (dataBean != null) {
			WeatherBean.CurrentWeatherBean currBean = dataBean.getCurrentWeather();
			if (currBean != null) {
				isGetWeather = true;
				// weatherInfo returns the label at index 0 and a drawable id as text at index 1,
				// which is parsed back to int.
				Object[] weatherInfo = WeatherData.weatherInfo(currBean.getWeather(), WeatherUtil.isNight());
				tvNewWeather.setText(weatherInfo[0].toString());

				ivNewWeather.setImageResource(Integer.parseInt(weatherInfo[1].toString()));
				tvNewWeatherError.setVisibility(View.GONE);
			}
			List<WeatherBean.ForecastBean> forecast = dataBean.getForecast();
			if (forecast != null && forecast.size() > 0) {
				WeatherBean.ForecastBean forecastBean = forecast.get(0);
				int nightTemp = (int) forecastBean.getNightTemperature();
				int dayTemp = (int) forecastBean.getDayTemperature();
				StringBuilder weatherMsg = new StringBuilder();
				weatherMsg.append(nightTemp).append("º").append("C")
						.append("/")
						.append(dayTemp).append("º").append("C");
				tvNewWeatherTemperature.setText(weatherMsg);
			}

			WeatherBean.LocationBean location = dataBean.getLocation();
			if (location != null) {
				String city = location.getCityname();
				if (!TextUtils.isEmpty(city)) {
					llNewWeatherArea.setVisibility(View.VISIBLE);
					tvNewWeatherArea.setText(city);
					WeatherNewManager.getInstance().getDayLimitInfo(city,new WeatherCallback() {
						@Override
						public void onDayLimitNotify(String limitLineStr) {
							onWeatherDataLimtNumChange(limitLineStr);
						}
					});
				}
			}
			WeatherBean.WeatherAirBean weatherAirBean = dataBean.getWeatherAir();
			if (weatherAirBean != null) {
				if (weatherAirBean.getDesc() != null) {
					tvNewWeatherAirQuality.setVisibility(View.VISIBLE);
					tvNewWeatherAirQualityValue.setText(weatherAirBean.getAqi() + "");
					tvNewWeatherAirQuality.setText(weatherAirBean.getDesc());

					// The AQI colour is set on the view's existing background, so the layout must
					// give this view a GradientDrawable background or the cast fails.
					GradientDrawable backgroundColor = (GradientDrawable) tvNewWeatherAirQuality.getBackground();
					backgroundColor.setColor(WeatherData.airIndexColor(weatherAirBean.getAqi()));

					tvNewWeatherAirQuality.setBackground(backgroundColor);

				}
			}
		}

	}


	/**
	 * Broadcasts a weather sentence the first time the weather hint mode is on. After that
	 * isFirstPlay stays false for the page's life.
	 */
	private void playWeatherStr(String weatherStr) {
		if (isFirstPlay) {
			if (MyPreferenceManager.getInstance(mContext).getHintWeatherMode()) {
				VoiceBroadcast.getInstance(mContext).addWeather(weatherStr, true);
				isFirstPlay = false;
			}
		}
	}

	/**
	 * Writes the formatted weather index, a non-breaking space, the temperature and ℃ into
	 * weather_message. A null info leaves the old text.
	 */
	public void onWeatherTextChange(WeatherInfo curWeatherInfo) {
		if (curWeatherInfo != null) {

			weather_message.setText(Html.fromHtml("<font>"
					+ mWeatherManager.formatWeatherIndex(curWeatherInfo)
					+ "&nbsp;" + curWeatherInfo.getTemperature()
					+ "℃</font>"));
		}
	}

	/**
	 * Empty content leaves the previous text. A three-character value keeps its characters at
	 * positions 0 and 2, so "4,9" becomes the today prefix plus "4/9". The no-restriction city
	 * text goes through Html, and anything else, such as the offline prompt, is shown as it is.
	 */
	public void onWeatherDataLimtNumChange(String content) {


		if (!TextUtils.isEmpty(content)) {
			weather_limt_num.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
			if(content.length() == 3){
				String limitLineStr = mContext.getResources().getString(R.string.today_limitline) + content.charAt(0) + "/" + content.charAt(2);
				weather_limt_num.setText(limitLineStr);
		}else if(content.equals(mContext.getString(R.string.str_no_limit_line_city))){
			weather_limt_num.setText(Html.fromHtml("<font>"	+ content + "</font>"));
		}else{
			weather_limt_num.setText(content);
		}

	}
	}


	// 导航信息更新
	public void onNaviGuidUpdate(NaviGuidInfo naviGuidInfo) {
		// The guidance views are looked up on each update. navi_currpoint_dis is kept in a field
		// so type 7 can reset it.
		if (naviGuidInfo != null) {
			TextView navi_curroad_name = (TextView) layout_page_one.findViewById(R.id.navi_curroad_name);
			ImageView navi_cur_icon = (ImageView) layout_page_one.findViewById(R.id.navi_cur_icon);
			TextView navi_action_dis = (TextView) layout_page_one.findViewById(R.id.navi_action_dis);
			TextView navi_remain_dis = (TextView) layout_page_one.findViewById(R.id.navi_remain_dis);
			TextView navi_remain_time = (TextView) layout_page_one.findViewById(R.id.navi_remain_time);
			navi_currpoint_dis = (ProgressBar) layout_page_one.findViewById(R.id.navi_currpoint_dis);
			navi_curroad_name.setText(naviGuidInfo.getNextName()); // 下一个拐点



			navi_cur_icon.setImageResource(NaviManager.getInstance(mContext).getNaviGuidIcon(naviGuidInfo));

			navi_action_dis.setText(naviGuidInfo.getDistanceToCurrPoint()); // 距离下一转弯距离


			// Remaining time is in seconds. At 60 or more it shows whole minutes, so 125 gives
			// "2min" with the 14dip span over "2". Below 60, 45 gives "45s" with the span over
			// "45".
			int time = Integer.valueOf(naviGuidInfo.getRemainTime());
            SpannableString timeStyle;
			if(time >= 60){
				String timeTmp = String.format("%1$smin", time / 60);
				timeStyle = new SpannableString(timeTmp);
				timeStyle.setSpan(new AbsoluteSizeSpan(14,true),0,timeTmp.length() - 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}else{
				String timeTmp = String.format("%1$ss", time);
				timeStyle = new SpannableString(timeTmp);
				timeStyle.setSpan(new AbsoluteSizeSpan(14,true),0,timeTmp.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
			navi_remain_time.setText(timeStyle); //剩余时间
			String disTmp = naviGuidInfo.getRemainDistance();
			SpannableString disStyle = new SpannableString(disTmp);
			// The unit is taken from the last two characters. "12.5km" puts the span over "12.5",
			// and any other ending, such as "800m", puts it over all but the last character
			// ("800"). An empty distance leaves the previous text.
			if(!TextUtils.isEmpty(disTmp)){
				String unitTmp = disTmp.substring(disTmp.length() - 2);
				if("km".equalsIgnoreCase(unitTmp)){
					disStyle.setSpan(new AbsoluteSizeSpan(14,true),0,disTmp.length() - 2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}else{
					disStyle.setSpan(new AbsoluteSizeSpan(14,true),0,disTmp.length() - 1,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
				navi_remain_dis.setText(disStyle); // 剩余距离
			}
			navi_currpoint_dis.setProgress(naviGuidInfo.getPercentToCurrPoint()); //到转向点距离
		}

	}

	/**
	 * Draws one dot per pager page, with the first selected. -2 is WRAP_CONTENT for both sizes,
	 * and the 8 px side padding spaces the dots.
	 */
	private void createPoint(int widgetCount) {
		ll_main_point.removeAllViews();// 移除所有，保证连点击多次不会效果叠加
		for (int i = 0; i < widgetCount; i++) {
			ImageView view = new ImageView(mContext);
			if (i == 0) {// 默认第一 显示选中
				view.setImageResource(R.drawable.home_widget_select);
			} else {
				view.setImageResource(R.drawable.home_widget_normal);
			}
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-2, -2);

			view.setPadding(8, 0, 8, 0);
			ll_main_point.addView(view, p);
		}
	}

	/**
	 * Only page 1 sets up the prev, play and next focus chain for key navigation; other pages
	 * leave focus as it was.
	 */
	private void setWidgetPage(int currentPosition) {

		if (currentPosition == 1) {

			btn_play_prev.setNextFocusRightId(R.id.btn_play_action);
			btn_play_action.setNextFocusRightId(R.id.btn_play_next);
			btn_play_next.setNextFocusLeftId(R.id.btn_play_action);
			btn_play_action.setNextFocusLeftId(R.id.btn_play_prev);
		}

	}

	/**
	 * Redraws the music widget and play button for the current source. The local branch waits 50
	 * ms on the handler before reading the player, while the other two read at once.
	 * musicIsPlaying mirrors the drawn state.
	 */
	private void setMianBanMessage() {
		if (MusicConfigs.recordMusicPlay == 2) {

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setLocalSong();
					if (!mediaPlayBase.isPlaying()) {
						controlPlayButtonState(false);// 暂停图片
						musicIsPlaying = false;
					} else {
						controlPlayButtonState(true);
						musicIsPlaying = true;
					}
				}
			}, 50);

		} else if (MusicConfigs.recordMusicPlay == 1) {
			setQQsong();
			if (mBaseActivity.getPlayState() == 3) {
				controlPlayButtonState(true);
				musicIsPlaying = true;
			} else {
				controlPlayButtonState(false);
				musicIsPlaying = false;

			}
		} else if (MusicConfigs.recordMusicPlay == 3) {
			setXMsong();
			if (XiMaPlayer.getInstance(mContext).isPlaying()) {

				controlPlayButtonState(true);
				musicIsPlaying = true;
			} else {
				controlPlayButtonState(false);
				musicIsPlaying = false;
			}

		}
	}


	private ScaleRelativeLayout top_layout;

	/**
	 * Needs the text views and a non-empty MusicConfigs.playMusicList. playIndex is used as it is,
	 * so it must be within that list. It always draws the playing button, then the artwork.
	 */
	private void setQQsong() {
		if (singer == null || songname == null || top_layout == null || MusicConfigs.playMusicList == null
				|| MusicConfigs.playMusicList.size() == 0) {
			return;
		}
		home_music_singer_lay.setVisibility(View.VISIBLE);
		home_music_icon.setVisibility(View.GONE);

		singer.setText(MusicConfigs.playMusicList.get(MusicConfigs.playIndex).Artist + "");
		songname.setText(MusicConfigs.playMusicList.get(MusicConfigs.playIndex).Name + "");

		songname.postInvalidate();
		singer.postInvalidate();
		controlPlayButtonState(true);
		setQQPicture();
	}

	/**
	 * Uses the cached album bitmap, passed through BitmapFillet.fillet, as the widget background,
	 * or the default background when none is cached.
	 */
	private void setQQPicture() {
		if(MusicConfigs.qqSongAlbumIcon != null) {
			Bitmap fillBitmap = BitmapFillet.fillet(547120, MusicConfigs.qqSongAlbumIcon, 4);
			top_layout.setBackground(new BitmapDrawable(fillBitmap));
		} else {
			top_layout.setBackgroundResource(R.drawable.home_moren_bg);
		}
	}

	/**
	 * The default background is always set for local tracks.
	 */
	private void setLocalSong() {
		if (singer == null || songname == null || top_layout == null) {
			return;
		}
		home_music_singer_lay.setVisibility(View.VISIBLE);
		home_music_icon.setVisibility(View.GONE);

		singer.setText(mediaPlayBase.getSinger());
		songname.setText(mediaPlayBase.getSong());
		songname.postInvalidate();
		singer.postInvalidate();
		top_layout.setBackgroundResource(R.drawable.home_moren_bg);

	}

	/**
	 * The text layout is shown even when the list is empty or xiMaPlayIndex is out of range; in
	 * that case the previous titles stay.
	 */
	private void setXMsong() {
		if (singer == null || songname == null || top_layout == null) {
			return;
		}
		home_music_singer_lay.setVisibility(View.VISIBLE);
		home_music_icon.setVisibility(View.GONE);
		List<XiMaMusicInfo> playList = XiMaPlayer.getInstance(mContext).getMusicList();
		if (playList.size() == 0 || MusicConfigs.xiMaPlayIndex >= playList.size()) {
			return;
		}
		songname.setText(playList.get(MusicConfigs.xiMaPlayIndex).getTrackTitle());
		singer.setText(playList.get(MusicConfigs.xiMaPlayIndex).getNickname());
		songname.postInvalidate();
		singer.postInvalidate();

	}

	private void setXMPicture() {
		if(MusicConfigs.xmlyBoardBitmap != null) {
			Bitmap fillBitmap = BitmapFillet.fillet(547120, MusicConfigs.xmlyBoardBitmap, 4);
			top_layout.setBackground(new BitmapDrawable(fillBitmap));
		} else {
			top_layout.setBackgroundResource(R.drawable.home_moren_bg);
		}
	}


	/**
	 * Sends two messages over the link: stop guidance, then navigation state 2. sendStartNaviToCar
	 * sends state 1.
	 */
	private void sendStopNaviToCar() {

		WLMuManager.getInstance(mContext).sendData(JsonStringUtils.toStopNaviToCar());
		WLMuManager.getInstance(mContext).sendData(JsonStringUtils.toNaviState(2));
	}

	private void sendGuiDataToCar(NaviGuidInfo naviGuidInfo) {

		WLMuManager.getInstance(mContext).sendData(JsonStringUtils.toGuiDataToCar(naviGuidInfo));

	}

	// 销毁进度条 线程控制
	private void destroyMusicProgressThread() {
		// Removing the callbacks and nulling runnable lets a later viewWillAppear start a fresh
		// loop.
		if (handler != null) {
			handler.removeCallbacks(runnable);
			runnable = null;
		}
	}

	/** 显示进度圈 */
	private void showQPlayLoadingDialog() {
		// Visibility is changed only when it differs, so repeated type 49 messages change nothing
		// once the spinner is visible.
		if (qPlayLoadingDialog != null) {
			if (qPlayLoadingDialog.getVisibility() != View.VISIBLE) {

				qPlayLoadingDialog.setVisibility(View.VISIBLE);

			}
		}
	}

	/** 结束进度圈 */
	private void stopQPlayLoadingDialog() {
		if (qPlayLoadingDialog != null) {
			if (qPlayLoadingDialog.getVisibility() != View.GONE) {
				qPlayLoadingDialog.setVisibility(View.GONE);

			}
		}

	}

	/**
	 * Without an icon yet, this fetches the activity config. On code 200 it stores iconImgUrl and
	 * the two relation flags in MainApplication. It then requests the icon with type 1 when a car
	 * is connected and either flag is true, or with type 2 when not connected and
	 * notRelatedActivity is true. A null result clears ishaveImg, and a non-zero response changes
	 * nothing. With an icon already present, it re-opens the dialog automatically when connected
	 * and isActionTanChu allows.
	 */
	private void getActionGo() {
		SearchProvider provider = new SearchProvider(mContext);
		provider.setOnProviderListener(new OnProviderListener() {

			@Override
			public void onReadResponse(int requestCode, int responseCode) {

			}
			@Override
			@SuppressWarnings({"unchecked"})
			public void onProviderResponse(int requestCode, int responseCode, ProviderResult result) {
				if (responseCode == 0) {
					if (result != null) {
						try {
							JSONObject json = new JSONObject(result.getResponseStr());
							if (json.getInt("code") == 200) {
								JSONObject getjson = json.getJSONObject("data");
								iconImgUrl = getjson.getString("iconImg");
								MainApplication.relatedActivity = getjson.getBoolean("relatedActivity");
								MainApplication.notRelatedActivity = getjson.getBoolean("notRelatedActivity");
								if (Configs.isConnectCar) {
									if (MainApplication.notRelatedActivity) {
										getActionIcon(1);
									} else {
										if (MainApplication.relatedActivity) {
											getActionIcon(1);
										}
									}

								} else {
									if (MainApplication.notRelatedActivity) {
										getActionIcon(2);
									}

								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						ishaveImg = false;
					}
				}
			}
		});

		if(!isHaveActionIcon){
			provider.search("https://service.launcher.example/welink/activity/entry/getConfig");
		}else{
			// 弹出最后一次未关闭的活动
			if (Configs.isConnectCar) {
				if (MyPreferenceManager.getInstance(mBaseActivity).getBoolean("isActionTanChu",true)) {
					MainApplication.isShouDongClickActionIcon = false;
					showActionDialog();
				}
			}

		}

	}

	/**
	 * Downloads the icon on a new thread and hands the bitmap to the main handler as message 50,
	 * where the views are updated. ishaveImg is set before the download starts.
	 */
	private void getActionIcon(int index) {
		this.type = index;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ishaveImg = true;
				Bitmap bitmap = CommonUtil.getBitmap(iconImgUrl);
				Message msg = new Message();
				msg.what = 50;
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Closes an open overlay, then requests the activity list for relation 2 (car connected) or 1;
	 * updateProviderListener then shows the slideshow or the failure dialog. Manual opens hide the
	 * settings switch and show a loading dialog, while automatic ones show the switch.
	 * FeedBackDialog and ActionLoadDialog are created once and reused. The close and switch
	 * listeners are set again on every call, replacing the previous ones.
	 */
	public void showActionDialog() {
		if (action_framelayout.getVisibility() == View.VISIBLE) {
			cancleActionLeibiao();
		}
		if (null == actionDialog) {
			actionDialog = new FeedBackDialog(mContext);
		}


		dotLayout.removeAllViews();

		//手动点击图标，不显示弹窗开关
		if(MainApplication.isShouDongClickActionIcon) {
			setting_action_kaiguan.setVisibility(View.GONE);
		}else {
			setting_action_kaiguan.setVisibility(View.VISIBLE);
		}
		SearchProvider provider = new SearchProvider(mContext);
		provider.setOnProviderListener(updateProviderListener);
		if (Configs.isConnectCar) {
			url = 2;
		} else {
			url = 1;
		}
		// 手动点击时显示加载框
		if(MainApplication.isShouDongClickActionIcon) {
			if (null == actionLoadDialog) {
				actionLoadDialog = new ActionLoadDialog(mContext);
			}
			actionLoadDialog.show();
		}

		provider.search("https://service.launcher.example/welink/activity/get?relation=" + url + "");

		action_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancleActionLeibiao();
			}
		});

		setting_action_kaiguan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FilterObj obj = new FilterObj();
				obj.setFlag(3);
				((MainActivity) mContext).showPage(1, 10014, obj, true, null, null);

			}
		});
	}

	/** 活动加载失败 */
	private void setActionTimer() {
		// Failure path: hides the overlay, cancels any earlier countdown and closes the loading
		// dialog. The failure dialog appears only if showActionDialog already created
		// actionDialog. In that case a daemon Timer ticks handler1 every second from now, which
		// closes the dialog after the third tick.
		action_framelayout.setVisibility(View.GONE);

		if (navTimer != null) {
			navTimer.cancel();
			navTimer = null;
		}
		if (actionLoadDialog != null) {
			if (actionLoadDialog.isShowing()) {
				actionLoadDialog.dismiss();
			}
		}
		if (actionDialog != null) {
			actionDialog.setTip(1, "加载失败，请稍后再试");
			actionDialog.setImg(R.drawable.nav_ic_load_fail);

			actionDialog.show();
			actionCount = 2;
			navTimer = new Timer(true);
			navTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 3;
					handler1.sendMessage(message);
				}
			}, 0, 1000);
		}

	}

	/** 图标点击取消 弹框和图标不被点击 */
	private void cancleActionLeibiao() {
	 	// Closing the overlay also clears isFirstToast for type 51 and the manual flag, stops the
	 	// slideshow and frees its bitmaps; a later showActionDialog loads them again.
	 	isFirstToast = false;
		MainApplication.isShouDongClickActionIcon = false;
		action_framelayout.setVisibility(View.GONE);
		action_lunbo.stopPlay();
		// 清楚bitmap缓存
		action_lunbo.destoryBitmaps();

	}


	private void sendStartNaviToCar() {
		WLMuManager.getInstance(mContext).sendData(JsonStringUtils.toNaviState(1));
	}

	/**
	 * Runs only while a car is connected. The current speed is multiplied by 3.6 and rounded, so
	 * 10 gives 36. Progress through the maneuver is a percentage with one decimal: length 500 with
	 * 123 left gives round(754) / 10 = 75.4. The remaining time is sent as HH:MM:SS from
	 * formatTime, and the other fields are passed unchanged.
	 */
	private void sendTurnByTurnToCar(NaviGuidInfo naviGuidInfo) {
		if (Configs.isConnectCar) {
			int speedLimit = naviGuidInfo.getLimitSpeed();
			int currentSpeed = (int) Math.round(naviGuidInfo.getIntCurrSpeed() * 3.6);
			double nextProgress = Math.round(((naviGuidInfo.getCurManeuverLength() - naviGuidInfo.getDistanceToTurn()) * 1.0) / naviGuidInfo.getCurManeuverLength() * 1000) / 10.0;
			String currentRoadName = naviGuidInfo.getName();
			int turnIcon = naviGuidInfo.getIcon();
			String roadName = naviGuidInfo.getNextName();
			int roadDistance = naviGuidInfo.getDistanceToTurn();
			int remainDistance = naviGuidInfo.getIntRemainDistance();
			String remainTime = formatTime(Integer.parseInt(naviGuidInfo.getRemainTime()));
			WLMuManager.getInstance(mContext).sendData(JsonStringUtils.toTurnByTurn(speedLimit,currentSpeed,nextProgress,currentRoadName,turnIcon,roadName,
					roadDistance,remainDistance,remainTime));
		}
	}


	/**
	 * Below 1000 it returns the length unchanged. From 1000 up it returns thousands with one
	 * decimal, so 1234 gives round(12.34) / 10 = 1.2 and 1250 gives 1.3. Negative lengths give 0.
	 */
	public double getTurnDis(int length) {
		if (length >= 0 && length < 1000) {
			return length;
		} else if (length >= 1000)
			return Math.round(length * 1.0 / 100) / 10.0;
        return 0;
	}

	/**
	 * Splits seconds into hours, minutes and seconds, each zero-padded to two digits by getTime,
	 * so 3725 gives "01:02:05". Hours are not wrapped, so 90000 gives "25:00:00".
	 */
	private String formatTime(int secondTime) {
		final int h = secondTime / 3600;
		final int m = secondTime / 60 % 60;
		final int s = secondTime % 60;
		return getTime(h) + ":" + getTime(m) + ":" + getTime(s);
	}

	private String getTime(int num) {
		return num < 10 ? "0" + num : "" + num;
	}

	/** 首页的widget 加载器 */
	public class MyWidgetViewPagerAdapter extends PagerAdapter {
		/**
		 * Holds the fixed list of page views built in the constructor. Each view is also its own
		 * page key, which is why isViewFromObject compares identity.
		 */
		private List<View> mListViews;

		public MyWidgetViewPagerAdapter(List<View> list) {
			this.mListViews = list;
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {

			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each time the pager creates a page, its view is added back to the container, forced
			// visible and the language reapplied. destroyItem only detaches the view, so the same
			// instance is reused.
			container.addView(mListViews.get(position));
			mListViews.get(position).setVisibility(View.VISIBLE);
			Tools.setLanguage(mContext, Configs.isZh);

			return mListViews.get(position);
		}

	}


}
