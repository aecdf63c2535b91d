/*
 * One points bill row whose time, description and point amount are all kept as strings and exposed
 * through getters only.
 */
package com.meltazo.entity;

public class ItemForYunbiBill {
    private String pl_addtime;
    private String pl_desc;
    private String pl_points;

    public String getPl_addtime() {
        return pl_addtime;
    }

    public String getPl_desc() {
        return pl_desc;
    }

    public String getPl_points() {
        return pl_points;
    }
}
