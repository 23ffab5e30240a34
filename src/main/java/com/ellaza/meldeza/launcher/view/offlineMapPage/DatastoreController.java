/*
 * Singleton, reached through InstanceHolder, that turns offline map data actions from the UI into
 * calls on DatastoreManager's singleton. start registers a refresh callback. Each refresh replaces
 * allDatas with the manager's list, rebuilds downloadingDatas as a flat list of entries with work
 * or an update, and notifies the optional DataRefreshListener. Most actions pass a network check,
 * which asks for confirmation on a mobile connection, and then a free-space check, and download
 * and upgrade paths also bring along the two core entries at the head of allDatas. Those entries
 * must exist, so start and a refresh must come before any download or space check.
 */
package com.ellaza.meldeza.launcher.view.offlineMapPage;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.view.navi.controler.Commons;
import com.ellaza.meldeza.launcher.view.navi.utils.NetInfoUtil;
import com.ellaza.meldeza.launcher.view.navi.utils.Utils;
import com.ellaza.meldeza.launcher.widget.AOAToast;

import java.util.ArrayList;
import java.util.Arrays;

public class DatastoreController {

    public static final String DATASOTRE_ITEM_ID_CMR = "cn/cmr";
    public static final String DATA_ID_BASE = "cn";
    /**
     * getDownloadingDatas returns the same list object across refreshes. A reference from
     * getAllDatas goes stale when the next refresh swaps the list.
     */
    private ArrayList<DatastoreInfo> allDatas = new ArrayList();
    private ArrayList<DatastoreInfo> downloadDatas = new ArrayList();
    private ArrayList<DatastoreInfo> downloadingDatas = new ArrayList();


    public ArrayList<DatastoreInfo> getDownloadDatas() {
        return downloadDatas;
    }

    public ArrayList<DatastoreInfo> getDownloadingDatas() {
        return downloadingDatas;
    }

    public ArrayList<DatastoreInfo> getAllDatas() {
        return allDatas;
    }

    private DatastoreController() {

    }

    private DataRefreshListener refreshListener;

