/*
 * Request holding one project_type, with a getter and a setter, built only with a timestamp, sign
 * and key.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class GetFilterPropertiesListReq extends BaseReq{
    private String project_type;
    public GetFilterPropertiesListReq(long timeStamp, String sign, String key) {
        super(timeStamp, sign, key);
    }

    public String getProject_type() {
        return project_type;
    }

    public void setProject_type(String project_type) {
        this.project_type = project_type;
    }
}
