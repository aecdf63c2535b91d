package com.meltazo.entity;

import java.util.List;

/**
 * Wraps message_list, which is null until set, so check it before iterating.
 */
public class DataForSystemMessage {
    private List<ItemForSystemMessage> message_list;

    public List<ItemForSystemMessage> getMessage_list() {
        return message_list;
    }

    public void setMessage_list(List<ItemForSystemMessage> message_list) {
        this.message_list = message_list;
    }
}
