/*
 * Paged store response: a boolean hasmore and an int page_total sit on the response, while the
 * Store list in the payload starts out empty.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;
import com.meltazo.bean.Store;

import java.util.ArrayList;
import java.util.List;

public class StoreListResp extends BaseResp<StoreListResp.StoreListRespData> {
    /**
     * Defaults to false when never set, and is read through hasmore() rather than a getter.
     */
    private boolean hasmore;
    private int page_total;

    public boolean hasmore(){
        return hasmore;
    }

    /**
     * Returns 0 if the value was never set.
     */
    public int getPage_total(){
        return page_total;
    }

    public static class StoreListRespData extends BaseData {
        /**
         * Initialized empty, so a fresh payload returns an empty list, not null.
         */
        private List<Store> store_list = new ArrayList<Store>();

        public List<Store> getStore_list() {
            return store_list;
        }
    }
}
