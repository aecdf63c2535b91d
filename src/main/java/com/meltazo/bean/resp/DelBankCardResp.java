/*
 * Response whose payload carries a single id string, readable through a getter and printed by
 * toString along with the BaseData fields.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;

public class DelBankCardResp extends BaseResp<DelBankCardResp.DelBankCardData> {
    public static class DelBankCardData extends BaseData {
        /**
         * There is no setter or initializer here, so it is null until set from outside the class.
         */
        private String id;

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            // Quotes the id so that an empty value and null can be told apart in the output.
            return "DelBankCardData{" +
                    "id='" + id + '\'' +
                    "} " + super.toString();
        }
    }
}
