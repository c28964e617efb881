/*
 * A mutable place record, filled through setters, with a name, city, province and coordinates.
 */
package com.selvelix.jingyingquanzi.model;

/**
 * A place: a named spot (map suggestion, party address, history) or a city of the city table.
 */
public class LocationBean {

    private String name;
    private String city;
    private String province;
    /**
     * lat and lng stay 0.0 when never set, so these fields alone cannot tell an unset place from a
     * point at 0,0.
     */
    private double lat;
    private double lng;

    public void setName(String name) {
        this.name = name;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
