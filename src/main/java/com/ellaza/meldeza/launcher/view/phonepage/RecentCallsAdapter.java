/*
 * Turns CallRecord entries into rows built in code, each with four text views (the last one
 * hidden), and reuses those rows when recycled. Each bind sets the label, its colour by call type,
 * the type text, the time and the hidden number. When a listener was supplied, each bind also
 * attaches a click listener that dials that record's number. The list passed in is kept by
 * reference.
 */
package com.ellaza.meldeza.launcher.view.phonepage;

import android.content.Context;
import android.graphics.Color;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.bean.CallRecord;
import com.fgfda.android.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the call log: the name (or the number when the caller is unknown), the kind of call,
 * its time, and the number in the view tv_num that the list's click dials. Missed calls are red.
 */
public class RecentCallsAdapter extends BaseAdapter {
	private static final int ROW_HEIGHT_DP = 60;

	/** Dials a number from a row; without one the list's own item click does it. */
	public interface OnCallListener {
		void onCall(String number);
	}

	private final Context mContext;
	private final OnCallListener mListener;
	private List<CallRecord> mData;

	public RecentCallsAdapter(Context context, OnCallListener listener, List<CallRecord> data) {
		mContext = context;
		mListener = listener;
		// Null becomes an empty list, so counting and binding never meet null.
		mData = data == null ? new ArrayList<CallRecord>() : data;
	}

	public void setData(ArrayList<CallRecord> data) {
		mData = data == null ? new ArrayList<CallRecord>() : data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public CallRecord getItem(int position) {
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
			int height = (int) (ROW_HEIGHT_DP * mContext.getResources().getDisplayMetrics().density);
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			TextView name = new TextView(mContext);
			name.setTextSize(22);
			// Weights 2:1:2 share the width. On a 500 px row the name and time get 200 px each and
			// the type gets 100 px; the number takes no space because it is GONE.
			row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
			TextView type = new TextView(mContext);
			type.setTextColor(Color.LTGRAY);
			row.addView(type, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			TextView time = new TextView(mContext);
			time.setTextColor(Color.LTGRAY);
			row.addView(time, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
			TextView number = new TextView(mContext);
			number.setId(R.id.tv_num);
			// GONE keeps the number out of the layout while still giving the list's click handler
			// a tv_num view to read.
			number.setVisibility(View.GONE);
			row.addView(number);
		}
		final CallRecord record = mData.get(position);
		TextView name = (TextView) row.getChildAt(0);
		TextView type = (TextView) row.getChildAt(1);
		TextView time = (TextView) row.getChildAt(2);
		TextView number = (TextView) row.getChildAt(3);
		// A null or empty name falls back to the raw number.
		name.setText(TextUtils.isEmpty(record.getName()) ? record.getNumber() : record.getName());
		name.setTextColor(record.getType() == CallLog.Calls.MISSED_TYPE ? Color.RED : Color.WHITE);
		type.setText(typeText(record.getType()));
		time.setText(record.getTime());
		number.setText(record.getNumber());
		// A new listener is attached on every bind, so a recycled row dials the record it now
		// shows. The click uses the final record captured above. Once set, the row takes the click
		// itself.
		if (mListener != null) {
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onCall(record.getNumber());
				}
			});
		}
		return row;
	}

	/**
	 * Maps the CallLog incoming, outgoing and missed types to short labels; any other type gets an
	 * empty label.
	 */
	private static String typeText(int type) {
		switch (type) {
		case CallLog.Calls.INCOMING_TYPE:
			return "已接";
		case CallLog.Calls.OUTGOING_TYPE:
			return "已拨";
		case CallLog.Calls.MISSED_TYPE:
			return "未接";
		default:
			return "";
		}
	}
}
