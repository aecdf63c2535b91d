/*
 * Request naming one goods item through its public goods_id field, which has no setter.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class GoodsDetailReq extends BaseReq {
    public String goods_id;

    public GoodsDetailReq(long timeStamp, String sign, String key) {
        super(timeStamp, sign, key);
    }
}
