/*
 * Shows navigation settings and keeps each one in step with UserMsg storage and the live
 * NaviManager. These are speech toggles, speaking mode, day/night, map angle, and checkboxes for
 * location messages, map zoom and offline routing. The constructor calls setData, which reads the
 * stored values into the widgets bound by initView, so those widgets must exist by then. Each
 * change handler saves to UserMsg and pushes the value to NaviManager at once only when
 * isMapRuning reports the map ready. Switching offline routing on also checks for map data at the
 * car's position and, if none exists, offers a dialog that opens a page tagged with that data's
 * ID.
 */
package com.ellaza.meldeza.launcher.view.setting;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.mapdal.WorldManager;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.view.navi.controler.NaviManager;
import com.ellaza.meldeza.launcher.view.navi.controler.UserMsg;
import com.ellaza.meldeza.launcher.view.userpage.base.BasePageView;

/**
 * @Description  导航设置
 */
public class SettingPageNaviView extends BasePageView implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener,CheckBox.OnCheckedChangeListener {
	private View mView;
	private ToggleButton tmcSpeker; // 拥堵提示音开关
	private ToggleButton eyeSpeker; // 电子眼播报开关
	private RadioGroup spekerMode;// 播报模式设置
	private RadioGroup dayNightMode;// 昼/夜模式设置
	private RadioGroup naviVisualAngle;// 地图显示角度设置
	private CheckBox openOffline;
	private CheckBox openLocation; // 打开定位信息干扰
	private CheckBox openMapZoom; // 开启地图缩放   
	/**
	 * setData sets this when offline routing is stored as on, so the change event raised by its
	 * setChecked skips the missing-data check. onCheckedChanged clears it afterwards.
	 */
	private boolean isInitOpen = false; // 初始化离线开启
	private NaviManager naviManager;
	// 多视图管理类
	private ActivityInterface mAif;

	private LinearLayout firstPage;
	private LinearLayout secondPage;
	private ImageView upPage;
	private ImageView nextPage;

	private MainActivity mBaseActivity;

	public SettingPageNaviView(Context context, ActivityInterface paf,
			MainActivity act) {
		super(context);
		mAif = paf;
		this.mBaseActivity = act;
		naviManager = NaviManager.getNaviManager();
		setData();
	}

	// 返回视图对象
	@Override
	public View initView() {
		// Each call inflates a new layout and rebinds every field, so setData and the handlers
		// only touch the widgets from the latest call.
		mView = View.inflate(mContext, R.layout.layout_setting_navi, null);
		tmcSpeker = (ToggleButton) mView
				.findViewById(R.id.setpage_tmcSpeker_bt);
		eyeSpeker = (ToggleButton) mView
				.findViewById(R.id.setpage_electronicEyes_bt);
		
		tmcSpeker.setOnClickListener(this);
		eyeSpeker.setOnClickListener(this);

		spekerMode = (RadioGroup) mView.findViewById(R.id.setpage_spekerMode_rg);
		dayNightMode = (RadioGroup) mView
				.findViewById(R.id.setpage_dayAndNight_rg);
		naviVisualAngle = (RadioGroup) mView
				.findViewById(R.id.setpage_naviVisualAngle_rg);
		spekerMode.setOnCheckedChangeListener(this);
		dayNightMode.setOnCheckedChangeListener(this);
		naviVisualAngle.setOnCheckedChangeListener(this);
		openLocation = (CheckBox) mView.findViewById(R.id.btn_open_location);
		openLocation.setOnCheckedChangeListener(this);
		openMapZoom = (CheckBox) mView.findViewById(R.id.btn_open_mapzoom);
		openMapZoom.setOnCheckedChangeListener(this);
		openOffline = (CheckBox) mView.findViewById(R.id.btn_open_offline);
		openOffline.setOnCheckedChangeListener(this);
		// 隐藏定位信息设置项
		mView.findViewById(R.id.setpage_location_msg).setVisibility(View.GONE);
		return mView;
	}

