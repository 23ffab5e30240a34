/*
 * Wraps one native offline-datastore instance, identified by a long handle, and forwards each
 * request to a matching static native method. The constructor allocates the native side and hands
 * it an inner handler, which later fans each native event out to the handlers registered through
 * addEventHandler. Every instance method that uses the handle first checks that it is non-zero;
 * otherwise it logs an error and returns a default such as null, 0 or false. release zeroes the
 * handle, so any later handle-based call takes that same default path. The static part builds
 * fixed JSON config paths and wraps a native read lock behind a counter that all instances share.
 */
package com.ellaza.mapdal;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 离线数据库对象.
 * <p>
 * 提供离线数据的管理功能.<br>
 * <i>一个{@link Datastore}对象代表一个离线数据库.</i>
 */
public class Datastore {

    /**
     * Prefix for every log line written by this class.
     */
    private static final String TAG = "[Datastore]";

    /** C++实例对象句柄，Uninitialized为0. */
    private long mDatastoreHandle = 0;

    /** 所有已注册的EventHandler对象 */
    private ArrayList<EventHandler> mEventHandlers;

    /**
     * 初始化一个{@link Datastore}对象.
     * @param serverUrl 服务器地址
     * @param localDataPath 数据存放的根目录
     */
    public Datastore(String serverUrl, String localDataPath) {
        // The list is created before nativeAlloc runs because the inner dispatcher iterates it, so
        // an event raised during allocation finds an empty list rather than a null field.
        mEventHandlers = new ArrayList<EventHandler>();
        // mInnerDatastoreEventHandler is already set here because field initializers run before
        // the constructor body. If the native side returns 0, the object stays uninitialized and
        // every guarded method takes its logging default branch.
        mDatastoreHandle = nativeAlloc(mInnerDatastoreEventHandler, serverUrl, localDataPath);
    }

    /**
     * 销毁一个Datastore对象.
     */
    public void release() {
        // A zero handle means either allocation never succeeded or release already ran, so a
        // second release only logs.
        if (0 != mDatastoreHandle) {
            long handle = mDatastoreHandle;
            Logger.d(TAG, "[release]");
            // The field is cleared before nativeDestory is called, so the member no longer holds a
            // handle that has been passed to destruction.
            mDatastoreHandle = 0;
            nativeDestory(handle);
            // Dropping the handlers means the inner dispatcher has no one to forward to. The list
            // itself stays usable, so handlers can still be added after release.
            mEventHandlers.clear();
        } else {
            Logger.e(TAG, "[destory] Uninitialized!");
        }
    }

    /**
     * 向当前Datastore对象注册Datastore事件监听。.
     * @param eventHandler 监听对象
     */
    public void addEventHandler(EventHandler eventHandler) {
        // There is no null or duplicate check and no handle check. A handler added twice is called
        // twice for every event.
        mEventHandlers.add(eventHandler);
    }

    /**
     * 反注册当前Datastore对象的事件监听。.
     * @param eventHandler 监听对象
     */
    public void removeEventHandler(EventHandler eventHandler) {
        // ArrayList.remove(Object) drops only the first equal entry, so a handler added twice
        // needs two removals. Removing an absent handler does nothing and reports nothing.
        mEventHandlers.remove(eventHandler);
    }

    /**
     * 获取服务器地址.
     * @return 服务器地址，未初始化时返回null
     * @native
     */
    public String getServerUrl() {
        // Null is the result both when the native side returns null and when the object is
        // uninitialized.
        String ret = null;
        if (0 != mDatastoreHandle) {
            ret = nativeGetServerUrl(mDatastoreHandle);
        } else {
            Logger.e(TAG, "[getServerUrl] Uninitialized!");
        }
        return ret;
    }

    /**
     * 设置Datastore的版本号.
     * <p>
     * @param version 数据库版本号
     * @see Datastore#getCurrentServerVersion
     * @native
     */
    public void setServerVersion(int version) {
        // The version goes to the native side unchanged. No range check is done in Java.
        if (0 != mDatastoreHandle) {
            nativeSetServerVersion(mDatastoreHandle, version);
        } else {
            Logger.e(TAG, "[setServerVersion] Uninitialized!");
        }
    }

