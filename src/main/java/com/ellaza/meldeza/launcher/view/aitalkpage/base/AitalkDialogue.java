/*
 * Drives a voice-assistant panel inside a supplied root view. It switches among guide, dialogue
 * transcript, paged choice list and help layouts by toggling the visibility of their containers,
 * and records the active one in currentView. Recording status decides which of the voice, record
 * and "dist" icons shows, and starts or stops a swinging animation. The choice loaders store a
 * full result list, set flag to its data kind, compute pageTotal and call updateAdapter, which
 * puts the current three-item slice into a new adapter and refreshes the page label and arrows.
 * Clicks go to an OnRecordListener; the page arrows hand paging to AitalkParseData after a delay.
 */
package com.ellaza.meldeza.launcher.view.aitalkpage.base;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.util.CommonUtil;
import com.ellaza.meldeza.launcher.view.aitalkpage.model.PhoneContact;
import com.ellaza.meldeza.launcher.view.aitalkpage.model.Poi;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.AitalkConstants;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.AitalkParseData;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.SoundRecordManager;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.welink.music.xima.bean.XiMaMusicAlbumInfo;

import java.util.ArrayList;
import java.util.List;

public class AitalkDialogue extends AitalkView implements View.OnClickListener{

	private View mView;
	
	private Context mContext;
	
	private SoundRecordManager mSoundRecordManager;
	
	private Button imv_previouspage, imv_nextpage;
	
	private View iv_aitalk_record;

	private RecyclerView list_record;

	private ListView list_answer, list_result;
	
	private TranslateAnimation animation;
	
	private RecyclerAdapter mRecyclerAdapter;
	
	private MessageAdapter mMessageAdapter;
	
	private ExpandableListView lVi_aitalk_help;
	
	/**
	 * list holds the full album result set and newList only the slice shown on the current page;
	 * contacts/newContacts below follow the same pairing.
	 */
	private List<XiMaMusicAlbumInfo> list, newList;
	
	private List<ContactInfo> contacts, newContacts;
	
	private RelativeLayout relayout_fanye;
	
	/**
	 * flag picks which source updateAdapter pages: 1 phone contacts, 2 albums, 3 POIs, 4 WeChat
	 * contacts; 0 after clearFanYeData matches no branch. nowPage is 1-based and pageCount is the
	 * fixed page size of 3.
	 */
	private  int flag, pageTotal , nowPage = 1 , pageCount = 3;
	
	private View mIvRecordDist;
	
	/* 用来延时执行上一页和下一页的切换 */
	private Handler handler = new Handler();
	
	 /**
	  * Close codes passed to OnRecordListener.onClose; only TYPE_EXIT is sent from this class.
	  */
	 public static final int TYPE_EXIT = 0;
	 
	 public static final int TYPE_EXIT_WX = 1;
	
	private OnRecordListener mOnRecordListener;
	
	/**
	 * Holds a ViewCode value, or 4 while the help screen is open. It starts at 1, equal to
	 * VIEW_RECORD_GUIDE, so the first loadGuide call skips its layout switch.
	 */
	private int currentView = 1;
	
	private TextView txt_answer;
	
	private TextView txt_result, tv_pageindex;
	
	/**
	 * Navigation results arrive as an array rather than a list, so the POI branch of updateAdapter
	 * indexes it directly.
	 */
	private Poi[] pois;

	private List<Poi> newPoi;
	
	private List<PhoneContact> phoneContacts;
	private List<PhoneContact> newPhoneContacts;

	public AitalkDialogue(View view, Context context, SoundRecordManager mSoundRecordManager, OnRecordListener listener) {
		this.mView = view;
		mContext = context;
		this.mSoundRecordManager = mSoundRecordManager;
		this.mOnRecordListener = listener;
		//左右往返的动画效果
		animation = new TranslateAnimation(200, -200, 0, 0); 
		animation.setInterpolator(new OvershootInterpolator());
		animation.setDuration(500);  
        // A repeat count of -1 repeats forever, and REVERSE plays every other pass backwards, so
        // the icon swings between +200 and -200 px until updateRecordStatus cancels it.
        animation.setRepeatCount(-1);
        animation.setRepeatMode(Animation.REVERSE); 
		// mView must already be assigned here, because initView looks up tv_help_back and
		// lVi_aitalk_help through mView rather than through its parameter.
		initView(view);
	}
	
