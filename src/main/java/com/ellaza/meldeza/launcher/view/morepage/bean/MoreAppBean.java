/*
 * Plain holder of one app-grid entry with no logic: callers fill it through the setters and read
 * it back through the getters. Nothing here checks whether the package name or the view position
 * is the one that is set.
 */
package com.ellaza.meldeza.launcher.view.morepage.bean;

import android.graphics.drawable.Drawable;

/**
 * An entry of the app grid: an installed app (package) or an own page (view position).
 */
public class MoreAppBean {

    /**
     * Unset fields keep Java defaults: the name, package name and drawable stay null and the three
     * int fields stay 0, so a reader cannot tell an unset view position from a position of 0.
     */
    private String name;
    private String packageName;
    private Drawable drawable;
    private int imageId;
    private int imageUninstalledId;
    private int viewPosition;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getImageUninstalledId() {
        return imageUninstalledId;
    }

    public void setImageUninstalledId(int imageUninstalledId) {
        this.imageUninstalledId = imageUninstalledId;
    }

    public int getViewPosition() {
        return viewPosition;
    }

    public void setViewPosition(int viewPosition) {
        this.viewPosition = viewPosition;
    }
}
