/*
 * Response whose payload holds a single FilterProperties object under property_list, exposed
 * read-only.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;
import com.meltazo.bean.FilterProperties;

public class PropertiesFilterResp extends BaseResp<PropertiesFilterResp.InsuranceFilterData> {

    public static class InsuranceFilterData extends BaseData {

        /**
         * Despite the name, it holds one FilterProperties instance, not a collection.
         */
        private FilterProperties property_list;

        public FilterProperties getProperty_list() {
            return property_list;
        }
    }
}
