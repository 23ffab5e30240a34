/*
 * Hosts a two-tab offline map data page: a ViewPager holding the full city list and the
 * downloading list, each a tree RecyclerView fed by the DatastoreController singleton.
 * Construction inflates both tab views, builds the adapters, wires the tab titles and the bulk
 * action buttons, and registers a refresh listener that the controller calls to rebuild both lists
 * and recolour the buttons. Item clicks and delete requests go back to the controller. A delete
 * first passes through a confirm or refusal dialog queued on PopDialogManager, whose text is
 * handed over through Configs.NAV_DELETECITY_TIP_CONTENT. Both the back key and the title back
 * button return to the previous page.
 */
package com.ellaza.meldeza.launcher.view.offlineMapPage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.util.Tools;
import com.ellaza.meldeza.launcher.widget.ControlScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class DownLoadPage extends BasePage {

	private TreeRecyclerAdapter mAllAdapter;
	private TreeRecyclerAdapter mDownloadAdapter;
	private ControlScrollViewPager viewPager;
	private RecyclerView vAllDatasList;
	private RecyclerView vDownLoadList;
	private LinearLayout llyt_datastore_download;
	private TextView id_datastore_note;
	private LinearLayout cityView, downloadView;
	private EditText search_edit_text;
	private TextView updateBtn, downloadBtn, pauseBtn;
	private ConstraintLayout search_empty_view;
	private TextView tv_empty_view;
	private RelativeLayout rl_empty_view;
	private TextView cityText, downloadText;
	private Context context;
	private Resources resources;
	private int colorBlack, colorWhite;
	private View dView;
	private ActivityInterface activityInterface;
	private MyPagerAdapter mPagerAdapter;
	private LayoutInflater inflater;
	/**
	 * Index 0 is the city list and index 1 is the downloading list. selectCity, the title clicks
	 * and MyPagerAdapter all rely on this order.
	 */
	private List<View> views;// 用来存放切换的View

	/**
	 * Read from the controller only while mAllAdapter is null. Later refreshes rebuild the tree
	 * from this same reference.
	 */
	private List<DatastoreInfo> mEntitiesAll;
	private List<DatastoreInfo> mEntitiesDownload;
	private List<TreeItem> downloadTreeItemList = null;
	private List<TreeItem> treeItemList = null;
	private DividerItemDecoration dividerItemDecoration;

	public DownLoadPage(Context context, View view, ActivityInterface activityInterface) {
		super(context, view, activityInterface);
		this.context = context;
		resources = context.getResources();
		dView = view;
		this.activityInterface = activityInterface;
		// Runs before initView, so the views inflated there are created after the language call.
		Tools.setViewLanguage(context, Configs.isZh);
		initView();
	}

	private void initView() {
		colorBlack = resources.getColor(R.color.black);
		colorWhite = resources.getColor(R.color.white);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewPager = (ControlScrollViewPager) dView.findViewById(R.id.datastore_vp);
		downloadView = (LinearLayout) View.inflate(context, R.layout.datastore_download_list, null);
		rl_empty_view = (RelativeLayout) downloadView.findViewById(R.id.rl_empty_view);
		cityView = (LinearLayout) View.inflate(context, R.layout.ndatastore_city_list, null);
		llyt_datastore_download = (LinearLayout) downloadView.findViewById(R.id.llyt_datastore_download);
		tv_empty_view = (TextView) downloadView.findViewById(R.id.tv_empty_view);

		// 设置分割线
		Drawable divider = resources.getDrawable(R.drawable.datastore_divider_bg);
		// One decoration instance is added to both RecyclerViews below.
		dividerItemDecoration = new DividerItemDecoration(context, 1, divider, 3);

		// 搜索框
		search_edit_text = (EditText) cityView.findViewById(R.id.et_search);
		// 全部列表
		vAllDatasList = (RecyclerView) cityView.findViewById(R.id.city_list);
		LinearLayoutManager allData_layoutManager = new LinearLayoutManager(context);
		// With auto-measure off, the RecyclerView sizes itself from its own layout params, not
		// from its children.
		allData_layoutManager.setAutoMeasureEnabled(false);
		vAllDatasList.setLayoutManager(allData_layoutManager);
		vAllDatasList.addItemDecoration(dividerItemDecoration);
		// 下载列表
		vDownLoadList = (RecyclerView) downloadView.findViewById(R.id.datastore_download_list);
		LinearLayoutManager downloadData_layoutManager = new LinearLayoutManager(context);
		downloadData_layoutManager.setAutoMeasureEnabled(false);
		vDownLoadList.setLayoutManager(downloadData_layoutManager);
		vDownLoadList.addItemDecoration(dividerItemDecoration);

		views = new ArrayList<View>();
		views.add(cityView);
		views.add(downloadView);

		mPagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(mPagerAdapter);
		// Order matters here. initSwitchTitle ends with selectCity(0), which may start the
		// controller when it has no data. initStateBtn assigns the buttons that initStateColor
		// dereferences, and it runs before the refresh listener is registered.
		initSwitchTitle();
		initAllList();
		initDownloadList();
		initStateBtn();
		tv_empty_view.setText(resources.getString(R.string.navi_dataupdate_tip));

		DatastoreController.InstanceHolder.DATASTORECONTROLLER.setRefreshListener(new DatastoreController.DataRefreshListener() {

			@Override
			public void refreshData() {
				// On each controller refresh, the all-list is rebuilt, the downloading list is
				// re-read, and the button colours are recomputed.
				initAllList();
				refreshDownloadList();
				initStateColor();
			}
		});
		dView.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});
	}

	private void initStateBtn() {
		updateBtn = (TextView) downloadView.findViewById(R.id.update_all);
		downloadBtn = (TextView) downloadView.findViewById(R.id.start_all);
		pauseBtn = (TextView) downloadView.findViewById(R.id.pause_all);
		updateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatastoreController.InstanceHolder.DATASTORECONTROLLER.upDataDownLoadingDatas();
			}
		});
		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatastoreController.InstanceHolder.DATASTORECONTROLLER.downloadingDatas();
			}
		});
		pauseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatastoreController.InstanceHolder.DATASTORECONTROLLER.pauseDatas();
			}
		});
		initStateColor();
	}

	@Override
	public void onReceiveData(int pageTo, int pageFrom, Object data) {
		super.onReceiveData(pageTo, pageFrom, data);
		// Acts only on messages from page 56, and only while this page (position 101) is the
		// current one. data must then be a Boolean, and true leaves the page.
		if (pageFrom == 56) {
			if (getMyViewPosition() == activityInterface.getCurrentPagePosition()) {
				boolean isLimit = (Boolean) data;
				if (isLimit) {
					onBack();
				}
			}
		}

	};

	@Override
	public int getMyViewPosition() {
		// Compared in onReceiveData against activityInterface.getCurrentPagePosition().
		return 101;
	}

	/**
	 * Each button turns white when the controller reports matching items, and otherwise gets the
	 * unclick colour. Only the colour changes; the click listeners set in initStateBtn stay
	 * attached.
	 */
	private void initStateColor() {
		updateBtn.setTextColor(DatastoreController.InstanceHolder.DATASTORECONTROLLER.hasUpdate() ? LayouteUtils
				.getColorById(R.color.white) : LayouteUtils.getColorById(R.color.nav_downdata_unclick));
		downloadBtn.setTextColor(DatastoreController.InstanceHolder.DATASTORECONTROLLER.hasPause() ? LayouteUtils
				.getColorById(R.color.white) : LayouteUtils.getColorById(R.color.nav_downdata_unclick));
		pauseBtn.setTextColor(DatastoreController.InstanceHolder.DATASTORECONTROLLER.hasDownLoading() ? LayouteUtils
				.getColorById(R.color.white) : LayouteUtils.getColorById(R.color.nav_downdata_unclick));
	}

	/**
	 * 初始化标题切换
	 */
	private void initSwitchTitle() {
		cityText = (TextView) dView.findViewById(R.id.city_text);
		downloadText = (TextView) dView.findViewById(R.id.download_text);
		cityText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCity(0);
			}
		});
		downloadText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCity(1);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// A title click calls setCurrentItem, which fires this callback once. The nested
				// setCurrentItem then targets the same page, so no further page-selected callback
				// follows.
				selectCity(position);
			}

		});
		selectCity(0);
	}

	/**
	 * Highlights the title of the chosen tab and clears the other one.
	 */
	public void selectCity(int position) {
		viewPager.setCurrentItem(position);
		cityText.setBackgroundColor(
				position == 0 ? context.getResources().getColor(R.color.text_blue) : context.getResources().getColor(R.color.transparent));
		downloadText.setBackgroundColor(
				position == 0 ? context.getResources().getColor(R.color.transparent) : context.getResources().getColor(R.color.text_blue));
		if (position == 0) {
			// Showing the city tab with no data loaded asks the controller to start. Its later
			// refresh builds the adapter in initAllList.
			if (DatastoreController.InstanceHolder.DATASTORECONTROLLER.getAllDatas() == null
					|| DatastoreController.InstanceHolder.DATASTORECONTROLLER.getAllDatas().size() == 0) {
				DatastoreController.InstanceHolder.DATASTORECONTROLLER.start();
			}
		}
	}

	public int getCurrentPositon(){
		return viewPager.getCurrentItem();
	}
	
	/**
	 * Serves the pre-inflated views from the views list. Each view is its own key object, which is
	 * why isViewFromObject compares identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 初始化全部列表
	 */
	private void initAllList() {
		// The adapter is only created once data exists. If the list is empty, mAllAdapter stays
		// null and the next refresh retries from the controller.
		if (mAllAdapter == null) {
			mEntitiesAll = DatastoreController.InstanceHolder.DATASTORECONTROLLER.getAllDatas();
			if (mEntitiesAll != null && mEntitiesAll.size() > 0) {
				treeItemList = ItemHelperFactory.createTreeItemList(mEntitiesAll, ProvinceItemParent.class, null, 1);
				mAllAdapter = new TreeRecyclerAdapter(TreeRecyclerAdapter.PageType.CITY_PAGE);
				mAllAdapter.setCacheExpandEnable(true);
				mAllAdapter.setDatas(treeItemList);
				vAllDatasList.setAdapter(mAllAdapter);
				mAllAdapter.setOnItemClickListener(new TreeRecyclerAdapter.OnItemClickLitener() {

					@Override
					public void onItemClick(int parentPosition, int hierarchy, int position, DatastoreInfo info) {
						DatastoreController.InstanceHolder.DATASTORECONTROLLER.onCityListItemClick(info);
					}
				});
			}
		} else {
			// The tree is rebuilt with level argument 1 from the stored list, and the adapter is
			// notified even when nothing was rebuilt.
			if (mEntitiesAll != null && mEntitiesAll.size() > 0) {
				treeItemList = ItemHelperFactory.createTreeItemList(mEntitiesAll, ProvinceItemParent.class, null, 1);
				mAllAdapter.setDatas(treeItemList);
			}
			mAllAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化下载状态
	 */
	private void initDownloadList() {
		// On later calls, only notifyDataSetChanged runs, without re-reading the controller. Fresh
		// data comes through refreshDownloadList.
		if (mDownloadAdapter == null) {
			mEntitiesDownload = DatastoreController.InstanceHolder.DATASTORECONTROLLER.getDownloadingDatas();
			if (mEntitiesDownload != null && mEntitiesDownload.size() > 0) {
				isDownloadedListHasData(true);
				downloadTreeItemList =ItemHelperFactory.createTreeItemList(mEntitiesDownload, ProvinceItemParent.class, null, 0);
				mDownloadAdapter = new TreeRecyclerAdapter(TreeRecyclerAdapter.PageType.DOWNLOAD);
				mDownloadAdapter.setCacheExpandEnable(true);
				mDownloadAdapter.setDatas(downloadTreeItemList);
				vDownLoadList.setAdapter(mDownloadAdapter);

				mDownloadAdapter.setOnItemClickListener(new TreeRecyclerAdapter.OnItemClickLitener() {
					@Override
					public void onItemClick(int parentPosition, int hierarchy, int position, DatastoreInfo key) {
						DatastoreController.InstanceHolder.DATASTORECONTROLLER.onDownloadingItemClick(key);
					}
				});
				mDownloadAdapter.setOnDeleteClickListener(new TreeRecyclerAdapter.OnDeleteClickListener() {
					@Override
					public void onDelete(DatastoreInfo info) {
						showTipsDialog(info);
					}
				});
			} else {
				// With no downloads, the adapter stays null and the empty tip is shown instead of
				// the list.
				isDownloadedListHasData(false);
			}
		} else {
			mDownloadAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 刷新下载列表
	 */
	private void refreshDownloadList() {

		// Re-reads the controller on every refresh. When no adapter exists yet, it delegates to
		// initDownloadList, which creates one.
		List<DatastoreInfo> mEntitiesDownloadListTemp = DatastoreController.InstanceHolder.DATASTORECONTROLLER.getDownloadingDatas();
		if (mEntitiesDownloadListTemp != null && mEntitiesDownloadListTemp.size() > 0) {
			isDownloadedListHasData(true);
			if (mDownloadAdapter != null) {
				// The fresh list replaces mEntitiesDownload only when a list was already stored.
				if (mEntitiesDownload != null) {
					this.mEntitiesDownload = mEntitiesDownloadListTemp;
				}
				downloadTreeItemList = ItemHelperFactory.createTreeItemList(mEntitiesDownload, ProvinceItemParent.class, null, 0);
				// The SHOW_EXPAND type is passed with the rebuilt tree, while initDownloadList
				// uses the plain setDatas.
				mDownloadAdapter.setDatas(downloadTreeItemList, TreeRecyclerType.SHOW_EXPAND);
				mDownloadAdapter.notifyDataSetChanged();
			}else{
				initDownloadList();
			}
		} else {
			isDownloadedListHasData(false);
		}
	}
	/**
	 * 是否显示已下载列表和提示语
	 * @param isHasData
	 */
	private void isDownloadedListHasData(boolean isHasData){
		if (isHasData) {
			// The list and the empty tip are toggled together. Each visibility change is applied
			// only when the target view is not already in the wanted state.
			if (llyt_datastore_download.getVisibility() != View.VISIBLE) {
				llyt_datastore_download.setVisibility(View.VISIBLE);
				rl_empty_view.setVisibility(View.GONE);
			}
		} else {
			if (rl_empty_view.getVisibility() != View.VISIBLE) {
				rl_empty_view.setVisibility(View.VISIBLE);
				llyt_datastore_download.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 删除对话框
	 * @param info
	 */
	private void showTipsDialog(final DatastoreInfo info) {
		// Refusal rules: an item being applied cannot be deleted; base data cannot be deleted
		// while more than one download exists; an eye item cannot be deleted while more than two
		// exist. Example: base data with 3 downloads is refused, while base data with 1 download
		// gets the base-delete confirmation.
		if (info != null) {
			boolean canDelete = true;
			String strTipsInfo = null;
			if (info.isApplying()) {
				strTipsInfo = resources.getString(R.string.datastore_tips_delete_apply);
				canDelete = false;
			} else {
				int totalsize = DatastoreController.InstanceHolder.DATASTORECONTROLLER.getDownloadingDatas().size();
				if (DatastoreController.InstanceHolder.DATASTORECONTROLLER.isBaseData(info.getItemId()) && totalsize > 1) {
					canDelete = false;
					strTipsInfo = resources.getString(R.string.datastore_tips_delete_base_not);
				} else if (DatastoreController.InstanceHolder.DATASTORECONTROLLER.isEye(info.getItemId()) && totalsize > 2) {
					canDelete = false;
					strTipsInfo = resources.getString(R.string.datastore_tips_delete_eye_not);
				}
			}
			// A final copy, so the anonymous listener can read the decision.
			final boolean temp = canDelete;
			// The listener is set before the dialog id is queued. onOk deletes only when deletion
			// was allowed, so OK on a refusal dialog does nothing.
			PopDialogManager.getInstance(context).setNavDialogDialogListener(new OnDialogListener() {
				@Override
				public void onOk() {
					if (temp) {
						DatastoreController.InstanceHolder.DATASTORECONTROLLER.deleteDownload(info);
					}
				}

				@Override
				public void onCancel() {
				}
			}, null);
			if (info != null) {
				if (canDelete) {
					if (DatastoreController.InstanceHolder.DATASTORECONTROLLER.isBaseData(info.getItemId())) {
						strTipsInfo = resources.getString(R.string.datastore_tips_delete_base);
					} else if (DatastoreController.InstanceHolder.DATASTORECONTROLLER.isEye(info.getItemId())) {
						strTipsInfo = resources.getString(R.string.datastore_tips_delete_eye);
					} else {
						strTipsInfo = resources.getString(R.string.datastore_tips_delete_data);
						// The item name is inserted with String.replace rather than format, so it
						// appears literally.
						strTipsInfo = strTipsInfo.replace("%s", info.getItemName());
					}
					// The dialog text travels through this static Configs field, read once dialog
					// id 30 or 37 is queued.
					Configs.NAV_DELETECITY_TIP_CONTENT = strTipsInfo;
					PopDialogManager.getInstance(context).addDialogID(30);
				} else {
					// A refusal dialog is queued only when a refusal text was set.
					if (!TextUtils.isEmpty(strTipsInfo)) {
						Configs.NAV_DELETECITY_TIP_CONTENT = strTipsInfo;
						PopDialogManager.getInstance(context).addDialogID(37);
					}
				}
			}
		}
	}
	
	private void onBack() {
		activityInterface.showPrevious();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true. All other keys go to BasePage.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBack();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}
