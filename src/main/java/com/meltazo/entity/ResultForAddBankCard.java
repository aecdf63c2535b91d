/*
 * Wraps the add-bank-card response, whose datas object extends BaseData and adds a single id
 * string.
 */
package com.meltazo.entity;

import com.meltazo.bean.BaseData;

public class ResultForAddBankCard {
    private DataForAddBankCard datas;

    public DataForAddBankCard getDatas() {
        return datas;
    }

    public static class DataForAddBankCard extends BaseData {
        private String id;

        public String getId() {
            return id;
        }
    }
}
