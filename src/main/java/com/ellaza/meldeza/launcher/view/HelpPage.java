/*
 * Runs the help screen: a left list of three entries (help, about, contact) drives a pager that
 * cannot be swiped and holds three content views at the same positions. Tapping an entry switches
 * the pager without animation and moves the highlight. The page-change listener destroys the page
 * being left, then initializes and loads the page selected. The back label shows "back" while the
 * help view's info view is open, and back navigation closes that view before leaving the screen.
 * Other screens steer this page through onReceiveData and setFilterObj, either selecting an entry
 * or opening a help subsection.
 */
package com.ellaza.meldeza.launcher.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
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
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.bean.LeftListBean;
import com.ellaza.meldeza.launcher.util.Tools;
import com.ellaza.meldeza.launcher.view.setting.SettingPageContactView;
import com.ellaza.meldeza.launcher.view.userpage.base.BasePageView;
import com.ellaza.meldeza.launcher.view.userpage.base.NoScrollViewPager;
import com.ellaza.meldeza.launcher.view.userpage.help.SettingPageAboutView;
import com.ellaza.meldeza.launcher.view.userpage.help.SettingPageHelpView;

import java.util.ArrayList;
import java.util.List;

public class HelpPage extends BasePage implements View.OnClickListener, SettingPageHelpView.OnChildViewListener {
	/**
	 * The type codes are also list and pager positions, since both lists are built in this order;
	 * code 0 is the help page.
	 */
	private final static int TYPE_HELP=0;
	private final static int TYPE_ABOUT=1;
	private final static int TYPE_CONTACT_US=2;
	private ListView main_leftlist;
	private List<LeftListBean> leftListArr;
	private ContentAdapter mAdapter;

	private NoScrollViewPager vp_main_content;
	private LeftListAdapter leftlistAdapter;
	/**
	 * Position of the selected left entry. 0 is the help page, whose info view affects both the
	 * back label and back handling.
	 */
	private int currentPosition = 0;
	private ArrayList<BasePageView> pagerList = new ArrayList<BasePageView>();
	/**
	 * Pager page selected last, kept so its view can be destroyed when another page is picked.
	 */
	private int lastPosition = 0;
	private TextView tv_back;
	private Context mContext;
	private SettingPageHelpView settingPageHelpView;
	private MainActivity mBaseActivity;
	private ActivityInterface mAif;

	public HelpPage(Context context, View view,ActivityInterface aif) {
		super(context, view,aif);
		mContext = context;
		mAif=aif;
		mBaseActivity = (MainActivity) aif;
		// mContext must be the MainActivity, since setViewLanguage casts it to one.
		Tools.setViewLanguage(mContext, Configs.isZh);
		// initView runs first because the following steps use the list and pager it looks up.
		initView(view);
		initLeftListData();
		initContentData();
	}


