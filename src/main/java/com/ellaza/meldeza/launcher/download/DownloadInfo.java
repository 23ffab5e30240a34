package com.ellaza.meldeza.launcher.download;

/**
 * A download record, one row of the download table in DB_AS.db.
 */
public class DownloadInfo {
	private long id;
	private String downloadUrl;
	private String fileName;
	private String fileSavePath;
	private long progress;
	private long fileLength;
	/** 0 waiting, 1 loading, 2 finished, 3 failed, 4 cancelled. */
	private int state;
}
