/*
 * Immutable holder for the outcome of one HttpRequest call. The code and message come from the
 * server, and the data is typed by the call: String for requests, File for downloads.
 */
package com.meltazo.http;

/**
 * 一次HTTP请求的结果: 响应码, 响应消息和数据
 */
public class HttpResult<T> {
    private int responseCode;
    private String responseMessage;
    /**
     * Null whenever HttpRequest did not read a body, which is the case for every non-200 reply.
     */
    private T responseData;

    public HttpResult(int responseCode, String responseMessage, T responseData) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.responseData = responseData;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public T getResponseData() {
        return responseData;
    }
}