    public void setRefreshListener(DataRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Flattens one level of the tree. An entry qualifies when it has an update task, needs an
     * update, or is downloaded and updated. An entry with children is never added itself, but each
     * qualifying child is: for a parent with two children where only one has a task, just that
     * child is added.
     */
    private void initDownLoadingDatas() {
        downloadingDatas.clear();
        for (DatastoreInfo allData : allDatas) {
            if (allData.getDataUpdateTask() != null || allData.isNeedUpdate() || allData.isDownLoadedAndUpdate()) {
                if (allData.isHasChildren()) {
                } else {
                    downloadingDatas.add(allData);
                }
            }
            if (allData.isHasChildren()) {
                ArrayList<DatastoreInfo> temp = allData.getCityInfos();
                for (DatastoreInfo tempData : temp) {
                    if (tempData.getDataUpdateTask() != null || tempData.isNeedUpdate() || tempData.isDownLoadedAndUpdate()) {
                        downloadingDatas.add(tempData);
                    }
                }
            }
        }
    }


    public void onCityListItemClick(final DatastoreInfo info) {
        // Entries with children are ignored. For a leaf, the network check runs first, then the
        // space check, which also counts the core entries, and only then are the core data and the
        // item queued.
        if (!info.isHasChildren()) {
            doingItemWithNetworkNotice(new Runnable() {
                @Override
                public void run() {
                    if (isStorageEnough(info)) {
                        autoDownloadOrUpgradeCoreData();
                        addDownloadOrUpgrade(info);
                    } else {
                        noticeStorageNotEnough();
                    }
                }
            });
        }
    }


    //进行下载/更新/恢复/重试动作.
    public void onDownloadingItemClick(final DatastoreInfo info) {
        if (info != null) {
            // Only the first possible action runs, in the order pause, resume, retry, update.
            // Pausing acts at once, while the other three go through the network check, and retry
            // and update also need enough free space.
            if (info.canPause()) {
                //暂停
                DatastoreManager.InstanceHolder.datastoreManager.pauseDataItem(info.getItemId());
            } else if (info.canResume()) {
                //恢复下载
                doingItemWithNetworkNotice(new Runnable() {
                    @Override
                    public void run() {
                        DatastoreManager.InstanceHolder.datastoreManager.resumeItems(info);
                    }

                });
            } else if (info.carRetry()) {
                //重试下载

                doingItemWithNetworkNotice(new Runnable() {
                    @Override
                    public void run() {
                        if (isStorageEnough(info)) {
                            DatastoreManager.InstanceHolder.datastoreManager.retryItems(info);
                        } else {
                            noticeStorageNotEnough();
                        }
                    }

                });

            } else if (info.isNeedUpdate()) {
                //升级操作

                doingItemWithNetworkNotice(new Runnable() {
                    @Override
                    public void run() {
                        if (isStorageEnough(info)) {
                            autoDownloadOrUpgradeCoreData();
                            addDownloadOrUpgrade(info);
                        } else {
                            noticeStorageNotEnough();
                        }

                    }

                });

            }
        }
    }

    protected void noticeStorageNotEnough() {
        AOAToast.makeText(MainApplication.getInstance(), LayouteUtils.getString(R.string.datastore_nospace), 2000).show();
    }

    private void addDownloadOrUpgrade(DatastoreInfo info) {
        addDownloadAndUpgrades(info);
    }

    /**
     * 可以下载 可以升级
     * @param infoItem
     */
    public void addDownloadAndUpgrades(DatastoreInfo... infoItem) {
        // Core data is handled before any listed item, so every download or upgrade made through
        // here also resumes, retries or starts the two core entries as needed. A null array queues
        // only the core data.
        autoDownloadOrUpgradeCoreData();
        if (infoItem != null) {
            for (DatastoreInfo key : infoItem) {
                DatastoreManager.InstanceHolder.datastoreManager.downloadOrUpgradeItem(key);
            }
        }
    }

    /**
     * 是否是摄像数据
     *
     * @param id 数据的id
     * @return
     */
    public boolean isEye(String id) {
        return id != null && id.equals(DATASOTRE_ITEM_ID_CMR);
    }

    public boolean isBaseData(String id) {
        return id != null && id.equals(DATA_ID_BASE);
    }

    private void autoDownloadOrUpgradeCoreData() {
        //添加必要的数据下载和升级
        ArrayList<DatastoreInfo> infos = new ArrayList<>();
        // The first two entries of allDatas are treated as core data. Each is resumed if paused,
        // retried if failed and downloaded if never downloaded, and an entry in none of these
        // states is left alone.
        infos.add(allDatas.get(0));
        infos.add(allDatas.get(1));
        for (DatastoreInfo dati : infos) {
            if (dati.isPaused()) {
                DatastoreManager.InstanceHolder.datastoreManager.resumeItems(dati);
            }
            if (dati.isFailed()) {
                DatastoreManager.InstanceHolder.datastoreManager.retryItems(dati);
            }
            if (dati.isNotDownLoaded()) {
                DatastoreManager.InstanceHolder.datastoreManager.downloadOrUpgradeItem(dati);
            }
        }
    }

    /**
     * Both sizes are in bytes. 10 MiB is the reserve for a full download, and 600 MiB is the
     * starting cap on the total reserve in getNeedSpace.
     */
    private static final long DEFAULT_MIN_FREE_SPACE = 10 * 1024 * 1024; //10M
    private static final long DEFAULT_MAX_EXPAND_SPACE = 600 * 1024 * 1024; //600M


    protected boolean isStorageEnough(DatastoreInfo... infoItem) {
        long sdcardSize = Utils.getSdcardAvailableSize(Commons.naviPath);
        long needSize = getNeedSpace(infoItem);
        // Free space at Commons.naviPath must be strictly greater than the need from getNeedSpace.
        return sdcardSize > needSize;
    }

    public void resumeAllDownloadsClick() {
        if (downloadingDatas == null || downloadingDatas.isEmpty()) {
            return;
        }

        doingItemWithNetworkNotice(new Runnable() {
            @Override
            public void run() {

                // Works on a snapshot, so a refresh that rebuilds downloadingDatas during the loop
                // does not change what it walks. The space check covers every listed entry, though
                // only paused ones are resumed.
                ArrayList<DatastoreInfo> copyDownloadingDatas = copyDownloadingDatas();
                if (isStorageEnough(copyDownloadingDatas.toArray(new DatastoreInfo[copyDownloadingDatas.size()]))) {
                    //批量恢复
                    for (DatastoreInfo list : copyDownloadingDatas) {
                        if (list.isPaused()) {
                            DatastoreManager.InstanceHolder.datastoreManager.resumeItems(list);
                        }
                    }
                } else {
                    noticeStorageNotEnough();
                }
            }
        });
    }

    private ArrayList<DatastoreInfo> copyDownloadingDatas() {
        ArrayList<DatastoreInfo> infos = new ArrayList<>();
        for (DatastoreInfo temp : downloadingDatas) {
            infos.add(temp);
        }
        return infos;
    }

    private DatastoreManager.DatastoreRefreshListener listener;

    /**
     * Sums what is left to download for the core entries plus the given ones, with duplicates
     * dropped by equals, and then adds a reserve. Per entry the reserve is twice the update size
     * plus 10 MiB for an update, or 10 MiB for a full download, and the not-downloaded case
     * overrides the update figures. The summed reserve is capped at the larger of 600 MiB and the
     * biggest single reserve. With the core entries complete, a 200 MiB package with 50 loaded
     * needs 150 + 10 = 160 MiB. A 400 MiB update with nothing loaded has an 810 MiB reserve, which
     * becomes the cap, giving 1210 MiB.
     */
    protected long getNeedSpace(DatastoreInfo... infoItem) {
        long needSize = 0;
        long needExpandSize = 0;
        long maxExpandSize = DEFAULT_MAX_EXPAND_SPACE;//一次下载多个,预留空间.
        ArrayList<DatastoreInfo> baseinfos = new ArrayList<>();
        baseinfos.add(allDatas.get(0));//基础依赖.
        baseinfos.add(allDatas.get(1));
        for (DatastoreInfo info : Arrays.asList(infoItem)) {
            if (!baseinfos.contains(info)) {
                baseinfos.add(info);
            }
        }
        for (DatastoreInfo item : baseinfos) {
            long tempSize = 0;
            long tempExpandSize = 0;
            if (item.isNeedUpdate()) {//更新包大小 - 已下载
                tempSize = item.getUpdataDataSize() - item.getLoadedSize();//下载更新包,预留旧更新包空间
                if (tempSize > 0) {
                    tempExpandSize = item.getUpdataDataSize() * 2 + DEFAULT_MIN_FREE_SPACE;
                }
            }
            if (item.isNotDownLoaded()) {//全量包大小.下载全量包,预留增量包空间
                tempSize = item.getLocalDataSize() - item.getLoadedSize();
                if (tempSize > 0) {
                    tempExpandSize = DEFAULT_MIN_FREE_SPACE;
                }
            }
            if (tempExpandSize > maxExpandSize) {
                maxExpandSize = tempExpandSize;
            }
            if (tempSize < 0) {
                tempSize = 0;
            }
            needSize += tempSize;
            needExpandSize += tempExpandSize;
        }
        if (needExpandSize > maxExpandSize) {
            needSize += maxExpandSize;
        } else {
            needSize += needExpandSize;
        }
        return needSize;
    }


    //无网络的动作判断
    protected void doingItemWithNetworkNotice(@NonNull Runnable runnable) {
        String content;
        // A mobile connection is tested first and always leads to the confirmation path. With no
        // connection a toast is shown and the action is dropped. Otherwise the action is posted to
        // the main looper, so it runs after this method returns.
        if (NetInfoUtil.getInstance().isMobileLinked()) {//连接方式不是wifi
            showNoWifiDialog(runnable);
        } else if (!NetInfoUtil.getInstance().isNetLinked()) {//检查网络
            content = MainActivity.getInstance().getString(R.string.navi_dataupdate_toast_checknet);
            AOAToast.makeText(MainApplication.getInstance(), content, 2000).show();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        }
    }

    protected void showNoWifiDialog(Runnable runnable) {
        // Shows a toast, then registers a listener whose onOk runs the action and whose onCancel
        // does nothing, and then queues dialog 31. The action runs only from onOk.
        AOAToast.makeText(MainActivity.getInstance(), "\u4e0d\u662fWiFi\u72b6\u6001", 3500).show();
        PopDialogManager.getInstance(MainActivity.getInstance()).setNavDialogDialogListener(new OnDialogListener() {
            @Override
            public void onOk() {
                runnable.run();
            }

            @Override
            public void onCancel() {

            }
        }, null);
        PopDialogManager.getInstance(MainActivity.getInstance()).addDialogID(31);
    }


    public boolean hasUpdate() {
        // hasUpdate, hasDownLoading and hasPause scan only downloadingDatas, so they reflect the
        // last refresh.
        for (DatastoreInfo info : downloadingDatas) {
            if (info.isNeedUpdate()) {
                return true;
            }
        }
        return false;
    }

    public void upDataDownLoadingDatas() {
        ArrayList<DatastoreInfo> downloadingDatasCopy = copyDownloadingDatas();
        // Upgrades each listed entry that needs it, and each call also handles the core data.
        // There is no network or space check here.
        for (DatastoreInfo datastoreInfo : downloadingDatasCopy) {
            if (datastoreInfo.isNeedUpdate()) {
                addDownloadAndUpgrades(datastoreInfo);
            }
        }
    }

    public boolean hasDownLoading() {
        for (DatastoreInfo info : downloadingDatas) {
            if (info.isRealDownLoading() || info.isInstalling()) {
                return true;
            }
        }
        return false;
    }

    public void pauseDatas() {
        ArrayList<DatastoreInfo> downloadingDatasCopy = copyDownloadingDatas();
        for (DatastoreInfo info : downloadingDatasCopy) {
            // Pauses entries that are downloading, installing or waiting, and skips the rest.
            if (info.isRealDownLoading() || info.isInstalling() || info.isWaiting()) {
                DatastoreManager.InstanceHolder.datastoreManager.pauseDataItem(info.getItemId());
            }
        }
    }

    public void pauseDataItem(DatastoreInfo datastoreInfo) {
        DatastoreManager.InstanceHolder.datastoreManager.pauseDataItem(datastoreInfo.getItemId());
    }

    public boolean hasPause() {
        for (DatastoreInfo info : downloadingDatas) {
            if (info.isPaused()) {
                return true;
            }
        }
        return false;
    }

    public void downloadingDatas(){
        resumeAllDownloadsClick();
    }


    public static class InstanceHolder {
        /**
         * The single instance, built when InstanceHolder is first used, since the constructor is
         * private.
         */
        public static final DatastoreController DATASTORECONTROLLER = new DatastoreController();
    }


    public interface DataRefreshListener {
        void refreshData();
    }

    public void start() {

        listener = new DatastoreManager.DatastoreRefreshListener() {
            @Override
            public void datastoreRefresh() {
                // The manager's list is swapped in and downloadingDatas is rebuilt before the
                // listener is told, so refreshData sees both new lists.
                allDatas = DatastoreManager.InstanceHolder.datastoreManager.getDatastoreDatas();
                initDownLoadingDatas();
                if (refreshListener != null) {
                    refreshListener.refreshData();
                }
            }
        };
        DatastoreManager.InstanceHolder.datastoreManager.init(listener);
    }

    public void deleteDownload(DatastoreInfo info) {
        DatastoreManager.InstanceHolder.datastoreManager.deleteDataItem(info.getItemId());
    }
}
