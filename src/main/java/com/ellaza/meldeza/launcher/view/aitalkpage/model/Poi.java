/*
 * Holds one place: its names, address, distance and navigation point, which getLon and getLat
 * parse from naviLocation on each call.
 */
package com.ellaza.meldeza.launcher.view.aitalkpage.model;

/**
 * A place offered by the assistant. naviLocation is "lon,lat" in degrees.
 */
public class Poi {

    private String name;

    private String address;

    private String briefalias;

    private float distance;

    /**
     * For example, "116.40, 39.90" gives lon 116.40 and lat 39.90 after trimming.
     */
    private String naviLocation;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBriefalias() {
        return briefalias;
    }

    public void setBriefalias(String briefalias) {
        this.briefalias = briefalias;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getNaviLocation() {
        return naviLocation;
    }

    public void setNaviLocation(String naviLocation) {
        this.naviLocation = naviLocation;
    }

    /**
     * naviLocation must be set and numeric; a null value or text that is not a number throws here.
     */
    public double getLon() {
        return Double.parseDouble(naviLocation.split(",")[0].trim());
    }

    /**
     * Index 1 needs a second part, so a string without a comma throws here even when getLon
     * succeeds.
     */
    public double getLat() {
        return Double.parseDouble(naviLocation.split(",")[1].trim());
    }
}
