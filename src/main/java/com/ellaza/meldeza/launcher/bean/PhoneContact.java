package com.ellaza.meldeza.launcher.bean;

/**
 * A contact of the phone book as the phone page lists it.
 */
public class PhoneContact {
	public String name;
	public String number;
	/** First letter of the sort key, "#" for anything else. */
	public String sortKey;
	private int contact_id;
	private int index;

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public void setContact_id(int contact_id) {
		this.contact_id = contact_id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public String toString() {
		return "PhoneContact{name=" + name + ", number=" + number + ", sortKey=" + sortKey + "}";
	}
}
