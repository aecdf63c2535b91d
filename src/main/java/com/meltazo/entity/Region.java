/*
 * District node that keeps its id and name in its own private fields, serving them through the
 * overridden Area accessors, with no child list.
 */
package com.meltazo.entity;

/**
 * 区
 *
 */
public class Region extends Area {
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
}
