/*
 * Feeds an expandable list from two parallel constant arrays: each topic in GROUP_HELP_AITALK is a
 * group, and the same index in CHILD_HELP_AITALK holds its phrases. Group and child rows both go
 * through textView into one text row layout, and isChildSelectable returns false for every child,
 * so the phrases can be read but not picked.
 */
package com.ellaza.meldeza.launcher.view.aitalkpage.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.AitalkConstants;

/**
 * The assistant's help page: topics (GROUP_HELP_AITALK) with what one can say for each
 * (CHILD_HELP_AITALK, same order).
 */
public class HelpAdapter extends BaseExpandableListAdapter {

    private Context mContext;

    public HelpAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getGroupCount() {
        return AitalkConstants.GROUP_HELP_AITALK.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The arrays must line up by index; a topic with no child array at its index would throw
        // here.
        return AitalkConstants.CHILD_HELP_AITALK[groupPosition].length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return AitalkConstants.GROUP_HELP_AITALK[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return AitalkConstants.CHILD_HELP_AITALK[groupPosition][childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions in the arrays, so they stay the same as long as the arrays do.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return textView(convertView, parent, (String) getGroup(groupPosition));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        return textView(convertView, parent, (String) getChild(groupPosition, childPosition));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private View textView(View convertView, ViewGroup parent, String text) {
        // A recycled row is reused as it is, and only its text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_aitalk_text, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txt_aitalk_item)).setText(text);
        return convertView;
    }
}
