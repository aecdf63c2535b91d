package com.meltazo.bean;

/**
 * 消息实体类
 */
public class MessageData {
    /**
     * Public mutable fields; getters only for what the message list shows. Every value, including ids, times and flags, is a
     * String and may be null.
     */
    public String message_id;
    public String message_parent_id;
    public String message_title;
    public String message_time;
    public String message_update_time;
    public String message_body;
    public String from_member_id;
    public String to_member_id;
    public String message_state;
    public String read_member_id;
    public String del_member_id;
    public String message_type;
    public String from_member_name;
    public String to_member_name;
    public String message_ismore;
    public String message_open;

    public String getMessage_time() {
        return message_time;
    }

    public String getMessage_body() {
        return message_body;
    }

    public String getFrom_member_name() {
        return from_member_name;
    }

    public String getMessage_open() {
        return message_open;
    }
}
