// Stand-in for the Baidu map SDK's BaiduMapNavigation (hands navigation to the Baidu Map app):
// that app is not on this device, so it always reports so (the caller then offers to install it).
package com.baidu.mapapi.navi;

import android.content.Context;

public class BaiduMapNavigation {

    public static boolean openBaiduMapNavi(NaviParaOption option, Context context) {
        throw new BaiduMapAppNotSupportNaviException("Baidu Map app is not installed");
    }
}
