/*
 * Wraps the engine's offline data store. init opens it once and registers mEventHandler. Every
 * engine event, and every user command, calls refresh. refresh schedules mRefresh on the main
 * thread, which rebuilds mDatas from the engine's item tree and then tells the one listener.
 * Readers get the snapshot from getDatastoreDatas, and it stays the same until the next rebuild.
 * init must run before any command, because the commands use mDatastore without a null check.
 */
package com.ellaza.meldeza.launcher.view.offlineMapPage;

import android.os.Handler;
import android.os.Looper;

import com.ellaza.mapdal.Datastore;
import com.ellaza.mapdal.DatastoreItem;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.view.navi.controler.Commons;

import java.util.ArrayList;

/**
 * The engine's offline data store: the item tree, and download/pause/resume/retry/delete of
 * items. Every engine event rebuilds the list and tells the refresh listener on the main thread.
 */
public class DatastoreManager {
	private static final String TAG = "DatastoreManager";
	/** Data server of the engine. */
	private static final String SERVER_URL = "http://meldeza.example/opentsp/datastore/";

	public interface DatastoreRefreshListener {
		void datastoreRefresh();
	}

	/**
	 * Public holder: callers reach the manager as InstanceHolder.datastoreManager. It is created
	 * when this class is first loaded.
	 */
	public static class InstanceHolder {
		public static final DatastoreManager datastoreManager = new DatastoreManager();
	}

	/**
	 * Null until init, and created only once after that.
	 */
	private Datastore mDatastore;
	private DatastoreRefreshListener mListener;
	/**
	 * Replaced as a whole on each rebuild and never changed in place, so a list handed out earlier
	 * stays as it was.
	 */
	private ArrayList<DatastoreInfo> mDatas = new ArrayList<DatastoreInfo>();
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Runs on the main thread, so the listener can update views directly.
	 */
	private Runnable mRefresh = new Runnable() {
		@Override
		public void run() {
			buildDatas();
			if (mListener != null) {
				mListener.datastoreRefresh();
			}
		}
	};

	/**
	 * Every event only schedules a rebuild, so the list shows the engine's state at rebuild time,
	 * not the data the event carries. A cancelled refresh changes nothing.
	 */
	private Datastore.EventHandler mEventHandler = new Datastore.EventHandler() {
		@Override
		public void onDatastoreRefreshed() {
			refresh();
		}

		@Override
		public void onDatastoreRefreshedNoNetwork() {
			LogManager.d(TAG, "refreshed without network");
			refresh();
		}

		@Override
		public void onDatastoreRefreshCanceled() {
		}

		@Override
		public void onDatastoreRefreshFailed() {
			LogManager.e(TAG, "refresh failed");
			refresh();
		}

		@Override
		public void onDatastoreDataItemQueryFileListSucceeded(String id) {
			refresh();
		}

		@Override
		public void onDatastoreDataItemQueryFileListFailed(String id, int errorCode) {
			refresh();
		}

		@Override
		public void onDatastoreDownloadingDataItemBegan(String id) {
			refresh();
		}

		@Override
		public void onDatastoreDownloadingDataItemProgressUpdated(String id, float progress) {
			refresh();
		}

		@Override
		public void onDatastoreDownloadingDataItemCompleted(String id) {
			refresh();
		}

		@Override
		public void onDatastoreDownloadingDataItemFailed(String id, int errorCode) {
			LogManager.e(TAG, "download failed " + id + " error " + errorCode);
			refresh();
		}

		@Override
		public void onDatastoreInstallDataItemBegan(String id) {
			refresh();
		}

		@Override
		public void onDatastoreInstallDataItemProgressUpdated(String id, float progress) {
			refresh();
		}

		@Override
		public void onDatastoreInstallDataItemFinished(String id) {
			refresh();
		}

		@Override
		public void onDatastoreInstallDataItemFailed(String id, int errorCode) {
			LogManager.e(TAG, "install failed " + id + " error " + errorCode);
			refresh();
		}

		@Override
		public void onDataItemStateChanged(String id) {
			refresh();
		}
	};

	private DatastoreManager() {
	}

	/** Opens the data store (once) and asks the engine for a fresh item tree. */
	public void init(DatastoreRefreshListener listener) {
		// Each init replaces the listener; only the last one is told of changes.
		mListener = listener;
		if (mDatastore == null) {
			mDatastore = new Datastore(SERVER_URL, Commons.naviPath);
			mDatastore.addEventHandler(mEventHandler);
		}
		// Shows the tree the engine already holds at once, before the refresh that setNeedsRefresh
		// asks for.
		refresh();
		mDatastore.setNeedsRefresh();
	}

	private void refresh() {
		// Removing the pending run before posting merges bursts. For example, twenty progress
		// events that come before the main thread runs lead to one rebuild, not twenty.
		// Handler.post also lets engine threads schedule work on the main thread.
		mHandler.removeCallbacks(mRefresh);
		mHandler.post(mRefresh);
	}

	private void buildDatas() {
		ArrayList<DatastoreInfo> datas = new ArrayList<DatastoreInfo>();
		// Before init, or while the engine has no root or no children, the list becomes empty.
		DatastoreItem root = mDatastore == null ? null : mDatastore.getRoot();
		if (root != null && root.children != null) {
			for (DatastoreItem item : root.children) {
				datas.add(toInfo(item));
			}
		}
		mDatas = datas;
	}

	private DatastoreInfo toInfo(DatastoreItem item) {
		// Pairs each item with its update task by id, then nests its children by recursion, so the
		// tree has the same depth as the engine's tree.
		DatastoreInfo info = new DatastoreInfo(item, mDatastore.getDataUpdateTaskWithId(item.id));
		if (item.children != null) {
			for (DatastoreItem child : item.children) {
				info.addCityInfo(toInfo(child));
			}
		}
		return info;
	}

	/** Top items: the base data ("cn"), the camera data ("cn/cmr"), then the provinces. */
	public ArrayList<DatastoreInfo> getDatastoreDatas() {
		return mDatas;
	}

	/**
	 * Each command is passed to the engine and then followed by a rebuild, so the rows show the
	 * new task state without waiting for an engine event.
	 */
	public void pauseDataItem(String id) {
		mDatastore.pauseDataItem(id);
		refresh();
	}

	public void resumeItems(DatastoreInfo info) {
		mDatastore.resumeDataItem(info.getItemId());
		refresh();
	}

	public void retryItems(DatastoreInfo info) {
		mDatastore.retryDataItem(info.getItemId());
		refresh();
	}

	public void downloadOrUpgradeItem(DatastoreInfo info) {
		mDatastore.createUpdateTaskForItem(info.getItemId());
		refresh();
	}

	public void deleteDataItem(String id) {
		mDatastore.deleteDataItem(id);
		refresh();
	}
}
