/*
 * Response listing the member's bank cards. Each item exposes id, bank name, account number and
 * card type, all as strings with getters only.
 */
package com.meltazo.entity;

import java.util.ArrayList;
import java.util.List;

public class ResultForMyBankCard {
    private DataForMyBankCard datas;

    public DataForMyBankCard getDatas() {
        return datas;
    }

    public static class DataForMyBankCard {
        /**
         * Starts as an empty list rather than null, so iterating bank_list is safe when nothing
         * replaces it.
         */
        private List<ItemForMyBankList> bank_list = new ArrayList<ItemForMyBankList>();

        public List<ItemForMyBankList> getBank_list() {
            return bank_list;
        }

        public static class ItemForMyBankList {
            private String id;
            private String bank_name;
            private String account_no;
            /**
             * "1" 信用卡, "2" 储蓄卡
             */
            private String card_type;

            public String getId() {
                return id;
            }

            public String getBank_name() {
                return bank_name;
            }

            public String getAccount_no() {
                return account_no;
            }

            public String getCard_type() {
                return card_type;
            }
        }
    }
}
