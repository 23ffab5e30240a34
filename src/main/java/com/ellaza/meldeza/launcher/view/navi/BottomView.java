/*
 * Holds four buttons that open pages on the map page and tracks map status changes through updata.
 * It keeps the last checkPoiList FilterObj and drops it on cancleSet or routed, hides itself
 * during real or simulated guidance, and disables nearby and offline while carGoLimit is true. The
 * index methods read the POIs out of that FilterObj's tag, so they do nothing until a checkPoiList
 * update has arrived.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ellaza.android.model.FilterObj;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.view.navi.bean.PoiObj;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom bar of the map page: search, nearby, my trip, offline data. It also keeps the result
 * list shown on the map (checkPoiList), which voice commands pick from by index.
 */
public class BottomView extends BaseView implements View.OnClickListener {
	private View mSearch, mNearby, mTrip, mOffline;
	private FilterObj mPoisFilterObj;

	public BottomView(Context context) {
		super(context);
	}

	public BottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(HORIZONTAL);
		setBackgroundColor(0xcc202020);
		LinearLayout row = BoardUi.row(context, this);
		mSearch = BoardUi.button(context, row, "搜索", this);
		mNearby = BoardUi.button(context, row, "周边", this);
		mTrip = BoardUi.button(context, row, "我的行程", this);
		mOffline = BoardUi.button(context, row, "离线地图", this);
	}

	@Override
	public void updata(MapStatus status, Object data) {
		switch (status) {
		case checkPoiList:
			mPoisFilterObj = (FilterObj) data;
			break;
		case cancleSet:
		case routed:
			mPoisFilterObj = null;
			break;
		case startNavi:
		case startSimNavi:
			setVisibility(View.GONE);
			break;
		case deletRoute:
		case stopSimNavi:
			setVisibility(View.VISIBLE);
			break;
		case carGoLimit:
			// carGoLimit must carry a Boolean; true disables both buttons and false enables them
			// again.
			boolean limit = (Boolean) data;
			mNearby.setEnabled(!limit);
			mOffline.setEnabled(!limit);
			break;
		default:
			break;
		}
	}

	/** The POIs of the list on the map, or null. */
	public List<PoiObj> getPoisFilterObj() {
		// Each call builds a fresh list holding only the tag's PoiObj entries.
		if (mPoisFilterObj == null || !(mPoisFilterObj.getTag() instanceof List)) {
			return null;
		}
		List<PoiObj> pois = new ArrayList<PoiObj>();
		for (Object o : (List<?>) mPoisFilterObj.getTag()) {
			if (o instanceof PoiObj) {
				pois.add((PoiObj) o);
			}
		}
		return pois;
	}

	/** Shows the index-th POI of the list on the map. */
	public void selectPoiByIndex(int index) {
		List<PoiObj> pois = getPoisFilterObj();
		if (pois == null || index < 0 || index >= pois.size()) {
			return;
		}
		// The chosen index goes into the kept FilterObj, and the same object is sent out again as
		// checkPoiList, so observers of that status receive it with its new position.
		mPoisFilterObj.setPosition(index);
		mNaviManager.notifyObservers(MapStatus.checkPoiList, mPoisFilterObj);
	}

	/** Routes to the index-th POI of the list. */
	public void naviDataByIndex(int index) {
		List<PoiObj> pois = getPoisFilterObj();
		if (pois == null || index < 0 || index >= pois.size()) {
			return;
		}
		PoiObj poi = pois.get(index);
		// A target closer to the car than 50, in getDistance's units, gets a toast instead of a
		// route plan; for example, a POI at distance 30 is refused.
		if (mNaviManager.getDistance(poi.getShowPoint(), mNaviManager.getCarPoint()) < 50) {
			mNaviManager.getmapPage().showMapPageToast("起终点距离太近啦");
			return;
		}
		mNaviManager.starRoutPlan(poi.getPoiFavorite());
	}

	@Override
	public void onClick(View v) {
		if (v == mSearch) {
			mNaviManager.getmapPage().showPage(100);
		} else if (v == mNearby) {
			// While Configs.IS_LIMIT is set the nearby button does nothing.
			if (!Configs.IS_LIMIT) {
				mNaviManager.getmapPage().showPage(10002);
			}
		} else if (v == mTrip) {
			mNaviManager.getmapPage().showPage(102);
		} else if (v == mOffline) {
			mNaviManager.getmapPage().showPage(101);
		}
	}
}
