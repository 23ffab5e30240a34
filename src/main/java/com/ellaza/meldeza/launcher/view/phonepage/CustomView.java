package com.ellaza.meldeza.launcher.view.phonepage;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleLinearLayout;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.bean.CallRecord;
import com.ellaza.meldeza.launcher.bean.PhoneContact;
import com.ellaza.meldeza.launcher.constants.StatisticsConstants;
import com.ellaza.meldeza.launcher.manager.PermissionLimitViewManager;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.manager.XPermissionManager;
import com.ellaza.meldeza.launcher.util.CommonUtil;
import com.ellaza.meldeza.launcher.util.KeyboardUtils;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.SoundRecordManager;
import com.meldeza.android.welink.control.input.IEditorActionListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Phone page with three modes chosen by updateView: call records, contacts and dial pad. The lists
 * are split into pages when sliding is limited.
 */
public class CustomView extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener, DialpadAdapter.DialpadAdapterCallBack, AdapterView.OnItemClickListener {

	private GridView girdview_play;
	private Context context;
	private ListView girdview_phone, girdview_people;
	private DialpadAdapter adapter_play;
	private PhoneContactAdapter adapter_people;
	private RecentCallsAdapter adapter_phone;
	private TextView tv_dialp, tv_phone_all, tv_phone_no;
	private EditText et_search;
	private ScaleLinearLayout ll_phone, ll_people, ll_play;

	/*
	 * 权限限制状态，通过权限限制记录是否能滑动
	 */
	public boolean canSliding = !Configs.IS_LIMIT;

	private View right_next_layout, layout_search_contacts_limit;;
	// 电话联系人集合
	private ArrayList<PhoneContact> phones = new ArrayList<>();
	// 通话记录(包括所有和未接)
	private ArrayList<com.ellaza.meldeza.launcher.bean.CallRecord> calls = new ArrayList<>();

	private ScaleImageView ivNextPage, ivUpPage;
	// 存放分页电话联系人的容器
	private HashMap<Integer, List<PhoneContact>> poolPhoneContacts = new HashMap<>();
	// 存放分页通话记录的容器
	private HashMap<Integer, List<com.ellaza.meldeza.launcher.bean.CallRecord>> poolCallRecord
		= new HashMap<>();
	// 电话联系人的每页数量
	private int phoneContactPageNum = 4;
	// 电话联系人的当前页码
	private int curPhoneContactPageNum = 1;
	// 手机联系人的总页数
	private int phoneContactPageTotal;
	// 通话记录的每页数量
	private int callPageNum = 4;
	// 通话记录的当前页码
	private int curCallPageNum = 1;
	// 通话记录的总页码
	private int callPageTotal;
	// 是否是总通话记录
	private boolean isTotalCalls = true;

	private TextView tv_search_result_page;
	private int mIndex;
	private TextWatcher searchWatcher;
	
	/**
	 * Stays -1 until checkPermissions picks 106 for the call log or 107 for contacts.
	 */
	private int requestCode = -1;
	
	public CustomView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public void setAif(ActivityInterface aif) {
		this.mAif = aif;
	}

