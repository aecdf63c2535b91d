/*
 * Generic response envelope with a numeric code, a message and a datas payload of type T, where
 * each subclass fixes T to its own data class. datas has a getter but no setter.
 */
package com.meltazo.bean;

/**
 * 响应基类: code, msg, datas. 子类自己声明login, key, hasmore, page_total等字段
 */
public class BaseResp<T> {
    private int code;
    private String msg;
    private T datas;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getDatas() {
        return datas;
    }

    @Override
    public String toString() {
        return "BaseResp{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", datas=" + datas +
                '}';
    }
}