    /**
     * 获取当前数据库的数据版本号.
     * @return 当前数据库的版本号，未初始化时返回0
     * @native
     * @see Datastore#setServerVersion
     * @see EventHandler#onDatastoreRefreshed
     */
    public int getCurrentServerVersion() {
        // A return of 0 cannot by itself tell an uninitialized object from a stored version of 0.
        int ret = 0;
        if (0 != mDatastoreHandle) {
            ret = nativeGetCurrentServerVersion(mDatastoreHandle);
        } else {
            Logger.e(TAG, "[getCurrentServerVersion] Uninitialized!");
        }
        return ret;
    }

    /**
     * 获取根节点.
     * @return 树根节点，未初始化时返回null
     * @native
     * @see EventHandler#onDatastoreRefreshed
     */
    public DatastoreItem getRoot() {
        // The returned item comes from the native layer. Before initialization or after release
        // the result is null.
        DatastoreItem ret = null;
        if (0 != mDatastoreHandle) {
            ret = nativeGetRoot(mDatastoreHandle);
        } else {
            Logger.e(TAG, "[getRoot] Uninitialized!");
        }
        return ret;
    }

    /**
     * 获取离线数据库的根目录.
     * @return 离线数据库的根目录，未初始化时返回null
     * @native
     */
    public String getLocalDataPath() {
        // Same guarded pass-through pattern as getServerUrl, defaulting to null.
        String ret = null;
        if (0 != mDatastoreHandle) {
            ret = nativeGetLocalDataPath(mDatastoreHandle);
        } else {
            Logger.e(TAG, "[getLocalDataPath] Uninitialized!");
        }
        return ret;
    }

    /**
     * 通过id返回下载任务.
     * @param id 下载包的id
     * @return {@link DataUpdateTask}下载任务对象
     * @native
     */
    public DataUpdateTask getDataUpdateTaskWithId(String id) {
        DataUpdateTask ret = null;
        if (0 != mDatastoreHandle) {
            ret = nativeGetDataUpdateTaskWithId(mDatastoreHandle, id);
            // The concatenation prints the task's toString, or the word null when no task exists
            // for the id.
            Logger.d(TAG, "[getDataUpdateTaskWithId] id = " + id + ", task = " + ret);
        } else {
            Logger.e(TAG, "[getDataUpdateTaskWithId] Uninitialized!");
        }
        return ret;
    }

    /**
     * 设置数据过期，主动触发刷新操作.
     * @native
     */
    public void setNeedsRefresh() {
        // This only asks the native side to refresh. The outcome arrives later through the
        // refreshed, no-network, canceled or failed callbacks.
        if (0 != mDatastoreHandle) {
            Logger.d(TAG, "[setNeedRefresh]");
            nativeSetNeedsRefresh(mDatastoreHandle);
        } else {
            Logger.e(TAG, "[setNeedsRefresh] Uninitialized!");
        }
    }

    /**
     * 中断数据库刷新正在进行的状态.
     * @native
     */
    public void cancelRefreshing() {
        // Any cancellation outcome reaches listeners through the inner dispatcher, not through a
        // return value.
        if (0 != mDatastoreHandle) {
            Logger.d(TAG, "[cancelRefreshing]");
            nativeCancelRefreshing(mDatastoreHandle);
        } else {
            Logger.e(TAG, "[cancelRefreshing] Uninitialized!");
        }
    }

    /**
     * 根据id返回节点.
     * @param id 数据id
     * @return 节点
     * @native
     */
    public DatastoreItem getDatastoreItemById(String id) {
        DatastoreItem ret = null;
        if (0 != mDatastoreHandle) {
            // The id is passed unchanged, including null.
            ret = nativeGetItemWithId(mDatastoreHandle, id);
            Logger.d(TAG, "[getDatastoreItemById] " + ret);
        } else {
            Logger.e(TAG, "[getDatastoreItemById] Uninitialized!");
        }
        return ret;
    }

