/*
 * Turns the tree held in mDatas into the flat list mShowItems, which is the only list RecyclerView
 * sees. setDatas sets the expand state of the top-level groups and rebuild walks the tree
 * depth-first. A group tap flips its state, records or drops its id in mExpandIds, rebuilds and
 * notifies. A leaf tap reports where the row sits in the tree. setDatas does not call
 * notifyDataSetChanged, so the caller has to.
 */
package com.ellaza.meldeza.launcher.view.offlineMapPage;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fgfda.android.launcher.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows a tree of DatastoreInfo rows as a flat list: a group row is followed by its children
 * while it is expanded. Tapping a group row toggles it; tapping a leaf row reports it.
 */
public class TreeRecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {

	public enum PageType {
		CITY_PAGE, DOWNLOAD
	}

	public interface OnItemClickLitener {
		void onItemClick(int parentPosition, int hierarchy, int position, DatastoreInfo info);
	}

	public interface OnDeleteClickListener {
		void onDelete(DatastoreInfo info);
	}

	private PageType mPageType;
	private List<TreeItem> mDatas = new ArrayList<TreeItem>();
	/** The rows shown, in order. */
	private List<TreeItem> mShowItems = new ArrayList<TreeItem>();
	private boolean isCacheExpand;
	/** Ids of the expanded groups, kept over setDatas when caching is on. */
	private Set<String> mExpandIds = new HashSet<String>();
	private OnItemClickLitener mOnItemClickLitener;
	private OnDeleteClickListener mOnDeleteClickListener;

	public TreeRecyclerAdapter(PageType pageType) {
		mPageType = pageType;
	}

	public void setCacheExpandEnable(boolean enable) {
		isCacheExpand = enable;
	}

	public void setOnItemClickListener(OnItemClickLitener listener) {
		mOnItemClickLitener = listener;
	}

	public void setOnDeleteClickListener(OnDeleteClickListener listener) {
		mOnDeleteClickListener = listener;
	}

	public void setDatas(List<TreeItem> datas) {
		setDatas(datas, TreeRecyclerType.SHOW_DEFAULT);
	}

	public void setDatas(List<TreeItem> datas, TreeRecyclerType type) {
		// A null list is taken as empty.
		mDatas = datas == null ? new ArrayList<TreeItem>() : datas;
		// Only top-level groups get a state here; nested groups keep the one they already have.
		for (TreeItem item : mDatas) {
			if (item instanceof TreeItemGroup) {
				TreeItemGroup group = (TreeItemGroup) item;
				if (type == TreeRecyclerType.SHOW_EXPAND) {
					group.setExpand(true);
				} else if (type == TreeRecyclerType.SHOW_COLLAPSE) {
					group.setExpand(false);
				} else {
					// By default, a group reopens only when caching is on and a tap expanded it
					// before. A group that was never tapped starts collapsed.
					group.setExpand(isCacheExpand && mExpandIds.contains(getId(group)));
				}
			}
		}
		rebuild();
	}

	/**
	 * Rows without DatastoreInfo data use String.valueOf, which gives "null" for null data, so
	 * such rows share one key.
	 */
	private static String getId(TreeItem item) {
		Object data = item.getData();
		if (data instanceof DatastoreInfo) {
			return ((DatastoreInfo) data).getItemId();
		}
		return String.valueOf(data);
	}

	private void rebuild() {
		mShowItems.clear();
		for (TreeItem item : mDatas) {
			add(item);
		}
	}

	/**
	 * Depth-first: an expanded province P with cities A and B shows as P, A, B. A collapsed P
	 * hides its whole subtree.
	 */
	private void add(TreeItem item) {
		mShowItems.add(item);
		if (item instanceof TreeItemGroup) {
			TreeItemGroup group = (TreeItemGroup) item;
			if (group.isExpand() && group.getChilds() != null) {
				for (Object child : group.getChilds()) {
					add((TreeItem) child);
				}
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
		// directly.
		return mShowItems.get(position).initLayoutId();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		final TreeItem item = mShowItems.get(position);
		// Listeners first: setOnClickListener makes the row clickable, and the row's own binding
		// decides that afterwards.
		View row = holder.itemView.findViewById(R.id.data_store_con_layout);
		// Layouts without the inner container take clicks on the whole row.
		if (row == null) {
			row = holder.itemView;
		}
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRowClick(item);
			}
		});
		// Only layouts that have a delete button get the delete handler.
		View delete = holder.itemView.findViewById(R.id.btn_download_delete);
		if (delete != null) {
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnDeleteClickListener != null && item.getData() instanceof DatastoreInfo) {
						mOnDeleteClickListener.onDelete((DatastoreInfo) item.getData());
					}
				}
			});
		}
		item.onBindViewHolder(holder);
	}

	private void onRowClick(TreeItem item) {
		// A group with no children falls through and is reported like a leaf.
		if (item instanceof TreeItemGroup && ((TreeItemGroup) item).isCanExpand()) {
			TreeItemGroup group = (TreeItemGroup) item;
			group.setExpand(!group.isExpand());
			if (group.isExpand()) {
				mExpandIds.add(getId(group));
			} else {
				mExpandIds.remove(getId(group));
			}
			rebuild();
			// The whole list is refreshed, because expanding changes the row count after this
			// position.
			notifyDataSetChanged();
			return;
		}
		// Rows whose data is not a DatastoreInfo are never reported.
		if (mOnItemClickLitener != null && item.getData() instanceof DatastoreInfo) {
			TreeItemGroup parent = item.getParentItem();
			// parentPosition is the parent's index among the shown rows, or -1 for a top row.
			// position is the row's index among its siblings. For example, with P shown at index 3
			// and expanded to A, B, tapping B reports parentPosition 3, hierarchy 1 and position
			// 1.
			int parentPosition = parent == null ? -1 : mShowItems.indexOf(parent);
			int position = parent == null ? mDatas.indexOf(item) : parent.getChilds().indexOf(item);
			mOnItemClickLitener.onItemClick(parentPosition, item.getHierarchy(), position, (DatastoreInfo) item.getData());
		}
	}

	@Override
	public int getItemCount() {
		return mShowItems.size();
	}
}
