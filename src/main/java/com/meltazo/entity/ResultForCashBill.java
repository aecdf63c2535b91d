/*
 * One page of cash bill records. hasmore is kept as the raw response string, and datas holds the
 * pd_log_list items.
 */
package com.meltazo.entity;

import java.util.List;

public class ResultForCashBill {
    private String hasmore;

    private DataForCashBill datas;

    public DataForCashBill getDatas() {
        return datas;
    }

    public String getHasmore() {
        return hasmore;
    }

    public static class DataForCashBill {
        private List<ItemForCashBill> pd_log_list;

        public List<ItemForCashBill> getPd_log_list() {
            return pd_log_list;
        }
    }
}
