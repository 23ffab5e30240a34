package com.ellaza.meldeza.launcher.view.navi.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ellaza.mapdal.WmrObject;
import com.ellaza.mapdal.WorldManager;
import com.ellaza.meldeza.launcher.view.navi.bean.CityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds cities in the engine's region tree (WorldManager). Lookups run on a TaskManager thread;
 * results come back on the main thread, only the last search's.
 */
public class CityUtil {
	/** Region kind of queryByKeywordOrPY: cities. */
	private static final int DATA_KIND_CITY = WorldManager.DistrictLevel.city;
	private static final int MAX_RESULT = 20;
	/** China has about 370 prefecture-level cities; bounds the walk of the tree. */
	private static final int MAX_ALL = 1000;

	public interface onSearchCitysListener {
		void onResultBykeywordCitys(List<CityInfo> cityInfos);

		void onResultAllCitys(List<CityInfo> cityInfos);
	}

	private static CityUtil mCityUtil;
	private Context mContext;
	private onSearchCitysListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/** Numbers the searches; a reply to an earlier one than the last is dropped. */
	private int mSearchRom;

	private CityUtil(Context context) {
		mContext = context;
	}

	public static CityUtil getInstance(Context context) {
		if (mCityUtil == null) {
			mCityUtil = new CityUtil(context);
		}
		return mCityUtil;
	}

	public void setSearchCitysListener(onSearchCitysListener listener) {
		mListener = listener;
	}

	private static CityInfo toCityInfo(int id) {
		WmrObject obj = new WmrObject(id);
		return new CityInfo(obj.chsName, obj.adminCode, obj.pos);
	}

	/** Cities whose name or pinyin matches the keyword. */
	public void searchCityByKeyword(final String keyword) {
		final onSearchCitysListener listener = mListener;
		final int rom = ++mSearchRom;
		TaskManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				final List<CityInfo> list = new ArrayList<CityInfo>();
				int[] ids = WorldManager.getInstance().queryByKeywordOrPY(DATA_KIND_CITY, keyword, 0, MAX_RESULT);
				if (ids != null) {
					for (int id : ids) {
						list.add(toCityInfo(id));
					}
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null && rom == mSearchRom) {
							listener.onResultBykeywordCitys(list);
						}
					}
				});
			}
		});
	}

	/** Every city: the cities under the root and the children of each province. */
	public void searchAllCitys() {
		final onSearchCitysListener listener = mListener;
		final int rom = ++mSearchRom;
		TaskManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				final List<CityInfo> list = new ArrayList<CityInfo>();
				WmrObject root = new WmrObject(WorldManager.getInstance().getRoot());
				int provinceId = root.getFirstChildId();
				while (provinceId != WmrObject.INVALID_ID && list.size() < MAX_ALL) {
					WmrObject province = new WmrObject(provinceId);
					// A city under the root (a municipality) is listed itself; its children are districts.
					int cityId = (province.level & DATA_KIND_CITY) != 0 ? WmrObject.INVALID_ID
							: province.getFirstChildId();
					if (cityId == WmrObject.INVALID_ID) {
						list.add(toCityInfo(provinceId));
					}
					while (cityId != WmrObject.INVALID_ID && list.size() < MAX_ALL) {
						list.add(toCityInfo(cityId));
						cityId = new WmrObject(cityId).getNextSiblingId();
					}
					provinceId = province.getNextSiblingId();
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null && rom == mSearchRom) {
							listener.onResultAllCitys(list);
						}
					}
				});
			}
		});
	}
}
