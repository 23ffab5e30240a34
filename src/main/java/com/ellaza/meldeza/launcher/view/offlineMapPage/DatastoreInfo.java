package com.ellaza.meldeza.launcher.view.offlineMapPage;

import com.ellaza.mapdal.DataUpdateTask;
import com.ellaza.mapdal.DatastoreItem;

import java.util.ArrayList;

/**
 * One offline data item (country data, a province or a city) with the state of its download
 * task, as the offline map lists show it.
 */
public class DatastoreInfo {
	private DatastoreItem mItem;
	private DataUpdateTask mTask;
	private ArrayList<DatastoreInfo> mCityInfos = new ArrayList<DatastoreInfo>();

	public DatastoreInfo(DatastoreItem item, DataUpdateTask task) {
		mItem = item;
		mTask = task;
	}

	void addCityInfo(DatastoreInfo info) {
		mCityInfos.add(info);
	}

	public String getItemId() {
		return mItem.id;
	}

	public String getItemName() {
		return mItem.name;
	}

	public String getDescription() {
		return mItem.description;
	}

	public boolean isHasChildren() {
		return mItem.children != null && mItem.children.length > 0;
	}

	public ArrayList<DatastoreInfo> getCityInfos() {
		return mCityInfos;
	}

	public DataUpdateTask getDataUpdateTask() {
		return mTask;
	}

	/** DatastoreItem.STATE_*: 0 not downloaded, 1 needs update, 2 up to date. */
	public int getDataStoreState() {
		return mItem.state;
	}

	/** DataUpdateTask.STATE_*; 0 without a task. */
	public int getDataUpdateTaskState() {
		return mTask == null ? DataUpdateTask.STATE_NONE : mTask.state;
	}

	private boolean hasNoActiveTask() {
		int s = getDataUpdateTaskState();
		return s == DataUpdateTask.STATE_NONE || s == DataUpdateTask.STATE_FINISHED;
	}

	public boolean isNeedUpdate() {
		return mItem.state == DatastoreItem.STATE_NEEDS_UPDATE;
	}

	public boolean isDownLoadedAndUpdate() {
		return mItem.state == DatastoreItem.STATE_DOWNLOADED && hasNoActiveTask();
	}

	public boolean isNotDownLoaded() {
		return mItem.state == DatastoreItem.STATE_NOT_DOWNLOADED && hasNoActiveTask();
	}

	public boolean canPause() {
		int s = getDataUpdateTaskState();
		return s == DataUpdateTask.STATE_WAITING || s == DataUpdateTask.STATE_DOWNLOADING
				|| s == DataUpdateTask.STATE_WAITING_NETWORK || s == DataUpdateTask.STATE_WAITING_RETRY;
	}

	public boolean canResume() {
		return isPaused();
	}

	public boolean carRetry() {
		return isFailed();
	}

	/** Being installed: the item's data is being replaced. */
	public boolean isApplying() {
		return isInstalling();
	}

	public boolean isPaused() {
		return getDataUpdateTaskState() == DataUpdateTask.STATE_PAUSED;
	}

	public boolean isFailed() {
		return getDataUpdateTaskState() == DataUpdateTask.STATE_FAILED;
	}

	/** A task is under way: waiting, downloading or installing. */
	public boolean isDownLoading() {
		return !hasNoActiveTask() && !isPaused() && !isFailed();
	}

	public boolean isRealDownLoading() {
		return getDataUpdateTaskState() == DataUpdateTask.STATE_DOWNLOADING;
	}

	public boolean isInstalling() {
		int s = getDataUpdateTaskState();
		return s == DataUpdateTask.STATE_WAITING_INSTALL || s == DataUpdateTask.STATE_INSTALLING;
	}

	public boolean isWaiting() {
		int s = getDataUpdateTaskState();
		return s == DataUpdateTask.STATE_WAITING || s == DataUpdateTask.STATE_WAITING_NETWORK
				|| s == DataUpdateTask.STATE_WAITING_RETRY;
	}

	/** Bytes of the server's version (the update or full package). */
	public long getUpdataDataSize() {
		return mItem.serverDataSize;
	}

	/** Bytes of the item's data: installed size, or the package size when nothing is installed. */
	public long getLocalDataSize() {
		return mItem.state == DatastoreItem.STATE_NOT_DOWNLOADED ? mItem.serverDataSize : mItem.localDataSize;
	}

	/** Bytes downloaded by the current task. */
	public long getLoadedSize() {
		return mTask == null ? 0 : mTask.downloadedSize;
	}

	public float getDownLoadProgress() {
		return mTask == null ? 0f : mTask.downloadProgress;
	}

	public float getInstallProgress() {
		return mTask == null ? 0f : mTask.installProgress;
	}

	@Override
	public String toString() {
		return "DatastoreInfo{" + mItem + ", " + mTask + "}";
	}
}
