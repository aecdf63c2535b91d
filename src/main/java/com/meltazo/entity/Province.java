/*
 * Province node that keeps its own id and name behind the overridden Area accessors and holds a
 * list of cities, which getCityById searches.
 */
package com.meltazo.entity;

import java.util.List;

/**
 * 省
 *
 */
public class Province extends Area {

    private List<City> city;

    private String area_id;

    private String area_name;

    @Override
    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    @Override
    public String getArea_id() {
        return area_id;
    }

    @Override
    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    @Override
    public String getArea_name() {
        return area_name;
    }

    public void setCity(List<City> city) {
        this.city = city;
    }

    public List<City> getCity() {
        return city;
    }

    /**
     * Linear scan returning the first city whose id equals cityid exactly; null when the list is
     * null or empty, cityid is null, or nothing matches, and every city needs a non-null id
     * because equals is called on it.
     */
    public City getCityById(String cityid) {
        if (this.city == null || this.city.isEmpty() || cityid == null) {
            return null;
        }

        for (City city : this.city) {
            if (city.getArea_id().equals(cityid)) {
                return city;
            }
        }

        return null;
    }

}
