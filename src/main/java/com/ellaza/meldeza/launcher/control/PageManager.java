/*
 * Turns an integer page id into a PageObject that pairs a newly inflated layout view with the
 * BasePage subclass that drives it. Every page is built from the Context and ActivityInterface
 * given to the constructor. createPage switches from the id to a layout resource and a page class,
 * and its ids fall into groups: 1–5, 100–102, 10001–10023, 10100–10121, 10201, 20001 and 20005.
 * Every page except the map is built anew on each call, and its view comes back with no parent.
 * The map page (id 20001) is created once, attached straight into the activity's main_container,
 * and then reused from two cached fields, while an id with no case raises
 * IllegalArgumentException.
 */
package com.ellaza.meldeza.launcher.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.PageObject;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.recorder.views.RecorderCyclicVideoQualityPage;
import com.ellaza.meldeza.launcher.recorder.views.RecorderGoodCaptureTypePage;
import com.ellaza.meldeza.launcher.recorder.views.RecorderGoodVideoQualityPage;
import com.ellaza.meldeza.launcher.recorder.views.RecorderHomeStatusPage;
import com.ellaza.meldeza.launcher.recorder.views.RecorderIUrgencyCollisionVideoPage;
import com.ellaza.meldeza.launcher.recorder.views.RecorderLocalDownloadVideoPage;
import com.ellaza.meldeza.launcher.recorder.views.RecorderLocalVideoPlayerPage;
import com.ellaza.meldeza.launcher.recorder.views.RecorderRealTimeVideoPage;
import com.ellaza.meldeza.launcher.recorder.views.RecorderSDCardCapacityQueryPage;
import com.ellaza.meldeza.launcher.recorder.views.RecorderSDVideoPage;
import com.ellaza.meldeza.launcher.recorder.views.RecorderSDVideoPlayerPage;
import com.ellaza.meldeza.launcher.recorder.views.RecorderSettingGeneralPage;
import com.ellaza.meldeza.launcher.recorder.views.RecorderSettingIntelligentSecurityPage;
import com.ellaza.meldeza.launcher.recorder.views.RecorderSettingPage;
import com.ellaza.meldeza.launcher.recorder.views.RecorderSettingVideoPage;
import com.ellaza.meldeza.launcher.recorder.views.RecorderSettingVoicePage;
import com.ellaza.meldeza.launcher.recorder.views.RecorderVersionPage;
import com.ellaza.meldeza.launcher.recorder.views.RecorderVoiceSizePage;
import com.ellaza.meldeza.launcher.recorder.views.RecorderWiFiNamePage;
import com.ellaza.meldeza.launcher.recorder.views.RecorderWiFiPage;
import com.ellaza.meldeza.launcher.recorder.views.RecorderWiFiPasswordPage;
import com.ellaza.meldeza.launcher.view.HelpPage;
import com.ellaza.meldeza.launcher.view.MainPage;
import com.ellaza.meldeza.launcher.view.ManNaviPage;
import com.ellaza.meldeza.launcher.view.MapPage;
import com.ellaza.meldeza.launcher.view.MessagePage;
import com.ellaza.meldeza.launcher.view.MorePage;
import com.ellaza.meldeza.launcher.view.MyTripPage;
import com.ellaza.meldeza.launcher.view.PhonePage;
import com.ellaza.meldeza.launcher.view.SearchPage;
import com.ellaza.meldeza.launcher.view.SettingPage;
import com.ellaza.meldeza.launcher.view.UserPage;
import com.ellaza.meldeza.launcher.view.disclaimer.DisclaimerClausePage;
import com.ellaza.meldeza.launcher.view.morepage.AroundPage;
import com.ellaza.meldeza.launcher.view.morepage.MoreAllAppPage;
import com.ellaza.meldeza.launcher.view.morepage.NewMainPage;
import com.ellaza.meldeza.launcher.view.morepage.NewsContentPage;
import com.ellaza.meldeza.launcher.view.offlineMapPage.DownLoadPage;
import com.ellaza.meldeza.launcher.view.qplaypage.LocalMusicPage;
import com.ellaza.meldeza.launcher.view.qplaypage.QPlayPage;
import com.ellaza.meldeza.launcher.view.qplaypage.XiMaPage;
import com.ellaza.meldeza.launcher.view.setting.ActionPage;
import com.ellaza.meldeza.launcher.view.sospage.EditCarMessagePage;
import com.ellaza.meldeza.launcher.view.sospage.RoadRescuePage;
import com.ellaza.meldeza.launcher.view.sospage.SosMainPage;
import com.ellaza.meldeza.launcher.view.sospage.TiaoKuanPage;
import com.ellaza.meldeza.launcher.view.sospage.YuanMengHeath;
import com.ellaza.meldeza.launcher.view.userpage.LoginPage;
import com.ellaza.meldeza.launcher.view.weather.WeatherPage;

