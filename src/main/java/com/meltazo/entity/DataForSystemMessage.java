/*
 * Wraps a single list of MessageData entries under message_list. The setter stores, and the getter
 * returns, that same reference.
 */
package com.meltazo.entity;

import com.meltazo.bean.MessageData;

import java.util.List;

public class DataForSystemMessage {
    private List<MessageData> message_list;

    public List<MessageData> getMessage_list() {
        return message_list;
    }

    public void setMessage_list(List<MessageData> message_list) {
        this.message_list = message_list;
    }
}
