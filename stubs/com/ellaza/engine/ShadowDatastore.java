// Stand-in for the map engine's offline data store (the natives of com.ellaza.mapdal.Datastore in
// libmapbar_navicore): a Robolectric shadow. The item tree (base data "cn", cameras "cn/cmr", then
// provinces and cities) comes from the D lines of navi_data.txt. A download task goes waiting ->
// downloading (progress in steps of STEP every TICK_MS, one task at a time, in the order asked) ->
// installing -> done, when the item counts as installed and its task is gone; pause, resume,
// retry, cancel and delete change it as their names say. Every change is reported to the
// EventHandler on the main looper, as the engine does from its message loop.
package com.ellaza.engine;

import android.os.Handler;
import android.os.Looper;

import com.ellaza.mapdal.DataUpdateTask;
import com.ellaza.mapdal.Datastore;
import com.ellaza.mapdal.DatastoreItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Datastore.class)
public class ShadowDatastore {

    public static final long TICK_MS = 200;
    public static final float STEP = 0.25f;

    private static final Map<String, DataUpdateTask> sTasks = new LinkedHashMap<String, DataUpdateTask>();
    private static final List<Datastore.EventHandler> sHandlers = new ArrayList<Datastore.EventHandler>();
    private static Handler sLooper;

    /**
     * Tasks and item states go back to the data file, reported as a refresh; handlers stay (the
     * app keeps its Datastore). Custom shadows are not reset by Robolectric: tests call this.
     */
    @Resetter
    public static void reset() {
        sTasks.clear();
        looper().removeCallbacks(sTick);
        EngineData.reset();
        nativeSetNeedsRefresh(0);
    }

    private interface Event {
        void send(Datastore.EventHandler handler);
    }

    private static void post(final Event event) {
        looper().post(new Runnable() {
            @Override
            public void run() {
                for (Datastore.EventHandler handler : new ArrayList<Datastore.EventHandler>(sHandlers)) {
                    event.send(handler);
                }
            }
        });
    }

    private static Handler looper() {
        if (sLooper == null) {
            sLooper = new Handler(Looper.getMainLooper());
        }
        return sLooper;
    }

    @Implementation
    protected static long nativeAlloc(Datastore.EventHandler handler, String serverUrl, String localPath) {
        sHandlers.add(handler);
        return sHandlers.size();
    }

    @Implementation
    protected static void nativeSetNeedsRefresh(long handle) {
        post(new Event() {
            @Override
            public void send(Datastore.EventHandler h) {
                h.onDatastoreRefreshed();
            }
        });
    }

    private static DatastoreItem toItem(EngineData.Item item) {
        List<DatastoreItem> children = new ArrayList<DatastoreItem>();
        for (EngineData.Item child : EngineData.items()) {
            if (item.id.equals(child.parent)) {
                children.add(toItem(child));
            }
        }
        long local = item.state == DatastoreItem.STATE_NOT_DOWNLOADED ? 0 : item.size;
        return new DatastoreItem(item.id, item.name, item.name, item.state, local, item.size, item.state == 0 ? 0 : 1,
                item.state == 1 ? 2 : 1, children.isEmpty() ? null : children.toArray(new DatastoreItem[0]));
    }

    @Implementation
    protected static DatastoreItem nativeGetRoot(long handle) {
        List<DatastoreItem> top = new ArrayList<DatastoreItem>();
        for (EngineData.Item item : EngineData.items()) {
            if (item.parent == null) {
                top.add(toItem(item));
            }
        }
        return new DatastoreItem("", "root", "", 0, 0, 0, 0, 0, top.toArray(new DatastoreItem[0]));
    }

    private static DataUpdateTask copy(DataUpdateTask t) {
        return t == null ? null
                : new DataUpdateTask(t.id, t.state, t.downloadProgress, t.installProgress, t.downloadedSize, t.totalSize,
                        t.errorCode);
    }

    @Implementation
    protected static DataUpdateTask nativeGetDataUpdateTaskWithId(long handle, String id) {
        return copy(sTasks.get(id));
    }

    /** A task for an item with data of its own that is not installed or needs an update. */
    @Implementation
    protected static boolean nativeCreateUpdateTaskForItem(long handle, String id) {
        EngineData.Item item = EngineData.item(id);
        if (item == null || item.size == 0 || item.state == DatastoreItem.STATE_DOWNLOADED || sTasks.containsKey(id)) {
            return false;
        }
        sTasks.put(id, new DataUpdateTask(id, DataUpdateTask.STATE_WAITING, 0f, 0f, 0, item.size, -1));
        stateChanged(id);
        startTicking();
        return true;
    }

