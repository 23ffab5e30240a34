package com.ellaza.meldeza.launcher.view.aitalkpage.service;

import com.ellaza.meldeza.launcher.view.aitalkpage.model.PhoneContact;

import java.util.List;

/**
 * Reply of the contact search server ({"data":[{"name":..,"phone":..},..]}), read with Gson.
 */
public class AitalkPhoneContactSearchResult {

    private List<PhoneContact> data;

    public List<PhoneContact> getData() {
        return data;
    }

    public void setData(List<PhoneContact> data) {
        this.data = data;
    }
}
