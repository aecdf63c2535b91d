/*
 * Upload response data that adds only an avatar string, with error and message inherited from
 * BaseData.
 */
package com.meltazo.entity;

import com.meltazo.bean.BaseData;

public class DataForUploadImage extends BaseData {
    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
