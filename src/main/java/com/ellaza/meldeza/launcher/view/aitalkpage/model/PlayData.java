package com.ellaza.meldeza.launcher.view.aitalkpage.model;

import com.meldeza.android.welink.wechat.model.ContactInfo;

/**
 * What a spoken reply leads to once it has been played: a command (driveResult), a place, a
 * contact to call, a WeChat friend, an app to open, or the position picked from a list (index).
 */
public class PlayData {

    private DriveResult driveResult;

    private int index;

    private Poi poi;

    private PhoneContact phoneContact;

    private ContactInfo contactInfo;

    private String packageName;

    /** 6 = navigate to a WeChat group's place. */
    private int naviType;

    public DriveResult getDriveResult() {
        return driveResult;
    }

    public void setDriveResult(DriveResult driveResult) {
        this.driveResult = driveResult;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Poi getPoi() {
        return poi;
    }

    public void setPoi(Poi poi) {
        this.poi = poi;
    }

    public PhoneContact getPhoneContact() {
        return phoneContact;
    }

    public void setPhoneContact(PhoneContact phoneContact) {
        this.phoneContact = phoneContact;
    }

    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getNaviType() {
        return naviType;
    }

    public void setNaviType(int naviType) {
        this.naviType = naviType;
    }
}
