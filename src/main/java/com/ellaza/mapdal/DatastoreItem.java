package com.ellaza.mapdal;

/**
 * A node of the offline data tree (see Datastore.getRoot): the country, a province or a city.
 */
public class DatastoreItem {
	/** state: no local data */
	public static final int STATE_NOT_DOWNLOADED = 0;
	/** state: local data older than the server's */
	public static final int STATE_NEEDS_UPDATE = 1;
	/** state: local data up to date */
	public static final int STATE_DOWNLOADED = 2;

	public String id;
	public String name;
	public String description;
	/** STATE_* */
	public int state;
	/** Bytes installed locally. */
	public long localDataSize;
	/** Bytes to download for the server's version. */
	public long serverDataSize;
	public int localDataVersion;
	public int serverDataVersion;
	public DatastoreItem parent;
	public DatastoreItem[] children;

	public DatastoreItem() {
	}

	public DatastoreItem(String id, String name, String description, int state, long localDataSize,
			long serverDataSize, int localDataVersion, int serverDataVersion, DatastoreItem[] children) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.state = state;
		this.localDataSize = localDataSize;
		this.serverDataSize = serverDataSize;
		this.localDataVersion = localDataVersion;
		this.serverDataVersion = serverDataVersion;
		this.children = children;
		if (children != null) {
			for (DatastoreItem child : children) {
				child.parent = this;
			}
		}
	}

	@Override
	public String toString() {
		return "DatastoreItem [id=" + id + ", name=" + name + ", state=" + state + ", children="
				+ (children == null ? 0 : children.length) + "]";
	}
}
