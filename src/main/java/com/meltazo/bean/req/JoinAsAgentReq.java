package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

import java.io.File;

/**
 * Request carrying text content and an image file for joining as an agent. Of the image array
 * given, the first file is kept: the multipart task sends String and File fields only.
 */
public class JoinAsAgentReq extends BaseReq {
    private String content;
    private File image;
    public void setContent(String content) {
        this.content = content;
    }
    public void setImage(File[] image) {
        this.image = image == null ? null : image[0];
    }
    public JoinAsAgentReq(String content, File[] image, long timestamp,
    String token, String key) {
        super(timestamp, token,key);
        this.content = content;
        this.image = image == null ? null : image[0];
    }


    @Override
    public String toString() {
        // With no image, only the content is printed.
        if(image==null) {
            return "JoinAsAgentReq{" +
                    "content=\'" + content + "\'" +
                    "} " + super.toString();
        }
        return "JoinAsAgentReq{" +
                "content=\'" + content + "\'" +
                ", image=\'" + image.getName() + "\'" +
                "} " + super.toString();
    }
}
