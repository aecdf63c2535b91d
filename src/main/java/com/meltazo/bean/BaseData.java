/*
 * Base for response data objects, carrying an error string and a message through getters only,
 * with a toString for logging.
 */
package com.meltazo.bean;

/**
 * datas的基类: error为业务错误信息, msg为提示信息
 */
public class BaseData {
    private String error;
    private String msg;

    public String getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "BaseData{" +
                "error='" + error + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
