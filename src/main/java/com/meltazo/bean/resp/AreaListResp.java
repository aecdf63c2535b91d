/*
 * Response whose payload wraps an area_list of AreaData entries inside a BaseData subclass.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.AreaData;
import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;

import java.util.ArrayList;

public class AreaListResp extends BaseResp<AreaListResp.AreaListData> {

    /**
     * An inner (non-static) class, so each instance is tied to an enclosing AreaListResp.
     */
    public class AreaListData extends BaseData {
        /**
         * Public, with no initializer, so it is null until something assigns it.
         */
        public ArrayList<AreaData> area_list;
    }

}