    /**
     * 创建指定id节点的下载任务.
     * @param id 节点的id
     * @return 创建成功返回true，否则false
     * @native
     */
    public boolean createUpdateTaskForItem(String id) {
        // False covers both an uninitialized object and a native refusal, so the two cases look
        // the same to the caller.
        boolean ret = false;
        if (0 != mDatastoreHandle) {
            Logger.d(TAG, "[createUpdateTaskForItem] id = " + id);
            ret = nativeCreateUpdateTaskForItem(mDatastoreHandle, id);
        } else {
            Logger.e(TAG, "[createUpdateTaskForItem] Uninitialized!");
        }
        return ret;
    }

    /**
     * 根据id恢复下载任务.
     * @param id 下载包的id
     * @return native层返回的结果，未初始化时为false
     * @see Datastore#getDataUpdateTaskWithId
     * @native
     */
    public boolean resumeDataItem(String id) {
        boolean ret = false;
        if (0 != mDatastoreHandle) {
            // Logging both before and after the native call shows in the log whether the call
            // returned and what it returned.
            Logger.d(TAG, "[resumeDataItem] before id = " + id);
            ret = nativeResumeDataItem(mDatastoreHandle, id);
            Logger.d(TAG, "[resumeDataItem] after id = " + id + ", ret = " + ret);
        } else {
            Logger.e(TAG, "[resumeDataItem] Uninitialized!");
        }
        return ret;
    }

    /**
     * 根据id暂停下载任务.
     * @param id 下载包的id
     * @return native层返回的结果，未初始化时为false
     * @see Datastore#getDataUpdateTaskWithId
     * @native
     */
    public boolean pauseDataItem(String id) {
        boolean ret = false;
        if (0 != mDatastoreHandle) {
            // Same before-and-after logging and false default as resumeDataItem.
            Logger.d(TAG, "[pauseDataItem] before id = " + id);
            ret = nativePauseDataItem(mDatastoreHandle, id);
            Logger.d(TAG, "[pauseDataItem] after id = " + id + ", ret = " + ret);
        } else {
            Logger.e(TAG, "[pauseDataItem] Uninitialized!");
        }
        return ret;
    }

    /**
     * 取消下载任务.
     * @param id 下载包的id
     * @return 是否成功取消下载任务
     * @native
     */
    public boolean cancelDataItem(String id) {
        boolean ret = false;
        if (0 != mDatastoreHandle) {
            // False is returned both when uninitialized and when the native call reports no
            // cancellation.
            Logger.d(TAG, "[cancelDataIte] before id = " + id);
            ret = nativeCancelDataItem(mDatastoreHandle, id);
            Logger.d(TAG, "[cancelDataItem] after id = " + id + ", ret = " + ret);
        } else {
            Logger.e(TAG, "[cancelDataItem] Uninitialized!");
        }
        return ret;
    }

    /**
     * 删除指定节点的本地文件和数据信息.
     * @param id item的id
     * @native
     */
    public void deleteDataItem(String id) {
        // Nothing is returned, so a caller learns the effect only through later queries or events.
        if (0 != mDatastoreHandle) {
            Logger.d(TAG, "[deleteDataItem] id = " + id);
            nativeDeleteDataItem(mDatastoreHandle, id);
        } else {
            Logger.e(TAG, "[deleteDataItem] Uninitialized!");
        }
    }

    /**
     * 根据id手动重试某个下载任务.
     * @param id 下载包的id
     * @see Datastore#getDataUpdateTaskWithId
     * @native
     */
    public void retryDataItem(String id) {
        // Like deleteDataItem, the request gives no result. Progress would show up through the
        // event callbacks.
        if (0 != mDatastoreHandle) {
            Logger.d(TAG, "[retryDataItem] id = " + id);
            nativeRetryDataItem(mDatastoreHandle, id);
        } else {
            Logger.e(TAG, "[retryDataItem] Uninitialized!");
        }
    }

    /**
     * 返回所有下载任务列表.
     * @return 下载任务列表，未初始化时返回null
     * @native
     */
    public DataUpdateTask[] getDownloadTaskList() {
        DataUpdateTask[] ret = null;
        if (0 != mDatastoreHandle) {
            ret = nativeGetDownloadTaskList(mDatastoreHandle);
            // Logs the array length, or null when the native side returned no array.
            Logger.d(TAG, "[getDownloadTaskList] " + (null == ret ? null : ret.length));
        } else {
            Logger.e(TAG, "[getDownloadTaskList] Uninitialized!");
        }
        return ret;
    }

