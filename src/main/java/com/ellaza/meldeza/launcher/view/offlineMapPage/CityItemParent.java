/*
 * A tree list row that shows one DatastoreInfo: its name, description, size and a download button.
 * onBindViewHolder reads the item's store and task states and, depending on getDataOwner, picks
 * the button's status text, text colour, right-hand icon, background and touch listener, and
 * whether the row container is clickable. Owner 0 takes its status text from the downloaded-list
 * helper, and owners 1 and 2 take theirs from the city-list helper.
 */
package com.ellaza.meldeza.launcher.view.offlineMapPage;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fgfda.android.launcher.R;

public class CityItemParent extends TreeItem<DatastoreInfo> {

    /**
     * Returns false, so attaching it consumes no touch event and the button's normal press and
     * click handling still runs.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };


    @Override
    public int initLayoutId() {
        return R.layout.item_datastore_childh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder) {


        final DatastoreInfo datastoreInfo = getData();
        if (datastoreInfo != null) {
            int itemState = datastoreInfo.getDataStoreState();
            int taskState = datastoreInfo.getDataUpdateTaskState();
            int statusStr = 0;
            // This size is also the one that getFriendlySize formats for the size label further
            // down.
            long showSize = DatastoreUIUtil.getVisibleFriendlySize(datastoreInfo);
            System.out.print(showSize);
            TextView tv_download = holder.getView(R.id.btn_download);
            tv_download.setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_content, datastoreInfo.getItemName());
            if (getDataOwner() == 0) {
                statusStr = DatastoreUIUtil.getFriendlyDownlodStatusInDownloadedList(itemState, taskState);
            } else if (getDataOwner() == 1 || getDataOwner() == 2) {
                statusStr = DatastoreUIUtil.getFriendlyDownlodStatusInCityList(itemState, taskState);
            }
            // statusStr holds a string resource id, not text. It stays 0 when the owner is not 0,
            // 1 or 2, and then the button keeps whatever text it already had.
            if (statusStr != 0) {
                tv_download.setText(statusStr);
            }
            holder.setText(R.id.tv_datastore_message, datastoreInfo.getDescription());
            holder.setText(R.id.datastore_item_size, DatastoreUIUtil.getFriendlySize(showSize));
            System.out.print(DatastoreUIUtil.getFriendlySize(showSize) + " ");
            // Only the first matching state in this chain styles the button: downloaded and
            // updated, then failed, then paused, then not needing an update. Several owner cases
            // inside set nothing, which leaves colour and icon as they were.
            if (datastoreInfo.isDownLoadedAndUpdate()) {
                holder.setTextColor(R.id.btn_download, LayouteUtils.getColorById(R.color.FC18));
                tv_download.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else if (datastoreInfo.isFailed()) {
                if (getDataOwner() == 0) {
                    holder.setTextColor(R.id.btn_download, LayouteUtils.getColorById(R.color.BC31));
                } else if (getDataOwner() == 1 || getDataOwner() == 2) {
                    tv_download.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            } else if (datastoreInfo.isPaused()) {
                if (getDataOwner() == 0) {
                    tv_download.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else if (getDataOwner() == 1) {
                } else if (getDataOwner() == 2) {
                }
            } else if (!datastoreInfo.isNeedUpdate()) {
                if (datastoreInfo.isDownLoading()) {
                    if (getDataOwner() == 0) {
                        holder.setTextColor(R.id.btn_download, LayouteUtils.getColorById(R.color.FC30));
                        // Only the owner-0 list shows the pause icon while an item is downloading.
                        tv_download.setCompoundDrawablesWithIntrinsicBounds(null, null, LayouteUtils.getDrawable(R.drawable.ic_datastore_pause_land), null);//正在下载
                    } else if (getDataOwner() == 1) {
                    } else if (getDataOwner() == 2) {

                    }
                } else if (getDataOwner() == 0) {
                    tv_download.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
            // For owner 1, items that need an update or are not yet downloaded get the download
            // background with white text. All other items get the grey one.
            if (getDataOwner() == 1) {
                if (datastoreInfo.isNeedUpdate() || datastoreInfo.isNotDownLoaded()) {
                    tv_download.setBackground(LayouteUtils.getDrawable(R.drawable.navi_btn_downdata_bg));
                    tv_download.setTextColor(LayouteUtils.getColorById(R.color.data_white));
                } else {
                    tv_download.setBackground(LayouteUtils.getDrawable(R.drawable.nav_ic_download_g));
                    tv_download.setTextColor(LayouteUtils.getColorById(R.color.grep));
                }

            }

            // Owner 0 rows are always clickable, and the button drops its touch listener once the
            // item is downloaded and updated. Owner 1 and 2 rows are clickable only while there is
            // something to download or update.
            if (getDataOwner() == 0) {
                holder.getView(R.id.data_store_con_layout).setClickable(true);
                if (datastoreInfo.isDownLoadedAndUpdate()) {
                    holder.setOnTouchListener(R.id.btn_download, null);
                } else {
                    holder.setOnTouchListener(R.id.btn_download, touchListener);
                }

            } else if (getDataOwner() == 1 || getDataOwner() == 2) {
                if (datastoreInfo.isNeedUpdate() || datastoreInfo.isNotDownLoaded()) {
                    holder.getView(R.id.data_store_con_layout).setClickable(true);
                } else {
                    holder.getView(R.id.data_store_con_layout).setClickable(false);
                }

            }
        }
    }

}