	/**
	 * 视图数据设置
	 */
	public void setData() {
		tmcSpeker.setChecked(UserMsg.getTmcSpekerEnable());
		eyeSpeker.setChecked(UserMsg.getEyeSpekerEnable());
		// Stored speak modes 0, 1 and 2 map to simpleMode, nornalMode and detailedMode; any other
		// value leaves the group as the layout set it.
		int spekerModes = UserMsg.getSpekerMode();
		switch (spekerModes) {
		case 0:
			spekerMode.check(R.id.simpleMode);
			break;
		case 1:
			spekerMode.check(R.id.nornalMode);
			break;
		case 2:
			spekerMode.check(R.id.detailedMode);
			break;
		default:
			break;
		}

		// Angle codes are 0 for mode2dNorth, 1 for mode2dHead and 2 for mode3d, the same codes
		// onCheckedChanged saves back.
		int naviType = UserMsg.getMapNaviType();
		switch (naviType) {
		case 0:
			naviVisualAngle.check(R.id.mode2dNorth);
			break;
		case 1:
			naviVisualAngle.check(R.id.mode2dHead);
			break;
		case 2:
			naviVisualAngle.check(R.id.mode3d);
			break;
		default:
			break;
		}

		// Night mode codes start at 1, not 0: 1 is day, 2 is night and 3 is auto; other values
		// select nothing.
		int datnight = UserMsg.getMapNightMode();

		switch (datnight) {
		case 1:
			dayNightMode.check(R.id.dayMode);
			break;
		case 2:
			dayNightMode.check(R.id.nightMode);
			break;
		case 3:
			dayNightMode.check(R.id.autoMode);
			break;
		default:
			break;
		}
		openLocation.setChecked(UserMsg.getLocationMsgDisturbEnable());
		openMapZoom.setChecked(UserMsg.getHandMapZoomEnable());
		// Only a stored true is applied. If the listener is already attached, setChecked(true)
		// re-enters onCheckedChanged, which sees isInitOpen true and skips the data prompt.
		if (UserMsg.getSearchRouteOffline()) {
			this.isInitOpen = true;
			openOffline.setChecked(UserMsg.getSearchRouteOffline());
		}
	}

