/*
 * Paged store response in which hasmore and page_total live on the response while the
 * ItemForStoreList entries sit in the payload.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;
import com.meltazo.entity.ItemForStoreList;

import java.util.List;

public class GetStoreListResp extends BaseResp<GetStoreListResp.GetStroeListData> {

    private String hasmore; // string 是否还有更多，0-否，1-是
    private int page_total; //  int 一共有多少页

    /**
     * Returns the raw string, so "1".equals(getHasmore()) also handles a null value.
     */
    public String getHasmore() {
        return hasmore;
    }

    /**
     * Reads 0 if the value was never set.
     */
    public int getPage_total() {
        return page_total;
    }

    public static class GetStroeListData extends BaseData {
        /**
         * Has no initializer, so it is null when absent rather than empty.
         */
        private List<ItemForStoreList> store_list;

        public List<ItemForStoreList> getStore_list() {
            return store_list;
        }
    }

}
