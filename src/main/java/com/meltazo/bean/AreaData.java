/*
 * Public String fields for one area: id, name, sort value and banner.
 */
package com.meltazo.bean;

public class AreaData {
    public String area_id;
    public String area_name;
    public String area_sort;
    public String area_banner;
}