	/**
	 * 点击事件
	 * 
	 * @param vi
	 */
	@Override
	public void onClick(View vi) {
		switch (vi.getId()) {
		// 电子眼
		case R.id.setpage_electronicEyes_bt:
			// When onClick runs, the toggle has already flipped, so isChecked() is the new state.
			// It is saved to UserMsg whether or not the map is running.
			if (isMapRuning()) {
				naviManager.setEyeSpeker(eyeSpeker.isChecked());
			}
			UserMsg.saveEyeSpekerEnable(eyeSpeker.isChecked());
			break;
		// tmc播报
		case R.id.setpage_tmcSpeker_bt:
			if (isMapRuning()) {
				naviManager.setTmcSpeker(tmcSpeker.isChecked());
			}
			UserMsg.saveTmcSpekerEnable(tmcSpeker.isChecked());
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getId()) {
		case R.id.setpage_spekerMode_rg: // 播报模式
			switch (checkedId) {
			case R.id.simpleMode:
				if (isMapRuning()) {
					naviManager.setSpeakMode(0);
				}
				UserMsg.saveSpekerMode(0);
				break;
			case R.id.nornalMode:
				if (isMapRuning()) {
					naviManager.setSpeakMode(1);
				}
				UserMsg.saveSpekerMode(1);

				break;
			case R.id.detailedMode:
				if (isMapRuning()) {
					naviManager.setSpeakMode(2);
				}
				UserMsg.saveSpekerMode(2);
				break;
			default:
				break;
			}
			break;

		case R.id.setpage_dayAndNight_rg: // 昼夜模式
			switch (checkedId) {
			case R.id.dayMode:
				if (isMapRuning()) {
					naviManager.setMapNightMode(1);
				}
				UserMsg.saveMapNightMode(1);
				break;
			case R.id.nightMode:// 夜间
				if (isMapRuning()) {
					naviManager.setMapNightMode(2);
				}
				UserMsg.saveMapNightMode(2);
				break;
			case R.id.autoMode:
				// Auto is applied through setAutoMapNightMode rather than a numeric mode, but it
				// is stored as 3 so setData reselects autoMode.
				if (isMapRuning()) {
					naviManager.setAutoMapNightMode();
				}
				UserMsg.saveMapNightMode(3);
				break;
			}
			break;

		case R.id.setpage_naviVisualAngle_rg: // 视觉模式
			switch (checkedId) {
			case R.id.mode3d:
				if (isMapRuning()) {
					naviManager.getMCarItemizedOverlay().setNaviType(2);
				}
				UserMsg.saveMapNaviType(2);
				break;
			case R.id.mode2dHead:
				// Head-up 2D is pushed live only when a route also exists; the choice is saved
				// either way.
				if (isMapRuning() && naviManager.isRouteExist()) {
					naviManager.getMCarItemizedOverlay().setNaviType(1);
				}
				UserMsg.saveMapNaviType(1);
				break;
			case R.id.mode2dNorth:
				if (isMapRuning()) {
					naviManager.getMCarItemizedOverlay().setNaviType(0);
				}
				UserMsg.saveMapNaviType(0);
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.btn_open_location:// 打开定位信息干扰
			this.openLocation.setChecked(isChecked);
			UserMsg.saveLocationMsgDisturbEnable(isChecked);
			break;

		case R.id.btn_open_offline:
			this.openOffline.setChecked(isChecked);
			UserMsg.saveSearchRouteOffline(isChecked);
			NaviManager.getNaviManager().setDataPreference();
			// The data check runs only when the user switches offline routing on; the setData pass
			// and switching off both skip it.
			if (!this.isInitOpen && isChecked) {
				if(!WorldManager.getInstance().isInited()){
					WorldManager.getInstance().init();
				}
				final Point point = NaviManager.getNaviManager().getCarPoint();
				// With no car position or a negative ID there is nothing to check, so it returns.
				// isInitOpen is already false on this path, so skipping the reset below changes
				// nothing.
				if (point == null) {
					return;
				}
				final int id = WorldManager.getInstance().getPedIdByPosition(point);
				if (id < 0) {
					return;
				}
				boolean b = WorldManager.getInstance().dataExist(id);
				// When data is missing, an OK listener is registered and dialog 46 is queued. onOk
				// turns the data file name into a tag and opens page 10014/101 through mAif, while
				// cancel does nothing.
				if (!b) {
					PopDialogManager.getInstance(mContext)
							.setNavDialogDialogListener(new OnDialogListener() {
								@Override
								public void onOk() {
									String dataId = WorldManager.getInstance().getDataFileWithoutExt(id);
									// Keeps the part before the first colon, then the part before
									// the first dot, then turns slashes into dots: "x/y.z:w" gives
									// "x/y.z", then "x/y", then "x.y".
									dataId = dataId.split(":")[0].split("\\.")[0].replace("/",".");
									FilterObj filterObj = new FilterObj();
									filterObj.setTag(dataId);
									mAif.showPage(10014, 101,
											filterObj,
											false, null, null);
								}

								@Override
								public void onCancel() {
								}
							}, null);
					PopDialogManager.getInstance(mContext).addDialogID(46);
				}
			}
			// Cleared after every offline change that reaches here, so only the first event after
			// setData counts as the initial one.
			this.isInitOpen = false;
			break;

		case R.id.btn_open_mapzoom:
			this.openMapZoom.setChecked(isChecked);
			if (isMapRuning()) {
				naviManager.getMCarItemizedOverlay().setAutoZoomMap(isChecked);
			}
			UserMsg.saveHandMapZoomEnable(isChecked);
			break;

		default:
			break;
		}
	}

	private boolean isMapRuning() {
		 // Live NaviManager updates depend on this check; when it is false, the handlers only save
		 // to UserMsg.
		 return naviManager.isMapInitFinish();
	}
}