    @Implementation
    protected static boolean nativePauseDataItem(long handle, String id) {
        DataUpdateTask t = sTasks.get(id);
        if (t == null || (t.state != DataUpdateTask.STATE_WAITING && t.state != DataUpdateTask.STATE_DOWNLOADING)) {
            return false;
        }
        t.state = DataUpdateTask.STATE_PAUSED;
        stateChanged(id);
        return true;
    }

    @Implementation
    protected static boolean nativeResumeDataItem(long handle, String id) {
        DataUpdateTask t = sTasks.get(id);
        if (t == null || t.state != DataUpdateTask.STATE_PAUSED) {
            return false;
        }
        t.state = DataUpdateTask.STATE_WAITING;
        stateChanged(id);
        startTicking();
        return true;
    }

    @Implementation
    protected static void nativeRetryDataItem(long handle, String id) {
        DataUpdateTask t = sTasks.get(id);
        if (t != null && t.state == DataUpdateTask.STATE_FAILED) {
            t.state = DataUpdateTask.STATE_WAITING;
            stateChanged(id);
            startTicking();
        }
    }

    @Implementation
    protected static void nativeDeleteDataItem(long handle, String id) {
        sTasks.remove(id);
        EngineData.Item item = EngineData.item(id);
        if (item != null) {
            item.state = DatastoreItem.STATE_NOT_DOWNLOADED;
        }
        stateChanged(id);
    }

    private static void stateChanged(final String id) {
        post(new Event() {
            @Override
            public void send(Datastore.EventHandler h) {
                h.onDataItemStateChanged(id);
            }
        });
    }

    private static void startTicking() {
        if (!looper().hasCallbacks(sTick)) {
            looper().postDelayed(sTick, TICK_MS);
        }
    }

    /** Moves the first task that can go on by one step. */
    private static final Runnable sTick = new Runnable() {
        @Override
        public void run() {
            DataUpdateTask task = null;
            for (DataUpdateTask t : sTasks.values()) {
                if (t.state == DataUpdateTask.STATE_DOWNLOADING || t.state == DataUpdateTask.STATE_INSTALLING) {
                    task = t;
                    break;
                }
                if (task == null && t.state == DataUpdateTask.STATE_WAITING) {
                    task = t;
                }
            }
            if (task == null) {
                return;
            }
            step(task);
            looper().postDelayed(this, TICK_MS);
        }
    };

    private static void step(final DataUpdateTask t) {
        final String id = t.id;
        if (t.state == DataUpdateTask.STATE_WAITING) {
            t.state = DataUpdateTask.STATE_DOWNLOADING;
            post(new Event() {
                @Override
                public void send(Datastore.EventHandler h) {
                    h.onDatastoreDownloadingDataItemBegan(id);
                }
            });
        } else if (t.state == DataUpdateTask.STATE_DOWNLOADING) {
            t.downloadProgress = Math.min(1f, t.downloadProgress + STEP);
            t.downloadedSize = (long) (t.totalSize * t.downloadProgress);
            final float progress = t.downloadProgress;
            post(new Event() {
                @Override
                public void send(Datastore.EventHandler h) {
                    h.onDatastoreDownloadingDataItemProgressUpdated(id, progress);
                }
            });
            if (progress >= 1f) {
                t.state = DataUpdateTask.STATE_INSTALLING;
                post(new Event() {
                    @Override
                    public void send(Datastore.EventHandler h) {
                        h.onDatastoreDownloadingDataItemCompleted(id);
                        h.onDatastoreInstallDataItemBegan(id);
                    }
                });
            }
        } else if (t.state == DataUpdateTask.STATE_INSTALLING) {
            t.installProgress = Math.min(1f, t.installProgress + 0.5f);
            final float progress = t.installProgress;
            post(new Event() {
                @Override
                public void send(Datastore.EventHandler h) {
                    h.onDatastoreInstallDataItemProgressUpdated(id, progress);
                }
            });
            if (progress >= 1f) {
                sTasks.remove(id);
                EngineData.item(id).state = DatastoreItem.STATE_DOWNLOADED;
                post(new Event() {
                    @Override
                    public void send(Datastore.EventHandler h) {
                        h.onDatastoreInstallDataItemFinished(id);
                    }
                });
            }
        }
    }
}
