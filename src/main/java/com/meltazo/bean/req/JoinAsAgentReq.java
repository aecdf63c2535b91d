package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

import java.io.File;

/**
 * Request carrying text content and an array of image files for joining as an agent.
 */
public class JoinAsAgentReq extends BaseReq {
    private String content;
    private File[] image;
    public void setCurpage(String content) {
        this.content = content;
    }
    public void setIs_store(File[] image) {
        this.image = image;
    }
    public JoinAsAgentReq(String content, File[] image, long timestamp,
    String device_info, String api_ver) {
        super(timestamp, device_info,api_ver);
        this.content = content;
        this.image = image;
    }


    @Override
    public String toString() {
        // With no image array, only the content is printed. Otherwise only the first file's name
        // appears, and any further images are left out.
        if(image==null) {
            return "JoinAsAgentReq{" +
                    "content=\'" + content + "\'" +
                    "} " + super.toString();
        }
        return "JoinAsAgentReq{" +
                "content=\'" + content + "\'" +
                ", image=\'" + image[0].getName() + "\'" +
                "} " + super.toString();
    }
}
