/*
 * Browses the restriction items along a route using a native object created from the route's base
 * handle. getRestrictionAdminCodes and getCityRestrictions group the native item arrays by city
 * through WorldManager: an item of itemType 9 counts as a city itself, and any other item is
 * assigned to its parent region's admin code. mInnerEventHandler, passed to native code at
 * creation, sends onMoreItemsLoaded to the registered handlers. The methods that use mHandle check
 * it first and return null, 0 or an empty list when it is 0, and finalize frees the native object.
 */
package com.ellaza.navi;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.WmrObject;
import com.ellaza.mapdal.WorldManager;

import java.util.ArrayList;

public class EnrouteRestrictionBrowser {
	private static final String TAG = "[EnrouteRestrictionBrowser]";
	public interface EventHandler {

		public void onMoreItemsLoaded();
	}
	
	/**
	 * Filled by setEventHandler. Entries are never removed, and duplicates are allowed.
	 */
	private ArrayList<EventHandler> mEventHandlers = new ArrayList<EventHandler>();
	/**
	 * Initialized before the constructor body runs, so nativeCreate receives a non-null handler.
	 */
	private EventHandler mInnerEventHandler = new EventHandler() {

		@Override
		public void onMoreItemsLoaded() {
			for (EventHandler handler : mEventHandlers) {
				handler.onMoreItemsLoaded();
			}
		}
	};
	
	private long mHandle = 0;
	
	/**
	 * routeBase must be non-null, because its base handle is read here.
	 */
	public EnrouteRestrictionBrowser(RouteBase routeBase) {
		super();
		Logger.d(TAG, "[creator] routeBase = " + routeBase);
		mHandle = nativeCreate(routeBase.getRouteBase(),
				mInnerEventHandler);
	}

	public RestrictionItem[] getRestrictions() {
		if ( mHandle != 0) {
			RestrictionItem[] result = nativeGetRestrictions(mHandle);
			return result;
		} else {
			Logger.w(TAG, "[getRestrictions] -> EnrouteRestrictionBrowser Native Object is NULL!");
			return null;
		}
	}
	
	/**
	 * Returns distinct city codes in the order they are first seen. For example, a type-9 item for
	 * city A followed by a district item whose parent is A yields [A].
	 */
	public ArrayList<Integer> getRestrictionAdminCodes() {
		ArrayList<Integer> adminCodes= new ArrayList<Integer>();
		WorldManager wm = WorldManager.getInstance();
		if ( mHandle != 0) {
			for (RestrictionItem item : nativeGetRestrictions(mHandle)) {
				int code = item.adminCode;
				// 9: 限行城市本身；其它类型的条目归属到上级城市
				if (item.itemType == 9) {
					if (!adminCodes.contains(code)) {
						adminCodes.add(code);
					}
				} else {
					// The lookup chain is admin code to world id, then to the parent id, then to
					// the parent's admin code.
					int wmrId = wm.getIdByAdminCode(code);
					code = wm.getAdminCodeByWmrId(new WmrObject(wmrId).getParentId());
					if (!adminCodes.contains(code)) {
						adminCodes.add(code);
					}
				}
			}
		} else {
			Logger.w(TAG, "[getRestrictionAdminCodes] -> EnrouteRestrictionBrowser Native Object is NULL!");
		}
		return adminCodes;
	}
	
	/**
	 * Filters the given array, not a fresh native read, by exact adminCode. A district item
	 * therefore does not match its city's code.
	 */
	public ArrayList<RestrictionItem> getRestrictionsByAdminCode(int adminCode, RestrictionItem[] restrictions) {
		ArrayList<RestrictionItem> list = new ArrayList<RestrictionItem>();
		if ( mHandle != 0) {
			for (RestrictionItem item : restrictions) {
				if (item.adminCode == adminCode) {
					list.add(item);
				}
			}
		} else {
			Logger.w(TAG, "[getRestrictionsByAdminCode] -> EnrouteRestrictionBrowser Native Object is NULL!");
		}
		return list;
	}
	
	/**
	 * Appends to the handler list instead of replacing earlier handlers.
	 */
	public void setEventHandler(EventHandler handler) {
		this.mEventHandlers.add(handler);
	}
	
	public void loadMore() {
		if ( mHandle != 0) {
			nativeLoadMore(mHandle);
		} else {
			Logger.w(TAG, "[loadMore] -> EnrouteRestrictionBrowser Native Object is NULL!");
		}
	}
	
