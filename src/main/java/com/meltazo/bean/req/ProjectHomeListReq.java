/*
 * Request on BaseReq carrying a project type and a position; unlike most of the other requests
 * here it exposes getters as well as setters.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class ProjectHomeListReq extends BaseReq {

    /**
     * 项目类型ID
     */
    private String  project_type ;
    /**
     * 位置
     */
    private int position ;

    public ProjectHomeListReq(long timestamp, String token, String key) {
        super(timestamp, token,key);
    }


    public String getProject_type() {
        return project_type;
    }

    public void setProject_type(String project_type) {
        this.project_type = project_type;
    }

    public int getPosition() {
        return position;
    }

    /**
     * position is an int that starts at 0 and accepts any value, negatives included.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