    /**
     * 返回按关键字过滤后的节点列表.
     * @param keyword 过滤字符串
     * @return 过滤好的节点列表，未初始化时返回null
     * @native
     */
    public DatastoreItem[] filterNodesWithKeyword(String keyword) {
        DatastoreItem[] items;
        if (0 != mDatastoreHandle) {
            // Delegates to the public static native with this object's handle.
            items = nativeFilterNodesWithKeyword(mDatastoreHandle, keyword);
            Logger.d(TAG, "[filterNodesWithKeyword] items num is " + items.length);
        } else {
            // Unlike the other guarded methods, the uninitialized case here is logged at debug
            // level.
            Logger.d(TAG, "[filterNodesWithKeyword] Uninitilized!");
            items = null;
        }
        return items;
    }

    /**
     * 离线数据库事件监听接口.
     * @see Datastore#addEventHandler
     * @see Datastore#removeEventHandler
     */
    public static interface EventHandler {
        /**
         * 离线数据库刷新完成的回调.
         */
        public void onDatastoreRefreshed();

        /**
         * 离线数据库刷新时没有网络.
         */
        public void onDatastoreRefreshedNoNetwork();

        /**
         * 取消更新服务器数据库.
         */
        public void onDatastoreRefreshCanceled();

        /**
         * 更新服务器数据库失败.
         */
        public void onDatastoreRefreshFailed();

        /**
         * 查询下载包状态成功.
         *
         * @param id 查询到的下载包ID
         **/
        public void onDatastoreDataItemQueryFileListSucceeded(String id);

        /**
         * 查询下载包状态失败.
         *
         * @param id 查询到的下载包ID
         * @param errorCode 错误代码
         **/
        public void onDatastoreDataItemQueryFileListFailed(String id, int errorCode);

        /**
         * 该下载包开始下载.
         * @param id item的id
         */
        public void onDatastoreDownloadingDataItemBegan(String id);

        /**
         * 当前下载进度更新.
         * @param id item的id
         * @param progress 下载的进度
         */
        public void onDatastoreDownloadingDataItemProgressUpdated(String id, float progress);

        /**
         * 下载完成.
         * @param id item的id
         **/
        public void onDatastoreDownloadingDataItemCompleted(String id);

        /**
         * 下载失败.
         * @param id item的id
         * @param errorCode 错误代码
         **/
        public void onDatastoreDownloadingDataItemFailed(String id, int errorCode);

        /**
         * 该下载包开始安装.
         * @param id item的id
         */
        public void onDatastoreInstallDataItemBegan(String id);

        /**
         * 安装进度更新.
         * @param id item的id
         * @param progress 安装的进度
         */
        public void onDatastoreInstallDataItemProgressUpdated(String id, float progress);

        /**
         * 安装结束.
         * @param id item的id
         **/
        public void onDatastoreInstallDataItemFinished(String id);

        /**
         * 安装失败.
         * @param id item的id
         * @param errorCode 错误代码
         **/
        public void onDatastoreInstallDataItemFailed(String id, int errorCode);

        /**
         * 下载包状态改变.
         * @param id item的id
         */
        public void onDataItemStateChanged(String id);
    }

    /**
     * 下载数据的type字段.
     */
    public final class JsonType {
        /**
         * Type codes accepted by getJsonPath. Each selects one file name under the shared config
         * directory.
         */
        static public final int datastoreItem = 0; //!< 节点树 /userdata/datastore/006000000/config/datastore_item.json
        static public final int datastore = 1;     //!< 离线数据库当前版本 /userdata/datastore/006000000/config/datastore.json
        static public final int localData = 2;     //!< 离线数据当前版本 /userdata/datastore/006000000/config/local_data.json
    };

    /**
     * 下载错误的类型.
     */
    static public final class ErrorCode {
        /**
         * Four distinct int codes, 0 to 3, one for each failure kind named below.
         */
        static public final int downloadFailed = 0;        //!< 下载失败 
        static public final int createDirFailed = 1;       //!< 创建文件夹失败 
        static public final int notEnoughDiskSpace = 2;    //!< 没有足够的磁盘空间 
        static public final int installFailed = 3;         //!< 安装失败 
    };
    
