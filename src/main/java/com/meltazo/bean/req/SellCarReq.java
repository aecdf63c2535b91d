/*
 * Request on BaseReq with a type and a content string. Both default to empty, so values that are
 * never set go out as empty text; the class does not override toString.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class SellCarReq extends BaseReq {


    /**
     * 类型
     */
    private String fb_type = "";

    /**
     * 内容
     */
    private String content= "";

    public SellCarReq()
    {
        super();
    }

    public SellCarReq(long timestamp, String token, String key) {
        super(timestamp, token,key);
    }


    public void setFb_type(String fb_type) {
        this.fb_type = fb_type;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
