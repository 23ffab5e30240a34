/*
 * Builds tree rows by reflection: one new instance of itemClass for each data element, with its
 * data, parent and owning list set, and group rows filling their children right away.
 */
package com.ellaza.meldeza.launcher.view.offlineMapPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes tree rows of a given class for a list of data.
 */
public class ItemHelperFactory {

	/**
	 * itemClass needs a public no-argument constructor. A null list gives an empty result, and
	 * each element, null included, gets a row.
	 */
	public static <D> List<TreeItem> createTreeItemList(List<D> list, Class<? extends TreeItem> itemClass,
			TreeItemGroup parent, int dataOwner) {
		List<TreeItem> items = new ArrayList<TreeItem>();
		if (list == null) {
			return items;
		}
		for (D d : list) {
			try {
				@SuppressWarnings("unchecked")
				TreeItem<D> item = itemClass.newInstance();
				item.setData(d);
				item.setParentItem(parent);
				item.setDataOwner(dataOwner);
				// This has to come after setData, because initChilds builds the children from the
				// row's data.
				if (item instanceof TreeItemGroup) {
					((TreeItemGroup) item).initChilds();
				}
				items.add(item);
			} catch (InstantiationException e) {
				// Reflection failures are rethrown unchecked, so one class that cannot be built
				// stops the whole list.
				throw new IllegalArgumentException("cannot create " + itemClass, e);
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException("cannot create " + itemClass, e);
			}
		}
		return items;
	}
}
