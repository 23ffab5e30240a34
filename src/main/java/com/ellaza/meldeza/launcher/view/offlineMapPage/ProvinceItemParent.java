/*
 * Binds one expandable row in a tree list of offline data items, showing name, description, size,
 * download or install progress, an expand arrow and a download button, and builds its child rows
 * from the item's city list. onBindViewHolder decides what to show from the value returned by
 * getDataOwner (0, or 1 and 2) together with the item's store state and task state. It attaches
 * the shared touchListener to the download button only in some states. That listener and
 * downloadData route taps to the DatastoreController singleton, either pausing a waiting item or
 * passing the item to onCityListItemClick.
 */
package com.ellaza.meldeza.launcher.view.offlineMapPage;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;

import java.util.List;

public class ProvinceItemParent extends TreeItemGroup<DatastoreInfo> {


    @Override
    public List<TreeItem> initChildsList(DatastoreInfo datastoreInfo) {
        // The parameter is not used; children come from the bound data's city list, each wrapped
        // as a CityItemParent that has this row as parent and inherits this row's data owner
        // value.
        return ItemHelperFactory.createTreeItemList(data.getCityInfos(), CityItemParent.class, this, getDataOwner());
    }

    @Override
    public int initLayoutId() {
        return R.layout.item_datastore_allh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder) {
        DatastoreInfo datastoreInfAll;
        int dataOwner = getDataOwner();
        datastoreInfAll = getData();
        if (datastoreInfAll != null) {
            int datastoreState = datastoreInfAll.getDataStoreState();
            int datastoreTaskState = datastoreInfAll.getDataUpdateTaskState();
            // Computed once so that the plain size label and the "done/total" progress label use
            // the same total.
            long visibleSize = DatastoreUIUtil.getVisibleFriendlySize(datastoreInfAll);

            holder.setText(R.id.tv_content, datastoreInfAll.getItemName());
            holder.setText(R.id.tv_datastore_message, datastoreInfAll.getDescription());

            TextView tv_download = (TextView) (holder.getView(R.id.btn_download));
            // Rows that have children show neither a size nor a download button; only leaf rows
            // can be downloaded directly.
            if (datastoreInfAll.isHasChildren()) {//当它有子节点时候隐藏下载按钮
                holder.setVisible(R.id.datastore_item_size, View.GONE);
                tv_download.setVisibility(View.GONE);
            } else {
                tv_download.setVisibility(View.VISIBLE);
                holder.setVisible(R.id.datastore_item_size, View.VISIBLE);
                String size = DatastoreUIUtil.getFriendlySize(visibleSize);
                holder.setText(R.id.datastore_item_size, size);
            }

            // Owner 0 maps the store and task states through the downloaded-list mapping; a result
            // of 0 means no string resource, so the button keeps whatever text it already had.
            if (dataOwner == 0) {
                int mInBoundStatus = DatastoreUIUtil.
                        getFriendlyDownlodStatusInDownloadedList(datastoreState, datastoreTaskState);
                holder.setVisible(R.id.btn_download_delete, View.VISIBLE);
                holder.setText(R.id.tv_datastore_message, datastoreInfAll.getDescription());
                if (mInBoundStatus != 0) {
                    // This setText overload treats the int as a string resource id, not as a
                    // number to print.
                    tv_download.setText(mInBoundStatus);
                }
                if (datastoreInfAll.isDownLoading()) {// 当前正在下载
                    int downloadingStatus = DatastoreUIUtil.
                            getDownlodStatusInDownloadedList(datastoreState, datastoreTaskState);
                    String size;

                    if (downloadingStatus != 0) {
                        tv_download.setText(downloadingStatus);
                    }
                    holder.getView(R.id.iv_datastore_new).setVisibility(View.GONE);
                    // Downloaded amount is total times a 0..1 fraction; for example a total of
                    // 200000 and progress 0.25 gives 50000 before the slash and 200000 after, each
                    // passed through getFriendlySize.
                    size = DatastoreUIUtil.getFriendlySize((long) (visibleSize *
                            datastoreInfAll.getDownLoadProgress()))
                            + "/" + DatastoreUIUtil.getFriendlySize(visibleSize);
                    holder.setText(R.id.datastore_item_size, size);
                    // A fresh drawable is created on every bind and set as the bar background, so
                    // no progress state carries over between rows.
                    DownloadProgressDrawable progressDrawable =
                            new DownloadProgressDrawable(MainActivity.getInstance());
                    holder.getView(R.id.progress_line).setBackgroundDrawable(progressDrawable);
                    holder.setVisible(R.id.progress_line, View.VISIBLE);
                    int progross = 0;
                    // Task state 0 shows an empty bar, states 3 and 4 show install progress, and
                    // any other state shows download progress; the fraction is scaled to percent
                    // and truncated, so 0.456 becomes 45.
                    switch (datastoreTaskState) {
                        case 0:
                            progross = 0;
                            break;
                        case 3:
                        case 4:
                            //安装进度
                            progross = (int) (datastoreInfAll.getInstallProgress() * 100);
                            break;
                        default:
                            progross = (int) (datastoreInfAll.getDownLoadProgress() * 100);
                            break;
                    }
                    progressDrawable.updataProgress(progross);
                    progressDrawable.invalidateSelf();
                    if (mInBoundStatus != 0) {
                        // While downloading, the description line is replaced by the same status
                        // text the button shows.
                        holder.setText(R.id.tv_datastore_message, MainApplication.getInstance()
                                .getResources().getString(mInBoundStatus));
                    }
                }else{
                    // INVISIBLE rather than GONE keeps the bar's space so the row height does not
                    // change.
                    holder.setVisible(R.id.progress_line, View.INVISIBLE);
                }
            } else if (dataOwner == 1 || dataOwner == 2) {
                // Owners 1 and 2 use the city-list mapping instead, and never show the progress
                // bar.
                int mInBoundStatus = DatastoreUIUtil.
                        getFriendlyDownlodStatusInCityList(datastoreState, datastoreTaskState);
                holder.setVisible(R.id.progress_line, View.INVISIBLE);
                if (!datastoreInfAll.isHasChildren()) {// 当它没有子节点的时候显示下载，等待的文字状态
                    tv_download.setVisibility(View.VISIBLE);
                    if (mInBoundStatus != 0) {
                        tv_download.setText(mInBoundStatus);
                    }
                }else{// 当它有子节点的时候隐藏下载，等待文字按钮
                    tv_download.setVisibility(View.INVISIBLE);
                }

            }
            // The arrow image follows the current expanded state, so it has to be refreshed on
            // every bind.
            if (isCanExpand()) {//当它有子节点时显示此图标，否则隐藏
                holder.setVisible(R.id.datastreo_item_expand_indicator, View.VISIBLE);//显示
                if (isExpand()) {
                    holder.setImageResource(R.id.datastreo_item_expand_indicator, R.drawable.ic_datastore_open_h);
                } else {
                    holder.setImageResource(R.id.datastreo_item_expand_indicator, R.drawable.ic_datastore_close_h);
                }
            } else {
                holder.setVisible(R.id.datastreo_item_expand_indicator, View.GONE);//隐藏
            }

            // Only owner 1 restyles the button: highlighted background with white text when an
            // update is needed or nothing is downloaded, grey otherwise; owner 2 keeps its
            // previous styling.
            if (dataOwner == 1) {//下载更新按钮状态
                if (datastoreInfAll.isNeedUpdate()
                        || datastoreInfAll.isNotDownLoaded()) {
                    tv_download.setBackground(LayouteUtils.getDrawable(R.drawable.navi_btn_downdata_bg));
                    tv_download.setTextColor(LayouteUtils.getColorById(
                            R.color.data_white));
                } else {//地图为最新无需更新
                    tv_download.setBackground(LayouteUtils.getDrawable(R.drawable.nav_ic_download_g));
                    tv_download.setTextColor(LayouteUtils.getColorById(R.color.grep));
                }
            }
            if (dataOwner == 0) {
                // Owner 0 rows stay enabled; the button loses its listener only when the item is
                // downloaded and current, and both the need-update and any other state get the
                // listener.
                holder.getView(R.id.data_store_con_layout).setEnabled(true);
                if (datastoreInfAll.isDownLoadedAndUpdate()) {//地图为最新无需更新在本地地图列表中
                    tv_download.setOnTouchListener(null);
                } else if (datastoreInfAll.isNeedUpdate()) {//地图需要更新在本地地图列表中
                    tv_download.setOnTouchListener(touchListener);
                } else {
                    tv_download.setOnTouchListener(touchListener);
                }
            } else if (dataOwner == 1 || dataOwner == 2) {
                // For owners 1 and 2, an item that is already current loses the button listener,
                // but only leaf rows are disabled, so group rows can still expand and collapse.
                if (datastoreInfAll.isNeedUpdate()
                        || datastoreInfAll.isNotDownLoaded()) {
                    tv_download.setOnTouchListener(touchListener);
                    holder.getView(R.id.data_store_con_layout).setEnabled(true);
                } else{
                    if (!datastoreInfAll.isHasChildren()) {
                        tv_download.setOnTouchListener(null);
                        holder.getView(R.id.data_store_con_layout).setEnabled(false);
                    }else{//有子节点的禁用掉下载图标，条目有子节点点击事件，可正常展开收起
                        tv_download.setOnTouchListener(null);
                        holder.getView(R.id.data_store_con_layout).setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Returning true consumes the touch so the button keeps receiving the gesture; actions run
     * only on ACTION_UP, so a single tap fires once.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean updateData = false;
            boolean isUp = motionEvent.getAction() == MotionEvent.ACTION_UP;

            // Owner 0: a group row triggers downloadData, a waiting leaf is paused, and any other
            // leaf returns false so the touch is not consumed.
            if (getDataOwner() == 0) {
                if (getData().isHasChildren()) {
                    updateData = true;
                    if (isUp) {
                        downloadData();
                    }
                } else {
                    if (getData().isWaiting()) {
                        if (isUp) {
                            DatastoreController.InstanceHolder.DATASTORECONTROLLER.pauseDataItem(getData());
                        }
                        updateData = true;
                    }
                }
            } else {
                // For other owners every touch is consumed and the release always calls
                // downloadData.
                if (isUp) {
                    downloadData();
                }
                updateData = true;
            }

            return updateData;
        }
    };

    @Override
    public boolean isCanExpand() {
        return super.isCanExpand();
    }

    /**
     * Only an item whose city list is null or empty is handed to the controller's
     * onCityListItemClick.
     */
    void downloadData() {
        DatastoreInfo datastoreInfo = (DatastoreInfo) getData();
        List<DatastoreInfo> cityInfos = datastoreInfo.getCityInfos();
        if (cityInfos != null && cityInfos.size() > 0) {
            String[] cityCodes = new String[cityInfos.size()];

            int i = 0;

            for (DatastoreInfo cityInfo : cityInfos) {
                i++;
            }
        } else {
            DatastoreController.InstanceHolder.DATASTORECONTROLLER.onCityListItemClick(
                    (DatastoreInfo) getData());
        }
    }
}