    /**
     * 返回JSON路径.
     * <p>
     * 未知的type只返回config目录.
     * </p>
     * @param type JsonType
     * @return JSON路径
     * @see Datastore.JsonType#datastoreItem
     * @see Datastore.JsonType#datastore
     * @see Datastore.JsonType#localData
     */
    public static String getJsonPath(int type) {
        // Every path shares this fixed base directory, which ends in a slash so a file name can be
        // appended directly.
        final String DATA_PATH_FORMAT = "/userdata/datastore/006000000/config/";
        StringBuilder sb = new StringBuilder(DATA_PATH_FORMAT);
        // The case labels work because the JsonType fields are compile-time constants. For
        // example, getJsonPath(1) yields the base directory followed by datastore.json. An
        // unmatched value such as 7 appends nothing and returns the base directory with its
        // trailing slash.
        switch (type) {
            case Datastore.JsonType.datastoreItem: { // /config/datastore_item.json
                sb.append("datastore_item.json");
                break;
            }
            case Datastore.JsonType.datastore: { // /config/datastore.json
                sb.append("datastore.json");
                break;
            }
            case Datastore.JsonType.localData: { // /config/local_data.json
                sb.append("local_data.json");
                break;
            }
        }
        // A new string is built on every call, and nothing is cached.
        return sb.toString();
    }

    /**
     * Receives the inner dispatcher, not any user handler. The returned value is what every
     * instance method later passes as datastoreHandle.
     */
    private static native long nativeAlloc(EventHandler eventHandler, String serverUrl ,String localDataPath);
    /**
     * Called only from release, after the field has been zeroed.
     */
    private static native void nativeDestory(long datastoreHandle);

    /**
     * These natives take the raw handle. The Java wrappers above make sure it is non-zero before
     * calling them.
     */
    private static native String nativeGetServerUrl(long datastoreHandle);
    private static native void nativeSetServerVersion(long datastoreHandle, int dataVersion);
    private static native int nativeGetCurrentServerVersion(long datastoreHandle);
    private static native DatastoreItem nativeGetRoot(long datastoreHandle);
    private static native String nativeGetLocalDataPath(long datastoreHandle);

    private static native void nativeSetNeedsRefresh(long datastoreHandle);
    private static native void nativeCancelRefreshing(long datastoreHandle);

    /**
     * Wrapped by getDatastoreItemById.
     */
    private static native DatastoreItem nativeGetItemWithId(long datastoreHandle, String id);

    /**
     * The download-task natives below all take an item or package id along with the handle.
     */
    private static native DataUpdateTask nativeGetDataUpdateTaskWithId(long datastoreHandle, String id);
    private static native boolean nativeCreateUpdateTaskForItem(long datastoreHandle, String id);
    private static native void nativeRetryDataItem(long datastoreHandle, String id);
    private static native boolean nativeResumeDataItem(long datastoreHandle, String id);
    private static native boolean nativePauseDataItem(long datastoreHandle, String id);
    private static native boolean nativeCancelDataItem(long datastoreHandle, String id);
    private static native DataUpdateTask[] nativeGetDownloadTaskList(long datastoreHandle);
    private static native void nativeDeleteDataItem(long datastoreHandle, String id);
    /**
     * Public, unlike its neighbours, so code outside the class can call it with any handle and
     * bypass the zero check in filterNodesWithKeyword.
     */
    public native static DatastoreItem[] nativeFilterNodesWithKeyword(long datastoreHandle, String filterName);
    
    /**
     * 对离线数据读取加锁.
     * <p>
     * 和nativeUnlockForReadingOfflineData成对使用.
     * </p>
     * @param msg 锁描述，方便调试
     **/
    public native static void nativeLockForReadingOfflineData(String msg);

    /**
     * 对离线数据读取解锁.
     * <p>
     * 和nativeLockForReadingOfflineData成对使用.
     * </p>
     * @param msg 锁描述，方便调试
     */
    public native static void nativeUnlockForReadingOfflineData(String msg);

    /**
     * 保留锁描述信息.
     */
    public native static void nativeRetainLockDescriptions();

    /**
     * 手动保存离线数据到JSON.
     * @native
     */
    public native static void nativeSaveLocalDataToJson(long datastoreHandle);

