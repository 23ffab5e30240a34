/*
 * Holds one call-log entry as plain mutable fields, each filled through its own setter with no
 * checks. toString prints the number, name, type and time, but leaves out duration and index.
 */
package com.ellaza.meldeza.launcher.bean;

/**
 * One entry of the call log.
 */
public class CallRecord {
	private String number;
	private String name;
	/** CallLog.Calls type: incoming, outgoing, missed. */
	private int type;
	/** "yyyy-MM-dd HH:mm:ss". */
	private String time;
	/** Seconds, as text. */
	private String duration;
	/**
	 * Set only through setIndex; nothing in this class derives it from the other fields.
	 */
	private int index;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	/**
	 * Any int is stored, including values outside the CallLog.Calls types.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public String toString() {
		// Null fields print as the text "null".
		return "CallRecord{number=" + number + ", name=" + name + ", type=" + type + ", time=" + time + "}";
	}
}
