package com.ellaza.android.model;

/** State handed back to a page when it is restored. */
public class PageRestoreData {
}