    /**
     * One counter is shared by every Datastore instance. Through the wrappers below it only ever
     * moves between 0 and 1, so it works as a held or not-held flag rather than a true count.
     */
    private static int mLockOfflineDataReferenceCount = 0;                /**< 锁计数器 */

    /**
     * 对离线数据读取加锁.
     * <p>
     * 仅在计数器为0时加锁，和unlockForReadingOfflineData成对使用.
     * </p>
     * @param msg 锁描述，方便调试
     */
    public static void lockForReadingOfflineData(String msg) {
        // A lock requested while already held is ignored. For example, lock("a") then lock("b")
        // calls the native lock once, with "a", and leaves the counter at 1.
        if (0 == mLockOfflineDataReferenceCount) {
            Logger.d(TAG, "[lockForReadingOfflineData] lockDescription = " + msg);
            // The counter is raised before the native call, so the flag already reads held while
            // the native lock is being taken.
            mLockOfflineDataReferenceCount++;
            nativeLockForReadingOfflineData(msg);
        }
    }

    /**
     * 对离线数据读取解锁.
     * <p>
     * 仅在计数器为1时解锁，和lockForReadingOfflineData成对使用.
     * </p>
     * @param msg 锁描述，方便调试
     */
    public static void unlockForReadingOfflineData(String msg) {
        // One unlock releases the lock whatever number of lock calls preceded it. Continuing the
        // example, unlock("b") drops the counter to 0 and calls the native unlock with "b", and a
        // further unlock is ignored.
        if (1 == mLockOfflineDataReferenceCount) {
            Logger.d(TAG, "[unlockForReadingOfflineData] lockDescription = " + msg);
            mLockOfflineDataReferenceCount--;
            // The description passed here need not match the one given when locking.
            nativeUnlockForReadingOfflineData(msg);
        }
    }

    /**
     * 保留锁描述信息.
     */
    public static void retainLockDescriptions() {
        // Goes straight to native code without touching the counter.
        nativeRetainLockDescriptions();
    }

    /**
     * 手动保存离线数据到JSON.
     */
    public void saveLocalDataToJson() {
        // Wraps the public native with the usual handle check.
        if (0 != mDatastoreHandle) {
            Logger.d(TAG, "[saveLocalDataToJson]");
            nativeSaveLocalDataToJson(mDatastoreHandle);
        } else {
            Logger.e(TAG, "[saveLocalDataToJson] Uninitialized!");
        }
    }

    // ---------------------------------------------------- EventHandler ----------------------------------------------------

