/*
 * Shows an array of strings in a list, one inflated text row per entry; setData swaps the array
 * and redraws, and rows are reused through convertView.
 */
package com.ellaza.meldeza.launcher.view.aitalkpage.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fgfda.android.launcher.R;

/**
 * The hints shown under the assistant's greeting, one line each.
 */
public class MessageAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Starts empty, so getCount returns 0 before setData is called.
     */
    private String[] mData = new String[0];

    public MessageAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's array itself; data must be non-null, since getCount reads its length.
     */
    public void setData(String[] data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.length;
    }

    @Override
    public Object getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the text view, so only new rows are inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_aitalk_text, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txt_aitalk_item)).setText(mData[position]);
        return convertView;
    }
}
