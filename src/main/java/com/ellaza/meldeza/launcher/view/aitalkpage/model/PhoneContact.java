package com.ellaza.meldeza.launcher.view.aitalkpage.model;

/**
 * A contact found by the contact search: name and phone number.
 */
public class PhoneContact {

    private String name;

    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