    /**
     * 离线数据库事件处理对象，将native事件分发给所有已注册的EventHandler
     */
    private EventHandler mInnerDatastoreEventHandler = new EventHandler() {
        // Each callback walks the registered handlers in the order they were added and calls them
        // synchronously, on whatever thread invokes the inner handler.
        @Override
        public void onDatastoreRefreshed() {
            // The ArrayList iterator is fail-fast, so adding or removing a handler from inside a
            // callback can make this loop throw ConcurrentModificationException.
            Iterator<EventHandler> it = mEventHandlers.iterator();
            while(it.hasNext()) {
                EventHandler eventHandler = it.next();
                // If a handler throws, the loop ends and any handlers after it miss this event.
                eventHandler.onDatastoreRefreshed();
            }
        }

        @Override
        public void onDatastoreRefreshedNoNetwork() {
            // Same fan-out as onDatastoreRefreshed, for a refresh that found no network.
            Iterator<EventHandler> it = mEventHandlers.iterator();
            while(it.hasNext()) {
                EventHandler eventHandler = it.next();
                eventHandler.onDatastoreRefreshedNoNetwork();
            }
        }

        @Override
        public void onDatastoreRefreshCanceled() {
            // Forwards a canceled refresh to every registered handler.
            Iterator<EventHandler> it = mEventHandlers.iterator();
            while(it.hasNext()) {
                EventHandler eventHandler = it.next();
                eventHandler.onDatastoreRefreshCanceled();
            }
        }

        @Override
        public void onDatastoreRefreshFailed() {
            // Forwards a failed refresh to every registered handler.
            Iterator<EventHandler> it = mEventHandlers.iterator();
            while(it.hasNext()) {
                EventHandler eventHandler = it.next();
                eventHandler.onDatastoreRefreshFailed();
            }
        }
        @Override
        public void onDatastoreDataItemQueryFileListSucceeded(String id) {
            // The id is forwarded exactly as the native side supplied it.
            Iterator<EventHandler> it = mEventHandlers.iterator();
            while(it.hasNext()) {
                EventHandler eventHandler = it.next();
                eventHandler.onDatastoreDataItemQueryFileListSucceeded(id);
            }
        }
        @Override
        public void onDatastoreDataItemQueryFileListFailed(String id, int errorCode) {
            // The errorCode is passed through untranslated.
            Iterator<EventHandler> it = mEventHandlers.iterator();
            while(it.hasNext()) {
                EventHandler eventHandler = it.next();
                eventHandler.onDatastoreDataItemQueryFileListFailed(id, errorCode);
            }
        }
        @Override
        public void onDatastoreDownloadingDataItemBegan(String id) {
            // Forwards the start of a download for the given id.
            Iterator<EventHandler> it = mEventHandlers.iterator();
            while(it.hasNext()) {
                EventHandler eventHandler = it.next();
                eventHandler.onDatastoreDownloadingDataItemBegan(id);
            }
        }
        @Override
        public void onDatastoreDownloadingDataItemProgressUpdated(String id, float progress) {
            // Progress values are forwarded unchanged, with no clamping or rounding.
            Iterator<EventHandler> it = mEventHandlers.iterator();
            while(it.hasNext()) {
                EventHandler eventHandler = it.next();
                eventHandler.onDatastoreDownloadingDataItemProgressUpdated(id, progress);
            }
        }
        @Override
        public void onDatastoreDownloadingDataItemCompleted(String id) {
            // Forwards download completion for the given id.
            Iterator<EventHandler> it = mEventHandlers.iterator();
            while(it.hasNext()) {
                EventHandler eventHandler = it.next();
                eventHandler.onDatastoreDownloadingDataItemCompleted(id);
            }
        }
        @Override
        public void onDatastoreDownloadingDataItemFailed(String id, int errorCode) {
            // Forwards a download failure with the native error code.
            Iterator<EventHandler> it = mEventHandlers.iterator();
            while(it.hasNext()) {
                EventHandler eventHandler = it.next();
                eventHandler.onDatastoreDownloadingDataItemFailed(id, errorCode);
            }
        }
        @Override
        public void onDatastoreInstallDataItemBegan(String id) {
            // Forwards the start of installation for the given id.
            Iterator<EventHandler> it = mEventHandlers.iterator();
            while(it.hasNext()) {
                EventHandler eventHandler = it.next();
                eventHandler.onDatastoreInstallDataItemBegan(id);
            }
        }
        @Override
        public void onDatastoreInstallDataItemProgressUpdated(String id, float progress) {
            // As with download progress, the float goes to each handler as received.
            Iterator<EventHandler> it = mEventHandlers.iterator();
            while(it.hasNext()) {
                EventHandler eventHandler = it.next();
                eventHandler.onDatastoreInstallDataItemProgressUpdated(id, progress);
            }
        }
        @Override
        public void onDatastoreInstallDataItemFinished(String id) {
            // Forwards the end of installation for the given id.
            Iterator<EventHandler> it = mEventHandlers.iterator();
            while(it.hasNext()) {
                EventHandler eventHandler = it.next();
                eventHandler.onDatastoreInstallDataItemFinished(id);
            }
        }
        @Override
        public void onDatastoreInstallDataItemFailed(String id, int errorCode) {
            // Forwards an installation failure with the native error code.
            Iterator<EventHandler> it = mEventHandlers.iterator();
            while(it.hasNext()) {
                EventHandler eventHandler = it.next();
                eventHandler.onDatastoreInstallDataItemFailed(id, errorCode);
            }
        }
        @Override
        public void onDataItemStateChanged(String id) {
            // Forwards a state change of the item with this id to every registered handler.
            Iterator<EventHandler> it = mEventHandlers.iterator();
            while(it.hasNext()) {
                EventHandler eventHandler = it.next();
                eventHandler.onDataItemStateChanged(id);
            }
        }
    };
}
