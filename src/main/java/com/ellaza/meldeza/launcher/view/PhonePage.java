/*
 * Shows the call log, the phone book or the dial pad in one CustomView, with three tabs whose
 * colour marks the current one. A request that comes before the page appears goes through
 * setFilterObj into mPendingShow, which viewWillAppear applies once; a request that comes while
 * the page is open goes through onReceiveData and is applied at once. Missed calls and the full
 * log both use the first tab and are told apart by clicking the matching filter view inside
 * CustomView.
 */
package com.ellaza.meldeza.launcher.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.meldeza.launcher.view.phonepage.CustomView;
import com.fgfda.android.launcher.R;

/**
 * The phone page (page 3): call log, phone book with search, and dial pad, chosen by the tabs.
 * Voice commands open it, or send to it, with 402 (call log), 401 (missed calls) or 403 (phone
 * book).
 */
public class PhonePage extends BasePage implements View.OnClickListener {
	public static final int SHOW_MISSED_CALLS = 401;
	public static final int SHOW_CALL_LOG = 402;
	public static final int SHOW_CONTACTS = 403;

	private final Context mContext;
	private final CustomView mCustomView;
	private final TextView[] mTabs;
	/** What to show when the page appears next; 0 keeps the current view. */
	private int mPendingShow = SHOW_CALL_LOG;

	public PhonePage(Context context, View view, ActivityInterface aif) {
		super(context, view, aif);
		mContext = context;
		mCustomView = (CustomView) view.findViewById(R.id.phone_custom_view);
		mCustomView.setAif(aif);
		mTabs = new TextView[] { (TextView) view.findViewById(R.id.phone_tab_calls),
				(TextView) view.findViewById(R.id.phone_tab_contacts),
				(TextView) view.findViewById(R.id.phone_tab_dialpad) };
		for (TextView tab : mTabs) {
			tab.setOnClickListener(this);
		}
	}

	@Override
	public int getMyViewPosition() {
		return 3;
	}

	@Override
	public void setFilterObj(int flag, FilterObj filter) {
		super.setFilterObj(flag, filter);
		// Only flags 401 to 403 are taken; any other flag leaves an earlier pending request in
		// place.
		if (filter != null && filter.getFlag() >= SHOW_MISSED_CALLS && filter.getFlag() <= SHOW_CONTACTS) {
			mPendingShow = filter.getFlag();
		}
	}

	@Override
	public void viewWillAppear(int flag) {
		super.viewWillAppear(flag);
		// mPendingShow starts as the call log, so the first appearance shows it; clearing it after
		// use lets later appearances keep the tab the user left.
		if (mPendingShow != 0) {
			show(mPendingShow);
			mPendingShow = 0;
		}
	}

	@Override
	public void onReceiveData(int position, int code, Object obj) {
		if (code >= SHOW_MISSED_CALLS && code <= SHOW_CONTACTS) {
			show(code);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_tab_calls:
			showTab(0);
			break;
		case R.id.phone_tab_contacts:
			showTab(1);
			break;
		case R.id.phone_tab_dialpad:
			showTab(2);
			break;
		default:
			break;
		}
	}

	private void show(int what) {
		switch (what) {
		case SHOW_MISSED_CALLS:
			showTab(0);
			// performClick runs the filter view's own click handling, so CustomView does the
			// missed-call filtering.
			mCustomView.findViewById(R.id.tv_phone_no).performClick();
			break;
		case SHOW_CALL_LOG:
			showTab(0);
			mCustomView.findViewById(R.id.tv_phone_all).performClick();
			break;
		case SHOW_CONTACTS:
			showTab(1);
			break;
		default:
			break;
		}
	}

	/** 0 call log, 1 phone book, 2 dial pad. */
	private void showTab(int index) {
		for (int i = 0; i < mTabs.length; i++) {
			// Only the chosen tab is blue and the other two are reset to white.
			mTabs[i].setTextColor(i == index ? mContext.getResources().getColor(R.color.text_blue) : Color.WHITE);
		}
		mCustomView.updateView(index);
	}
}
