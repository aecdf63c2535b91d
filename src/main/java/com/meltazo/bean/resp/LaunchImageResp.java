package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;

/**
 * Response whose payload holds two public strings, start_page_ios and start_page_android, one for
 * each platform.
 */
public class LaunchImageResp extends BaseResp<LaunchImageResp.LaunchImageData> {

    public class LaunchImageData extends BaseData {

        /**
         * Both fields are public with no initializer, so each is null unless assigned.
         */
        public String start_page_ios;
        public String start_page_android;

    }

}
