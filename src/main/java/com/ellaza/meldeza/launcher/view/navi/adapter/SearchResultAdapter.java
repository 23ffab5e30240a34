/*
 * Supplies list rows for one page of search results, building each row in code and reusing it
 * through a RowHolder stored in the view tag. Each bind fills the 1-based name, the address and
 * the distance from the car, and rebinds the route button to the current PoiObj. In picking mode
 * (set type SET_HOME, SET_COM or SET_FAV) the button is hidden. Otherwise naviTo refuses targets
 * under 50 from the car with a toast on the owning page, or switches MainActivity's page and
 * starts route planning to the place's PoiFavorite.
 */
package com.ellaza.meldeza.launcher.view.navi.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.view.navi.SearchResultView;
import com.ellaza.meldeza.launcher.view.navi.bean.PoiObj;
import com.ellaza.meldeza.launcher.view.navi.controler.Commons;
import com.ellaza.meldeza.launcher.view.navi.controler.NaviManager;
import com.ellaza.meldeza.launcher.view.navi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one result page: name, address, distance and a route button. While the search page
 * picks home, company or a favourite (set type 1/2/3) the route button is hidden and a row tap
 * picks the place.
 */
public class SearchResultAdapter extends BaseAdapter {
	private Context mContext;
	private List<PoiObj> mPois;
	private int mSetType;
	private SearchResultView mPage;

	public SearchResultAdapter(Context context, List<PoiObj> pois, int setType) {
		mContext = context;
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		mPois = pois == null ? new ArrayList<PoiObj>() : pois;
		mSetType = setType;
	}

	public void setPage(SearchResultView page) {
		mPage = page;
	}

	/**
	 * Swaps in a new page of results and set type, then redraws; null is treated as empty here
	 * too.
	 */
	public void refresh(List<PoiObj> pois, int setType) {
		mPois = pois == null ? new ArrayList<PoiObj>() : pois;
		mSetType = setType;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPois.size();
	}

	@Override
	public Object getItem(int position) {
		return mPois.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private boolean isPicking() {
		return mSetType == Commons.SET_HOME || mSetType == Commons.SET_COM || mSetType == Commons.SET_FAV;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder;
		// Rows are built once and then recycled; the holder in the tag avoids looking up the child
		// views again on each bind.
		if (convertView == null) {
			holder = new RowHolder();
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout texts = new LinearLayout(mContext);
			texts.setOrientation(LinearLayout.VERTICAL);
			holder.name = new TextView(mContext);
			holder.name.setTextSize(18);
			holder.address = new TextView(mContext);
			holder.distance = new TextView(mContext);
			texts.addView(holder.name);
			texts.addView(holder.address);
			texts.addView(holder.distance);
			row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			holder.navi = new Button(mContext);
			holder.navi.setText("去这里");
			// A focusable button inside a ListView row keeps the row itself from receiving item
			// clicks, so it is made non-focusable to let row taps through.
			holder.navi.setFocusable(false);
			row.addView(holder.navi);
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (RowHolder) convertView.getTag();
		}
		final PoiObj poi = mPois.get(position);
		// Numbering starts at 1, e.g. position 0 with name "A" shows "1. A".
		holder.name.setText((position + 1) + ". " + poi.getName());
		holder.address.setText(poi.getAddress() == null ? "" : poi.getAddress());
		Point car = NaviManager.getNaviManager().getCarPoint();
		// Distance needs both the place's point and the car's point; if either is null the text is
		// cleared so a recycled row shows no stale value.
		if (poi.getShowPoint() != null && car != null) {
			holder.distance.setText(Utils.formatDis(NaviManager.getNaviManager().getDistance(car, poi.getShowPoint())));
		} else {
			holder.distance.setText("");
		}
		holder.navi.setVisibility(isPicking() ? View.GONE : View.VISIBLE);
		// The listener is set again on each bind, so a recycled row routes to the place it now
		// shows, not the one it was built for.
		holder.navi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				naviTo(poi);
			}
		});
		return convertView;
	}

	/** Routes to the place from the map page, unless it is too close to the car. */
	private void naviTo(PoiObj poi) {
		NaviManager naviManager = NaviManager.getNaviManager();
		// Targets closer than 50 to the car only get a toast, and only when a page was set with
		// setPage; otherwise the tap does nothing.
		if (naviManager.getDistance(poi.getShowPoint(), naviManager.getCarPoint()) < 50) {
			if (mPage != null) {
				mPage.getPage().showToast("起终点距离太近啦");
			}
			return;
		}
		((MainActivity) mContext).showPage(100, 20001, null);
		// Planning starts after the page switch, using the navigation point where the place has
		// one, through getPoiFavorite.
		naviManager.starRoutPlan(poi.getPoiFavorite());
	}

	private static class RowHolder {
		TextView name, address, distance;
		Button navi;
	}
}
