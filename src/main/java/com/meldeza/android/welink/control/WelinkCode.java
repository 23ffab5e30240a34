package com.meldeza.android.welink.control;

/**
 * The link's state codes, reported through onStateChanged as plain numbers.
 */
public interface WelinkCode {
}
