/*
 * Shows a settings screen: a left ListView of three entries (voice, navigation, message) and a
 * NoScrollViewPager that shows the matching BasePageView. One index links them: a list position is
 * the pager index and the getClickName index, so all three orderings must match. Tapping an entry
 * logs a statistics event and switches the pager, whose page-change listener destroys the old page
 * view and loads data into the new one. The constructor builds the views, then sends a message
 * through UpdateProcessManager's messengers. onReceiveData and setFilterObj drive the selection
 * from outside, and they and a CarUpdateManager listener keep the left list's new-version flag up
 * to date.
 */
package com.ellaza.meldeza.launcher.view;

import android.content.Context;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.android.launcher.widget.LazyViewPager;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.scale.ScaleAdapter;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.bean.LeftListBean;
import com.ellaza.meldeza.launcher.manager.CarUpdateManager;
import com.ellaza.meldeza.launcher.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.manager.UpdateProcessManager;
import com.ellaza.meldeza.launcher.util.Tools;
import com.ellaza.meldeza.launcher.view.setting.SettingPageMessageView;
import com.ellaza.meldeza.launcher.view.setting.SettingPageNaviView;
import com.ellaza.meldeza.launcher.view.setting.SettingPageVoiceView;
import com.ellaza.meldeza.launcher.view.userpage.base.BasePageView;
import com.ellaza.meldeza.launcher.view.userpage.base.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置页面
 */
public class SettingPage extends BasePage implements View.OnClickListener {
	/**
	 * The ActivityInterface must be a MainActivity, otherwise this cast throws.
	 */
	private MainActivity mBaseActivity;

	private Context mContext;
	private ActivityInterface mAif;

	// viewpager用到的内容部分
	private NoScrollViewPager vp_main_content;
	private ContentAdapter mAdapter;
	/**
	 * Index into pagerList of the selected entry; onResume, onPause and getSettingPageNaviView
	 * read it.
	 */
	private int currentPosition = 0;
	// 内容主要view
	private ArrayList<BasePageView> pagerList = new ArrayList<BasePageView>();

	// 用于创建切换按钮
	private ListView main_leftlist;
	private LeftListAdapter leftlistAdapter;

	private static final int TYPE_VOICE_SETTING = 0;
	private static final int TYPE_NAVI_SETTING = 1;

	/**
	 * Latched to true by a type 502 value of 1. While it is true, onNoUpdate and type 212 cannot
	 * clear the flag.
	 */
	private boolean isCarHasNew = false;

	/**
	 * Pager index whose page has loaded data; it is destroyed when another page is selected.
	 */
	private int lastPosition = 0;

	/**
	 * Returns the current page only for the navigation or message entry (index 1 or 2), and null
	 * for voice.
	 */
	public BasePageView getSettingPageNaviView() {
		String clickName = getClickName(currentPosition);
		if (clickName.equals("Launcher_Setting_NavigationSettings")
				|| clickName.equals("Launcher_Setting_MessageSettings")) {
			return pagerList.get(currentPosition);
		}
		return null;
	}

