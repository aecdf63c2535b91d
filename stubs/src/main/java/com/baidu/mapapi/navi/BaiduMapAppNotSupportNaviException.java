// Stand-in for the Baidu map SDK's exception: the Baidu Map app is not installed or too old.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends RuntimeException {

    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
