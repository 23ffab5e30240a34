/*
 * Shows one place at a time in three states: a single place (showSingle), a browsed list (showList
 * and showIndex), or choosing, where centerChang and touchMap replace mPoi with the current map
 * centre. mMode decides what the main button does: MODE_NAVI plans a route, and Commons.SET_HOME,
 * SET_COM and SET_FAV save the place and end choosing. refresh redraws every field from mPoi,
 * mPoiList, mIndex, mMode and isLimit. The previous and next buttons do not move the index
 * themselves; they post checkPrePoi or checkNextPoi through NaviManager's observers, and the board
 * moves when that status returns through updata.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.model.FilterObj;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.meldeza.launcher.view.navi.bean.PoiObj;
import com.ellaza.meldeza.launcher.view.navi.controler.Commons;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;
import com.ellaza.meldeza.launcher.view.navi.controler.NaviManager;
import com.ellaza.meldeza.launcher.view.navi.controler.UserMsg;
import com.ellaza.meldeza.launcher.view.navi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Left board for one place: a tapped map POI, a long-pressed point, the car position, one of a
 * result list (with previous/next), or the map centre while choosing home, company or a
 * favourite. Its main button routes there, or saves the place in the choosing modes.
 */
public class PoiDisplayBoardView extends BaseView implements View.OnClickListener {
	/** Main button actions (FilterObj actions of the map page; 0 routes). */
	private static final int MODE_NAVI = 0;

	private TextView mNameView, mAddressView, mDistanceView, mIndexView;
	private Button mMainButton, mFavButton, mPreButton, mNextButton;
	/**
	 * The place every button acts on; refresh does nothing while it is null.
	 */
	private PoiFavorite mPoi;
	/**
	 * Either MODE_NAVI or one of the Commons SET_ codes.
	 */
	private int mMode = MODE_NAVI;
	/** The shown list and index for checkPoiList; null for a single place. */
	private List<PoiFavorite> mPoiList;
	/**
	 * Kept inside the list range by showIndex.
	 */
	private int mIndex;
	/** True while the board follows the map centre to pick a place. */
	private boolean isChoosing;
	/**
	 * Taken from the Boolean carried by carGoLimit.
	 */
	private boolean isLimit;

	public PoiDisplayBoardView(Context context) {
		super(context);
	}

