/*
 * Top of the area tree: holds the province list, and each Province in turn holds its cities.
 */
package com.meltazo.entity;

import java.util.List;

/**
 * 根目录
 *
 */
public class Root {

    private List<Province> province;

    public void setProvince(List<Province> province) {
        this.province = province;
    }

    public List<Province> getProvince() {
        return province;
    }

    /**
     * Zero-based lookup returning null for a null or empty list or an index at or past the size;
     * with 3 provinces getSheng(3) gives null, while a negative index reaches List.get and throws.
     */
    public Province getSheng(int position) {
        if (this.province == null || this.province.isEmpty() || position >= this.province.size()) {
            return null;
        }

        return this.province.get(position);
    }

    /**
     * Same first-match scan as Province.getCityById, so each province needs a non-null id.
     */
    public Province getShengById(String shengid) {
        if (this.province == null || this.province.isEmpty() || shengid == null) {
            return null;
        }

        for (Province province : this.province) {
            if (province.getArea_id().equals(shengid)) {
                return province;
            }
        }

        return null;
    }

}