	public void initView(View view) {
		view.findViewById(R.id.view_answer_help).setOnClickListener(this);
		view.findViewById(R.id.view_answer_close).setOnClickListener(this);

		view.findViewById(R.id.view_record_help).setOnClickListener(this);
		view.findViewById(R.id.view_record_close).setOnClickListener(this);

		view.findViewById(R.id.view_result_close).setOnClickListener(this);

		view.findViewById(R.id.iv_aitalk_voice).setOnClickListener(this);
		iv_aitalk_record = view.findViewById(R.id.iv_aitalk_record);
		iv_aitalk_record.setOnClickListener(this);
		mView.findViewById(R.id.tv_help_back).setOnClickListener(this);
		
		//上一页
		imv_previouspage = (Button) view.findViewById(R.id.imv_previouspage);
		imv_previouspage.setOnClickListener(this);
		//下一页
		imv_nextpage = (Button) view.findViewById(R.id.imv_nextpage);
		imv_nextpage.setOnClickListener(this);
		
		txt_answer = (TextView) view.findViewById(R.id.txt_answer);
		txt_result = (TextView) view.findViewById(R.id.txt_result);
		tv_pageindex = (TextView) view.findViewById(R.id.tv_pageindex);
		relayout_fanye = (RelativeLayout) view.findViewById(R.id.relayout_fanye);
		
		list_answer = (ListView) view.findViewById(R.id.list_answer);
		list_record = (RecyclerView) view.findViewById(R.id.list_record);
		list_result = (ListView) view.findViewById(R.id.list_result);
		lVi_aitalk_help = (ExpandableListView) mView.findViewById(R.id.lVi_aitalk_help);
		mIvRecordDist = view.findViewById(R.id.iv_aitalk_dist);
		
		mMessageAdapter = new MessageAdapter(mContext);
		list_answer.setAdapter(mMessageAdapter);
		
		mRecyclerAdapter = new RecyclerAdapter(mContext);
		list_record.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
		list_record.setAdapter(mRecyclerAdapter);
		// In limited mode a press shows the limit dialog (only if no popup is already showing) and
		// is consumed, and every move is consumed so the transcript cannot scroll. Returning false
		// otherwise lets RecyclerView handle the touch normally.
		list_record.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (Configs.IS_LIMIT) {
						if (!PopDialogManager.getInstance(mContext).isShowing()) {
							PopDialogManager.getInstance(mContext).showLimitDialog();
							flag = true;
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (Configs.IS_LIMIT) {
						flag = true;
					}
				}
				return flag;
			}
		});
		lVi_aitalk_help.setAdapter(new HelpAdapter(mContext));
	}
	
	/**
	 * Layout containers are switched only when leaving another view. The transcript is cleared, a
	 * random greeting is spoken with scene 0, and a random set of sample phrases fills the guide
	 * list.
	 */
	public void loadGuide() {
		if (currentView != ViewCode.VIEW_RECORD_GUIDE) {
			currentView = ViewCode.VIEW_RECORD_GUIDE;
			mView.findViewById(R.id.lnl_dialogue).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.lnl_help).setVisibility(View.GONE);
			mView.findViewById(R.id.area_guide).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.area_dialogue).setVisibility(View.GONE);
			mView.findViewById(R.id.area_choice).setVisibility(View.GONE);
			mView.findViewById(R.id.iv_aitalk_voice).setVisibility(View.VISIBLE);
			if (iv_aitalk_record.getVisibility() == View.VISIBLE) {
				iv_aitalk_record.setVisibility(View.INVISIBLE);
			}
			relayout_fanye.setVisibility(View.GONE);
		}
		clearDialogues();
		txt_answer.setText("主人，欢迎使用语音功能，您可以说：");
		mSoundRecordManager.playSceneData(getAnswerMsg(), null, 0);
		String[] list = getGuideMsg();
		// A null or empty phrase set leaves whatever the guide list showed before.
		if (list != null && list.length > 0) {
			mMessageAdapter.setData(list);
		}
	}
	
	/**
	 * Empties the list the adapter returns from getDialogues in place; no refresh of the
	 * RecyclerView is requested here.
	 */
	public void clearDialogues() {
		if (mRecyclerAdapter != null) {
			mRecyclerAdapter.getDialogues().clear();
		}
	}
	
	/**
	 * 播放VR提示音
	 */
	public void playVRPrompt(){
		//帮助界面不播放
		if(getCurrentView() != 4) {
			// 903 and 904 below are scene codes passed through unchanged to SoundRecordManager.
			mSoundRecordManager.playSceneData(getAnswerMsg(), null, 903);
		}
	}

	/**
	 * 更改Aitalk页面列表的标题并播放
	 */
	public void changAitalkTitle(String answerMsg) {
		// Updates the title and speaks it only once initView has bound txt_answer.
		if(txt_answer != null) {
			txt_answer.setText(answerMsg);
			mSoundRecordManager.playSceneData(answerMsg, null, 904);
		}
	}
	
	/**
	 * With null input only the layout switch happens and the existing transcript stays.
	 */
	public void loadDialogue(Dialogue dialogues) {
		if (currentView != ViewCode.VIEW_RECORD_DIALOGUE) {
			currentView = ViewCode.VIEW_RECORD_DIALOGUE;
			mView.findViewById(R.id.lnl_dialogue).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.lnl_help).setVisibility(View.GONE);
			mView.findViewById(R.id.area_guide).setVisibility(View.GONE);
			mView.findViewById(R.id.area_dialogue).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.area_choice).setVisibility(View.GONE);
			
			relayout_fanye.setVisibility(View.GONE);
		}
		if (dialogues != null) {
			// Scrollbars are switched off while the adapter is replaced and the list jumps to its
			// last item, so the newest line is visible, then switched back on.
			list_record.setVerticalScrollBarEnabled(false);
			mRecyclerAdapter.setData(dialogues);
			list_record.scrollToPosition(mRecyclerAdapter.getItemCount() - 1);
			list_record.setVerticalScrollBarEnabled(true);
		}
	}
	
	/**
	 * Each choice loader shows the choice area with the page bar, stores its data, sets flag and
	 * restarts at page 1. Null or empty input keeps the previous paging state, yet onClear is
	 * still sent.
	 */
	public void loadPhoneChoice(String str, List<PhoneContact> phoneContacts) {
		if (currentView != ViewCode.VIEW_RECORD_CHOICE) {
			currentView = ViewCode.VIEW_RECORD_CHOICE;
			mView.findViewById(R.id.lnl_dialogue).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.lnl_help).setVisibility(View.GONE);
			mView.findViewById(R.id.area_guide).setVisibility(View.GONE);
			mView.findViewById(R.id.area_dialogue).setVisibility(View.GONE);
			mView.findViewById(R.id.area_choice).setVisibility(View.VISIBLE);
			relayout_fanye.setVisibility(View.VISIBLE);
		}
		
		if(phoneContacts!= null && phoneContacts.size() > 0) {
			flag = 1;
			txt_result.setText(str);
			this.phoneContacts = phoneContacts;
			// pageTotal is the ceiling of size / 3: 7 contacts give 7 % 3 = 1, so 7 / 3 + 1 = 3
			// pages; 6 contacts give exactly 2.
			if(phoneContacts.size() % pageCount == 0) {
				pageTotal = phoneContacts.size() / pageCount;
			}else {
				pageTotal = phoneContacts.size() / pageCount + 1;
			}
			nowPage = 1;
			updateAdapter();
		}
		if(mOnRecordListener != null) {
			mOnRecordListener.onClear();
		}
		
	}
	
	/**
	 * Same paging setup as loadPhoneChoice for album results, with flag 2.
	 */
	public void loadXMLYChoice(String str, List<XiMaMusicAlbumInfo> xmzhulist) {
		if (currentView != ViewCode.VIEW_RECORD_CHOICE) {
			currentView = ViewCode.VIEW_RECORD_CHOICE;
			mView.findViewById(R.id.lnl_dialogue).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.lnl_help).setVisibility(View.GONE);
			mView.findViewById(R.id.area_guide).setVisibility(View.GONE);
			mView.findViewById(R.id.area_dialogue).setVisibility(View.GONE);
			mView.findViewById(R.id.area_choice).setVisibility(View.VISIBLE);
			relayout_fanye.setVisibility(View.VISIBLE);
		}
		
		if(xmzhulist!= null && xmzhulist.size() > 0) {
			txt_result.setText(str);
			list = xmzhulist;
			flag = 2;
			if(xmzhulist.size() % pageCount == 0) {
				pageTotal = xmzhulist.size() / pageCount;
			}else {
				pageTotal = xmzhulist.size() / pageCount + 1;
			}
			nowPage = 1;
			updateAdapter();
		}
		if(mOnRecordListener != null) {
			mOnRecordListener.onClear();
		}
	}

	/**
	 * Same paging setup for POI results with flag 3; the count comes from the array length.
	 */
	public void loadNaviChoice(String str ,Poi[] pois) {
		if (currentView != ViewCode.VIEW_RECORD_CHOICE) {
			currentView = ViewCode.VIEW_RECORD_CHOICE;
			mView.findViewById(R.id.lnl_dialogue).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.lnl_help).setVisibility(View.GONE);
			mView.findViewById(R.id.area_guide).setVisibility(View.GONE);
			mView.findViewById(R.id.area_dialogue).setVisibility(View.GONE);
			mView.findViewById(R.id.area_choice).setVisibility(View.VISIBLE);
			relayout_fanye.setVisibility(View.VISIBLE);
		}
		
		if(pois!= null && pois.length > 0) {
			txt_result.setText(str);
			this.pois = pois;
			flag = 3;
			if(pois.length % pageCount == 0) {
				pageTotal = pois.length / pageCount;
			}else {
				pageTotal = pois.length / pageCount + 1;
			}
			nowPage = 1;
			updateAdapter();
		}
		if(mOnRecordListener != null) {
			mOnRecordListener.onClear();
		}
		
	}
	
	/**
	 * Same paging setup for WeChat contacts with flag 4.
	 */
	public void loadWeChatChoice(String str, List<ContactInfo> contactLists0) {
		if (currentView != ViewCode.VIEW_RECORD_CHOICE) {
			currentView = ViewCode.VIEW_RECORD_CHOICE;
			mView.findViewById(R.id.lnl_dialogue).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.lnl_help).setVisibility(View.GONE);
			mView.findViewById(R.id.area_guide).setVisibility(View.GONE);
			mView.findViewById(R.id.area_dialogue).setVisibility(View.GONE);
			mView.findViewById(R.id.area_choice).setVisibility(View.VISIBLE);
			relayout_fanye.setVisibility(View.VISIBLE);
		}
		
		if(contactLists0 != null && contactLists0.size() > 0) {
			txt_result.setText(str);
			this.contacts = contactLists0;
			flag = 4;
			if(contactLists0.size() % pageCount == 0) {
				pageTotal = contactLists0.size() / pageCount;
			}else {
				pageTotal = contactLists0.size() / pageCount + 1;
			}
			nowPage = 1;
			updateAdapter();
		}
		if(mOnRecordListener != null) {
			mOnRecordListener.onClear();
		}
	}
	
	/**
	 * Overrides the choice-list title without touching the paging state.
	 */
	public void setTitleName(String title) {
		if (txt_result != null) {
			txt_result.setText(title);
		}
	}
	
	public void updateRecordStatus(int status) {
		// Help buttons are hidden in limited mode and shown otherwise, on every status change,
		// including statuses 5 to 8, which match no case below.
		if (Configs.IS_LIMIT) {
			mView.findViewById(R.id.view_answer_help).setVisibility(View.GONE);
			mView.findViewById(R.id.view_record_help).setVisibility(View.GONE);
		} else {
			mView.findViewById(R.id.view_answer_help).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.view_record_help).setVisibility(View.VISIBLE);
		}
		switch (status) {
		case StatusCode.STATUS_AITALK_NONE:
			mView.findViewById(R.id.iv_aitalk_voice).setVisibility(View.VISIBLE);
			if (iv_aitalk_record.getVisibility() == View.VISIBLE) {
				iv_aitalk_record.setVisibility(View.INVISIBLE);
			}
			
			mIvRecordDist.setVisibility(View.INVISIBLE);
			
			mIvRecordDist.clearAnimation();
			
			animation.cancel();
			
			//更新上一页和下一页按钮状态
			setPageStatus();
			
			break;
		case StatusCode.STATUS_AITALK_RECORD:
			mView.findViewById(R.id.iv_aitalk_record).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.iv_aitalk_voice).setVisibility(View.GONE);
			mIvRecordDist.setVisibility(View.INVISIBLE);
			mIvRecordDist.clearAnimation();
			animation.cancel();
			
			//录音时所有的上一页下一页置灰
			imv_nextpage.setEnabled(false);
			imv_previouspage.setEnabled(false);
			imv_nextpage.setBackgroundResource(R.drawable.setting_help_ic_n_down);
			imv_previouspage.setBackgroundResource(R.drawable.setting_help_ic_n_up);
			break;
		case StatusCode.STATUS_AITALK_DIST:
			mView.findViewById(R.id.iv_aitalk_voice).setVisibility(View.GONE);
			if (iv_aitalk_record.getVisibility() == View.VISIBLE) {
				iv_aitalk_record.setVisibility(View.INVISIBLE);
			}
			
			mIvRecordDist.setVisibility(View.VISIBLE);
			
			// The dist icon carries the swinging animation only in this status; every other
			// handled status clears and cancels it.
			mIvRecordDist.setAnimation(animation);
			animation.start();
			
			break;
		case StatusCode.STATUS_AITALK_CLOSE:
			mView.findViewById(R.id.iv_aitalk_voice).setVisibility(View.GONE);
			if (iv_aitalk_record.getVisibility() == View.VISIBLE) {
				iv_aitalk_record.setVisibility(View.INVISIBLE);
			}
			
			mIvRecordDist.setVisibility(View.INVISIBLE);
			
			mIvRecordDist.clearAnimation();
			
			animation.cancel();
			break;
		}
	}
	
	/**
	 * 按钮点击处理
	 */
	@Override
	public void onClick(View v) {
		// The double-click guard applies to every button, including paging and close.
		boolean fastDoubleClick = CommonUtil.isFastDoubleClick();
		if (fastDoubleClick) return;
		switch (v.getId()) {
		case R.id.view_answer_help:
		case R.id.view_record_help:
			// In limited mode help is ignored, so currentView stays unchanged.
			if (Configs.IS_LIMIT) {
				return;
			}
			// 4: 帮助界面
			currentView = 4;
			if (mOnRecordListener != null) {
				mOnRecordListener.onHelp();
			}
			mView.findViewById(R.id.lnl_dialogue).setVisibility(View.GONE);
			mView.findViewById(R.id.lnl_help).setVisibility(View.VISIBLE);
			// A new HelpAdapter is set each time help opens, so the expandable list starts from a
			// fresh adapter.
			lVi_aitalk_help.setAdapter(new HelpAdapter(mContext));
			break;
		case R.id.view_answer_close:
		case R.id.view_record_close:
		case R.id.view_result_close:
			if (mOnRecordListener != null) {
				mOnRecordListener.onClose(TYPE_EXIT);
			}
			break;
		case R.id.iv_aitalk_voice:
			if (mOnRecordListener != null) {
				mOnRecordListener.onVoice();
			}
			break;
		case R.id.iv_aitalk_record:
			if (mOnRecordListener != null) {
				mOnRecordListener.onRecord();
			}
			break;
		case R.id.tv_help_back:
			if (mOnRecordListener != null) {
				mOnRecordListener.onBack();
			}
			break;
		// The page does not change here: playback stops at once, then after 500 ms AitalkParseData
		// is asked for the next page. The handler runs the task on the looper of the thread that
		// built this object.
		case R.id.imv_nextpage:
			/* 切换页面前停止当前播放 */
			SoundRecordManager.getSoundRecordManager().stopPlay();
			/* 延时0.5秒后切换页面 */
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					AitalkParseData.getInstence().setNextPagePlay(mContext);
				}
			}, 500);
			break;
		case R.id.imv_previouspage:
			/* 切换页面前停止当前播放 */
			SoundRecordManager.getSoundRecordManager().stopPlay();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					AitalkParseData.getInstence().setPrePagePlay(mContext);
				}
			}, 500);
			break;
		}
	}

	/**
	 * 下一页
	 */
	public void nextPage() {
		// Does nothing on the last page; otherwise it re-slices and has AitalkParseData set the
		// title for the current sound scene.
		if(nowPage < pageTotal) {
			nowPage ++;
			updateAdapter();
			/* 更新翻页后的标题 */
			AitalkParseData.getInstence().setNextPageTitle(mContext, SoundRecordManager.getSoundRecordManager().getCurScene());
		}
	}
	
	/**
	 * 上一页
	 */
	public void previousPage() {
		// Does nothing on page 1; otherwise it mirrors nextPage in the other direction.
		if(nowPage > 1) {
			nowPage --;
			updateAdapter();
			/* 更新翻页后的标题 */
			AitalkParseData.getInstence().setPrePageTitle(mContext, SoundRecordManager.getSoundRecordManager().getCurScene());
		}
	}
	
	/**
	 * 根据数据类型更新适配器
	 */
	private void updateAdapter() {
		// Each branch copies indices (nowPage - 1) * 3 up to nowPage * 3, or up to the end on the
		// last page. With 7 items, page 2 takes 3 to 5 and page 3 takes only 6. The old slice is
		// cleared and replaced, and a new adapter gets the slice and the page number.
		switch (flag) {
		case 1:
			if(newPhoneContacts != null) {
				newPhoneContacts.clear();
				newPhoneContacts = null;
			}
			newPhoneContacts = new ArrayList<PhoneContact>();
			if(nowPage != pageTotal) {
				for (int i = (nowPage - 1) * pageCount; i <nowPage * pageCount; i++) {
					newPhoneContacts.add(phoneContacts.get(i));
				}
			}else {
				if(phoneContacts != null) {
					for (int i = (nowPage - 1) * pageCount; i < phoneContacts.size(); i++) {
						newPhoneContacts.add(phoneContacts.get(i));
					}
				}
			}
			list_result.setAdapter(new ContactAdapter(mContext, newPhoneContacts, nowPage));
			break;
		case 2:
			if(newList != null) {
				newList.clear();
				newList = null;
			}
			
			newList = new ArrayList<XiMaMusicAlbumInfo>();
			
			if(nowPage != pageTotal) {
				for (int i = (nowPage - 1) * pageCount; i <nowPage * pageCount; i++) {
					newList.add(list.get(i));
				}
			}else {
				if(list != null) {
					for (int i = (nowPage - 1) * pageCount; i < list.size(); i++) {
						newList.add(list.get(i));
					}
				}
			}
			list_result.setAdapter(new XMZhuanJiAdapter(mContext, newList, nowPage));
			break;
		case 3:
			if(newPoi != null) {
				newPoi.clear();
				newPoi = null;
			}
			
			newPoi = new ArrayList<Poi>();
			
			if(nowPage != pageTotal) {
				for (int i = (nowPage - 1) * pageCount; i <nowPage * pageCount; i++) {
					newPoi.add(pois[i]);
				}
			}else {
				if(pois != null) {
					for (int i = (nowPage - 1) * pageCount; i < pois.length; i++) {
						newPoi.add(pois[i]);
					}
				}
			}
			list_result.setAdapter(new PoiAdapter(mContext, newPoi, nowPage));
			break;
		case 4:
			if(newContacts != null) {
				newContacts.clear();
				newContacts = null;
			}
			
			newContacts = new ArrayList<ContactInfo>();
			
			if(nowPage != pageTotal) {
				for (int i = (nowPage - 1) * pageCount; i <nowPage * pageCount; i++) {
					newContacts.add(contacts.get(i));
				}
			}else {
				if(contacts != null) {
					for (int i = (nowPage - 1) * pageCount; i < contacts.size(); i++) {
						newContacts.add(contacts.get(i));
					}
				}
			}
			list_result.setAdapter(new WeChatAdapter(mContext, newContacts, nowPage));
			break;
		}
		
		// Shows the position as "current/total", e.g. "2/3".
		tv_pageindex.setText(nowPage+ "/" + pageTotal);
		
		setPageStatus();
		
	}
	
	/**
	 * 设置页面状态
	 */
	private void setPageStatus() {
		// Page 1 disables previous and the last page disables next, so a single page disables
		// both. "d" drawables mark an enabled arrow and "n" a disabled one.
		if (nowPage == 1) {
			imv_previouspage.setEnabled(false);
			imv_previouspage.setBackgroundResource(R.drawable.setting_help_ic_n_up);
		} else {
			imv_previouspage.setEnabled(true);
			imv_previouspage.setBackgroundResource(R.drawable.setting_help_ic_d_up);
		}
		if (nowPage == pageTotal) {
			imv_nextpage.setEnabled(false);
			imv_nextpage.setBackgroundResource(R.drawable.setting_help_ic_n_down);
		} else {
			imv_nextpage.setEnabled(true);
			imv_nextpage.setBackgroundResource(R.drawable.setting_help_ic_d_down);
		}
	}
	
	/**
	 * 判断是否还有下一页
	 */
	public boolean isNextPage() {
		// True while a later page exists.
		if(nowPage < pageTotal) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * 判断是否还有上一页
	 */
	public boolean isPrePage() {
		// True while an earlier page exists.
		if(nowPage > 1) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * 清空当前列表的翻页状态
	 */
	public void clearFanYeData() {
		// Resets only the counters; the stored result lists and the shown adapter stay in place.
		flag = 0;
		nowPage = 1;
		pageTotal = 0;
	}

	@Override
	public ViewGroup.LayoutParams getWmParams() {
		// Fills the parent and anchors at its top-left corner.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		return params;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key-down dismisses the assistant through SoundRecordManager while the dialogue
		// container shows, or leaves help through onBack while help shows.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
            	if (mView.findViewById(R.id.lnl_dialogue).getVisibility() == View.VISIBLE) {
            		SoundRecordManager.getSoundRecordManager().dismiss();
                } else if (mView.findViewById(R.id.lnl_help).getVisibility() == View.VISIBLE) {
                	if (mOnRecordListener != null) {
        				mOnRecordListener.onBack();
        			}
                }
            }
        }
		// Returns true for every key and action, so this view consumes all key events it receives.
		return true;
	}
	
	public String getAnswerMsg() {
		// Math.random() is in [0, 1), so the product floors to 0 through length - 1: with 4
		// entries, 0.9 gives 3.6, which becomes index 3. An empty array would throw.
		int index = (int) (Math.random() * AitalkConstants.GUIDE_ANSWER_AITALK.length);
		return AitalkConstants.GUIDE_ANSWER_AITALK[index];
	}
	
	private String[] getGuideMsg() {
		// Picks one whole phrase set from an array of string arrays, using the same index scheme
		// as getAnswerMsg.
		int index = (int) (Math.random() * AitalkConstants.GUIDE_MESSAGE_AITALK.length);
		return AitalkConstants.GUIDE_MESSAGE_AITALK[index];
	}
	
	public int getCurrentView() {
		return currentView;
	}
	
	/**
	 * Receives user actions from the panel; each call here is skipped when no listener is set.
	 */
	public interface OnRecordListener {
		void onClose(int type);
		
		void onClear();
		
		void onHelp();
		
		void onBack();
		
		void onVoice();
		
		void onRecord();
	}
	
	/**
	 * updateRecordStatus handles only values 1 to 4; the others pass through its switch untouched.
	 */
	public final class StatusCode {
		public static final int STATUS_AITALK_NONE = 1;
		public static final int STATUS_AITALK_RECORD = 2;
		public static final int STATUS_AITALK_DIST = 3;
		public static final int STATUS_AITALK_CLOSE = 4;
		public static final int STATUS_WX_AITALK_NONE = 5;
		public static final int STATUS_WX_AITALK_RECORD = 6;
		public static final int STATUS_WX_AITALK_SEND = 7;
		public static final int STATUS_AITALK_HELP = 8;
	}
	
	/**
	 * Values stored in currentView by the load methods; the help screen uses 4, which is not
	 * defined here.
	 */
	public final class ViewCode {
		public static final int VIEW_RECORD_GUIDE = 1;
		public static final int VIEW_RECORD_DIALOGUE = 2;
		public static final int VIEW_RECORD_CHOICE = 3;
	}
}