	public PoiDisplayBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(VERTICAL);
		setBackgroundColor(0xcc202020);
		mNameView = BoardUi.text(context, this, 20);
		mAddressView = BoardUi.text(context, this, 14);
		mDistanceView = BoardUi.text(context, this, 14);
		mIndexView = BoardUi.text(context, this, 14);
		LinearLayout row = BoardUi.row(context, this);
		mPreButton = BoardUi.button(context, row, "上一个", this);
		mNextButton = BoardUi.button(context, row, "下一个", this);
		LinearLayout row2 = BoardUi.row(context, this);
		mFavButton = BoardUi.button(context, row2, "收藏", this);
		mMainButton = BoardUi.button(context, row2, "去这里", this);
		setVisibility(View.GONE);
	}

	@Override
	public void updata(MapStatus status, Object data) {
		switch (status) {
		case onPoiClicked:
			// The data is cast directly, so this status must carry a PoiFavorite.
			showSingle((PoiFavorite) data, MODE_NAVI);
			break;
		case onLongPressDown:
			PoiFavorite pressed = new PoiFavorite((Point) data);
			pressed.name = "地图上的点";
			showSingle(pressed, MODE_NAVI);
			break;
		case lockMap:
			// On a map lock, the car position is shown as a single place.
			PoiFavorite car = new PoiFavorite(mNaviManager.getCarPoint());
			car.name = "我的位置";
			showSingle(car, MODE_NAVI);
			break;
		case setHome:
			startChoosing(Commons.SET_HOME);
			break;
		case setCom:
			startChoosing(Commons.SET_COM);
			break;
		case setFav:
			startChoosing(Commons.SET_FAV);
			break;
		case centerChang:
		case touchMap:
			// Outside choosing mode map moves are ignored, so the board keeps the place it shows.
			if (isChoosing && mNaviManager.getMapController() != null) {
				mPoi = new PoiFavorite(mNaviManager.getMapController().getMapCenter());
				mPoi.name = "地图中心点";
				mNaviManager.drawCursorLine();
				refresh();
			}
			break;
		case checkPoiList:
			showList((FilterObj) data);
			break;
		case checkNextPoi:
			// Moves relative to mIndex; showIndex clamps the result and ignores the step when
			// there is no list.
			showIndex(mIndex + 1);
			break;
		case checkPrePoi:
			showIndex(mIndex - 1);
			break;
		case cancleColloct:
			// Redraws so the favourite label matches the new favourite state.
			refresh();
			break;
		case carGoLimit:
			isLimit = (Boolean) data;
			refresh();
			break;
		default:
			break;
		}
	}

	private void showSingle(PoiFavorite poi, int mode) {
		isChoosing = false;
		mPoiList = null;
		mMode = mode;
		mPoi = poi;
		// A single place gets one marker at its position.
		mNaviManager.addPointOverLay(poi.pos);
		refresh();
	}

	private void startChoosing(int mode) {
		isChoosing = true;
		mPoiList = null;
		mMode = mode;
		// The centre is read from the map controller with no null check, so choosing needs a
		// controller.
		mPoi = new PoiFavorite(mNaviManager.getMapController().getMapCenter());
		mPoi.name = "地图中心点";
		mNaviManager.setLockMap(false);
		mNaviManager.drawCursorLine();
		refresh();
	}

	private void showList(FilterObj filterObj) {
		isChoosing = false;
		mPoiList = new ArrayList<PoiFavorite>();
		List<PoiObj> pois = new ArrayList<PoiObj>();
		if (filterObj.getTag() instanceof List) {
			for (Object o : (List<?>) filterObj.getTag()) {
				if (o instanceof PoiObj) {
					pois.add((PoiObj) o);
					// PoiObj entries become both markers and list items; a PoiFavorite entry joins
					// the list without a marker.
					mPoiList.add(((PoiObj) o).getPoiFavorite());
				} else if (o instanceof PoiFavorite) {
					mPoiList.add((PoiFavorite) o);
				}
			}
		}
		int action = filterObj.getAction();
		// Any action other than the three SET codes selects routing.
		mMode = action == Commons.SET_HOME || action == Commons.SET_COM || action == Commons.SET_FAV ? action : MODE_NAVI;
		if (pois.size() > 0) {
			mNaviManager.addPointOverLays(pois);
		}
		// The start position is clamped by showIndex; position 10 in a list of 4 shows index 3.
		showIndex(filterObj.getPosition());
	}

	private void showIndex(int index) {
		if (mPoiList == null || mPoiList.size() == 0) {
			return;
		}
		// Clamp example: -1 gives 0, and 7 in a list of 5 gives 4.
		mIndex = Math.max(0, Math.min(index, mPoiList.size() - 1));
		mPoi = mPoiList.get(mIndex);
		if (mNaviManager.getMapController() != null) {
			mNaviManager.setLockMap(false);
			mNaviManager.getMapController().setMapCenter(mPoi.pos);
		}
		refresh();
	}

	private void refresh() {
		if (mPoi == null) {
			return;
		}
		mNameView.setText(Utils.isNull(mPoi.name) ? "未知地点" : mPoi.name);
		mAddressView.setText(Utils.isNull(mPoi.address) ? "" : mPoi.address);
		Point car = mNaviManager.getCarPoint();
		if (car != null && mPoi.pos != null) {
			mDistanceView.setText("距离：" + Utils.formatDis(mNaviManager.getDistance(car, mPoi.pos)));
		} else {
			mDistanceView.setText("");
		}
		// A list of one item is drawn like a single place, with no counter or page buttons.
		boolean isList = mPoiList != null && mPoiList.size() > 1;
		mIndexView.setText(isList ? (mIndex + 1) + "/" + mPoiList.size() : "");
		mPreButton.setVisibility(isList ? View.VISIBLE : View.GONE);
		mNextButton.setVisibility(isList ? View.VISIBLE : View.GONE);
		mPreButton.setEnabled(isList && mIndex > 0);
		mNextButton.setEnabled(isList && mIndex < mPoiList.size() - 1);
		switch (mMode) {
		case Commons.SET_HOME:
			mMainButton.setText("设为家");
			break;
		case Commons.SET_COM:
			mMainButton.setText("设为公司");
			break;
		case Commons.SET_FAV:
			mMainButton.setText("加入收藏");
			break;
		default:
			mMainButton.setText("去这里");
			break;
		}
		mFavButton.setVisibility(mMode == MODE_NAVI ? View.VISIBLE : View.GONE);
		// The favourite label follows whether UserMsg already holds the place.
		mFavButton.setText(UserMsg.hasFavorite(mPoi) ? "取消收藏" : "收藏");
		// While driving, only routing stays available.
		mFavButton.setEnabled(!isLimit);
		// While limited, the save modes are disabled but MODE_NAVI can still route.
		mMainButton.setEnabled(!isLimit || mMode == MODE_NAVI);
	}

	/** A tap on the map hides the board, except while a place is being chosen. */
	public boolean isTouchMapGone() {
		return !isChoosing;
	}

	public boolean isChoosing() {
		return isChoosing;
	}

	public PoiFavorite getPoi() {
		return mPoi;
	}

	@Override
	public void onClick(View v) {
		if (v == mPreButton) {
			// The step goes through the observers, and this board moves when checkPrePoi or
			// checkNextPoi comes back through updata.
			mNaviManager.notifyObservers(MapStatus.checkPrePoi, null);
		} else if (v == mNextButton) {
			mNaviManager.notifyObservers(MapStatus.checkNextPoi, null);
		} else if (v == mFavButton) {
			if (UserMsg.hasFavorite(mPoi)) {
				UserMsg.deleteFavorite(mPoi);
			} else {
				UserMsg.addFavorite(mPoi);
			}
			// cancleColloct is posted after both an add and a delete, so observers, including this
			// board, redraw.
			mNaviManager.notifyObservers(MapStatus.cancleColloct, mPoi);
		} else if (v == mMainButton) {
			onMainClick();
		}
	}

	private void onMainClick() {
		switch (mMode) {
		case Commons.SET_HOME:
			UserMsg.saveHomeAddress(mPoi);
			mNaviManager.getmapPage().showMapPageToast("已设置家的位置");
			finishChoosing();
			break;
		case Commons.SET_COM:
			UserMsg.saveComAddress(mPoi);
			mNaviManager.getmapPage().showMapPageToast("已设置公司的位置");
			finishChoosing();
			break;
		case Commons.SET_FAV:
			UserMsg.addFavorite(mPoi);
			mNaviManager.getmapPage().showMapPageToast("已加入收藏");
			finishChoosing();
			break;
		default:
			// A place closer than 50 to the car, in getDistance's units, shows a toast and no
			// route is planned.
			if (mNaviManager.getDistance(mPoi.pos, mNaviManager.getCarPoint()) < 50) {
				mNaviManager.getmapPage().showMapPageToast("起终点距离太近啦");
				return;
			}
			// Both flags are set on NaviManager before the route plan starts.
			mNaviManager.setFromMapRoutePlan(true);
			mNaviManager.setRouteBoardBackToPioBorad(true);
			mNaviManager.starRoutPlan(mPoi);
			break;
		}
	}

	/** Leaves the choosing mode; back to my trip / quick navigation when it came from there. */
	private void finishChoosing() {
		isChoosing = false;
		poiBack();
		// cancleSet is posted after any return to the requesting page.
		mNaviManager.notifyObservers(MapStatus.cancleSet, null);
	}

	/** Returns to the page that asked for a place, if any. */
	public void poiBack() {
		// Both flags are cleared before showPrevious, so a later choice does not go back a second
		// time.
		if (mNaviManager.getmapPage().isNeedBackMyTripPage() || mNaviManager.getmapPage().isNeedBackLightNaviPage()) {
			mNaviManager.getmapPage().setNeedBackMyTripPage(false);
			mNaviManager.getmapPage().setNeedBackLightNaviPage(false);
			mNaviManager.getActivityInterface().showPrevious();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		// Back always clears the markers and posts cancleSet, and choosing mode also returns to
		// the requesting page; BACK is always consumed, and every other key returns false.
		mNaviManager.getPointsOverLay().clean();
		if (isChoosing) {
			isChoosing = false;
			poiBack();
			mNaviManager.notifyObservers(MapStatus.cancleSet, null);
		} else {
			mNaviManager.notifyObservers(MapStatus.cancleSet, null);
		}
		return true;
	}
}
