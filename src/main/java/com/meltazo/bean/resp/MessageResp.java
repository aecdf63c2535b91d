/*
 * Response whose payload holds a public my_list of MessageData entries.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;
import com.meltazo.bean.MessageData;

import java.util.ArrayList;

/**
 * 消息列表接口
 */
public class MessageResp extends BaseResp<MessageResp.MessageListData> {

    /**
     * An inner (non-static) class, so each instance is tied to an enclosing MessageResp.
     */
    public class MessageListData extends BaseData {
        /**
         * Public and without an initializer, so it is null until assigned.
         */
        public ArrayList<MessageData> my_list;
    }

}
