/*
 * Gives other parts of the app one static entry point to drive the navigation map from outside the
 * map screen. Voice commands, group chat and trip pages use it to switch pages, toggle map modes
 * and broadcasts, pick search results and send guidance data. Most map calls first check
 * NaviManager.isMapInitFinish() and do nothing until the map is ready. Page routing compares the
 * current page's getMyViewPosition() with fixed positions such as 20001, 100, 101 and 102. When
 * the target page is already current it calls setFilterObj on that page; otherwise it calls
 * showPage. The two static flags carry state between recursive calls to showDestHistory and
 * showFavoriteView.
 */
package com.ellaza.meldeza.launcher.view.navi.controler;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.CommandInfo;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.android.model.PageObject;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.navi.CameraData;
import com.ellaza.navi.NaviSessionData;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.manager.MyPreferenceManager;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.model.NaviGuidInfo;
import com.ellaza.meldeza.launcher.util.OutRecordingManager;
import com.ellaza.meldeza.launcher.view.MyTripPage;
import com.ellaza.meldeza.launcher.view.SearchPage;
import com.ellaza.meldeza.launcher.view.SettingPage;
import com.ellaza.meldeza.launcher.view.aitalkpage.model.Poi;
import com.ellaza.meldeza.launcher.view.navi.bean.PoiObj;
import com.ellaza.meldeza.launcher.view.navi.search.ISearchControl;
import com.ellaza.meldeza.launcher.view.navi.search.ISearchFactory;
import com.ellaza.meldeza.launcher.view.navi.search.ISearchListener;
import com.ellaza.meldeza.launcher.view.navi.search.OnLineSearchFactory;
import com.ellaza.meldeza.launcher.view.navi.search.SearchParamBean;
import com.ellaza.meldeza.launcher.view.navi.utils.Utils;
import com.ellaza.meldeza.launcher.view.offlineMapPage.DownLoadPage;
import com.ellaza.meldeza.launcher.view.setting.SettingPageNaviView;
import com.meldeza.android.welink.wechat.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutCallNaviManager {
	/**
	 * Set just before showDestHistory switches to page 102 and calls itself, and cleared once page
	 * 102 is current. While true, a further call from a page other than 100 or 102 neither
	 * switches pages nor recurses again.
	 */
	private static boolean isDestInit = false;
	/**
	 * Plays the same recursion-guard role as isDestInit, but for showFavoriteView.
	 */
	private static boolean isFavInit = false;

	/**
	 * Returns null until the map has finished initializing; after that it returns whatever contact
	 * the map page's right view holds, which may also be null.
	 */
	public static ContactInfo getWxGroupNaviContactInfo() {
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			return NaviManager.getNaviManager().getmapPage().getRightView()
					.getContactInfo();
		}
		return null;
	}

	/**
	 * Does nothing unless a group-navigation contact is present, so the left view's message panel
	 * only opens during group navigation.
	 */
	public static void replyMeg() {
		if (getWxGroupNaviContactInfo() != null) {
			NaviManager.getNaviManager().getmapPage().getLeftView().openMsg();
		}
	}

	/**
	 * Notifies NaviManager observers with MapStatus.wxGroupNavi and no payload, but only while a
	 * group-navigation contact exists.
	 */
	public static void exitWxGroupNavi() {
		if (getWxGroupNaviContactInfo() != null) {
			NaviManager.getNaviManager().notifyObservers(
					MapStatus.wxGroupNavi, null);
		}
	}

	/**
	 * Builds a FilterObj that carries the contact as its tag and flag 20006, then hands it to the
	 * page at position 20001. Statistics events are logged before and after the hand-off.
	 */
	public static void wxGroupNavi(Context context, Poi poi,
			ContactInfo contactInfo) {
		StatisticsManager.onEvent_View_OnClick(context,
				"Launcher_GroupNavigation_GoNow");
		FilterObj filterObj = new FilterObj();
		filterObj.setTag(contactInfo);
		filterObj.setFlag(20006);
		PoiFavorite poiFavorite;
		// With no poi, the filter has only the contact and flag: no object list and no type 20007.
		if (poi != null) {
			// Scales degrees to integer units of 1e-5 and truncates toward zero, e.g. longitude
			// 116.397 becomes 11639700 and latitude 39.908 becomes 3990800.
			poiFavorite = new PoiFavorite(new Point(
					(int) (poi.getLon() * 100000),
					(int) (poi.getLat() * 100000)));
			poiFavorite.name = poi.getName();
			poiFavorite.address = poi.getAddress();
			ArrayList<Object> pois = new ArrayList<Object>();
			pois.add(poiFavorite);
			filterObj.setObjs(pois);
			filterObj.setType(20007);
		}

		PageObject currentPageObj = ((MainActivity) context)
				.getCurrentPageObj();
		if (currentPageObj != null) {
			int currentViewPosition = currentPageObj.getPage() == null ? -1
					: currentPageObj.getPage().getMyViewPosition();
			// If the target page is already current, the filter is set on it directly instead of
			// opening a new page instance.
			if (currentViewPosition == 20001) {
				currentPageObj.getPage().setFilterObj(
						20001, filterObj);
			} else {
				((MainActivity) context).showPage(1, 20001,
						filterObj, false, null, null);
			}
		} else {
			((MainActivity) context).showPage(1, 20001,
					filterObj, false, null, null);
		}

		// The navigation and group-navigation timers start with the current time. These events
		// fire whichever branch above was taken.
		StatisticsManager.onEvent_ModuleOpen(context, "Group_Navigation");
		StatisticsManager.onEvent_ModuleTime(context,
				"Module_Navigation_Time", true, System.currentTimeMillis());
		StatisticsManager.onEvent_ModuleTime(context,
				"Module_GroupNavigation_Time", true, System.currentTimeMillis());
	}

	public static boolean isMapPage(ActivityInterface activity) {
		return activity.getCurrentPageIndex() == 20001;
	}

	/**
	 * True only when position 20001 is current and isRouteDetail() reports the route detail view
	 * as not visible.
	 */
	public static boolean isMapPageNoRouteDetail(ActivityInterface activity) {
		return activity.getCurrentPageIndex() == 20001
				&& !isRouteDetail();
	}

	public static void changNaviAutoZoom(boolean isAuto) {
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			// Both calls receive isAuto, so the overlay setting and the saved preference always
			// match.
			NaviManager.getNaviManager().getMCarItemizedOverlay()
					.setAutoZoomMap(isAuto);
			UserMsg.saveHandMapZoomEnable(isAuto);
		}
	}

	public static void changMapNightMode(boolean isNight) {
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			// Night is stored as 2 and day as 1. The navigating and non-navigating calls below get
			// the same mapping, though the first writes it as a negated condition.
			UserMsg.saveMapNightMode(isNight ? 2 : 1);
			// An existing route takes the navi-specific night-mode setter; otherwise the plain map
			// setter is used.
			if (NaviManager.getNaviManager().isRouteExist()) {
				NaviManager.getNaviManager().setMapNaviNightMode(
						!isNight ? 1 : 2);
			} else {
				NaviManager.getNaviManager().setMapNightMode(isNight ? 2 : 1);
			}
		}
	}

	public static void changMapHeadUpMode() {
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			// Whether a route is being followed (real or simulated) decides between navi type 1
			// and type 2.
			if (isNaving()) {
				NaviManager.getNaviManager().getMCarItemizedOverlay()
						.setNaviType(1);
			} else {
				NaviManager.getNaviManager().getMCarItemizedOverlay()
						.setNaviType(2);
			}
		}
	}

	/**
	 * Acts only while navigating. Otherwise the current navi type is left unchanged, unlike
	 * changMapHeadUpMode, which falls back to 2.
	 */
	public static void changMap2DHeadUpMode() {
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			if (isNaving()) {
				NaviManager.getNaviManager().getMCarItemizedOverlay()
						.setNaviType(1);
			}
		}
	}

	public static void changMap3DMode() {
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			NaviManager.getNaviManager().getMCarItemizedOverlay()
					.setNaviType(2);
		}
	}

	public static void changMapNorthUpMode() {
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			NaviManager.getNaviManager().getMCarItemizedOverlay()
					.setNaviType(0);
		}
	}

	/**
	 * The engine is updated only when the map is ready, but the preference is saved and the
	 * settings view refreshed in every case. A setting changed before map init is therefore still
	 * persisted.
	 */
	public static void openCameraBroadcast() {
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			NaviManager.getNaviManager().setEyeSpeker(true);
		}
		UserMsg.saveEyeSpekerEnable(true);
		updataOutNaviSetingView();
	}

	public static void closeCameraBroadcast() {
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			NaviManager.getNaviManager().setEyeSpeker(false);
		}
		UserMsg.saveEyeSpekerEnable(false);
		updataOutNaviSetingView();
	}

	public static void openTrafficBroadcast() {
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			NaviManager.getNaviManager().setTmcSpeker(true);
		}
		UserMsg.saveTmcSpekerEnable(true);
		updataOutNaviSetingView();
	}

	public static void closeTrafficBroadcast() {
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			NaviManager.getNaviManager().setTmcSpeker(false);
		}
		UserMsg.saveTmcSpekerEnable(false);
		updataOutNaviSetingView();
	}

	/**
	 * Refreshes the navigation settings view only when the current page is a SettingPage whose
	 * navi view exists. Called after each broadcast toggle so the visible switches match the saved
	 * preferences.
	 */
	private static void updataOutNaviSetingView() {
		PageObject currentPageObj = NaviManager.getNaviManager()
				.getMainActivity().getCurrentPageObj();
		if (currentPageObj != null) {
			BasePage page = currentPageObj.getPage();
			if (page instanceof SettingPage) {
				SettingPageNaviView spnv = (SettingPageNaviView) ((SettingPage) page)
						.getSettingPageNaviView();
				if (spnv != null) {
					spnv.setData();
				}
			}
		}
	}

	/**
	 * False unless the map is initialized, position 20001 is current and the map page reports its
	 * route detail view as visible.
	 */
	public static boolean isRouteDetail() {
		boolean flag = false;
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			PageObject currentPageObj = NaviManager.getNaviManager()
					.getMainActivity().getCurrentPageObj();
			if (currentPageObj != null) {
				BasePage page = currentPageObj.getPage();
				int currentViewPosition = page == null ? -1 : page
						.getMyViewPosition();
				if (currentViewPosition == 20001) {
					flag = NaviManager.getNaviManager().getmapPage()
							.isRouteDetailViewVisiable();
				}
			}
		}
		return flag;
	}

	public static void startNavi() {
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			PageObject currentPageObj = NaviManager.getNaviManager()
					.getMainActivity().getCurrentPageObj();
			if (currentPageObj != null) {
				BasePage page = currentPageObj.getPage();
				int currentViewPosition = page == null ? -1 : page
						.getMyViewPosition();
				if (currentViewPosition == 20001) {
					// new Handler() binds to the calling thread's Looper, so this must be called
					// from a thread that has one, such as the main thread. startNavi then runs 200
					// ms later on that thread.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							NaviManager.getNaviManager().startNavi();
						}

					}, 200);
				}
			}
		}

	}

	public static void startSimNavi() {
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			PageObject currentPageObj = NaviManager.getNaviManager()
					.getMainActivity().getCurrentPageObj();
			if (currentPageObj != null) {
				BasePage page = currentPageObj.getPage();
				int currentViewPosition = page == null ? -1 : page
						.getMyViewPosition();
				if (currentViewPosition == 20001) {
					// Simulation starts only through the route detail view's own click handler,
					// and only while that view is visible.
					if (NaviManager.getNaviManager().getmapPage()
							.isRouteDetailViewVisiable()) {
						NaviManager.getNaviManager().getmapPage()
								.getRouteDetailView().onClickStartSimNavi();
					}
				}
			}
		}

	}

	public static void nearBySerach(Context context, int pageIndex,
			String keyword) {
		FilterObj filterObj = new FilterObj();
		filterObj.setKey(keyword);
		// Action 12 with the keyword is given to the page at position 20001 through trunMapPage.
		filterObj.setAction(12);
		trunMapPage(context, filterObj, pageIndex);
	}

	/**
	 * showPage receives the current position as its source index, not the pageIndex argument. When
	 * there is no current PageObject, nothing happens, unlike wxGroupNavi, which opens the page
	 * anyway.
	 */
	private static void trunMapPage(Context context, FilterObj filterObj,
			int pageIndex) {
		PageObject currentPageObj = ((MainActivity) context)
				.getCurrentPageObj();
		if (currentPageObj != null) {
			int currentViewPosition = currentPageObj.getPage() == null ? -1
					: currentPageObj.getPage().getMyViewPosition();
			if (currentViewPosition == 20001) {
				currentPageObj.getPage().setFilterObj(
						20001, filterObj);
			} else {
				((MainActivity) context).showPage(currentViewPosition,
						20001, filterObj, false, null, null);
			}
		}
	}

	/**
	 * Starts the navigation module timer, then sends the destination as the filter tag to the page
	 * at position 20001.
	 */
	private static void gotoNavi(Context context, int pageIndex,
			PoiFavorite poi) {
		StatisticsManager.onEvent_ModuleTime(context,
				"Module_Navigation_Time", true, System.currentTimeMillis());
		FilterObj filterObj = new FilterObj();
		filterObj.setTag(poi);
		trunMapPage(context, filterObj, pageIndex);
	}

	/**
	 * Goes straight to the map with the saved home address and silently does nothing when none is
	 * saved. Unlike goHome(Context), it has no distance check and no confirmation dialog.
	 */
	public static void goHome(Context context, int pageIndex) {
		PoiFavorite poi = UserMsg.getHomeAddress();
		if (poi != null) {
			gotoNavi(context, pageIndex, poi);
		}
	}

	public static void goCom(Context context, int pageIndex) {
		PoiFavorite poi = UserMsg.getComAddress();
		if (poi != null) {
			gotoNavi(context, pageIndex, poi);
		}
	}

	/**
	 * Identical to goNaviByPoi except that the destination name comes from getBriefalias() rather
	 * than getName().
	 */
	public static void goAiltakNaviByPoi(Context context, Poi poi,
			int pageIndex) {
		if (poi != null) {
			Point p = new Point();
			p.set((int) (poi.getLon() * 100000), (int) (poi.getLat() * 100000));
			PoiFavorite poiFavorite = new PoiFavorite(p);
			poiFavorite.name = poi.getBriefalias();
			poiFavorite.address = poi.getAddress();
			gotoNavi(context, pageIndex, poiFavorite);
		}
	}

	public static void goNaviByPoi(Context context, Poi poi, int pageIndex) {
		if (poi != null) {
			Point p = new Point();
			p.set((int) (poi.getLon() * 100000), (int) (poi.getLat() * 100000));
			PoiFavorite poiFavorite = new PoiFavorite(p);
			poiFavorite.name = poi.getName();
			poiFavorite.address = poi.getAddress();
			gotoNavi(context, pageIndex, poiFavorite);
		}
	}

	public static boolean isRegistManNavi(Context context) {
		return MyPreferenceManager.getInstance(context).getBoolean("login",
				false);
	}

	/**
	 * The page at position 20005 opens with flag 1 when the "login" preference is true and flag 0
	 * otherwise; the preference defaults to false.
	 */
	public static void openManNavi(Context context, int pageIndex) {
		FilterObj filterObj = new FilterObj();
		if (isRegistManNavi(context)) {
			filterObj.setFlag(1);
		} else {
			filterObj.setFlag(0);
		}
		((MainActivity) context).showPage(pageIndex,
				20005, filterObj, false, null, null);
	}

	public static void zoomInMap() {
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			NaviManager.getNaviManager().getMapController().zoomIn();
		}
	}

	public static void zoomOutMap() {
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			NaviManager.getNaviManager().getMapController().zoomOut();
		}
	}

	/**
	 * Ends the route first, then lets the map page's top view update for the exit. exitNavi is
	 * skipped entirely before map init.
	 */
	public static void exitNavi() {
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			stopNavi();
			NaviManager.getNaviManager().getmapPage().getTopView().exitNavi();
		}
	}

	public static boolean isRouteExist() {
		return NaviManager.getNaviManager().isRouteExist();
	}

	/**
	 * stopNavi is only called when a route exists, so calling this with no route is a no-op.
	 */
	public static void stopNavi() {
		if (NaviManager.getNaviManager().isRouteExist()) {
			NaviManager.getNaviManager().stopNavi();
		}
	}

	public static void sendStopNavi(Context context) {
		((MainActivity) context).sendToPage(1, 7, null);
	}

	/**
	 * True only when a route exists and either simulated or real navigation is running. A planned
	 * but unstarted route gives false.
	 */
	public static boolean isNaving() {
		return (NaviManager.getNaviManager().isRouteExist() && (NaviManager
				.getNaviManager().isSimNavi() || NaviManager.getNaviManager()
				.isRealNaving()));
	}

	public static void openTmc() {
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			NaviManager.getNaviManager().getmapPage().getRightView().openTmc();
		}
	}

	public static void closeTmc() {
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			NaviManager.getNaviManager().getmapPage().getRightView().closeTmc();
		}
	}

	/**
	 * The page switch happens whenever position 20001 is not current. The route overview then
	 * starts only if the map is ready and a route exists.
	 */
	public static void skimRoute(MainActivity context) {
		if (OutRecordingManager.getCurrentPageIndex(context) != 20001) {
			context.showPageByMuChannel(2);
		}

		if (NaviManager.getNaviManager().isMapInitFinish()
				&& NaviManager.getNaviManager().isRouteExist()) {
			NaviManager.getNaviManager().skimRoute(true);
		}
	}

	public static void goMyPosition() {
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			NaviManager.getNaviManager().LockMap(true);
		}
	}

	/**
	 * When the map page is not current it is shown first. The lock then only happens if the map
	 * has already finished initializing, so a first-time open may not lock.
	 */
	public static void goMyPosition(Context context) {
		PageObject currentPageObj = ((MainActivity) context)
				.getCurrentPageObj();
		if (currentPageObj != null) {
			int currentViewPosition = currentPageObj.getPage() == null ? -1
					: currentPageObj.getPage().getMyViewPosition();
			if (currentViewPosition == 20001) {
				NaviManager.getNaviManager().LockMap(true);
			} else {
				((MainActivity) context).showPage(1, 20001,
						null, false, null, null);
				if (NaviManager.getNaviManager().isMapInitFinish()) {
					NaviManager.getNaviManager().LockMap(true);
				}
			}
		} else {
			((MainActivity) context).showPage(1, 20001,
					null, false, null, null);
			if (NaviManager.getNaviManager().isMapInitFinish()) {
				NaviManager.getNaviManager().LockMap(true);
			}
		}
	}

	/**
	 * Returns false before map init. Otherwise it is true only for zoom levels of 16 and above.
	 */
	public static boolean isZoomLevelMax() {
		return NaviManager.getNaviManager().isMapInitFinish()
				&& NaviManager.getNaviManager().getMapController()
						.getZoomLevel() > 15;
	}

	public static boolean isZoomLevelMin() {
		return NaviManager.getNaviManager().isMapInitFinish()
				&& NaviManager.getNaviManager().getMapController()
						.getZoomLevel() < 1;
	}

	/**
	 * Counts come from the first matching source: the search page at position 100, then the
	 * visible nearby-search view, then the bottom view's POI list. Returns 0 when none applies or
	 * the map is not ready. selectPoisByIndex and naviPoiByIndex use the same order, so an index
	 * refers to the list this method counted.
	 */
	public static int getAninationCount() {
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			PageObject currentPageObj = NaviManager.getNaviManager()
					.getMainActivity().getCurrentPageObj();
			if (currentPageObj != null) {
				BasePage page = currentPageObj.getPage();
				int currentViewPosition = page == null ? -1 : page
						.getMyViewPosition();
				if (currentViewPosition == 100) {
					return ((SearchPage) page).fromOutGetResultNum();
				}
			}
			// The search-page check sits inside the map-init guard, so before map init the search
			// page is never consulted and the result is 0.
			if (NaviManager.getNaviManager().getmapPage()
					.getNearBySearchView().getVisibility() == View.VISIBLE) {
				return NaviManager.getNaviManager().getmapPage()
						.getNearBySearchView().getDataCount();
			} else {
				List<PoiObj> pois = NaviManager.getNaviManager().getmapPage()
						.getBottomView().getPoisFilterObj();
				if (pois != null && pois.size() > 0) {
					return pois.size();
				}
			}
		}
		return 0;
	}

	/**
	 * Index bounds are not checked here; the index goes as is to whichever list getAninationCount
	 * would have counted.
	 */
	public static void selectPoisByIndex(int index) {
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			PageObject currentPageObj = NaviManager.getNaviManager()
					.getMainActivity().getCurrentPageObj();
			if (currentPageObj != null) {
				BasePage page = currentPageObj.getPage();
				int currentViewPosition = page == null ? -1 : page
						.getMyViewPosition();
				if (currentViewPosition == 100) {
					((SearchPage) page).fromOutItemNavClick(index);
					return;
				}
			}
			if (NaviManager.getNaviManager().getmapPage()
					.getNearBySearchView().getVisibility() == View.VISIBLE) {
				NaviManager.getNaviManager().getmapPage()
						.getNearBySearchView().selectDataByIndex(index);
			} else {
				List<PoiObj> pois = NaviManager.getNaviManager().getmapPage()
						.getBottomView().getPoisFilterObj();
				// The bottom view is only asked to select when its POI list is non-empty.
				if (pois != null && pois.size() > 0) {
					NaviManager.getNaviManager().getmapPage().getBottomView()
							.selectPoiByIndex(index);
				}
			}
		}

	}

	/**
	 * Same source priority as selectPoisByIndex, but starts navigation to the indexed item instead
	 * of selecting it.
	 */
	public static void naviPoiByIndex(int index) {
		if (NaviManager.getNaviManager().isMapInitFinish()) {

			PageObject currentPageObj = NaviManager.getNaviManager()
					.getMainActivity().getCurrentPageObj();
			if (currentPageObj != null) {
				BasePage page = currentPageObj.getPage();
				int currentViewPosition = page == null ? -1 : page
						.getMyViewPosition();
				if (currentViewPosition == 100) {
					((SearchPage) page).fromOutBtnNavClick(index);
					return;
				}
			}

			if (NaviManager.getNaviManager().getmapPage()
					.getNearBySearchView().getVisibility() == View.VISIBLE) {
				NaviManager.getNaviManager().getmapPage()
						.getNearBySearchView().naviDataByIndex(index);
			} else {
				List<PoiObj> pois = NaviManager.getNaviManager().getmapPage()
						.getBottomView().getPoisFilterObj();
				if (pois != null && pois.size() > 0) {
					NaviManager.getNaviManager().getmapPage().getBottomView()
							.naviDataByIndex(index);
				}
			}
		}
	}

	public static boolean isNearBySearchView() {
		return NaviManager.getNaviManager().isMapInitFinish()
				&& NaviManager.getNaviManager().getmapPage()
						.getNearBySearchView().getVisibility() == View.VISIBLE;
	}

	/**
	 * enableSound is only called when the requested state differs from the session's current one,
	 * so repeated calls with the same value change nothing.
	 */
	public static void naviSoundEnable(boolean enable) {
		if (NaviManager.getNaviManager().isMapInitFinish()) {
			if (enable != NaviManager.getNaviManager().getmNaviSession()
					.isSoundEnabled()) {
				NaviManager.getNaviManager().enableSound(enable);
			}
		}

	}

	/**
	 * The method name is wrapped in a CommandInfo for module "MapbarNavi" and passed through the
	 * application's voice-command path.
	 */
	public static void sendCommadData(Context context, String method) {
		CommandInfo data = new CommandInfo();
		data.setModuleName("MapbarNavi");
		data.setMethod(method);
		MainApplication.getInstance().onCommandReceiveVoice(context, data);
	}

	public static void sendNaviData(Context context, NaviSessionData data,
			CameraData[] cameraDatas) {

		((MainActivity) context).sendToPage(1, 19,
				creatNaviGuidInfo(data, cameraDatas));
	}

	/**
	 * Turns one engine session snapshot into the guidance record sent to page 1 on channel 19.
	 */
	private static NaviGuidInfo creatNaviGuidInfo(NaviSessionData data,
			CameraData[] cameraDatas) {
		NaviGuidInfo naviGuidInfo = new NaviGuidInfo();
		naviGuidInfo.setName(data.roadName);
		// A blank next-road name falls back to the current road name.
		if (data.nextRoadName.trim().length() == 0) {
			naviGuidInfo.setNextName(data.roadName);
		} else {
			naviGuidInfo.setNextName(data.nextRoadName);
		}
		naviGuidInfo.setDistanceToCurrPoint(Utils
				.getTurnDis(data.distanceToTurn));
		// The argument reduces to 180 - carOri, e.g. carOri 30 gives 150.
		naviGuidInfo.setDirection(Utils.getHeading(90 - data.carOri + 90));
		naviGuidInfo.setIcon(data.turnIcon);
		// Remaining distance is routeLength minus travelledDistance, e.g. 12000 - 4500 = 7500. It
		// is stored formatted here and raw further below.
		naviGuidInfo.setRemainDistance(Utils.getTurnDis(data.routeLength
				- data.travelledDistance));
		String remainTime = NaviManager.getNaviManager().getEta()
				.getRemainingTime() + "";
		naviGuidInfo.setRemainTime(remainTime);
		naviGuidInfo.setCurrSpeed(Utils.formatKMH(data.speed));
		CameraData cdata = getCamera(cameraDatas);
		// With no camera found, neither the speed limit nor the camera distance is set. A
		// non-positive camera limit is stored as 0.
		if (cdata != null) {
			if (cdata.speedLimit > 0) {
				naviGuidInfo.setLimitSpeed(cdata.speedLimit);
			} else {
				naviGuidInfo.setLimitSpeed(0);
			}

			naviGuidInfo.setCameraDistance(Utils.formatKMen(cdata.distance));
		}

		// Progress through the current maneuver as an integer percent, e.g. length 800 and 200 to
		// go gives 600 * 100 / 800 = 75. It is left unset when the maneuver length or the progress
		// is not positive.
		int pro = (data.curManeuverLength - data.distanceToTurn);
		if (pro > 0 && data.curManeuverLength > 0) {
			pro = (pro * 100 / data.curManeuverLength);
			naviGuidInfo.setPercentToCurrPoint(pro);
		}
		naviGuidInfo.setDistanceToTurn(data.distanceToTurn);
		naviGuidInfo.setIntCurrSpeed(data.speed);
		naviGuidInfo.setIntRemainDistance(data.routeLength
				- data.travelledDistance);
		naviGuidInfo.setCurManeuverLength(data.curManeuverLength);
		return naviGuidInfo;
	}

	/**
	 * Picks the nearest entry whose type isCamera accepts, or returns null. The first camera entry
	 * sets the distance, and later camera entries replace it only when strictly nearer, so ties
	 * keep the earlier one. For example, entries (type 3, 100), (1, 400), (2, 250), (4, 300) skip
	 * type 3, take 400, switch to 250, and keep 250 over 300.
	 */
	private static CameraData getCamera(CameraData[] cameraDatas) {
		CameraData cameraData = null;
		int tempNum = 0;
		if (cameraDatas != null && cameraDatas.length > 0) {
			int distance = 0;
			for (int i = 0; i < cameraDatas.length; i++) {
				CameraData data = cameraDatas[i];
				// While the distance held is 0, any camera entry is taken regardless of its
				// distance. A camera at distance 0 is therefore replaced by the next camera entry.
				if (distance == 0) {
					if (isCamera(data.type)) {
						distance = data.distance;
						cameraData = data;
						tempNum++;
					}
				} else if (distance > data.distance) {
					if (isCamera(data.type)) {
						distance = data.distance;
						cameraData = data;
						tempNum++;
					}
				}
			}
			if (tempNum == 0) {
				cameraData = null;
			}
		}
		return cameraData;
	}

	/**
	 * Returns true for exactly 13 type codes listed below and false for all others.
	 */
	private static boolean isCamera(int type) {
		boolean isCamera = false;
		switch (type) {
		case 1:
		case 2:
		case 4:
		case 6:
		case 8:
		case 10:
		case 11:
		case 12:
		case 15:
		case 16:
		case 51:
		case 128:
		case 132:
			isCamera = true;
			break;
		default:
			isCamera = false;
			break;
		}
		return isCamera;
	}

	public static void showDataUpdatePage(Context context) {
		PageObject currentPageObj = ((MainActivity) context)
				.getCurrentPageObj();
		if (currentPageObj != null) {
			BasePage page = currentPageObj.getPage();
			if (page != null) {
				int currentViewPosition = page.getMyViewPosition();
			}
		}
	}

	/**
	 * If the download page at position 101 is showing with sub-position 1, selectCity(0) is
	 * called. Otherwise page 101 opens without selecting anything.
	 */
	public static void openDataUpdatePageCityList(Context context) {
		PageObject currentPageObj = ((MainActivity) context)
				.getCurrentPageObj();
		if (currentPageObj != null) {
			BasePage page = currentPageObj.getPage();
			int currentViewPosition = page == null ? -1 : page
					.getMyViewPosition();
			if (currentViewPosition == 101) {
				if (((DownLoadPage) page).getCurrentPositon() == 1) {
					((DownLoadPage) page).selectCity(0);
				}
			} else {
				((MainActivity) context).showPage(currentViewPosition,
						101, null);
			}
		}
	}

	public static void openDataUpdatePageDownList(Context context) {
		PageObject currentPageObj = ((MainActivity) context)
				.getCurrentPageObj();
		if (currentPageObj != null) {
			BasePage page = currentPageObj.getPage();
			int currentViewPosition = page == null ? -1 : page
					.getMyViewPosition();
			// On page 101, selectCity(1) is called only when sub-position 0 is current; if
			// sub-position 1 is already showing, nothing changes.
			if (currentViewPosition == 101) {
				if (((DownLoadPage) page).getCurrentPositon() == 0) {
					((DownLoadPage) page).selectCity(1);
				}
			} else {
				((MainActivity) context).showPage(currentViewPosition,
						101, null);
				// Calls itself again so the down-list selection is applied once page 101 is
				// current; an asynchronous switch leaves it for later.
				if (((MainActivity) context).getCurrentPagePosition() == 101) {
					openDataUpdatePageDownList(context);
				}
			}
		}
	}

	/**
	 * On page 102 the history view is shown if hidden. On page 100 the search view is shown and
	 * then told to show its history. From any other page, page 102 opens and this method calls
	 * itself once to finish the job.
	 */
	public static void showDestHistory(Context context) {
		PageObject currentPageObj = ((MainActivity) context)
				.getCurrentPageObj();
		if (currentPageObj != null) {
			BasePage page = currentPageObj.getPage();
			int currentViewPosition = page == null ? -1 : page
					.getMyViewPosition();
			if (currentViewPosition == 102) {
				if (((MyTripPage) page).getHistDestView().getVisibility() == View.GONE) {
					((MyTripPage) page)
							.showContentView(2, true);
				}
				// Only a call that arrives through the switch below marks the page as opened from
				// outside, and doing so clears the guard.
				if (isDestInit) {
					isDestInit = false;
					((MyTripPage) page).setFromOutPage(true);
				}
			} else if (currentViewPosition == 100) {
				if (((SearchPage) page).getSearchView().getVisibility() == View.GONE) {
					((SearchPage) page).showContentView(1);
				}
				((SearchPage) page).getSearchView().showHistoryViewFromOutTag();
			} else {
				// The guard stops repeated recursion when showPage does not make page 102 current
				// right away. The flag then stays true until a later call lands on page 102.
				if (!isDestInit) {
					isDestInit = true;
					((MainActivity) context).showPage(currentViewPosition,
							102, null);
					showDestHistory(context);
				}
			}
		}
	}

	/**
	 * Works like showDestHistory, using isFavInit as its guard; on page 100 it shows content view
	 * 5 when the favorite view is hidden.
	 */
	public static void showFavoriteView(Context context) {
		PageObject currentPageObj = ((MainActivity) context)
				.getCurrentPageObj();
		if (currentPageObj != null) {
			BasePage page = currentPageObj.getPage();
			int currentViewPosition = page == null ? -1 : page
					.getMyViewPosition();
			if (currentViewPosition == 102) {
				if (((MyTripPage) page).getFavoriteView().getVisibility() == View.GONE) {
					((MyTripPage) page).showContentView(
							3, true);
				}
				if (isFavInit) {
					isFavInit = false;
					((MyTripPage) page).setFromOutPage(true);
				}
			} else if (currentViewPosition == 100) {
				if (((SearchPage) page).getFavoriteView().getVisibility() == View.GONE) {
					((SearchPage) page).showContentView(5);
				}
			} else {
				if (!isFavInit) {
					isFavInit = true;
					((MainActivity) context).showPage(currentViewPosition,
							102, null);
					showFavoriteView(context);
				}
			}
		}
	}

	/**
	 * True only when page 102 or 100 is current and its favorite view is VISIBLE. Every other case
	 * returns false, whatever isShow was first set to.
	 */
	public static boolean favViewShow(Context context) {
		boolean isShow = true;
		PageObject currentPageObj = ((MainActivity) context)
				.getCurrentPageObj();
		if (currentPageObj != null) {
			BasePage page = currentPageObj.getPage();
			int currentViewPosition = page == null ? -1 : page
					.getMyViewPosition();
			if (currentViewPosition == 102) {
				if (((MyTripPage) page).getFavoriteView().getVisibility() == View.VISIBLE) {
					isShow = true;
				} else {
					isShow = false;
				}
				return isShow;
			} else if (currentViewPosition == 100) {
				if (((SearchPage) page).getFavoriteView().getVisibility() == View.VISIBLE) {
					isShow = true;
				} else {
					isShow = false;
				}
				return isShow;
			}
		}
		return false;
	}

	/**
	 * On page 100 all three must hold: the search view is visible, its history view is visible,
	 * and the history tab position is 1. Only then is the result true.
	 */
	public static boolean hisDestShow(Context context) {
		boolean isShow = true;
		PageObject currentPageObj = ((MainActivity) context)
				.getCurrentPageObj();
		if (currentPageObj != null) {
			BasePage page = currentPageObj.getPage();
			int currentViewPosition = page == null ? -1 : page
					.getMyViewPosition();
			if (currentViewPosition == 102) {
				if (((MyTripPage) page).getHistDestView().getVisibility() == View.VISIBLE) {
					isShow = true;
				} else {
					isShow = false;
				}
				return isShow;
			} else if (currentViewPosition == 100) {
				if (((SearchPage) page).getSearchView().getVisibility() == View.VISIBLE) {
					if (((SearchPage) page).getSearchView()
							.getHistorySearchView().getVisibility() != View.VISIBLE) {
						isShow = false;
					} else {
						if (((SearchPage) page).getSearchView()
								.getHistorySearchView().getTabPosition() != 1) {
							isShow = false;
						} else {
							isShow = true;
						}
					}
				} else {
					isShow = false;
				}
				return isShow;
			}
		}
		return false;
	}

	/**
	 * Without a saved home address, this goes to the home-editing flow. With one, the trip starts
	 * from the car's current point.
	 */
	public static void goHome(Context context) {
		PoiFavorite homePoi = UserMsg.getHomeAddress();
		if (homePoi != null) {
			PoiFavorite startPoi = new PoiFavorite(NaviManager.getNaviManager()
					.getCarPoint());
			checkHomeNav(context, startPoi, homePoi);
		} else {
			editHome(context);
		}
	}

	public static void goCom(Context context) {
		PoiFavorite comPoi = UserMsg.getComAddress();
		if (comPoi != null) {
			PoiFavorite startPoi = new PoiFavorite(NaviManager.getNaviManager()
					.getCarPoint());
			checkComNav(context, startPoi, comPoi);
		} else {
			editCom(context);
		}
	}

	/**
	 * A start and end within 50 of each other, as measured by getDistance, only show an alert.
	 * Active real or simulated navigation asks for confirmation with type 0. Any other case goes
	 * straight to the map with page index 0.
	 */
	private static void checkHomeNav(final Context context,
			PoiFavorite startPoi, final PoiFavorite homePoi) {
		NaviManager naviManager = NaviManager.getNaviManager();
		if (naviManager.getDistance(startPoi, homePoi) <= 50) {
			((MainActivity) context).showAlert(context
					.getString(R.string.start_end_distance_too_short));
		} else {
			if (naviManager.isMapInitFinish()) {
				if (naviManager.isRouteExist()) {
					if (naviManager.isRealNaving()) {
						reRouteDailog(context, homePoi, false, 0);
					} else if (naviManager.isSimNavi()) {
						reRouteDailog(context, homePoi, true, 0);
					} else {
						gotoNavi(context, 0, homePoi);
					}
				} else {
					gotoNavi(context, 0, homePoi);
				}
			} else {
				gotoNavi(context, 0, homePoi);
			}
		}
	}

	/**
	 * Same checks as checkHomeNav, but the dialog type is 1; both types lead to gotoNavi on
	 * confirmation.
	 */
	private static void checkComNav(final Context context,
			PoiFavorite startPoi, final PoiFavorite comPoi) {
		NaviManager naviManager = NaviManager.getNaviManager();
		if (naviManager.getDistance(startPoi, comPoi) <= 50) {
			((MainActivity) context).showAlert(context
					.getString(R.string.start_end_distance_too_short));
		} else {
			if (naviManager.isMapInitFinish()) {
				if (naviManager.isRouteExist()) {
					if (naviManager.isRealNaving()) {
						reRouteDailog(context, comPoi, false, 1);
					} else if (naviManager.isSimNavi()) {
						reRouteDailog(context, comPoi, true, 1);
					} else {
						gotoNavi(context, 0, comPoi);
					}
				} else {
					gotoNavi(context, 0, comPoi);
				}
			} else {
				gotoNavi(context, 0, comPoi);
			}
		}
	}

	/**
	 * While real or simulated navigation runs, the user must confirm (type 2) before the edit page
	 * opens. Otherwise it opens at once.
	 */
	private static void editHome(final Context context) {
		NaviManager naviManager = NaviManager.getNaviManager();
		if (naviManager.isRouteExist()) {
			if (naviManager.isRealNaving()) {
				reRouteDailog(context, null, false, 2);
			} else if (naviManager.isSimNavi()) {
				reRouteDailog(context, null, true, 2);
			} else {
				editHomeToMapPage(context);
			}
		} else {
			editHomeToMapPage(context);
		}
	}

	private static void editCom(final Context context) {
		NaviManager naviManager = NaviManager.getNaviManager();
		if (naviManager.isRouteExist()) {
			if (naviManager.isRealNaving()) {
				reRouteDailog(context, null, false, 3);
			} else if (naviManager.isSimNavi()) {
				reRouteDailog(context, null, true, 3);
			} else {
				setComToMapPage(context);
			}
		} else {
			setComToMapPage(context);
		}
	}

	/**
	 * Gives the page at position 20001 action 1 with type -100. setComToMapPage is identical but
	 * uses action 2. Nothing happens without a current PageObject.
	 */
	private static void editHomeToMapPage(Context context) {
		PageObject currentPageObj = ((MainActivity) context)
				.getCurrentPageObj();
		if (currentPageObj != null) {
			StatisticsManager.onEvent_ModuleTime(context,
					"Module_Navigation_Time", true, System.currentTimeMillis());
			int currentViewPosition = currentPageObj.getPage() == null ? -1
					: currentPageObj.getPage().getMyViewPosition();
			FilterObj filterObj = new FilterObj();
			filterObj.setAction(1);
			filterObj.setType(-100);
			if (currentViewPosition == 20001) {
				currentPageObj.getPage().setFilterObj(
						20001, filterObj);
			} else {
				((MainActivity) context).showPage(currentViewPosition,
						20001, filterObj, false, null, null);
			}
		}
	}

	private static void setComToMapPage(Context context) {
		PageObject currentPageObj = ((MainActivity) context)
				.getCurrentPageObj();
		if (currentPageObj != null) {
			StatisticsManager.onEvent_ModuleTime(context,
					"Module_Navigation_Time", true, System.currentTimeMillis());
			int currentViewPosition = currentPageObj.getPage() == null ? -1
					: currentPageObj.getPage().getMyViewPosition();
			FilterObj filterObj = new FilterObj();
			filterObj.setAction(2);
			filterObj.setType(-100);
			if (currentViewPosition == 20001) {
				currentPageObj.getPage().setFilterObj(
						20001, filterObj);
			} else {
				((MainActivity) context).showPage(currentViewPosition,
						20001, filterObj, false, null, null);
			}
		}
	}

	/**
	 * Both listeners run the same switch: types 0 and 1 navigate to endPoi, 2 opens home editing,
	 * and 3 opens company editing. endPoi is null for 2 and 3 and is not used there.
	 */
	private static void reRouteDailog(final Context context,
			final PoiFavorite endPoi, boolean isSimNav, final int type) {
		PopDialogManager
				.getInstance(context)
				.setNavDialogDialogListener(
						new OnDialogListener() {

							@Override
							public void onOk() {
								switch (type) {
								case 0:
								case 1:
									gotoNavi(context, 0,
											endPoi);
									break;
								case 2:
									editHomeToMapPage(context);
									break;
								case 3:
									setComToMapPage(context);
									break;
								default:
									break;
								}
							}

							// Cancelling does nothing, so the current navigation keeps running.
							@Override
							public void onCancel() {

							}
						},
						null,
						new MainActivity.NavOkClickListener() {

							@Override
							public void okToNav() {
								switch (type) {
								case 0:
								case 1:
									gotoNavi(context, 0,
											endPoi);
									break;
								case 2:
									editHomeToMapPage(context);
									break;
								case 3:
									setComToMapPage(context);
									break;
								default:
									break;
								}
							}
						});
		// The prompt text stored in Configs is chosen by simulated versus real navigation and by
		// edit types (2, 3) versus route types (0, 1). It is set before the dialog is queued.
		if (isSimNav) {
			if (type == 2 || type == 3) {
				Configs.NAV_ROUTE_EXIST_CONTENT = "主人，正在模拟导航，此操作将结束模拟导航，是否继续？";
			} else {
				Configs.NAV_ROUTE_EXIST_CONTENT = "主人，正在模拟导航，是否立即结束并启动新的路线规划？";
			}
		} else {
			if (type == 2 || type == 3) {
				Configs.NAV_ROUTE_EXIST_CONTENT = "主人，正在导航中，此操作将结束导航，是否继续？";
			} else {
				Configs.NAV_ROUTE_EXIST_CONTENT = "主人，正在导航中，是否立即结束并启动新的路线规划？";
			}
		}

		// Edit types queue dialog 42; route types queue dialog 26.
		if (type == 2 || type == 3) {
			PopDialogManager.getInstance(context)
					.addDialogID(42);
		} else {
			PopDialogManager.getInstance(context).addDialogID(
					26);
		}
	}

	/**
	 * Acts as a toggle. From another page it opens page 102; on MyTripPage with the favorite or
	 * history view showing, it goes back. Unlike the other helpers, it needs a non-null current
	 * PageObject.
	 */
	public static void openMyTripPage(ActivityInterface activity) {
		BasePage basePage = activity.getCurrentPageObj().getPage();
		if (basePage == null || !(basePage instanceof MyTripPage)) {
			activity.showPage(activity.getCurrentPageIndex(),
					102, null);
		} else {
			MyTripPage myTripPage = (MyTripPage) activity.getCurrentPageObj()
					.getPage();
			if (myTripPage != null
					&& (myTripPage.getFavoriteView().getVisibility() == View.VISIBLE || myTripPage
							.getHistDestView().getVisibility() == View.VISIBLE)) {
				myTripPage.onBack();
			}
		}
	}

	/**
	 * Once this flag is saved, getLastHistoryDes returns null.
	 */
	public static void cancleLastHistoryDes() {
		UserMsg.saveExitNaviRoute(true);
	}

	/**
	 * Returns the last entry of the stored destination-history JSON array, or null when the flag
	 * is set, the array is empty or parsing fails. A missing name or address becomes an empty
	 * string, but a missing or non-integer x or y raises a JSONException, which is caught and
	 * yields null.
	 */
	public static Poi getLastHistoryDes() {
		if (!UserMsg.isExitNaviRoute()) {
			try {
				String hiss = UserMsg.getHisDest();
				JSONArray jsonArray = new JSONArray(hiss);
				if (jsonArray.length() > 0) {
					JSONObject obj = jsonArray.getJSONObject(jsonArray.length() - 1);
					Poi poi = new Poi();
					poi.setName(obj.optString("name"));
					poi.setAddress(obj.optString("address"));
					double x = obj.getInt("x");
					double y = obj.getInt("y");
					// Reverses the 1e-5 scaling used when storing, e.g. x 11639700 becomes
					// 116.397, and the result is written as "lon,lat".
					x = x / 100000;
					y = y / 100000;
					poi.setNaviLocation(x + "," + y);
					return poi;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static void sendStartNavi(Context mContext) {
		((MainActivity) mContext).sendToPage(1, 62, null);
	}

	public static void sendNaviStartData(Context context,
			NaviSessionData data, CameraData[] cameraDatas) {
	}

	public static void sendNaviStartData(Context context, String roadName,
			int length, String estimatedTime, int distance) {
		((MainActivity) context).sendToPage(1, 19,
				creatNaviGuidInfo(roadName, length, estimatedTime, distance));
	}

	/**
	 * Builds a start-of-route record from plain values with fixed icon 31. The estimatedTime
	 * passed in becomes the remaining time.
	 */
	private static NaviGuidInfo creatNaviGuidInfo(String roadName, int length,
			String estimatedTime, int distance) {
		NaviGuidInfo naviGuidInfo = new NaviGuidInfo();
		naviGuidInfo.setName(roadName);
		naviGuidInfo.setNextName(roadName);
		naviGuidInfo.setDistanceToCurrPoint(Utils.getTurnDis(distance));
		naviGuidInfo.setIcon(31);
		naviGuidInfo.setRemainDistance(Utils.getTurnDis(length));
		String remainTime = NaviManager.getNaviManager().getEta()
				.getRemainingTime() + "";
		naviGuidInfo.setRemainTime(estimatedTime);
		return naviGuidInfo;
	}

	public static boolean isMapActionEnable() {
		return NaviManager.getNaviManager().isMapInitFinish();
	}

	/**
	 * Runs an online keyword search for page 1 with 15 results per page. Longitude is taken from
	 * target.x and latitude from target.y.
	 */
	public static void voiceSearch(Context context, Point target,
			String keyword, String search_type, int searchRang,
			ISearchListener listener, String city) {
		SearchParamBean searchParamBean = new SearchParamBean();
		ISearchFactory iSearchFactory = new OnLineSearchFactory();
		ISearchControl keyWordControl = iSearchFactory.creatKeywordSearch();
		searchParamBean.setOnline(true);
		searchParamBean.setKeyWord(keyword);
		searchParamBean.setContext(context);
		searchParamBean.setPageSize(15);
		searchParamBean.setPageNum(1);
		searchParamBean.setiSearchListener(listener);
		searchParamBean.setLongitude(target.x);
		searchParamBean.setLatitude(target.y);
		// A positive range also turns on nearby mode; zero or less leaves both unset.
		if (searchRang > 0) {
			searchParamBean.setRang(searchRang);
			searchParamBean.setNearby(true);
		}
		searchParamBean.setSearchType(search_type);
		// A non-null city overrides the search type set just above with "from_distribution", so
		// this must come after setSearchType(search_type).
		if (city != null) {
			searchParamBean.setCity(city);
			searchParamBean.setSearchType("from_distribution");
		}
		keyWordControl.doSearch(searchParamBean);
	}

	/**
	 * True only when the map is ready and a route is planned but neither simulated nor real
	 * navigation is running. The final condition reduces to: the left board shows the
	 * check-route-detail view, or the route setting view is not visible.
	 */
	public static boolean enableStartNavi() {
		return NaviManager.getNaviManager().isMapInitFinish()
				&& NaviManager.getNaviManager().isRouteExist()
				&& !NaviManager.getNaviManager().isSimNavi()
				&& !NaviManager.getNaviManager().isRealNaving()
				&& (NaviManager.getNaviManager().getmapPage()
						.getLeftDisplayBoardView().isShowCheckRouteDetailView() || (NaviManager
						.getNaviManager().getmapPage().getRouteSetingView()
						.getVisibility() != View.VISIBLE && !NaviManager
						.getNaviManager().getmapPage().getLeftDisplayBoardView()
						.isShowCheckRouteDetailView()));
	}
}
