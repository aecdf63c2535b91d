/*
 * Holds a long t, a token and a key, set through constructors or setters. There are no getters, so
 * toString is the only read-back inside the class.
 */
package com.meltazo.bean;

public class BaseReq {
    private long t;
    private String token;
    private String key;

    /**
     * Leaves t at 0, and token and key null.
     */
    public BaseReq() {

    }

    public BaseReq(long t, String token) {
        this.t = t;
        this.token = token;
    }

    public BaseReq(long t, String token, String key) {
        this.t = t;
        this.token = token;
        this.key = key;
    }

    public void setT(long t) {
        this.t = t;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return "BaseReq{" +
                "t=" + t +
                ", token='" + token + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}
