package com.ellaza.meldeza.launcher.view.offlineMapPage;

import java.util.List;

/**
 * A tree row with child rows that can be expanded and collapsed.
 */
public abstract class TreeItemGroup<D> extends TreeItem<D> {
	private List<TreeItem> childs;
	private boolean isExpand;

	/** Builds the child rows from the row's data. */
	public abstract List<TreeItem> initChildsList(D data);

	/** Called by ItemHelperFactory once the data is set. */
	public void initChilds() {
		childs = initChildsList(data);
	}

	public List<TreeItem> getChilds() {
		return childs;
	}

	public boolean isCanExpand() {
		return childs != null && childs.size() > 0;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean expand) {
		isExpand = expand && isCanExpand();
	}
}