	private ActivityInterface mAif;

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.layout_custom_view, this,
				true);
		girdview_phone = (ListView) findViewById(R.id.girdview_phone);
		girdview_people = (ListView) findViewById(R.id.girdview_people);
		girdview_play = (GridView) findViewById(R.id.girdview_play);
		et_search = (EditText) findViewById(R.id.et_search);
		// The static flag starts the input controller only once, while the editor listener below
		// is set on every construction.
		if (!Configs.isKeyboardStart) {
			Configs.isKeyboardStart = true;
			((MainActivity) context).mMainController.mInputController
					.start(et_search);
		}
		((MainActivity) context).mMainController.mInputController
				.setListener(new IEditorActionListener() {

					@Override
					public void onEditorAction(EditText editText, Object msg) {
						if (msg instanceof String && msg.equals("ENTER")) {
							((MainActivity) context).mMainController.mInputController
									.setInputViewVisible(false);
						}
					}
				});
		et_search.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((MainActivity) context).mMainController.mInputController
						.setCurrentEditText(et_search, event);
				// Returning true consumes the touch, so the EditText's own touch handling does not
				// run and input goes through the input controller instead.
				return true;
			}
		});
		tv_dialp = (TextView) findViewById(R.id.tv_dialp);
		tv_phone_all = (TextView) findViewById(R.id.tv_phone_all);
		tv_phone_no = (TextView) findViewById(R.id.tv_phone_no);
		findViewById(R.id.btn_delete).setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnLongClickListener(this);
		findViewById(R.id.btn_call).setOnClickListener(this);
		ll_phone = (ScaleLinearLayout) findViewById(R.id.ll_phone);
		ll_people = (ScaleLinearLayout) findViewById(R.id.ll_people);
		ll_play = (ScaleLinearLayout) findViewById(R.id.ll_play);
		right_next_layout = findViewById(R.id.right_next_layout);
		ivNextPage = (ScaleImageView) findViewById(R.id.iv_next_page);
		ivUpPage = (ScaleImageView) findViewById(R.id.iv_up_page);
		tv_search_result_page = (TextView) findViewById(R.id.tv_search_result_page);
		ivNextPage.setOnClickListener(this);
		ivUpPage.setOnClickListener(this);
		girdview_phone.setOnItemClickListener(this);
		girdview_people.setOnItemClickListener(this);
		
		//车机限制时用来覆盖搜索view
		layout_search_contacts_limit = findViewById(R.id.layout_search_contacts_limit);
		KeyboardUtils.setFilterViews(tv_phone_all);
		KeyboardUtils.setFilterViews(tv_phone_no);

	}


	/**
	 * index==0通话记录 index==1电话联系人 index==2拨号
	 */
	public void updateView(int index) {
		this.mIndex = index;
		switch (index) {
		case 0:
			ll_phone.setVisibility(View.VISIBLE);
			ll_phone.setEnabled(true);
			ll_people.setVisibility(View.GONE);
			ll_people.setEnabled(false);
			ll_play.setEnabled(false);
			ll_play.setVisibility(GONE);
			if (isTotalCalls) {
				tv_phone_all.setTextColor(context.getResources().getColor(
						R.color.text_blue));
				tv_phone_no.setTextColor(Color.WHITE);
			} else {
				tv_phone_no.setTextColor(context.getResources().getColor(
						R.color.text_blue));
				tv_phone_all.setTextColor(Color.WHITE);
			}
			tv_phone_all.setOnClickListener(this);
			tv_phone_no.setOnClickListener(this);

			checkPermissions(Configs.IS_LIMIT);
			break;
		case 1:
			ll_phone.setVisibility(View.GONE);
			ll_people.setVisibility(View.VISIBLE);
			ll_play.setVisibility(GONE);
			ll_people.setEnabled(true);
			ll_phone.setEnabled(false);
			ll_play.setEnabled(false);
			// The text is cleared before the watcher below is attached, so this new watcher does
			// not run for the reset.
			et_search.setText("");
			if (searchWatcher != null) {
				et_search.removeTextChangedListener(searchWatcher);
			}
			et_search.addTextChangedListener(searchWatcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int arg1, int arg2,
						int arg3) {
					String key = s.toString();
					List<PhoneContact> list = new ArrayList<>();
					if (phones != null && phones.size() > 0) {
						for (PhoneContact phone : phones) {
							// A name match is tried first and a number match only otherwise, so a
							// contact is added at most once. An empty key matches every contact
							// with a name or number, because indexOf of an empty string is 0.
							if (!TextUtils.isEmpty(phone.getName())
									&& phone.getName().indexOf(key) != -1) {
								list.add(phone);
							} else if (!TextUtils.isEmpty(phone.getNumber())
									&& phone.getNumber().indexOf(key) != -1) {
								list.add(phone);
							}
						}
					}
					splitePhoneContactPage(list);
					updatePhoneListView();
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {

				}

				@Override
				public void afterTextChanged(Editable arg0) {
				}
			});
			checkPermissions(Configs.IS_LIMIT);
			break;
		case 2:
			ll_phone.setVisibility(View.GONE);
			ll_people.setVisibility(View.GONE);
			ll_play.setVisibility(VISIBLE);
			ll_people.setEnabled(false);
			ll_phone.setEnabled(false);
			ll_play.setEnabled(true);
			findViewById(R.id.right_next_layout).setVisibility(View.GONE);
			adapter_play = new DialpadAdapter(context, this);
			girdview_play.setAdapter(adapter_play);
			break;
		}

	}

	/**
	 * 检查通话记录和联系人权限
	 * @param isLimit
	 */
	public void checkPermissions(final boolean isLimit){
		String[] permissonStrings = null;
		if(mIndex == 0){
			requestCode = 106;
			permissonStrings = new String[]{"android.permission.READ_CALL_LOG"};
		}else if(mIndex == 1){
			requestCode = 107;
			permissonStrings = new String[]{"android.permission.READ_CONTACTS"};
		}
		if(permissonStrings != null){
			XPermissionManager.getInstance((AppActivity)context).requestPermissions(requestCode, permissonStrings, new XPermissionManager.OnPermissionListener() {
				@Override
				public void onPermissionGranted() {
					// The callback reads the requestCode field at the time it runs, and only the
					// contacts request (107) uploads contacts.
					if(requestCode == 107){
						SoundRecordManager.getSoundRecordManager().uploadContact();
					}
					carGoLimit(isLimit);
				}
				
				@Override
				public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied,
						String permissionNames) {
					if(alwaysDenied){
						PopDialogManager.getInstance(MainActivity.getInstance()).showPermissionDialog(103, permissionNames, new OnDialogListener() {
							
							@Override
							public void onOk() {
								XPermissionManager.getInstance(MainActivity.getInstance()).openSettingsPage();
							}
							
							@Override
							public void onCancel() {
								
							}
						});
					}
				}
				
				@Override
				public void onShowTips(int requestCode,boolean needShowTips) {
					if( needShowTips){
						if(Configs.isConnectCar){
							PermissionLimitViewManager.getInstance(MainActivity.getInstance()).showPermissonTips(requestCode);
						}
					}else{
						PermissionLimitViewManager.getInstance(MainActivity.getInstance()).dismissPermissionTips();
					}
				
				}
			});
		}
	}
	
	/**
	 * 车机限制
	 * @param isLimit
	 */
	public void carGoLimit(boolean isLimit) {
		// Sliding is the exact negation of the car limit flag.
		canSliding = isLimit == true ? false : true;
		if (canSliding) {
			right_next_layout.setVisibility(View.GONE);
		}else {
			// The paging arrows are never shown over the dial pad.
			if (ll_play.getVisibility() != View.VISIBLE) {
				right_next_layout.setVisibility(View.VISIBLE);
			}
		}
		
		if(mIndex == 1){
			if(isLimit){
				layout_search_contacts_limit.setVisibility(View.VISIBLE);
				et_search.setEnabled(false);
				et_search.setFocusable(false);
				CommonUtil.closeSoftBoard(context);
			}else{
				layout_search_contacts_limit.setVisibility(View.GONE);
				et_search.setEnabled(true);
				et_search.setFocusable(true);
			} 
			// The page resets to 1 because the new split may have fewer pages than before.
			curPhoneContactPageNum = 1;
			// Contacts are queried only while the cached list is empty; later visits reuse it.
			if(phones.size() == 0){
				phones = getPhones();
			}
			splitePhoneContactPage(phones);
			updatePhoneListView();
		}else if(mIndex == 0){
			curCallPageNum = 1;
			if(calls.size() == 0){
				calls = getCalls(isTotalCalls);
			}
			spliteCallsPage(calls);
			updataCallListView();
		}
	}

	/**
	 * 将通话记录根据是否允许滑动分成若干份
	 * 
	 * @param datas
	 */
	private void spliteCallsPage(ArrayList<com.ellaza.meldeza.launcher.bean.CallRecord> datas) {
		if (poolCallRecord != null) {
			poolCallRecord.clear();
		}
		int count = datas.size();
		if (canSliding) {
			// An empty list maps to a page size of 1 so the modulo and division below never divide
			// by zero.
			callPageNum = count == 0 ? 1 : count;
		} else {
			callPageNum = 4;
		}
		// Page count rounds up: 10 records at 4 per page gives 10 / 4 = 2 with remainder 2, so 3
		// pages of 4, 4 and 2. With sliding allowed the page size equals the count, so there is
		// one page, or 0 pages when the list is empty.
		if (count % callPageNum == 0) {
			callPageTotal = count / callPageNum;
		} else {
			callPageTotal = count / callPageNum + 1;
		}

		int page = 1;
		for (int i = 0; i < count; i++) {
			com.ellaza.meldeza.launcher.bean.CallRecord data = datas.get(i);
			// The index is the position in the full list, not within the page.
			data.setIndex(i);
			// Pages are keyed from 1, and a new page starts once the current one holds callPageNum
			// records.
			if (poolCallRecord.get(page) == null) {
				List<com.ellaza.meldeza.launcher.bean.CallRecord> list = new ArrayList<>();
				list.add(data);
				poolCallRecord.put(page, list);
			} else if (poolCallRecord.get(page).size() < callPageNum) {
				poolCallRecord.get(page).add(data);
			} else if (poolCallRecord.get(page).size() == callPageNum) {
				page++;
				List<com.ellaza.meldeza.launcher.bean.CallRecord> list = new ArrayList<>();
				list.add(data);
				poolCallRecord.put(page, list);
			}
		}
	}

	/**
	 * 翻页、通话记录筛选、删除和拨号按钮的点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_up_page:// 上一页
			upPage();
			break;
		case R.id.iv_next_page:// 下一页
			nextPage();
			break;
		case R.id.tv_phone_all:
			StatisticsManager.onEvent_View_OnClick(context,
					"Launcher_Phone_CallRecords_AllCalls");
			tv_phone_no.setTextColor(Color.WHITE);
			tv_phone_all.setTextColor(context.getResources().getColor(
					R.color.text_blue));
			isTotalCalls = true;
			curCallPageNum = 1;
			calls = getCalls(isTotalCalls);
			spliteCallsPage(calls);
			updataCallListView();
			break;
		case R.id.tv_phone_no:
			StatisticsManager.onEvent_View_OnClick(context,
					"Launcher_Phone_CallRecords_MissedCall");
			tv_phone_all.setTextColor(Color.WHITE);
			tv_phone_no.setTextColor(context.getResources().getColor(
					R.color.text_blue));
			curCallPageNum = 1;
			isTotalCalls = false;
			calls = getCalls(isTotalCalls);
			spliteCallsPage(calls);
			updataCallListView();
			break;
		case R.id.btn_delete:
			String s = tv_dialp.getText().toString();
			// Removes one trailing character; deleting the last one also returns to the dial pad,
			// which rebuilds its adapter.
			if(s.length() > 1){
				tv_dialp.setText(s.substring(0, s.length() - 1));
			}else{
				tv_dialp.setText("");
				//清除电话号码时，退回拨号键盘界面
				updateView(2);
			}
			break;
		case R.id.btn_call:
			makeCall(tv_dialp.getText().toString());
			break;
		default:
			break;
		}
	}

	private void nextPage() {
		if (mIndex == 0) {
			nextCallPage();
		} else if (mIndex == 1) {
			nextPhonePage();
		}
	}

	private void nextPhonePage() {
		if (curPhoneContactPageNum + 1 <= phoneContactPageTotal) {
			curPhoneContactPageNum++;
			updatePhoneListView();
		}
	}

	private void nextCallPage() {
		if (curCallPageNum + 1 <= callPageTotal) {
			curCallPageNum++;
			updataCallListView();
		}
	}

	private void upPage() {
		if (mIndex == 0) {
			upCallPage();
		} else if (mIndex == 1) {
			upPhonePage();
		}
	}

	private void upPhonePage() {
		// Page numbers are 1-based and never go below 1.
		if (curPhoneContactPageNum - 1 != 0) {
			curPhoneContactPageNum--;
			updatePhoneListView();
		}
	}

	private void upCallPage() {
		if (curCallPageNum - 1 != 0) {
			curCallPageNum--;
			updataCallListView();
		}
	}

	/**
	 * 更新电话联系人页面的listview
	 */
	private void updatePhoneListView() {
		List<PhoneContact> phoneContacts = poolPhoneContacts
				.get(curPhoneContactPageNum);
		// For a missing page only the adapter data is cleared; the page label and arrow states
		// keep their old values.
		if (phoneContacts == null) {
			if (adapter_people != null) {
				adapter_people.setData(null);
			}
		} else {
			setNextUpEnable();
			tv_search_result_page.setText(curPhoneContactPageNum + "/"
					+ phoneContactPageTotal);
			adapter_people = new PhoneContactAdapter(context, et_search,
					phoneContacts);
			girdview_people.setAdapter(adapter_people);
		}
	}

	/**
	 * 更新通话记录页面的listview
	 */
	private void updataCallListView() {
		List<com.ellaza.meldeza.launcher.bean.CallRecord> callRecords = poolCallRecord
				.get(curCallPageNum);
		// A missing page becomes an empty list, so the adapter, label and arrows are still
		// refreshed.
		if (callRecords == null) {
			callRecords = new ArrayList<>();
		}
		setNextUpEnable();
		tv_search_result_page.setText(curCallPageNum + "/" + callPageTotal);
		adapter_phone = new RecentCallsAdapter(context, null, callRecords);
		girdview_phone.setAdapter(adapter_phone);
	}

	/**
	 * 设置上一页下一页按钮是否可点击
	 */
	private void setNextUpEnable() {
		if (mIndex == 0) {
			if (callPageTotal == 1) {
				ivUpPage.setEnabled(false);
				ivNextPage.setEnabled(false);
			} else if (curCallPageNum == 1) {
				ivUpPage.setEnabled(false);
				ivNextPage.setEnabled(true);
			} else if (curCallPageNum == callPageTotal) {
				ivNextPage.setEnabled(false);
				ivUpPage.setEnabled(true);
			} else {
				ivUpPage.setEnabled(true);
				ivNextPage.setEnabled(true);
			}
		} else if (mIndex == 1) {
			if (phoneContactPageTotal == 1) {
				ivUpPage.setEnabled(false);
				ivNextPage.setEnabled(false);
			} else if (curPhoneContactPageNum == 1) {
				ivUpPage.setEnabled(false);
				ivNextPage.setEnabled(true);
			} else if (curPhoneContactPageNum == phoneContactPageTotal) {
				ivNextPage.setEnabled(false);
				ivUpPage.setEnabled(true);
			} else {
				ivUpPage.setEnabled(true);
				ivNextPage.setEnabled(true);
			}
		}
	}

	/**
	 * 将联系人电话根据是否允许滑动分成若干份
	 * 
	 */
	private void splitePhoneContactPage(List<PhoneContact> datas) {
		if (poolPhoneContacts != null) {
			poolPhoneContacts.clear();
		}
		int count = datas.size();
		if (canSliding) {
			// Same rule as for call records: the page size is 1 for an empty list, otherwise the
			// whole list when sliding, else 4 per page.
			phoneContactPageNum = count == 0 ? 1 : count;
		} else {
			phoneContactPageNum = 4;
		}
		if (count % phoneContactPageNum == 0) {
			phoneContactPageTotal = count / phoneContactPageNum;
		} else {
			phoneContactPageTotal = count / phoneContactPageNum + 1;
		}

		int page = 1;
		for (int i = 0; i < count; i++) {
			PhoneContact data = datas.get(i);
			data.setIndex(i);
			if (poolPhoneContacts.get(page) == null) {
				List<PhoneContact> list = new ArrayList<>();
				list.add(data);
				poolPhoneContacts.put(page, list);
			} else if (poolPhoneContacts.get(page).size() < phoneContactPageNum) {
				poolPhoneContacts.get(page).add(data);
			} else if (poolPhoneContacts.get(page).size() == phoneContactPageNum) {
				page++;
				List<PhoneContact> list = new ArrayList<>();
				list.add(data);
				poolPhoneContacts.put(page, list);
			}
		}
	}

	/*
	 * 显示未接来电记录
	 */
	public void getMissCall() {
		StatisticsManager.onEvent_View_OnClick(context,
				"Launcher_Phone_CallRecords_MissedCall");
		tv_phone_all.setTextColor(Color.WHITE);
		tv_phone_no.setTextColor(context.getResources().getColor(
				R.color.text_blue));
		// Shows the whole missed-call list in one adapter without splitting it into pages, and
		// leaves isTotalCalls unchanged.
		calls = getCalls(false);
		if (adapter_phone == null) {
			adapter_phone = new RecentCallsAdapter(context, null, calls);
			girdview_phone.setAdapter(adapter_phone);
		} else {
			if (calls != null) {
				adapter_phone.setData(calls);
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:
			tv_dialp.setText("");
			break;
		default:
			break;
		}
		// Returning false leaves the long press unconsumed, so a click may also be delivered when
		// the press ends, and on empty text that click returns to the dial pad.
		return false;
	}

	/**
	 * 联系人电话的监听
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		// Each row layout of both lists must contain a view with id tv_num holding the number.
		TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
		makeCall(tv_num.getText().toString());
	}

	@Override
	public void callBack(String value) {
		String text = tv_dialp.getText() == null ? "" : tv_dialp.getText().toString();
		text += value;
		tv_dialp.setText(text);
		// Typing exactly this sequence opens a separate activity by explicit package and class
		// name; nothing opens if that activity is not installed.
		if (text.equals("*#201314#")) {
			Intent intent = new Intent();
			intent.setClassName("com.chleon.ch10.btphone",
					"com.chleon.ch10.btphone.BTPhone");
			try {
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	String num = null;
	Handler handler = new Handler();
	/**
	 * Reads num when it runs, so the number stored by the latest makeCall is the one dialed.
	 */
	Runnable callRunnable = new Runnable() {
		@Override
		public void run() {
			CommonUtil.makeCall(MainActivity.getInstance(), num);
		}
	};

	private void makeCall(String number) {
		if (null == number || number.length() == 0) {
			return;
		}
		num = number;
		StatisticsConstants.ModuleType_Phone_Process = true;
		
		StatisticsManager.onEvent_View_OnClick(context,
				"Launcher_Phone_DialPhone_DialNumber");
		tv_dialp.setText("");
		// Dropping any pending call before posting means repeated presses within 400 ms dial only
		// once, with the last number.
		handler.removeCallbacks(callRunnable);
		handler.postDelayed(callRunnable, 400);


	}

	/**
	 * 通话记录
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private ArrayList<com.ellaza.meldeza.launcher.bean.CallRecord> getCalls(boolean istotalCall) {
		ArrayList<com.ellaza.meldeza.launcher.bean.CallRecord> records = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = getContext().getContentResolver().query(
					CallLog.Calls.CONTENT_URI,
					new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
							CallLog.Calls.TYPE, CallLog.Calls.DATE,
							CallLog.Calls.DURATION }, null, null, "date DESC");
			if (cursor == null) {
				// A null or empty cursor returns a new empty list.
				return records;
			}
			if (cursor.getCount() == 0) {
				return records;
			}
			if (cursor.moveToFirst()) {
				do {
					com.ellaza.meldeza.launcher.bean.CallRecord callRecord = new com.ellaza.meldeza.launcher.bean.CallRecord();
					String number = null;
					String name = null;
					String time = null;
					String callType = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.TYPE));
					// A non-numeric type throws, and the catch below returns only the records
					// collected so far.
					int type = Integer.parseInt(callType);
					// In all-calls mode every row is kept; otherwise only missed calls are kept.
					if (istotalCall || type == CallLog.Calls.MISSED_TYPE) {
						SimpleDateFormat sfd = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						// DATE holds epoch milliseconds, formatted in the device's default time
						// zone.
						Date date = new Date(Long.parseLong(cursor
								.getString(cursor
										.getColumnIndexOrThrow(CallLog.Calls.DATE))));
						time = sfd.format(date);
						number = cursor.getString(cursor
								.getColumnIndex(CallLog.Calls.NUMBER));

						// A number of "-1" is replaced with display text.
						if ("-1".equals(number)) {
							number = "未知";
						}
						callRecord.setNumber(number);
						callRecord.setType(type);
						callRecord.setTime(time);
						name = cursor.getString(cursor
								.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
						callRecord.setName(name);
						String duration = cursor.getString(cursor
								.getColumnIndexOrThrow(CallLog.Calls.DURATION));
						callRecord.setDuration(duration);
						records.add(callRecord);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return records;
	}

	/**
	 * 获取电话联系人
	 * 
	 * @return
	 */
	public ArrayList<PhoneContact> getPhones() {
		ArrayList<PhoneContact> listMembers = new ArrayList<>();
		Cursor cursorPhone = null;
		try {
			Uri uriPhone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			cursorPhone = getContext().getContentResolver()
					.query(uriPhone,
							new String[] {
									ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
									ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
									ContactsContract.CommonDataKinds.Phone.NUMBER },
							null, null,
							ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
			if (cursorPhone == null) {
				return phones;
			}
			if (cursorPhone.getCount() == 0) {
				return phones;
			}
			if (cursorPhone.moveToFirst()) {
				do {
					PhoneContact contact = new PhoneContact();
					String phoneNumber = cursorPhone
							.getString(cursorPhone
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					// Indexes 0 and 1 follow the projection order: display name, then primary sort
					// key.
					String name = cursorPhone.getString(0);
					String sortKey = getSortKey(cursorPhone.getString(1));

					int contactId = cursorPhone
							.getInt(cursorPhone
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

					contact.name = name;
					contact.sortKey = sortKey;
					contact.number = phoneNumber;
					contact.setContact_id(contactId);
					// Rows without a display name are skipped.
					if (name != null) {
						listMembers.add(contact);
					}
				} while (cursorPhone.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursorPhone != null) {
				cursorPhone.close();
			}
		}
		return listMembers;
	}

	private String getSortKey(String sortKeyString) {
		// The first character is upper-cased, so "zhang" gives "Z" and "3abc" gives "#". An empty
		// or null sort key gives "#".
		if (TextUtils.isEmpty(sortKeyString)) {
			return "#";
		}
		String key = sortKeyString.substring(0, 1).toUpperCase();
		if (key.matches("[A-Z]")) {
			return key;
		} else {
			return "#";
		}
	}
}
