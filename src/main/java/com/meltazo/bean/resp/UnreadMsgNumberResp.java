/*
 * Response type whose BaseResp payload is the inner UnreadMsgNumberData, which exposes one
 * read-only string, sum.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;

public class UnreadMsgNumberResp extends BaseResp<UnreadMsgNumberResp.UnreadMsgNumberData>{

    /**
     * Not static, so each instance needs an enclosing UnreadMsgNumberResp.
     */
    public class UnreadMsgNumberData extends BaseData{

        private String sum;

        public String getSum() {
            return sum;
        }

    }
}
