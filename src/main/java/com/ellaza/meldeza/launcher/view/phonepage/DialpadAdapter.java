/*
 * Supplies the dial pad's key views to a grid. Each position maps to one entry of a fixed
 * twelve-key table, views are built in code and reused, and a click passes the key's text to the
 * callback given at construction.
 */
package com.ellaza.meldeza.launcher.view.phonepage;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The twelve keys of the dial pad in a three-column grid; a key press hands its character to the
 * callback.
 */
public class DialpadAdapter extends BaseAdapter {

	public interface DialpadAdapterCallBack {
		void callBack(String value);
	}

	/**
	 * Order matters: position n shows KEYS[n], so with three columns the fourth row reads "*",
	 * "0", "#".
	 */
	private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#" };
	private static final int KEY_HEIGHT_DP = 56;

	private final Context mContext;
	private final DialpadAdapterCallBack mCallBack;

	public DialpadAdapter(Context context, DialpadAdapterCallBack callBack) {
		mContext = context;
		mCallBack = callBack;
	}

	@Override
	public int getCount() {
		return KEYS.length;
	}

	@Override
	public String getItem(int position) {
		return KEYS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView key = (TextView) convertView;
		if (key == null) {
			key = new TextView(mContext);
			// Converts dp to pixels. At density 2.0 a key is 56 * 2 = 112 px tall, and the cast
			// drops any fraction.
			int height = (int) (KEY_HEIGHT_DP * mContext.getResources().getDisplayMetrics().density);
			key.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			key.setGravity(Gravity.CENTER);
			key.setTextSize(28);
			key.setTextColor(Color.WHITE);
			// The listener is attached only when the view is first built, and recycled views keep
			// it. It therefore reads the key from the tag set below rather than capturing a
			// position.
			key.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a null callback a key press does nothing.
					if (mCallBack != null) {
						mCallBack.callBack((String) v.getTag());
					}
				}
			});
		}
		key.setText(KEYS[position]);
		key.setTag(KEYS[position]);
		return key;
	}
}
