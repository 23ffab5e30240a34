/*
 * Lists places to choose from, titled by the short alias if there is one and described by the
 * address.
 */
package com.ellaza.meldeza.launcher.view.aitalkpage.base;

import android.content.Context;

import com.ellaza.meldeza.launcher.view.aitalkpage.model.Poi;

import java.util.List;

/**
 * A page of places to navigate to: name and address.
 */
public class PoiAdapter extends ChoiceAdapter<Poi> {

    public PoiAdapter(Context context, List<Poi> pois, int page) {
        super(context, pois, page);
    }

    @Override
    String getTitle(Poi item) {
        // Only a null alias falls back to the name; an empty alias is shown as is.
        return item.getBriefalias() != null ? item.getBriefalias() : item.getName();
    }

    @Override
    String getDesc(Poi item) {
        return item.getAddress();
    }
}
