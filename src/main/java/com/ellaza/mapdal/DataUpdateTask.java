package com.ellaza.mapdal;

/**
 * The download-and-install task of one offline data item (see Datastore.getDataUpdateTaskWithId).
 */
public class DataUpdateTask {
	public static final int STATE_NONE = 0;
	public static final int STATE_WAITING = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_WAITING_INSTALL = 3;
	public static final int STATE_INSTALLING = 4;
	public static final int STATE_FINISHED = 5;
	public static final int STATE_PAUSED = 6;
	public static final int STATE_FAILED = 7;
	public static final int STATE_WAITING_NETWORK = 8;
	public static final int STATE_WAITING_RETRY = 9;

	/** Id of the DatastoreItem. */
	public String id;
	/** STATE_* */
	public int state;
	/** 0..1 */
	public float downloadProgress;
	/** 0..1 */
	public float installProgress;
	/** Bytes downloaded so far. */
	public long downloadedSize;
	/** Bytes to download in all. */
	public long totalSize;
	/** Datastore.ErrorCode of the last failure, -1 for none. */
	public int errorCode = -1;

	public DataUpdateTask() {
	}

	public DataUpdateTask(String id, int state, float downloadProgress, float installProgress, long downloadedSize,
			long totalSize, int errorCode) {
		this.id = id;
		this.state = state;
		this.downloadProgress = downloadProgress;
		this.installProgress = installProgress;
		this.downloadedSize = downloadedSize;
		this.totalSize = totalSize;
		this.errorCode = errorCode;
	}

	@Override
	public String toString() {
		return "DataUpdateTask [id=" + id + ", state=" + state + ", downloadProgress=" + downloadProgress
				+ ", installProgress=" + installProgress + "]";
	}
}
