/*
 * Builds a grid of shortcut tiles and routes taps on them: there is always a first tile that opens
 * a launcher page, and, when full-screen support is on, one tile per third-party app from resource
 * arrays plus a closing tile that opens an all-apps dialog. A tile with a package name launches
 * that app through FullScreenUtil. A tile without one goes to jumpPage, which maps its
 * viewPosition to a showPage call or the dialog. Appear/disappear and resume/pause callbacks
 * report page start and end to StatisticsManager. onReceiveData re-renders the first tile or the
 * whole adapter.
 */
package com.ellaza.meldeza.launcher.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.scale.ScaleGridView;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.util.FullScreenUtil;
import com.ellaza.meldeza.launcher.util.Tools;
import com.ellaza.meldeza.launcher.view.morepage.MoreAllAppDialog;
import com.ellaza.meldeza.launcher.view.morepage.adapter.MoreAppAdapter;
import com.ellaza.meldeza.launcher.view.morepage.bean.MoreAppBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多 page
 */
public class MorePage extends BasePage implements View.OnClickListener {

	/**
	 * List order is grid order; index 0 is always the first tile, which the IS_LIMIT check and
	 * refreshAround rely on.
	 */
	private List<MoreAppBean> moreAppBeanList = null;
	/**
	 * Parallel to the app_name_list and app_package_name_list arrays, so index i in each describes
	 * the same app.
	 */
	private int[] moreAppIcon = new int[] { R.drawable.more_icon_gaode, R.drawable.more_icon_baidu,
			R.drawable.more_icon_wangyiyun, R.drawable.more_icon_kuwo, R.drawable.more_icon_kugou,
			R.drawable.more_icon_aiqiyi, R.drawable.more_icon_bili, R.drawable.more_icon_jiaoguan,
			R.drawable.more_icon_etcp };

	/**
	 * Read at the same index as moreAppIcon, so it must be at least as long as moreAppIcon.
	 */
	private int[] moreAppUninstalledIcon = new int[] { R.drawable.more_icon_gaode_unin,
			R.drawable.more_icon_baidu_unin, R.drawable.more_icon_wangyiyun_unin, R.drawable.more_icon_kuwo_unin,
			R.drawable.more_icon_kugou_unin, R.drawable.more_icon_aiqiyi_unin, R.drawable.more_icon_bili_unin,
			R.drawable.more_icon_jiaoguan_unin, R.drawable.more_icon_etcp_unin };

	private Context mContext;
	private ActivityInterface mAif;
	private MainActivity mActivity;
	private View mView;
	private ScaleGridView gridView;

	private MoreAppAdapter moreAppAdapter;
	private FullScreenUtil fullScreenUtil;
	/**
	 * Set to true by the first viewDidAppear and never reset.
	 */
	private boolean isFinishedInit = false;

	/**
	 * Built on first use and kept; cleared on an install/uninstall notice so the next open builds
	 * a new one.
	 */
	private MoreAllAppDialog mMoreAllAppDialog;

	public MorePage(final Context ctx, final View view, final ActivityInterface aif) {
		super(ctx, view, aif);

		this.mContext = ctx;
		this.mAif = aif;
		// The ActivityInterface passed in must be a MainActivity, otherwise this cast throws
		// ClassCastException.
		this.mActivity = (MainActivity) aif;
		this.mView = view;
		Tools.setViewLanguage(mContext, Configs.isZh);

		this.initView();
	}

