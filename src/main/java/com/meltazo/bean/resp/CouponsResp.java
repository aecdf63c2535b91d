/*
 * Response whose payload holds a list of Coupons, created empty so that a freshly built
 * CouponsData returns an empty list rather than null.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;
import com.meltazo.bean.Coupons;

import java.util.ArrayList;
import java.util.List;

public class CouponsResp extends BaseResp<CouponsResp.CouponsData> {

    public static class CouponsData extends BaseData {

        /**
         * The eager empty list gives callers a non-null default when nothing fills it.
         */
        private List<Coupons> list = new ArrayList<Coupons>();

        public List<Coupons> getList() {
            return list;
        }

        @Override
        public String toString() {
            // Appends the BaseData string after the list so both levels appear in the output.
            return "CouponsData{" +
                    "list=" + list +
                    "} " + super.toString();
        }
    }

}
