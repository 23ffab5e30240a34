package com.ellaza.meldeza.launcher.view.offlineMapPage;

/**
 * One row of the offline data tree. dataOwner tells which list the row is in: 0 the downloaded
 * list, 1 the city list, 2 the search result list.
 */
public abstract class TreeItem<D> {
	protected D data;
	private TreeItemGroup parentItem;
	private int dataOwner;

	public D getData() {
		return data;
	}

	public void setData(D data) {
		this.data = data;
	}

	public TreeItemGroup getParentItem() {
		return parentItem;
	}

	public void setParentItem(TreeItemGroup parentItem) {
		this.parentItem = parentItem;
	}

	public int getDataOwner() {
		return dataOwner;
	}

	public void setDataOwner(int dataOwner) {
		this.dataOwner = dataOwner;
	}

	/** Depth in the tree: 0 for a top row. */
	public int getHierarchy() {
		int level = 0;
		TreeItemGroup parent = parentItem;
		while (parent != null) {
			level++;
			parent = parent.getParentItem();
		}
		return level;
	}

	/** Layout of the row; also its view type. */
	public abstract int initLayoutId();

	public abstract void onBindViewHolder(ViewHolder holder);
}