	private void initView(View view) {
		main_leftlist = (ListView) view.findViewById(R.id.main_leftlist);
		vp_main_content = (NoScrollViewPager) view.findViewById(R.id.vp_main_content);
		tv_back = (TextView) view.findViewById(R.id.tv_back);
		View iv_home = view.findViewById(R.id.iv_back);
		iv_home.setOnClickListener(this);
	}
	/**
	 * 初始化左边的列表
	 */
	private void initLeftListData()
	{	
		leftListArr=getSettingLeftItemList();
		leftlistAdapter = new LeftListAdapter(leftListArr);
		main_leftlist.setAdapter(leftlistAdapter);
		main_leftlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Tapping the entry that is already selected does nothing.
				if(leftlistAdapter.getSelectItem() != position)
				{
					currentPosition = position;
					vp_main_content.setCurrentItem(position,false);
					leftlistAdapter.setSelectItem(position);
					leftlistAdapter.notifyDataSetChanged();
					// Moving away from the help page resets the label to the help title. Coming
					// back restores "back" if its info view is still open.
					if (currentPosition != 0 ) {
						showInfoView(false);
					} else if(settingPageHelpView.isShowInfoView()){
						showInfoView(true);
					}
				}
			}
		});
	}
	
	/**
	 * 初始化左边的列表
	 */
	private ArrayList<LeftListBean> getSettingLeftItemList()
	{
		ArrayList<LeftListBean> leftListArr = new ArrayList<LeftListBean>();
		// Entries are added in position order, each named with the label from
		// getTextLanguageByType.
		leftListArr.add(new LeftListBean(TYPE_HELP,getTextLanguageByType(TYPE_HELP)));
		//关于
		leftListArr.add(new LeftListBean(TYPE_ABOUT,getTextLanguageByType(TYPE_ABOUT)));
		leftListArr.add(new LeftListBean(TYPE_CONTACT_US,getTextLanguageByType(TYPE_CONTACT_US)));
		
		return leftListArr;
	}

	/**
	 * 菜单左边的listview的适配器
	 */
	private class LeftListAdapter extends ScaleAdapter {
		private List<LeftListBean> list = null; // 全部数据
		private int selectitem = 0;
		/**
		 * When true, row 1 (About) shows its red dot view.
		 */
		private boolean hasNewVersion = false;
		private LayoutInflater linflater;

		public LeftListAdapter(List<LeftListBean> list) {
			this.list = list;
			linflater = LayoutInflater.from(mContext);
		}

		public void setHasNewVersion(boolean hasNewVersion) {
			this.hasNewVersion = hasNewVersion;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return getView(arg0, null, main_leftlist);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		/** 设置选中item */
		public void setSelectItem(int selectitem) {
			this.selectitem = selectitem;
		}

		/** 返回选中item */
		public int getSelectItem() {
			return selectitem;
		}

		@Override
		public View getScaleView(final int position, View convertView, ViewGroup parent) {
			if (list != null) {
				ChannelIDItemHolder cHolder;
				// A recycled row is reused only when its tag is this holder type; otherwise a new
				// row is inflated and tagged.
				if (convertView != null && convertView.getTag() instanceof ChannelIDItemHolder) {
					cHolder = (ChannelIDItemHolder) convertView.getTag();
				} else {
					convertView = linflater.inflate(R.layout.listview_item_onetext, null);
					cHolder = new ChannelIDItemHolder();
					cHolder.listitem_onetext_content = (TextView) convertView.findViewById(R.id.listitem_onetext_content);
					cHolder.listitem_context_red_dot = (TextView) convertView.findViewById(R.id.help_about_new);
					convertView.setTag(cHolder);
				}
				
				LeftListBean bean = list.get(position);
				int type = bean.getType();
				// Label order: the fixed text for the type comes first. If that is empty or null,
				// the bean name is used, as a String or as a string resource id. A type outside
				// 0..2 gives null here, so the name is used.
				String textLanguageByType = getTextLanguageByType(type);
				String temp = bean.getName() instanceof String?(String) bean.getName():"";
				temp = bean.getName() instanceof Integer ? mContext.getResources().getString((Integer) bean.getName()):temp;
				String contentText = TextUtils.isEmpty(textLanguageByType) ?temp:textLanguageByType;
				cHolder.listitem_onetext_content.setText(contentText);
				// The selected row gets white text on the setting blue background, and the other
				// rows get gray text on a transparent background.
				cHolder.listitem_onetext_content.setTextColor(mContext.getResources().getColor(position == selectitem ? R.color.white : R.color.gray));
				cHolder.listitem_onetext_content.setBackgroundColor(mContext.getResources().getColor(position == selectitem ? R.color.setting_blue : R.color.transparent));
				if (hasNewVersion && position ==1) {
					cHolder.listitem_context_red_dot.setVisibility(View.VISIBLE);
				} else {
					cHolder.listitem_context_red_dot.setVisibility(View.GONE);
				}
				return convertView;
			} else {
				return null;
			}
		}

		class ChannelIDItemHolder {
			TextView listitem_onetext_content;
			TextView listitem_context_red_dot;
		}
	}


	@Override
	public void viewDidDisappear(int flag) {
		super.viewDidDisappear(flag);
		// Every content page is destroyed when the help screen goes away, not only the page in
		// view.
		if (pagerList != null && pagerList.size() > 0) {
			for (BasePageView bpv : pagerList) {
				bpv.destroy();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			goBack();
			break;
		default:
			break;
		}
	};

	@Override
	public void goBack() {
		super.goBack();
		// On the help page with its info view open, back closes that view and resets the label
		// instead of leaving the screen.
		if (currentPosition == 0
				&& settingPageHelpView != null
				&& settingPageHelpView.isShowInfoView()) {
			settingPageHelpView.hideInfoVIew();
			showInfoView(false);
		}else{
		mAif.showPrevious(null);
		}
	}

	@Override
	public void showInfoView(boolean isShowInfo) {
		if (isShowInfo) {
			// Both labels come from resources, so they follow the current locale.
			tv_back.setText(mContext.getString(R.string.back));
		} else {
			tv_back.setText(mContext.getString(R.string.help));
		}
	}
	/**
	 * 根据类别和语言获取左侧列表文字信息
	 * @param type
	 * @return
	 */
	private String getTextLanguageByType(int type){
		String betText = null;
		switch (type) {
		case TYPE_HELP:
				// The help label depends on isNewHelpSupport as well as on the language.
				betText = Configs.isZh? GlobalConfig.isNewHelpSupport()?"常见问题":"帮        助" : GlobalConfig.isNewHelpSupport() ?"Common Question":"Help";
			break;
			case TYPE_ABOUT:
				betText = Configs.isZh? "关        于" : "About";
				break;
			case TYPE_CONTACT_US:
				betText = Configs.isZh? "联系我们" : "Contact Us";
				break;
		default:
			break;
		}
		// An unknown type returns null, and getScaleView then falls back to the bean name.
		return betText;
	}
	/**
	 * 内容页面的适配
	 */
	private class ContentAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pagerList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is keyed by its own view, so an identity check is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Pages are created up front in initContentData. This only attaches the stored view,
			// and destroyItem only detaches it.
			BasePageView mMainPageBaseView = pagerList.get(position);
			View view = mMainPageBaseView.getBaseView();

			container.addView(view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}

	}

	private void initContentData() {
		if (pagerList == null) {
			pagerList = new ArrayList<BasePageView>();
		}
		settingPageHelpView = new SettingPageHelpView(mContext,mBaseActivity);
		settingPageHelpView.setOnChildViewListener(this);
		// This order must match the left list and the type codes, because positions link the two.
		pagerList.add(0, settingPageHelpView);
		pagerList.add(1, new SettingPageAboutView(mContext));
		pagerList.add(2, new SettingPageContactView(mContext,mAif,mBaseActivity));
		mAdapter = new ContentAdapter();
		vp_main_content.setAdapter(mAdapter);
		vp_main_content.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The previous page is destroyed only when the position really changes. The new
				// page is always initialized and reloaded, even when it is selected again.
				if (lastPosition != position) {
					BasePageView basePageView = pagerList.get(lastPosition);
					basePageView.destroy();
				}
				lastPosition = position;
				BasePageView mMainPageBaseView = pagerList.get(position);
				mMainPageBaseView.initView();
				mMainPageBaseView.loadingPageData();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Selects page 0 without animation once the adapter and the listener are in place.
		vp_main_content.setCurrentItem(lastPosition,false);
	}
	@Override
	public int getMyViewPosition() {
		// The id this page answers to; the page-specific codes below act only when viewPosition
		// equals it.
		return 10020;
	}

	@Override
	public void onReceiveData(int viewPosition,int what, Object data) {
		super.onReceiveData(viewPosition,what, data);
		switch (what) {
		// Code 56 applies whatever viewPosition is: a true Boolean payload returns to the previous
		// screen, and a payload that is not a Boolean makes the cast throw.
		case 56:
			if ((Boolean) data) {
				mAif.showPrevious();
			}
			break;
		default:
			break;
		}
		
		if(viewPosition ==getMyViewPosition()){
			// 212 and 213 update the About page at position 1, with true and false.
			if(what == 212){
				if(pagerList != null && pagerList.get(1) != null){
					((SettingPageAboutView)pagerList.get(1)).updateInfo(true);
				}
			}else if(what == 213){
				if(pagerList != null && pagerList.get(1) != null){
					((SettingPageAboutView)pagerList.get(1)).updateInfo(false);
				}
			}else if (what==304) {
				// Selects the entry at index by a simulated tap using a freshly built row view,
				// then scrolls the list to it. An index at or past the page count is ignored.
				int index=(Integer)data;
				if (pagerList.size()>index) {
					main_leftlist.performItemClick(leftlistAdapter.getView(index, null, null) , index,  main_leftlist.getItemIdAtPosition(index) );
					main_leftlist.setSelection(index);
				}
				// If this leaves the help page shown with its info view open, that view is closed
				// and the label reset.
				if (currentPosition == 0
						&& settingPageHelpView != null
						&& settingPageHelpView.isShowInfoView()) {
					settingPageHelpView.hideInfoVIew();
					showInfoView(false);
		        }
			}else if (what==501) {
				// 501 opens a help subsection; the index values are those of openHelpPage.
				int index=(Integer)data;
				openHelpPage(index);
			}
		}
	}
	@Override
	public void setFilterObj(int viewPosition, FilterObj filter) {
		super.setFilterObj(viewPosition, filter);
		// The tag picks the action. A true Boolean selects entry 3, but only while more than three
		// pages exist. An Integer with type 1 opens a help subsection, and any other Integer
		// selects that list entry when it is in range.
		if (filter!=null&&filter.getTag()!=null) {
			Object tag = filter.getTag();
			int type=filter.getType();
			if (tag instanceof Boolean) {
				if ((Boolean)tag && pagerList.size() > 3) {
					main_leftlist.performItemClick(leftlistAdapter.getView(3, null, null) , 3,  main_leftlist.getItemIdAtPosition(3) );
				}
			}else if (tag instanceof Integer&&type==1) {
				int index =0;
				index=(Integer)tag;
				openHelpPage(index);
			}else if (tag instanceof Integer) {
				int index=(Integer)tag;
				if (pagerList.size()>index) {
					main_leftlist.performItemClick(leftlistAdapter.getView(index, null, null) , index,  main_leftlist.getItemIdAtPosition(index) );
					main_leftlist.setSelection(index);
				}
			}
		}
	}
	/**
	 * 打开内容页
	 * @param index 内容页 选项 0 功能介绍，1 遇到问题，2 此程序，程序问题，3 适配问题
	 */
	private void openHelpPage(int index) {
		// The help entry is always selected first, with TYPE_HELP used as position 0, and then the
		// subsection opens. An index outside 0..3 only selects the help entry.
		main_leftlist.performItemClick(leftlistAdapter.getView(TYPE_HELP, null, null) , TYPE_HELP,  main_leftlist.getItemIdAtPosition(TYPE_HELP) );
		switch (index) {
		case 0:
			((SettingPageHelpView)pagerList.get(0)).openGongNeng();
			break;
		case 1:
			((SettingPageHelpView)pagerList.get(0)).openHelp();
			break;
		case 2:
			((SettingPageHelpView)pagerList.get(0)).openProgram();
			break;
		case 3:
			((SettingPageHelpView)pagerList.get(0)).openShiPei();
			break;
		default:
			break;
		}
	
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key goes back to the previous screen and is reported as handled.
		mAif.showPrevious(null);
		return true;
	}

}
