/*
 * Base activity that ties page management, optional location tracking and one-time startup work to
 * the Android lifecycle. onCreate builds the ActivityInterfaceImpl and SystemInit helpers. On
 * resume it starts location when permitted; on the first resume after creation or after onRelease
 * it also runs the subclass init hooks and, unless waitEnterBackgroundInit holds it back, executes
 * SystemInit. Location listeners added before the LocationClient exists wait in a list and are
 * handed to the client when enableLocation starts it. Key, result and location events are
 * forwarded to the current page or to ActivityInterfaceImpl.
 */
package com.ellaza.android.control;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ellaza.android.location.LocationClient;
import com.ellaza.android.location.LocationClientOption;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.AsyncTaskInterface;
import com.ellaza.android.model.PageObject;
import com.ellaza.android.model.ViewManagerInterface;
import com.ellaza.android.provider.FileHelper;

import java.util.ArrayList;

public abstract class BaseActivity extends Activity implements LocationListener, AsyncTaskInterface,
		ViewManagerInterface {
	/**
	 * Created in onCreate with the screen width and height in pixels; it receives the lifecycle,
	 * location and page calls.
	 */
	private ActivityInterfaceImpl aifImpl;
	private LocationClient mLocationClient;
	/**
	 * True between a start in enableLocation and the matching stop, so repeated calls neither
	 * start nor stop the client twice.
	 */
	private boolean isLocationStarted = false;
	/**
	 * Listeners registered before mLocationClient exists; enableLocation hands them to the client
	 * and empties the list.
	 */
	private ArrayList<LocationListener> mlocationListenerList = new ArrayList<LocationListener>();
	private SystemInit mSystemInit;
	/**
	 * Set on the first onResume and cleared by onRelease; it gates the one-time init hooks.
	 */
	private boolean isFinishInit = false;	
	/**
	 * Never reset, so doEnterBackgroundInit executes SystemInit at most once per instance.
	 */
	private boolean isFinishBackgroundInit = false;
	/**
	 * First child of the decor view, captured in onCreate; findViewById searches under it when it
	 * is not null.
	 */
	private View realView = null;
	/**
	 * Makes initLocation build the client at most once per instance, even when permission is seen
	 * as granted on several resumes.
	 */
	private boolean isLocationInited=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		aifImpl = new ActivityInterfaceImpl(this, dm.widthPixels, dm.heightPixels);
		mSystemInit = new SystemInit(this);
		realView = ((ViewGroup) this.getWindow().getDecorView()).getChildAt(0);
		mlocationListenerList.clear();
	}

	public View CurrentRealView() {
		return realView;
	}

	@Override
	public void setScreenIndex(int aScreenIndex) {
	}

	@Override
	public int getScreenIndex() {
		return 0;
	}

	@Override
	public View findViewById(int id) {
		if (realView == null) {
			return super.findViewById(id);
		} else {
			return realView.findViewById(id);
		}
	}

	public void onPageActivity() {
	}

	public abstract boolean getDebugState();

	public boolean isUseLocation() {
		return false;
	}

	public boolean isBackgroundLocation() {
		return false;
	}
	
	/**
	 * The client is built only when the subclass opts in through isUseLocation; otherwise
	 * mLocationClient stays null and the location methods below do nothing.
	 */
	private void initLocation() {
		if(isLocationInited==false){
		isLocationInited =true;
		if (isUseLocation()) {
			mLocationClient = new LocationClient(this);
			mLocationClient.setForbidNetLocBack(true);
			LocationClientOption option = new LocationClientOption();
			option.setPriority(4369);
			option.setScanSpanGPS(500);
			option.setScanSpanNetWork(15000);
			option.setResultType(2);
			option.setHostType(LocationClientOption.HostType.WIRELESS);
			option.setGPSCoorType("wd");
			mLocationClient.setOption(option);
		}}
	}

	/**
	 * Stops tracking, changes the priority on the current option, applies it and starts again. An
	 * argument of 1 sets priority 1, 2 sets 4369, and any other value reapplies the option
	 * unchanged. Afterwards tracking is running even if it was stopped before; nothing happens
	 * until initLocation has built a client.
	 */
	public void setGPSPriority(int aPriority) {
		if (isLocationInited && mLocationClient != null) {
			LocationClientOption option = mLocationClient.getOption();
			disableLocation();
			if (aPriority == 1) {
				option.setPriority(1);
			} else if (aPriority == 2) {
				option.setPriority(4369);
			}
			mLocationClient.setOption(option);
			enableLocation();
		}
	}

	/**
	 * Before the client exists the listener is queued; after that it goes straight to the client,
	 * started or not. With isUseLocation false the listener is dropped.
	 */
	public void addLocationListener(LocationListener listener) {
		if (isUseLocation()) {
			if (mLocationClient != null) {
				mLocationClient.addListener(listener);				
			} else {
				mlocationListenerList.add(listener);
			}
		}
	}

	public void enableLocation() {
		if (isUseLocation()) {
			// The isLocationStarted check keeps a second call from repeating the registration and
			// the start.
			if (mLocationClient != null && isLocationStarted == false) {
				mLocationClient.addListener(this);
				for (int i = 0; i < mlocationListenerList.size(); i++) {
					mLocationClient.addListener(mlocationListenerList.get(i));
				}
				mlocationListenerList.clear();
				mLocationClient.enableDebug(getDebugState(), "/sdcard/mcarnavi/locationData/");
				mLocationClient.start();
				isLocationStarted = true;
			}
		}
	}

	/**
	 * Removes only this activity as a listener; listeners added through addLocationListener stay
	 * registered on the client.
	 */
	public void disableLocation() {
		if (isUseLocation()) {
			if (mLocationClient != null && isLocationStarted) {
				mLocationClient.removeListener(this);
				mLocationClient.stop();
				isLocationStarted = false;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		aifImpl.onResume();
		// This never prompts: on API 23 and up location starts only when fine-location permission
		// is already held.
		requestPermission(!isFinishInit);
		if (isFinishInit == false) {
			isFinishInit = true;
			appWillEnterBackgroundInit(1);
			// When waitEnterBackgroundInit returns true, SystemInit is not executed here; the only
			// other path that executes it is doEnterBackgroundInit.
			if(waitEnterBackgroundInit(1) == true) {
			} else {
				mSystemInit.execute();
			}
		}
	}
	
	@Override 
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		// Request code 1 with the first permission granted builds and starts location; a denial or
		// an empty result, as from a cancelled dialog, leaves it off.
		if(requestCode==1) {
			if (grantResults.length > 0) {
				if(grantResults[0]== PackageManager.PERMISSION_GRANTED) {                     
					initLocation();
		            enableLocation();
				}
			}
        }
    }
	
	@TargetApi(Build.VERSION_CODES.M)
	private void requestPermission(boolean isFirst) {
		if (Build.VERSION.SDK_INT >= 23) {
			if (!isFirst || (isFirst && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
				if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					initLocation();
					enableLocation();
				}
			}
		}else {
			initLocation();
			enableLocation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Foreground-only tracking stops on every pause and starts again through requestPermission
		// on the next resume; background tracking keeps running until onRelease.
		if (isBackgroundLocation() == false) {
			disableLocation();
		}
		aifImpl.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		aifImpl.onRestart();
	}

	public void onRelease() {
		//杀进程 退出即应当停止定位
		if (isBackgroundLocation()) {
			disableLocation();
		}		
		aifImpl.onRelease();
		// Clearing isFinishInit makes the next onResume repeat the first-time hooks.
		// FileHelper.deleteFile runs on its own thread, so onDestroy does not wait for it.
		isFinishInit = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileHelper.deleteFile();
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		onRelease();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed when the current page handles it or the activity may not exit. As in
		// onActivityResult, a missing current page is skipped.
		PageObject pageObj = aifImpl.getCurrentPageObj();
		if (keyCode == KeyEvent.KEYCODE_BACK && ((pageObj != null && pageObj.getPage().onKeyDown(keyCode, event)) ||
				!aifImpl.canExit())) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PageObject pageObj = aifImpl.getCurrentPageObj();
		if (pageObj != null) {
			pageObj.getPage().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Null until the first fix reaches onLocationChanged.
	 */
	public Location getMyLocation() {
		return mLocation;
	}
	
    private Location mLocation;
	@Override
	public void onLocationChanged(Location location) {
		// The fix is cached for getMyLocation before it is forwarded to the page layer.
		mLocation = location;
		aifImpl.onLocationChanged(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public abstract void onFinishedInit(int flag);

	/**
	 * Both callbacks are final: subclasses supply work through appDidEnterBackgroundInit and learn
	 * of completion through onFinishedInit, each called with flag 1.
	 */
	@Override
	public final void onPostExecute(Boolean result) {
		onFinishedInit(1);
	}
	
	@Override
	public final Boolean doInBackground(Void... params) {
		appDidEnterBackgroundInit(1);
		return true;
	}

	@Override
	public Context getContext() {
		return this;
	}

	public void appWillEnterBackgroundInit(int flag) { //serial, wait
	}

    public boolean waitEnterBackgroundInit(int flag) {
		return false;
	}
	
	public void appDidEnterBackgroundInit(int flag) { //parallel, nowait
	}

	/**
	 * Calls after the first are ignored, because isFinishBackgroundInit is never cleared.
	 */
	public final void doEnterBackgroundInit() {
		if (isFinishBackgroundInit == false) { //未初始化
			isFinishBackgroundInit = true;
			mSystemInit.execute();
		}
	}

	public ActivityInterface getActivityInterface() {
		return aifImpl;
	}
}
