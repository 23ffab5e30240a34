package com.ellaza.meldeza.launcher.bean.message;

import java.io.Serializable;

/**
 * A message of the message centre (WeChat messages, and weather hints read through the same
 * queue).
 */
public class WeMessage implements Serializable {

	/** Unique id: the WeChat message id. */
	private String id;
	/** 0 WeChat, 5 weather. */
	private int platform;
	/** 0 empty, 1 text, 2 voice, 3 location, 4 tip. */
	private int contentType;
	/** The conversation: the friend or the group user name. */
	private String sourceId;
	/** In groups, the member who sent it. */
	private String sourceId2;
	/** Display name of the sender. */
	private String source;
	/** Display name of the group, empty for a friend. */
	private String sourceGroup;
	private String content;
	/** Milliseconds. */
	private long createdTime;
	/** A location as "lng:lat" in degrees. */
	private String destination;
	/** The user name a reply goes to. */
	private String destinationId;
	/** Voice messages: path of the cached voice file; location: the map image URL. */
	private String extra;
	private String locationName;
	private String locationAddress;
	/** When set, read instead of the generated announcement. */
	private String title;
	/** Set when the sender is muted; the message is queued but not read. */
	private boolean mute;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getSourceId2() {
		return sourceId2;
	}

	public void setSourceId2(String sourceId2) {
		this.sourceId2 = sourceId2;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSourceGroup() {
		return sourceGroup;
	}

	public void setSourceGroup(String sourceGroup) {
		this.sourceGroup = sourceGroup;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getLocationAddress() {
		return locationAddress;
	}

	public void setLocationAddress(String locationAddress) {
		this.locationAddress = locationAddress;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isMute() {
		return mute;
	}

	public void setMute(boolean mute) {
		this.mute = mute;
	}

	@Override
	public String toString() {
		return "WeMessage{" + "id=" + id + ", " + "platform=" + platform + ", " + "contentType=" + contentType + ", " + "sourceId=" + sourceId + ", " + "sourceId2=" + sourceId2 + ", " + "source=" + source + ", " + "sourceGroup=" + sourceGroup + ", " + "content=" + content + ", " + "createdTime=" + createdTime + ", " + "destination=" + destination + ", " + "destinationId=" + destinationId + ", " + "extra=" + extra + ", " + "locationName=" + locationName + ", " + "title=" + title + ", " + "mute=" + mute + "}";
	}
}
