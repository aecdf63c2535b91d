/*
 * Paged response that keeps hasmore and page_total on the response itself while the store entries
 * sit in the payload, so paging state and items are read from different objects.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;
import com.meltazo.entity.ItemForStoreList;

import java.util.List;

/**
 * 积分商城--服务商的列表
 */
public class GetFacilitatorListResp extends BaseResp<GetFacilitatorListResp.GetStroeListData> {

    private String hasmore; // string 是否还有更多，0-否，1-是
    private int page_total; //  int 一共有多少页

    /**
     * Returns the raw string, so a check such as "1".equals(getHasmore()) also copes with null.
     */
    public String getHasmore() {
        return hasmore;
    }

    /**
     * Defaults to 0 when the value is never set.
     */
    public int getPage_total() {
        return page_total;
    }

    public static class GetStroeListData extends BaseData {
        private List<ItemForStoreList> store_lbs_list;

        /**
         * The getter name differs from the field: getStore_list returns store_lbs_list.
         */
        public List<ItemForStoreList> getStore_list() {
            return store_lbs_list;
        }
    }

}
