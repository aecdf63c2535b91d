/*
 * Response whose payload carries a single count value, held as a string.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;

public class GetRecommendCountResp extends BaseResp<GetRecommendCountResp.GetRecommendCountData>{

    public class GetRecommendCountData extends BaseData{

        private String count; //string 推荐总人数

        /**
         * Returns text, so callers parse it before doing any numeric use.
         */
        public String getCount() {
            return count;
        }
    }

}
