package com.ellaza.meldeza.launcher.widget;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Formats the current time for the home page clock, in the phone's 12/24-hour setting.
 */
public class MyDigitalClock {

    private Context mContext;

    public MyDigitalClock(Context context) {
        mContext = context;
    }

    public String refreshTime(Context context) {
        String format = DateFormat.is24HourFormat(context) ? "kk:mm" : "h:mm";
        return DateFormat.format(format, Calendar.getInstance()).toString();
    }
}
