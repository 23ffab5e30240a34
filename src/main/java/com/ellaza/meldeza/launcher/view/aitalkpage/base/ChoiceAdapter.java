/*
 * Base adapter for one page of a voice pick list. Subclasses supply each item's title and second
 * line, and getView fills a shared row layout with the item's number on the whole list, the title,
 * and the second line, which is hidden when empty.
 */
package com.ellaza.meldeza.launcher.view.aitalkpage.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fgfda.android.launcher.R;

import java.util.List;

/**
 * One page of a list the user picks from by voice ("第N个"): each row shows its number on the
 * whole list (page 2 of 3-item pages starts at 4), a title and a second line.
 */
abstract class ChoiceAdapter<T> extends BaseAdapter {

    /**
     * Items per page, used here only to number the rows; the list is not cut here, so the list
     * passed in is the page.
     */
    static final int PAGE_COUNT = 3;

    private Context mContext;

    private List<T> mItems;

    private int mPage;

    ChoiceAdapter(Context context, List<T> items, int page) {
        mContext = context;
        mItems = items;
        mPage = page;
    }

    abstract String getTitle(T item);

    abstract String getDesc(T item);

    @Override
    public int getCount() {
        // A null list shows no rows.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_aitalk_choice, parent, false);
        }
        // Numbering: page 2, position 0 gives (2-1)*3+0+1 = 4, so pages count from 1.
        T item = mItems.get(position);
        ((TextView) convertView.findViewById(R.id.txt_choice_index))
                .setText(String.valueOf((mPage - 1) * PAGE_COUNT + position + 1));
        ((TextView) convertView.findViewById(R.id.txt_choice_name)).setText(getTitle(item));
        String desc = getDesc(item);
        TextView descView = (TextView) convertView.findViewById(R.id.txt_choice_desc);
        descView.setText(desc);
        // Visibility is set both ways because rows are recycled: a reused row must drop the second
        // line an earlier item showed.
        descView.setVisibility(desc == null || desc.isEmpty() ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
