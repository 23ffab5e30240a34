/*
 * Fills the pick-list rows with phone contacts, the name as the title and the number as the second
 * line, so a contact with no number shows a single line.
 */
package com.ellaza.meldeza.launcher.view.aitalkpage.base;

import android.content.Context;

import com.ellaza.meldeza.launcher.view.aitalkpage.model.PhoneContact;

import java.util.List;

/**
 * A page of phone contacts to call: name and number.
 */
public class ContactAdapter extends ChoiceAdapter<PhoneContact> {

    public ContactAdapter(Context context, List<PhoneContact> contacts, int page) {
        super(context, contacts, page);
    }

    @Override
    String getTitle(PhoneContact item) {
        return item.getName();
    }

    @Override
    String getDesc(PhoneContact item) {
        return item.getPhone();
    }
}
