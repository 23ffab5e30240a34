/*
 * Lazily created singleton that sets up app-wide services from the Context it keeps. initVersion
 * opens the download database and publishes it through the static dbUtils field. initMobstat and
 * killMobstat start and stop the statistics SDK, but only in release builds. They share
 * MainApplication.isInitMobstat, so a stop runs only after a start has fully succeeded. Each step
 * prints and swallows its exceptions instead of passing them to the caller.
 */
package com.ellaza.meldeza.launcher.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.ellaza.android.ingest.util.LogUtil;
import com.ellaza.android.statistics.api.MapbarMobStat;
import com.ellaza.mobstat.MobstatInterface;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.download.DownloadInfo;
import com.ellaza.meldeza.launcher.util.AppUtils;

public class InitManager {
	private  Context mContext;
	private static InitManager instance;
	
	public static DbUtils dbUtils;
	
	

	private InitManager(Context context) {
		super();
		mContext = context;
	}

	/**
	 * Only the Context from the first call is kept; the arguments of later calls are ignored.
	 */
	public static InitManager getInstance(Context context) {
		if (instance == null) {
			synchronized (InitManager.class) {
				if (instance == null) {
					instance = new InitManager(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * 初始化版本控制
	 */
	public void initVersion() {
		try {
			// Opens or creates the database file and makes sure the DownloadInfo table exists. If
			// creation throws, dbUtils keeps its previous value.
			dbUtils= DbUtils.create(mContext, "DB_AS.db");
			dbUtils.createTableIfNotExist(DownloadInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void initMobstat(String sn){
		if(GlobalConfig.isReleaseApk)
		{
			try {
				ApplicationInfo appInfo = mContext.getPackageManager()
						.getApplicationInfo(mContext.getPackageName(),
								PackageManager.GET_META_DATA);
				// The channel name is the manifest's UMENG_CHANNEL meta-data with sn appended. If
				// that meta-data is missing, the exception is caught below and statistics stay
				// uninitialised.
				StringBuilder channelName=new StringBuilder(appInfo.metaData.getString("UMENG_CHANNEL"));
				channelName.append(sn);
				AppUtils.writeTxtToFile("log", " initMobstat :: " + channelName);

				MapbarMobStat.prestrain(mContext,
						"YOUR_APP_KEY",channelName.toString(),"YOUR_APP_SECRET");
				MapbarMobStat.readyToStatistic(mContext.getApplicationContext());
				// Set only after both SDK calls have returned, and killMobstat checks it before
				// shutting down.
				com.ellaza.meldeza.launcher.MainApplication.isInitMobstat = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void killMobstat() 
	{
		if(GlobalConfig.isReleaseApk&&MainApplication.isInitMobstat)
		{
			try {
				// Records the module time before the SDK is shut down.
				StatisticsManager.onDestoryModuleTime(mContext, System.currentTimeMillis());
				MapbarMobStat.onKill(mContext.getApplicationContext());
				MainApplication.isInitMobstat = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public void initCollection(){
		MobstatInterface.setDebug(false);
		LogUtil.setDebug(false);
		MobstatInterface.init(mContext.getApplicationContext());
	}
	
}
