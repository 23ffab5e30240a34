package com.ellaza.meldeza.launcher.bean;

/**
 * An entry of a settings/help tab list: its type and its title (a String or a string resource id).
 */
public class LeftListBean {

    private int type;
    private Object name;

    public LeftListBean(int type, Object name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public Object getName() {
        return name;
    }
}
