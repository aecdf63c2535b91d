/*
 * Response whose payload holds a Banner list named home_list, created empty and exposed through
 * getList.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.Banner;
import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;

import java.util.ArrayList;
import java.util.List;

public class HomeBannerResp extends BaseResp<HomeBannerResp.HomeBannerRespData> {

    public static class HomeBannerRespData extends BaseData {
        /**
         * Starting with an empty list means that a newly built HomeBannerRespData returns an empty
         * list, not null.
         */
        private List<Banner> home_list = new ArrayList<Banner>();

        /**
         * The getter name differs from the field: getList returns home_list.
         */
        public List<Banner> getList() {
            return home_list;
        }

        @Override
        public String toString() {
            // Labels the field as list, not home_list, in the output.
            return "HomeBannerRespData{" +
                    "list=" + home_list +
                    "} " + super.toString();
        }
    }
}