/**
 * 界面管理类<br>
 */
public class PageManager {
	/**
	 * The activity passed to the constructor, kept as a Context. createPage casts it back to
	 * MainActivity for the map page, and the cast holds because the constructor only accepts a
	 * MainActivity.
	 */
	private Context mContext;
	/**
	 * Inflater built from the same activity. Every non-map case inflates with a null root, so the
	 * returned view has no parent until something adds it to a container.
	 */
	private LayoutInflater mInflater;
	/**
	 * Passed unchanged to every page constructor, so all pages made here share one callback
	 * object.
	 */
	private ActivityInterface mActivityInterface;
	/** 地图页 */
	private MapPage mapPage;
	/**
	 * Together with mapPage, caches the single map page and its view after the first
	 * createPage(20001). Both stay null until then, and this class never clears them.
	 */
	private View mapView;

	/**
	 * Stores the activity, an inflater for it and the callback interface; nothing is inflated
	 * until createPage is called.
	 */
	public PageManager(MainActivity activity, ActivityInterface ai) {
		this.mContext = activity;
		this.mInflater = LayoutInflater.from(activity);
		this.mActivityInterface = ai;
	}

	/**
	 * Each case sets view and page, and the check after the switch wraps them in a PageObject with
	 * the requested id. For example, createPage(3) inflates layout_phone_page, builds a PhonePage
	 * on that view and returns PageObject(3, view, page); a second createPage(3) yields a new view
	 * and a new PhonePage.
	 */
	public PageObject createPage(int pageid) {
		// Both start null so that an id matched by no case falls through to the exception at the
		// end.
		View view = null;
		BasePage page = null;
		// Ids are matched exactly. Gaps in the numbering, such as 6, 10011, 10021 or 10118, have
		// no case and end in IllegalArgumentException.
		switch (pageid) {
		case 1:
			view = mInflater.inflate(R.layout.layout_main, null);
			page = new MainPage(mContext, view, mActivityInterface);
			break;
		case 2:
			view = mInflater.inflate(R.layout.layout_user, null);
			page = new UserPage(mContext, view, mActivityInterface);
			break;
		case 3:
			view = mInflater.inflate(R.layout.layout_phone_page, null);
			page = new PhonePage(mContext, view, mActivityInterface);
			break;
		case 4:
			view = mInflater.inflate(R.layout.layout_message_v3, null);
			page = new MessagePage(mContext, view, mActivityInterface);
			break;
		case 5:
			view = mInflater.inflate(R.layout.layout_more, null);
			page = new MorePage(mContext, view, mActivityInterface);
			break;
		case 100:
			view = mInflater.inflate(R.layout.navi_searchpage_layout, null);
			page = new SearchPage(mContext, view, mActivityInterface);
			break;
			//离线地图
		case 101:
			
			view = mInflater.inflate(R.layout.lay_datastore, null);
			page = new DownLoadPage(mContext, view, mActivityInterface);
			break;
		case 102:
			view = mInflater.inflate(R.layout.navi_mytrippage_layout, null);
			page = new MyTripPage(mContext, view, mActivityInterface);
			break;
		// The only other id in the 20000 range besides 20001, but unlike the map page it is built
		// fresh on every call.
		case 20005:
			view = mInflater.inflate(R.layout.navi_man_navi, null);
			page = new ManNaviPage(mContext, view, mActivityInterface);
			break;

		// Ids from 10001 to 10023 each inflate their own layout and page; nothing in this group is
		// cached.
		case 10001:
			view = mInflater.inflate(R.layout.layout_main_news, null);
			page = new NewMainPage(mContext, view, mActivityInterface);
			break;
		case 10002:
			view = mInflater.inflate(R.layout.layout_periphery, null);
			page = new AroundPage(mContext, view, mActivityInterface);
			break;
		case 10007:
			view = mInflater.inflate(R.layout.layout_sosapp, null);
			page = new SosMainPage(mContext, view, mActivityInterface);
			break;
		case 10008:
			view = mInflater.inflate(R.layout.layout_roadresce, null);
			page = new RoadRescuePage(mContext, view, mActivityInterface);
			break;
		case 10009:
			view = mInflater.inflate(R.layout.layout_yuanmenghealth, null);
			page = new YuanMengHeath(mContext, view, mActivityInterface);
			break;
		case 10010:
			view = mInflater.inflate(R.layout.layout_editcarmessage, null);
			page = new EditCarMessagePage(mContext, view, mActivityInterface);
			break;
		case 10012:
			view = mInflater.inflate(R.layout.layout_sos_tioakuan, null);
			page = new TiaoKuanPage(mContext, view, mActivityInterface);
			break;
		case 10013:
			view = mInflater.inflate(R.layout.layout_login_view, null);
			page = new LoginPage(mContext, view, mActivityInterface);
			break;
		case 10014:
			view = mInflater.inflate(R.layout.layout_setting, null);
			page = new SettingPage(mContext, view, mActivityInterface);
			break;
		case 10015:
			view = mInflater.inflate(R.layout.layout_action, null);
			page = new ActionPage(mContext, view, mActivityInterface);
			break;
		case 10016:
			view = mInflater.inflate(R.layout.layout_mian_qplay, null);
			page = new QPlayPage(mContext, view, mActivityInterface);
			break;
		case 10017:
			view = mInflater.inflate(R.layout.layout_local_music, null);
			page = new LocalMusicPage(mContext, view, mActivityInterface);
			break;
		case 10018:
			view = mInflater.inflate(R.layout.layout_xima_page, null);
			page = new XiMaPage(mContext, view, mActivityInterface);
			break;
		case 10019:
			view = mInflater.inflate(R.layout.layout_newscontent, null);
			page = new NewsContentPage(mContext, view, mActivityInterface);
			break;
		case 10020:
			view = mInflater.inflate(R.layout.layout_help, null);
			page = new HelpPage(mContext, view, mActivityInterface);
			break;
		case 10022:
			view = mInflater.inflate(R.layout.layout_disclaimer_clause, null);
			page = new DisclaimerClausePage(mContext, view, mActivityInterface);
			break;
		case 10023:
			view = mInflater.inflate(R.layout.layout_weather, null);
			page = new WeatherPage(mContext, view, mActivityInterface);
			break;
			
//			record
         case 10100:
        	 // Recorder pages occupy 10100 to 10121. As with the other non-map cases, each call
        	 // builds a new page on a new view.
        	 view = mInflater.inflate(R.layout.page_recorder_status, null);
        	 page = new RecorderHomeStatusPage(mContext, view, mActivityInterface);
        	 break;
         case 10101:
        	 view = mInflater.inflate(R.layout.page_recorder_setting, null);
        	 page = new RecorderSettingPage(mContext, view, mActivityInterface);
        	 break;
         case 10102:
        	 view = mInflater.inflate(R.layout.page_recorder_cyclic_video_quality, null);
        	 page = new RecorderCyclicVideoQualityPage(mContext, view, mActivityInterface);
        	 break;
         case 10103:
        	 view = mInflater.inflate(R.layout.page_recorder_good_capture_type, null);
        	 page = new RecorderGoodCaptureTypePage(mContext, view, mActivityInterface);
        	 break;
         case 10104:
        	 view = mInflater.inflate(R.layout.page_recorder_good_video_quality, null);
        	 page = new RecorderGoodVideoQualityPage(mContext, view, mActivityInterface);
        	 break;
         case 10105:
        	 view = mInflater.inflate(R.layout.page_recorder_voice_size, null);
        	 page = new RecorderVoiceSizePage(mContext, view, mActivityInterface);
        	 break;
         case 10106:
        	 view = mInflater.inflate(R.layout.page_recorder_urgency_crash_video, null);
        	 page = new RecorderIUrgencyCollisionVideoPage(mContext, view, mActivityInterface);
        	 break;
         case 10107:
        	 view = mInflater.inflate(R.layout.page_recorder_sd_card_capacity_query, null);
        	 page = new RecorderSDCardCapacityQueryPage(mContext, view, mActivityInterface);
        	 break;
         case 10108:
        	 view = mInflater.inflate(R.layout.page_recorder_wifi, null);
        	 page = new RecorderWiFiPage(mContext, view, mActivityInterface);
        	 break;
         case 10109:
        	 view = mInflater.inflate(R.layout.page_recorder_wifi_name, null);
        	 page = new RecorderWiFiNamePage(mContext, view, mActivityInterface);
        	 break;
         case 10110:
        	 view = mInflater.inflate(R.layout.page_recorder_wifi_password, null);
        	 page = new RecorderWiFiPasswordPage(mContext, view, mActivityInterface);
        	 break;
         case 10111:
        	 view = mInflater.inflate(R.layout.page_recorder_setting_video, null);
        	 page = new RecorderSettingVideoPage(mContext, view, mActivityInterface);
        	 break;
         case 10112:
        	 view = mInflater.inflate(R.layout.page_recorder_setting_voice, null);
        	 page = new RecorderSettingVoicePage(mContext, view, mActivityInterface);
        	 break;
         case 10113:
        	 view = mInflater.inflate(R.layout.page_recorder_setting_intelligent_security, null);
        	 page = new RecorderSettingIntelligentSecurityPage(mContext, view, mActivityInterface);
        	 break;
         case 10114:
        	 view = mInflater.inflate(R.layout.page_recorder_setting_general, null);
        	 page = new RecorderSettingGeneralPage(mContext, view, mActivityInterface);
        	 break;
         case 10115:
        	 view = mInflater.inflate(R.layout.page_real_time_video, null);
        	 page = new RecorderRealTimeVideoPage(mContext, view, mActivityInterface);
        	 break;
         case 10116:
        	 view = mInflater.inflate(R.layout.page_recorder_version, null);
        	 page = new RecorderVersionPage(mContext, view, mActivityInterface);
        	 break;
         case 10117:
        	 view = mInflater.inflate(R.layout.page_recorder_video_info, null);
        	 page = new RecorderSDVideoPage(mContext, view, mActivityInterface);
        	 break;
         // Uses the same page_recorder_video_info layout as case 10117. Each call inflates its own
         // copy, so the two pages never share a view instance.
         case 10119:
        	 view = mInflater.inflate(R.layout.page_recorder_video_info, null);
        	 page = new RecorderLocalDownloadVideoPage(mContext, view, mActivityInterface);
        	 break;
         case 10120:
        	 view = mInflater.inflate(R.layout.page_recorder_sd_video_play, null);
        	 page = new RecorderSDVideoPlayerPage(mContext, view, mActivityInterface);
        	 break;
         case 10121:
        	 view = mInflater.inflate(R.layout.page_recorder_local_video_play, null);
        	 page = new RecorderLocalVideoPlayerPage(mContext, view, mActivityInterface);
        	 break;
         case 10201:
        	 view = mInflater.inflate(R.layout.page_more_all_app, null);
        	 page = new MoreAllAppPage(mContext, view, mActivityInterface);
        	 break;
		// The map page is the only cached entry: the first call builds and attaches it, and later
		// calls hand back the same page and view.
		case 20001:
			if(mapPage==null){
				
				// Looks up the activity's container directly, so this case needs the activity's
				// content view to be set already and main_container to be a FrameLayout, as the
				// cast below requires.
				View mainView = ((MainActivity)mContext).findViewById(R.id.main_container);
				// Uses a new inflater from the same context, which behaves as mInflater would. The
				// root is again null, so the view's size comes from the addView call below.
				view = LayoutInflater.from(mContext).inflate(R.layout.navi_mappage_layout, null);
				FrameLayout  frameLayout=((FrameLayout)mainView);
				// Attaches the map view so that it fills the container at creation time. An
				// Android view can have only one parent, so repeating this addView with the same
				// view would throw; the else branch avoids that by returning the cached objects
				// without attaching again.
				frameLayout.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				// MapPage is built after its view is in the container, then stored in both page
				// and mapPage so this call and later ones return the same instance.
				mapPage=new MapPage(mContext, view, mActivityInterface);
				page=mapPage;
				mapView=view;
			}else{
				// Reuses the cached pair with no new inflate or addView. Calling createPage(20001)
				// twice therefore returns two PageObject wrappers around one MapPage and one view.
				page=mapPage;
				view=mapView;
			}
			break;
		}
		// Both values are set for every matched case. A new PageObject is made on each call, even
		// when the map page is reused.
		if (view != null && ( page!= null)) {
			return new PageObject(pageid, view, page);
		} else {
			// Thrown for any id with no case, since view and page are then both still null.
			throw new IllegalArgumentException(
					"the Page is null or the View is null.");
		}
	}
}
