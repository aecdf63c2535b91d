/*
 * Implements Area's id and name accessors with plain fields and holds a list of Region entries
 * that getRegionById searches.
 */
package com.meltazo.entity;

import java.util.List;

public class City extends Area {
    private String area_id;
    private String area_name;
    private List<Region> region;

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getArea_id() {
        return area_id;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setRegion(List<Region> region) {
        this.region = region;
    }

    public List<Region> getRegion() {
        return region;
    }

    /**
     * Returns null for a null or empty list or a null id; otherwise it scans in list order and
     * returns the first region whose id equals id. For example, ids "5" then "7" searched with "7"
     * give the second entry.
     */
    public Region getRegionById(String id) {
        if (this.region == null || this.region.isEmpty() || id == null) {
            return null;
        }
        for (Region value : this.region) {
            if (value.getArea_id().equals(id)) {
                return value;
            }
        }
        return null;
    }
}