	/**
	 * Produces one CityRestriction per city, in the order cities first appear, with items kept in
	 * native order.
	 */
	public ArrayList<CityRestriction> getCityRestrictions() {
		ArrayList<CityRestriction> result = new ArrayList<CityRestriction>();
		if (mHandle == 0) {
			Logger.w(TAG, "[getCityRestrictions] -> EnrouteRestrictionBrowser Native Object is NULL!");
			return result;
		}
		RestrictionItem[] items = nativeGetRestrictions(mHandle);
		for (RestrictionItem item : items) {
			addRestrictionItemToThereofCity(item, result);
		}
		return result;
	}
	
	/**
	 * Scans the existing groups in order and adds the item to the first one whose code matches the
	 * item's city code. For an item that is not type 9, that city code is the parent admin code,
	 * recomputed on each pass. When no group matches, a new group is created.
	 */
	private void addRestrictionItemToThereofCity(RestrictionItem item, ArrayList<CityRestriction> cityRestrictions) {
		WorldManager wm = WorldManager.getInstance();
		int adminCode = item.adminCode;
		for (CityRestriction cityRes : cityRestrictions) {
			int cityAdminCode = cityRes.adminCode;
			if (item.itemType == 9) {
				if (adminCode == cityAdminCode) {
					cityRes.restrictionItems.add(item);
					return ;
				} 
			} else {
				int wmrId = wm.getIdByAdminCode(adminCode);
				cityAdminCode = wm.getAdminCodeByWmrId(new WmrObject(wmrId).getParentId());
				if (cityAdminCode == cityRes.adminCode) {
					cityRes.restrictionItems.add(item);
					return ;
				}
			}
		} 
		
		// The new group's name is the chsName of the city's WmrObject. For an item that is not
		// type 9, the city is the item's parent region.
		CityRestriction cityRestrction = new CityRestriction();
		if (item.itemType == 9) {
			cityRestrction.adminCode=adminCode;
			int worldId = WorldManager.getInstance().getIdByAdminCode(adminCode);
			cityRestrction.cityName = new WmrObject(worldId).chsName;
			cityRestrction.restrictionItems.add(item);
			cityRestrictions.add(cityRestrction);
		} else {
			int wmrId = wm.getIdByAdminCode(adminCode);
			WmrObject wmrObject = new WmrObject(wmrId);
			int parentId = wmrObject.getParentId();
			cityRestrction.adminCode=wm.getAdminCodeByWmrId(parentId);
			int cityId = WorldManager.getInstance().getIdByAdminCode(cityRestrction.adminCode);
			cityRestrction.cityName = new WmrObject(cityId).chsName;
			cityRestrction.restrictionItems.add(item);
			cityRestrictions.add(cityRestrction);
		}
	}
	
	public RestrictionItem getRestrictionItemByIndex(int index) {
		if ( mHandle != 0) {
			RestrictionItem result = nativeGetRestrictionItemByIndex(mHandle, index);
			return result;
		} else {
			Logger.w(TAG, "[getRestrictionItemByIndex] -> EnrouteRestrictionBrowser Native Object is NULL!");
			return null;
		}
	}
	
	public int getRestrictionItemCount() {
		if ( mHandle != 0) {
			int number = nativeGetRestrictionItemCount(mHandle);
			return number;
		} else {
			Logger.w(TAG, "[getRestrictionItemCount] -> EnrouteRestrictionBrowser Native Object is NULL!");
			return 0;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			// Zeroing the handle after release sends later calls down the handle-is-0 path, and
			// super.finalize still runs in the finally block.
			if (mHandle != 0) {
				nativeRelease(mHandle);
				mHandle = 0;
			} else {
				Logger.w(TAG, "[release] -> EnrouteRestrictionBrowser Native Object is NULL!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.finalize();
		}
	}
	
	private native static long nativeCreate(long handle,
			EventHandler eventHandler);

	private native static void nativeRelease(long handle);
	private native static void nativeLoadMore(long handle);
	private native static RestrictionItem[] nativeGetRestrictions(long handle);
	private native static RestrictionItem nativeGetRestrictionItemByIndex(long handle,int index);
	private native static int nativeGetRestrictionItemCount(long handle);
}