	public SettingPage(final Context ctx, final View view, final ActivityInterface aif) {
		super(ctx, view, aif);
		this.mContext = ctx;
		this.mAif = aif;
		this.mBaseActivity = (MainActivity) mAif;
		Tools.setViewLanguage(mContext, Configs.isZh);
		initView(view);
		initLeftListData();
		initContentData();

		// what=5 with replyTo set to the client messenger, so any reply comes back to it; a
		// RemoteException is only printed and construction still finishes.
		Message msg = Message.obtain();
		msg.what = 5;
		msg.replyTo = UpdateProcessManager.getInstance(mBaseActivity).mClientMessenger;
		try {
			UpdateProcessManager.getInstance(mBaseActivity).mServiceMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化view
	 * 
	 * @param view
	 */
	private void initView(final View view) {
		main_leftlist = (ListView) view.findViewById(R.id.main_leftlist);
		vp_main_content = (NoScrollViewPager) view.findViewById(R.id.vp_main_content);
		View iv_home = view.findViewById(R.id.iv_back);
		iv_home.setOnClickListener(this);

		// The callbacks use leftlistAdapter, which initLeftListData assigns; the constructor calls
		// it right after initView.
		CarUpdateManager.getInstance(mContext).setOnRedDotListener(new CarUpdateManager.OnRedDotListener() {

			@Override
			public void onHaveUpdate() {
				leftlistAdapter.setHasNewVersion(true);
			}

			@Override
			public void onNoUpdate() {
				if (!isCarHasNew) {
					leftlistAdapter.setHasNewVersion(false);
				}
			}
		});

	}

	/**
	 * 初始化左侧按钮列表
	 */
	private void initLeftListData() {
		List<LeftListBean> leftListArr = getSettingLeftItemList();
		leftlistAdapter = new LeftListAdapter(leftListArr);
		main_leftlist.setAdapter(leftlistAdapter);
		main_leftlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Tapping the entry already selected is ignored, so no duplicate statistics event
				// and no pager change.
				if (leftlistAdapter.getSelectItem() == position) {
					return;
				}
				currentPosition = position;

				String clickName = getClickName(currentPosition);
				StatisticsManager.onEvent_View_OnClick(mContext, clickName);
				// Switches without animation; the page-change listener then loads the new page's
				// data.
				vp_main_content.setCurrentItem(position, false);
				leftlistAdapter.setSelectItem(position);
				leftlistAdapter.notifyDataSetChanged();
			}

		});
	}

	/**
	 * 初始化内容viewpager
	 */
	private void initContentData() {
		// Called again on types 213 and 232, so the old page views are discarded and new ones
		// created.
		if (pagerList == null) {
			pagerList = new ArrayList<BasePageView>();
		}
		pagerList.clear();
		pagerList.add(new SettingPageVoiceView(mContext, mAif, mBaseActivity));
		pagerList.add(new SettingPageNaviView(mContext, mAif, mBaseActivity));
		pagerList.add(new SettingPageMessageView(mContext, mAif));

		mAdapter = new ContentAdapter();
		vp_main_content.setAdapter(mAdapter);
		vp_main_content.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
				// The previous page is destroyed before the new one loads; selecting the same
				// index reloads it without destroying it.
				if (lastPosition != position) {
					pagerList.get(lastPosition).destroy();
				}
				lastPosition = position;
				pagerList.get(position).loadingPageData();
			}

			@Override
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(final int state) {
			}
		});

		// Keeps the index that was loaded last when the content is rebuilt.
		vp_main_content.setCurrentItem(lastPosition, false);
	}

	@Override
	public void setFilterObj(final int viewpos, final FilterObj filterObj) {
		super.setFilterObj(viewpos, filterObj);
		// A Boolean tag of true selects voice (index 0). An Integer tag selects that index if
		// pagerList has it; for example, 1 opens navigation and 5 is ignored.
		if (filterObj != null && filterObj.getTag() != null) {
			Object tag = filterObj.getTag();
			filterObj.getType();

			if (tag instanceof Boolean) {
				Boolean hasNavi = (Boolean) tag;
				if (hasNavi) {
					// Goes through onItemClick with a freshly built row view, so the usual
					// selection, logging and already-selected check apply.
					main_leftlist.performItemClick(leftlistAdapter.getView(TYPE_VOICE_SETTING, null, null),
							TYPE_VOICE_SETTING, main_leftlist.getItemIdAtPosition(0));
				}
			} else if (tag instanceof Integer) {
				int intValue = (Integer) tag;
				if (pagerList.size() > intValue) {
					main_leftlist.performItemClick(leftlistAdapter.getView(intValue, null, null), intValue,
							main_leftlist.getItemIdAtPosition(intValue));
					main_leftlist.setSelection(intValue);
				}
			}
		}

		if (filterObj != null) {
			// Flag 3 selects the message entry (index 2); this runs after the tag handling, so it
			// wins.
			if (filterObj.getFlag() == 3 && pagerList.size() > 2) {
				main_leftlist.performItemClick(leftlistAdapter.getView(2, null, null), 2, main_leftlist.getItemIdAtPosition(2));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pagerList != null && pagerList.size() > 0) {
			// Only the current page is resumed; the others get no lifecycle call.
			pagerList.get(currentPosition).onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (pagerList != null && pagerList.size() > 0) {
			pagerList.get(currentPosition).onPause();
		}
	}

	@Override
	public void viewDidAppear(final int viewpos) {
		super.viewDidAppear(viewpos);
		((MainActivity) mAif).sendMuChannelByViewPos(10014);

		// Logged on every appearance, not just the first.
		StatisticsManager.onEvent_View_OnClick(mContext, "Launcher_Setting_DisplaySetting");
	}

	@Override
	public int getMyViewPosition() {
		// Same value sent by sendMuChannelByViewPos in viewDidAppear.
		return 10014;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Every key, not just BACK, leaves the page.
		goBack();
		return true;
	}

	@Override
	public void goBack() {
		mAif.showPrevious(null);
	}

	@Override
	public void onClick(final View v) {
		final int viewId = v.getId();
		switch (viewId) {
		case R.id.iv_back:
			mAif.showPrevious(null);
			break;
		}
	}

	@Override
	public void onReceiveData(final int viewpos, final int type, final Object data) {
		super.onReceiveData(viewpos, type, data);
		// Handled separately from the else-if chain below. A true Boolean leaves the page, and
		// null data would throw on unboxing.
		if (type == 56) {
			if (((Boolean) data).booleanValue()) {
				goBack();
			}
		}
		if (type == 300) {
			if (((Boolean) data).booleanValue()) {

			}
		}
		else if (type == 301) {
			if (((Boolean) data).booleanValue()) {

			}
		}
		// 语音麦克风录制
		else if (type == 302) {
			// Only the voice page is updated. Null data skips the microphone flag, but the button
			// and awake state are still refreshed.
			for (BasePageView pager : pagerList) {
				if (pager instanceof SettingPageVoiceView) {
					final SettingPageVoiceView spvv = (SettingPageVoiceView) pager;
					if (data != null) {
						boolean showmicro = ((Boolean) data).booleanValue();
						spvv.soundRecordAvailable(showmicro);
					}
					spvv.updateButton();
					spvv.isAwake(true);
				}
			}
		} else if (type == 303 && pagerList.size() > 2) {
			// Selects the message entry directly instead of through onItemClick, so no statistics
			// event is sent.
			currentPosition = 2;
			vp_main_content.setCurrentItem(2, false);
			leftlistAdapter.setSelectItem(2);
			leftlistAdapter.notifyDataSetChanged();
		} else if (type == 304) {
			// data is an Integer page index, checked against pagerList in the same way as an
			// Integer filter tag.
			int lang = Integer.valueOf(((Integer) data).intValue());
			if (pagerList.size() > lang) {
				main_leftlist.performItemClick(leftlistAdapter.getView(lang, null, null), lang,
						main_leftlist.getItemIdAtPosition(lang));
				main_leftlist.setSelection(lang);
			}
		} else if (type == 213) {
			// Rebuilds the list and pages but leaves currentPosition as it was.
			initLeftListData();
			initContentData();
			leftlistAdapter.notifyDataSetChanged();
		} else if (type == 232) {
			// Only when connected: rebuilds everything and resets the selection to the first
			// entry.
			if (Configs.isConnectCar) {
				initLeftListData();
				initContentData();
				currentPosition = 0;
				vp_main_content.setCurrentItem(0, false);
				leftlistAdapter.setSelectItem(0);
				leftlistAdapter.notifyDataSetChanged();
			}
		} else if (type == 501) {
			int index = (Integer) data;
		} else if (type == 212) {
			if (!isCarHasNew) {
				// Refreshes the flag from CarUpdateManager unless a new version is already latched
				// and only if the activity has the update function.
				if (mBaseActivity.hasUpdateFunction) {
					leftlistAdapter.setHasNewVersion(CarUpdateManager.getInstance(mContext).getCarHasNewVersion());
				}
			}
		} else if (type == 502) {
			// A value of 1 latches the new-version flag. Any other value refreshes it from
			// CarUpdateManager only while it is connected.
			if (((Integer) data).intValue() == 1) {
				isCarHasNew = true;
				leftlistAdapter.setHasNewVersion(true);
			} else {
				if (CarUpdateManager.isConnect) {
					if (mBaseActivity.hasUpdateFunction) {
						leftlistAdapter.setHasNewVersion(CarUpdateManager.getInstance(mContext).getCarHasNewVersion());
					}
				}
			}
		}
	}

	/**
	 * Renders the left entries; the row at selectitem is highlighted.
	 */
	private class LeftListAdapter extends ScaleAdapter {
		private List<LeftListBean> list = null;
		/**
		 * Changed only through setSelectItem; a new adapter starts at 0.
		 */
		private int selectitem = 0;
		private LayoutInflater linflater;

		public LeftListAdapter(final List<LeftListBean> list) {
			this.list = list;
			linflater = LayoutInflater.from(mContext);
		}

		/**
		 * Setting it triggers a redraw through notifyDataSetChanged.
		 */
		private boolean hasNewVersion = false;

		public void setHasNewVersion(final boolean b) {
			hasNewVersion = b;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(final int pos) {
			// Returns a freshly built row view, not the LeftListBean.
			return getView(pos, null, main_leftlist);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		public void setSelectItem(final int pos) {
			selectitem = pos;
		}

		public int getSelectItem() {
			return selectitem;
		}

		@Override
		public View getScaleView(final int key, View convertView, final ViewGroup parent) {
			if (list != null) {
				ChannelIDItemHolder cHolder;
				// A row is reused only when its tag is this holder type; otherwise a new row is
				// inflated.
				if (null != convertView && convertView.getTag() instanceof ChannelIDItemHolder) {
					cHolder = (ChannelIDItemHolder) convertView.getTag();
				} else {
					convertView = linflater.inflate(R.layout.listview_item_onetext, null);
					cHolder = new ChannelIDItemHolder();
					cHolder.listitem_onetext_content = (TextView) convertView.findViewById(R.id.listitem_onetext_content);

					TextView listitem_context_red_dot = (TextView) convertView.findViewById(R.id.help_about_new);
					cHolder.listitem_context_red_dot = listitem_context_red_dot;
					convertView.setTag(cHolder);
				}

				LeftListBean bean = list.get(key);
				// The name may be literal text or a string resource id; any other type shows an
				// empty string.
				String temp = "";
				if (bean.getName() instanceof String) {
					temp = (String) bean.getName();
				}
				if (bean.getName() instanceof Integer) {
					temp = mContext.getResources().getString(((Integer) bean.getName()).intValue());
				}

				cHolder.listitem_onetext_content.setText(temp);
				// Selected row: white text on setting_blue; other rows: gray text on transparent.
				cHolder.listitem_onetext_content.setTextColor(mContext.getResources()
						.getColor(key == selectitem ? R.color.white : R.color.gray));
				cHolder.listitem_onetext_content.setBackgroundColor(mContext.getResources()
						.getColor(key == selectitem ? R.color.setting_blue : R.color.transparent));

				return convertView;
			}
			// Null only when the adapter was given a null list.
			return null;
		}

		class ChannelIDItemHolder {
			TextView listitem_onetext_content;
			TextView listitem_context_red_dot;
		}
	}

	/**
	 * Pages are built ahead of time in pagerList. instantiateItem adds each page's own view and
	 * uses it as the key, so isViewFromObject is an identity check. destroyItem only detaches the
	 * view.
	 */
	private class ContentAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pagerList.size();
		}

		@Override
		public boolean isViewFromObject(final View view, final Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			BasePageView mMainPageBaseView = pagerList.get(position);
			View view = mMainPageBaseView.getBaseView();
			Tools.findTextView(view);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * The order here must match getClickName, pagerList and the TYPE_ constants: voice,
	 * navigation, then messages.
	 */
	private ArrayList<LeftListBean> getSettingLeftItemList() {
		ArrayList<LeftListBean> leftListArr = new ArrayList<LeftListBean>();
		// The first argument matches the entry's position in this list.
		leftListArr.add(new LeftListBean(0, Integer.valueOf(R.string.str_voice_setting)));
		leftListArr.add(new LeftListBean(1, Integer.valueOf(R.string.str_navi_setting)));
		leftListArr.add(new LeftListBean(2, Integer.valueOf(R.string.str_message_setting)));
		return leftListArr;
	}

	/**
	 * An index outside 0..2 throws IndexOutOfBoundsException.
	 */
	private String getClickName(final int index) {
		// 顺序与左侧列表一致：语音设置、导航设置、消息设置
		ArrayList<String> listStr = new ArrayList<String>();
		listStr.add("Launcher_Setting_VoiceSettings");
		listStr.add("Launcher_Setting_NavigationSettings");
		listStr.add("Launcher_Setting_MessageSettings");
		return listStr.get(index);
	}
}
