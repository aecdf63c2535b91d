/*
 * Response whose payload wraps one Store, exposed under a camel-case getter.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;
import com.meltazo.bean.Store;

public class GetStoreInfoResp extends BaseResp<GetStoreInfoResp.GetStoreInfoData>{

    public class GetStoreInfoData extends BaseData {

        private Store store_info;

        /**
         * The getter name differs from the field: getStoreInfo returns store_info.
         */
        public Store getStoreInfo() {
            return store_info;
        }
    }

}
