/*
 * Page of system messages: a DataForSystemMessage payload plus the hasmore flag kept as a string.
 */
package com.meltazo.entity;

public class ResultForSystemMessage {
    private String hasmore;

    private DataForSystemMessage datas;

    public DataForSystemMessage getDatas() {
        return datas;
    }

    public String getHasmore() {
        return hasmore;
    }
}
