/*
 * Response whose payload exposes a list of OilCard entries through a getter only.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;
import com.meltazo.bean.OilCard;

import java.util.List;

public class OilCardListResp  extends BaseResp<OilCardListResp.OilCardListData> {

    public static class OilCardListData extends BaseData {

        /**
         * Has no initializer, so it reads as null rather than empty when absent.
         */
        private List<OilCard> list;

        public List<OilCard> getList() {
            return list;
        }
    }
}
