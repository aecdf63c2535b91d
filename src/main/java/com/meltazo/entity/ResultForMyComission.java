/*
 * One page of commission records. The list reuses ItemForYunbiBill, the yunbi bill item type,
 * under the key member_points_inviter_list, and hasmore stays a string.
 */
package com.meltazo.entity;

import java.util.List;

public class ResultForMyComission {
    private String hasmore;

    private DataForMyComission datas;

    public DataForMyComission getDatas() {
        return datas;
    }

    public String getHasmore() {
        return hasmore;
    }

    public static class DataForMyComission {
        private List<ItemForYunbiBill> member_points_inviter_list;

        public List<ItemForYunbiBill> getMember_points_inviter_list() {
            return member_points_inviter_list;
        }
    }
}