	private void initView() {

		mView.findViewById(R.id.iv_back).setOnClickListener(this);

		gridView = (ScaleGridView) mView.findViewById(R.id.grid_view_app);
		moreAppBeanList = new ArrayList<MoreAppBean>();

		// No package name and viewPosition 10007, so a tap on this tile reaches the 10007 case of
		// jumpPage.
		moreAppBeanList.add(
				getMoreAppBean(getString(R.string.Interest_driving_rescue), R.drawable.more_icon_sos, R.drawable.more_icon_sos, null, 10007));

		// Without full-screen support the grid holds only the first tile.
		if (GlobalConfig.isFullScreenSupport()) {
			addThridApp();
			moreAppBeanList
					.add(getMoreAppBean(getString(R.string.more_str), R.drawable.more_icon_more, R.drawable.more_icon_more, null, 10201));

		}

		fullScreenUtil = FullScreenUtil.getInstance();

		moreAppAdapter = new MoreAppAdapter(mContext, moreAppBeanList);
		gridView.setAdapter(moreAppAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Guards against a position past the end of the list.
				if (moreAppBeanList != null && moreAppBeanList.size() > position) {
					if (moreAppBeanList.get(position).getPackageName() != null) {
						fullScreenUtil.startThirdApp(mActivity, moreAppBeanList.get(position).getPackageName());
					} else {
						// IS_LIMIT 时第一个位置不跳转
						if (position != 0 || !Configs.IS_LIMIT) {
							// With IS_LIMIT true, a tap at position 0 does nothing; other
							// package-less tiles still jump.
							jumpPage(moreAppBeanList.get(position).getViewPosition());
						}
					}
				}
			}
		});
	}

	/**
	 * 添加第三方app图标
	 */
	private void addThridApp() {
		String[] names = mContext.getResources().getStringArray(R.array.app_name_list);
		String[] packages = mContext.getResources().getStringArray(R.array.app_package_name_list);
		// All or nothing: if either resource array differs in length from moreAppIcon, no
		// third-party tile is added.
		int length = moreAppIcon.length;
		if (names != null && packages != null && (length == names.length && length == packages.length)) {
			for (int index = 0; index < length; index++) {
				// The viewPosition of 0 is never used, because a non-null package name sends the
				// tap to startThirdApp.
				moreAppBeanList.add(getMoreAppBean(names[index], moreAppIcon[index], moreAppUninstalledIcon[index], packages[index], 0));
			}
		}
	}

	/**
	 * Copies the five values into a new bean. A null packageName marks a tile as in-launcher
	 * navigation.
	 */
	private MoreAppBean getMoreAppBean(final String name, final int imageId, final int imageUninstalledId, final String packageName,
			final int viewPosition) {
		MoreAppBean moreAppBean = new MoreAppBean();
		moreAppBean.setName(name);
		moreAppBean.setImageId(imageId);
		moreAppBean.setImageUninstalledId(imageUninstalledId);
		moreAppBean.setPackageName(packageName);
		moreAppBean.setViewPosition(viewPosition);
		return moreAppBean;
	}

	@Override
	public void viewWillAppear(final int viewPos) {
		super.viewWillAppear(viewPos);
		// onResume also reports a page start, so both paths log the same page name.
		StatisticsManager.onStatisticsPageStart(mContext, "Launcher_MorePage");
	}

	/**
	 * 刷新
	 */
	private void refreshAround(final boolean isLimit) {
		if (moreAppAdapter != null && moreAppBeanList != null) {
			int icon = R.drawable.more_icon_sos;
			// Only the first tile is changed. initView always adds it, so index 0 exists.
			moreAppBeanList.get(0).setImageId(icon);

			moreAppAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void viewWillDisappear(final int viewPos) {
		super.viewWillDisappear(viewPos);
		StatisticsManager.onStatisticsPageEnd(mContext, "Launcher_MorePage");
	}

	@Override
	public void viewDidAppear(final int viewPos) {
		super.viewDidAppear(viewPos);
		((MainActivity) mAif).sendMuChannelByViewPos(5);
		if (!isFinishedInit) {
			isFinishedInit = true;
		}
	}

	@Override
	public void viewDidDisappear(final int viewPos) {
		super.viewDidDisappear(viewPos);
	}

	@Override
	public void setFilterObj(final int viewPos, final FilterObj filterObj) {
		super.setFilterObj(viewPos, filterObj);
	}

	@Override
	public int getMyViewPosition() {
		// Matches the 5 sent by sendMuChannelByViewPos and passed to showPage, and the check in
		// onReceiveData against getCurrentPagePosition.
		return 5;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Every key is reported as handled, but only BACK navigates.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mAif.showPrevious(null);
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		StatisticsManager.onStatisticsPageStart(mContext, "Launcher_MorePage");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticsManager.onStatisticsPageEnd(mContext, "Launcher_MorePage");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 打开对应页面
	 * 
	 * @param viewPosition
	 */
	private void jumpPage(final int viewPosition) {
		// Values with no case, such as the 0 given to app tiles, do nothing.
		int mViewPosition = viewPosition;
		switch (mViewPosition) {
		case 10001:
			mAif.showPage(5, 10001, null, false, null, null);
			break;
		case 10002:
			StatisticsManager.onEvent_ModuleOpen(mContext, "Dynamic_Nearby");
			StatisticsManager.onEvent_ModuleTime(mContext, "Module_DynamicNearby_Time", true, System.currentTimeMillis());
			mAif.showPage(5, 10002, null, false, null, null);
			break;
		case 10100:
			StatisticsManager.onEvent_ModuleOpen(mContext, "Recorder");
			StatisticsManager.onEvent_ModuleTime(mContext, "Module_Recorder_Time", true, System.currentTimeMillis());
			mAif.showPage(5, 10100, null, false, null, null);
			break;
		case 10007:
			StatisticsManager.onEvent_ModuleOpen(mContext, "Rescue");
			StatisticsManager.onEvent_ModuleTime(mContext, "Module_Rescue_Time", true, System.currentTimeMillis());
			mAif.showPage(5, 10007, null, false, null, null);
			break;

		case 10201:
			showAllAppDialog();
			break;
		}
	}

	private void showAllAppDialog() {
		// Reuses the cached dialog until onReceiveData clears it.
		if (mMoreAllAppDialog == null) {
			mMoreAllAppDialog = new MoreAllAppDialog(mContext);
		}
		mMoreAllAppDialog.show();
	}

	@Override
	public void onClick(final View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_back:
			mAif.showPrevious(null);
			break;
		}
	}

	@Override
	public void onReceiveData(final int viewPos, final int type, final Object data) {
		super.onReceiveData(viewPos, type, data);
		// 刷新第一个图标
		if (type == 56) {
			// Only acts while this page is current. data is unboxed as a Boolean, so it must not
			// be null.
			if (mAif.getCurrentPagePosition() == getMyViewPosition()) {
				boolean isLimit = (Boolean) data;
				refreshAround(isLimit);
			}
		} else if (type == 225) {// 应用安装或卸载
			// Redraws the tiles so installed or uninstalled icons can change, then drops the
			// dialog so its app list is rebuilt.
			moreAppAdapter.notifyDataSetChanged();
			mMoreAllAppDialog = null;
		}
	}
}
