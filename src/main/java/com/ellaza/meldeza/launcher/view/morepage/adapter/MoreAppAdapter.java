/*
 * Binds a list of MoreAppBean items to grid cells, each showing an icon and a name, and reuses
 * recycled cells through a ViewHolder stored in the view tag. The list is held by reference, so
 * callers that append to it and then call updateData see their changes drawn.
 */
package com.ellaza.meldeza.launcher.view.morepage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.meldeza.launcher.util.AppUtils;
import com.ellaza.meldeza.launcher.view.morepage.bean.MoreAppBean;

import java.util.List;

public class MoreAppAdapter extends BaseAdapter {
    private Context mContext;
    private List<MoreAppBean> list;
    private boolean isLimit;

    public MoreAppAdapter(Context mContext, List<MoreAppBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Swaps the reference and redraws; passing the list already held just triggers a refresh.
     */
    public void updateData(List<MoreAppBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setAroundLimit(boolean isLimit){
        this.isLimit = isLimit;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // position must lie within the list, or get throws.
        MoreAppBean bean = list.get(position);
        ViewHolder viewHolder;
        // A new cell is inflated and its views cached in the tag; a recycled cell reuses the
        // cached views and skips findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_more_app, null);
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_more_icon);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_more_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder= (ViewHolder) convertView.getTag();
        }
        // 优先使用已加载的图标，否则按安装状态选用资源图标
        if(bean.getDrawable()!=null){
            viewHolder.ivIcon.setImageDrawable(bean.getDrawable());
        }else if(AppUtils.isAppInstalled(mContext, bean.getPackageName())) {
            // Neither page sets a drawable-less bean, so these branches only apply to beans built
            // with resource ids.
            viewHolder.ivIcon.setImageResource(bean.getImageId());
        }else {
            viewHolder.ivIcon.setImageResource(bean.getImageUninstalledId());
        }
        viewHolder.tvName.setText(bean.getName());
        return convertView;
    }

    class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
    }
}
