/*
 * Maps numeric page and download-state codes of map data packages to button-label string resource
 * ids or status text, and formats byte counts for display. Every method is static and keeps no
 * state. The label methods start from a page-state label and let the data state override it; they
 * return 0 when no case matches.
 */
package com.ellaza.meldeza.launcher.view.offlineMapPage;

import android.support.annotation.NonNull;

import com.fgfda.android.launcher.R;
import com.ellaza.meldeza.launcher.MainApplication;

public class DatastoreUIUtil {
	
	
	/**
	 * 获取数据包容量显示：状态为1时返回更新数据大小，否则返回本地数据大小
	 * @param datastoreInfo
	 * @return
	 */
	public static long getVisibleFriendlySize(DatastoreInfo datastoreInfo) {
		// A null info yields 0, which getFriendlySize renders as "0B".
		if (datastoreInfo == null) {
			return 0;
		}
		// State 1 shows the size of the pending update instead of the local size.
		if (datastoreInfo.getDataStoreState() == 1) {
			return datastoreInfo.getUpdataDataSize();
		} else  {
			return datastoreInfo.getLocalDataSize();
		}
	}

	/**
	 * 返回带单位的容量大小，按1024进位并取整
	 * @param byteCount
	 * @return
	 */
	public static String getFriendlySize(long byteCount) {
		int sizeIndex = 0;
		String[] units = new String[] { "B", "KB", "MB", "GB" };
		long size = byteCount;
		// Each pass divides by 1024 with truncation, and sizeIndex counts the passes. For
		// 5,000,000 bytes: 4882 after one pass, 4 after two, so sizeIndex is 2 and the result is
		// "4MB".
		while (size != 0 && size >= 1024) {
			size /= 1024;
			sizeIndex++;
		}

		StringBuilder sizeBuilder = new StringBuilder();
		// The unit is chosen by the number of divisions, and the number is printed without a
		// decimal part.
		sizeBuilder.append(size).append(units[sizeIndex]);
		return sizeBuilder.toString();
	}
	
	/**
	 * 在可下载列表中的按钮状态
	 * 
	 * @param pageState
	 * @param state
	 * @return
	 */
	@NonNull
	public static int getFriendlyDownlodStatusInCityList(int pageState, int state) {
		// Stays 0 when pageState is not 0, 1 or 2, because the first switch has no default.
		int downloadBtnText = 0;
		MainApplication.getInstance().getResources();
		switch (pageState) {
		case 0:
			downloadBtnText = R.string.navi_dataupdate_start;
			break;
		case 1:
			downloadBtnText = R.string.navi_dataupdate_update;
			break;
		case 2:
			downloadBtnText = R.string.navi_dataupdate_hasdownloaded;
			break;
		}

		// Only pages 0 and 1 let the data state override the label, so page 2 always keeps
		// navi_dataupdate_hasdownloaded. State 0 keeps the page label, and any unlisted state such
		// as 2 or 5 falls to the default, "downig". Example: pageState 1 and state 6 gives
		// navi_dataupdate_haspause.
		if (pageState == 1 || pageState == 0) {
			switch (state) {
			case 0:

				break;
			case 1:
			case 9:
				downloadBtnText = R.string.navi_dataupdate_waiting;
				break;
			case 3:
			case 4:
				downloadBtnText = R.string.navi_dataupdate_wait_install;
				break;
			case 6:
				downloadBtnText = R.string.navi_dataupdate_haspause;
				break;
			case 7:
				downloadBtnText = R.string.navi_dataupdate_retry;
				break;
			case 8:
				downloadBtnText = R.string.navi_dataupdate_waiting;
				break;
			default:
				downloadBtnText = R.string.navi_dataupdate_downig;
				break;
			}
		}

		return downloadBtnText;
	}
	
	/**
	 * 获取已下载列表按钮显示状态
	 * 
	 * @param cityState
	 * @param dataState
	 * @return
	 */
	public static int getDownlodStatusInDownloadedList(int cityState, int dataState) {
		// For cityState 0, the result stays 0 unless a data state below overrides it.
		int downloadBtnText = 0;
		MainApplication.getInstance().getResources();
		switch (cityState) {
		case 1:
			downloadBtnText = R.string.navi_dataupdate_update;
			break;
		case 2:
			downloadBtnText = R.string.navi_dataupdate_hasdownloaded;
			break;
		}

		// In the default case the city label is kept. For example, cityState 0 with dataState 0
		// returns 0, and cityState 2 with dataState 6 returns navi_dataupdate_continue.
		if (cityState == 0 || cityState == 1 || cityState == 2) {
			switch (dataState) {
			case 1:
			case 9:
				downloadBtnText = R.string.navi_dataupdate_pause;
				break;
			case 2:
				downloadBtnText = R.string.navi_dataupdate_pause;
				break;
			case 3:
			case 4:
				downloadBtnText = R.string.navi_dataupdate_wait_install;
				break;
			case 6:
				downloadBtnText = R.string.navi_dataupdate_continue;
				break;
			case 7:
				downloadBtnText = R.string.navi_dataupdate_retry;
				break;
			case 8:
				downloadBtnText = R.string.navi_dataupdate_waiting;
				break;
			default:
	
				break;
			}
		}

		return downloadBtnText;
	}
	
	/**
	 * 根据状态判断提示语
	 * 
	 * @param pageState
	 * @param state
	 * @return
	 */
	public static int getFriendlyDownlodStatusInDownloadedList(int pageState, int state) {
		int downloadBtnText = 0;
		MainApplication.getInstance().getResources();
		switch (pageState) {
		case 1:
			downloadBtnText = R.string.navi_dataupdate_update;
			break;
		case 2:
			downloadBtnText = R.string.navi_dataupdate_hasdownloaded;
			break;
		}
		// Unlike the city-list version, this switch has no default, so states such as 0 or 5 keep
		// the page label. State 7 maps to navi_dataupdate_downfail rather than retry.
		if (pageState == 0 || pageState == 1 || pageState == 2) {
			switch (state) {
			case 2:
				downloadBtnText = R.string.navi_dataupdate_downig;
				break;
			case 1:
			case 9:
				downloadBtnText = R.string.navi_dataupdate_waiting;
				break;
			case 8:
				downloadBtnText = R.string.navi_dataupdate_waiting;
				break;
			case 6:
				downloadBtnText = R.string.navi_dataupdate_haspause;
				break;
			case 4:
			case 3:
				downloadBtnText = R.string.navi_dataupdate_wait_install;
				break;
			case 7:
				downloadBtnText = R.string.navi_dataupdate_downfail;
				break;
			}
		}

		return downloadBtnText;
	}
	
	
	
	/**
	 * 正在下载列表标题处的状态
	 * 
	 * @param state
	 * @return
	 */
	public static String getFriendlyStatusInDownloadingList(int state) {
		String descText;
		// States 0, 1, 8 and 9 share the waiting text. Any code not listed, such as 5, falls to
		// the default and shows the same paused text as 6.
		switch (state) {
		case 1:
		case 0:
			descText = "等待中";
			break;
		case 9:
			descText = "等待中";
			break;
		case 2:
			descText = "下载中";
			break;
		case 4:
		case 3:
			descText = "安装中";
			break;
		case 8:
			descText = "等待中";
			break;
		case 7:
			descText = "下载失败";
			break;
		case 6:
			descText = "已暂停";
			break;
		default:
			descText = "已暂停";
			break;
		}
		return descText;
	}

}
