/*
 * Holds the profile of the user bound to a device, as the device server reports it: follow status,
 * ids, nickname, sex, language, location, head image and grouping fields. Every field can be set,
 * but only nickname, language and city can be read back through getters. The rest are visible from
 * outside only through toString.
 */
package com.meldeza.android.welink.wechat.model;

/**
 * The WeChat user bound to the device, as the device server reports it.
 */
public class DevUserInfo {
	private int subscribe;
	private String openid;
	private String nickname;
	private int sex;
	private String language;
	private String city;
	private String province;
	private String country;
	private String headimgurl;
	/**
	 * Its snake_case name, like those of the other fields, is used as it stands by the setter
	 * setSubscribe_time.
	 */
	private int subscribe_time;
	private String unionid;
	private String remark;
	private int groupid;

	public void setSubscribe(int subscribe) {
		this.subscribe = subscribe;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public void setSubscribe_time(int subscribe_time) {
		this.subscribe_time = subscribe_time;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	@Override
	public String toString() {
		// Lists all thirteen fields in declaration order, including the ten that have no getter,
		// so this output is the only way to see those from outside.
		return "DevUserInfo{" + "subscribe=" + subscribe + ", " + "openid=" + openid + ", " + "nickname=" + nickname + ", " + "sex=" + sex + ", " + "language=" + language + ", " + "city=" + city + ", " + "province=" + province + ", " + "country=" + country + ", " + "headimgurl=" + headimgurl + ", " + "subscribe_time=" + subscribe_time + ", " + "unionid=" + unionid + ", " + "remark=" + remark + ", " + "groupid=" + groupid + "}";
	}
}
