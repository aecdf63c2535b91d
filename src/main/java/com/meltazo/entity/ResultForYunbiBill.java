/*
 * One page of yunbi bill records. datas holds member_points_list items of type ItemForYunbiBill,
 * and hasmore is left as the raw string.
 */
package com.meltazo.entity;

import java.util.List;

public class ResultForYunbiBill {
    private String hasmore;

    private DataForYunbiBill datas;

    public DataForYunbiBill getDatas() {
        return datas;
    }

    public String getHasmore() {
        return hasmore;
    }

    public static class DataForYunbiBill {
        private List<ItemForYunbiBill> member_points_list;

        public List<ItemForYunbiBill> getMember_points_list() {
            return member_points_list;
        }
    }
}
