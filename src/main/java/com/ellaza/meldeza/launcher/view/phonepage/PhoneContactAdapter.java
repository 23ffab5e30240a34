/*
 * Builds phone-book rows in code from a list of PhoneContact, each row holding a name view and a
 * number view side by side; rows are reused across positions. The search field's text is read only
 * when a row is bound, so highlights change only after the owner calls setData or
 * notifyDataSetChanged. The adapter keeps the list reference it is given rather than copying it.
 */
package com.ellaza.meldeza.launcher.view.phonepage;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.bean.PhoneContact;
import com.fgfda.android.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the phone book: the name, with the text typed in the search field highlighted, and the
 * number (in the view tv_num, which the list's click reads).
 */
public class PhoneContactAdapter extends BaseAdapter {
	private static final int ROW_HEIGHT_DP = 60;

	private final Context mContext;
	private final EditText mSearchView;
	private List<PhoneContact> mData;

	public PhoneContactAdapter(Context context, EditText searchView, List<PhoneContact> data) {
		mContext = context;
		mSearchView = searchView;
		// Null becomes an empty list, so getCount and getView never meet null.
		mData = data == null ? new ArrayList<PhoneContact>() : data;
	}

	/** Null empties the list. */
	public void setData(List<PhoneContact> data) {
		mData = data == null ? new ArrayList<PhoneContact>() : data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public PhoneContact getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			// At density 1.5, 60 dp gives 90 px; the cast drops fractions.
			int height = (int) (ROW_HEIGHT_DP * mContext.getResources().getDisplayMetrics().density);
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			TextView name = new TextView(mContext);
			name.setTextColor(Color.WHITE);
			name.setTextSize(22);
			// Width 0 with weight 1 on both children splits the row width evenly between the name
			// and the number.
			row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			TextView number = new TextView(mContext);
			// This id lets the list's item-click handler find the number with findViewById on the
			// clicked row.
			number.setId(R.id.tv_num);
			number.setTextColor(Color.LTGRAY);
			number.setTextSize(20);
			row.addView(number, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		PhoneContact contact = mData.get(position);
		// Children are fetched by index, so the order they were added above (name at 0, number at
		// 1) must stay as it is.
		TextView name = (TextView) row.getChildAt(0);
		TextView number = (TextView) row.getChildAt(1);
		name.setText(highlight(contact.getName()));
		number.setText(contact.getNumber());
		return row;
	}

	private CharSequence highlight(String text) {
		// A missing search field or missing text counts as an empty key, so names are shown plain.
		String key = mSearchView == null || mSearchView.getText() == null ? "" : mSearchView.getText().toString();
		if (TextUtils.isEmpty(text) || TextUtils.isEmpty(key)) {
			return text;
		}
		// Only the first, case-sensitive match is coloured. With the key "an", "Joanna" colours
		// characters 2 to 3, while "Anna" stays plain because "An" is not "an".
		int start = text.indexOf(key);
		if (start < 0) {
			return text;
		}
		SpannableString span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_blue)), start,
				start + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
