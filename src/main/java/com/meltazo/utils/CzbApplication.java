/*
 * Holds process-wide state shared by screens through the Application object: the app config, a
 * login flag, the last active time, the latest location, the running main screen, and the WeChat
 * API with its callback listener. onCreate initialises push and creates the location client, then
 * takes a first location. The config and the WeChat API are created lazily on first get. Nothing
 * is persisted here, so the login flag, listener and main screen start empty again in a new
 * process.
 */
package com.meltazo.utils;

import android.app.Activity;
import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.cybezo.BuildConfig;
import com.meltazo.bean.AppConfigData;
import com.meltazo.wxpayutil.OnWxCallbackListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用全局状态：配置数据、登录标记、当前位置、主界面、微信支付
 */
public class CzbApplication extends Application {

    private AppConfigData configData;
    private boolean userHasLogoned = false;
    /** 最后活跃时间 */
    private long lastActiveTime;

    private LocationClient locationClient;
    private BDLocation currentLocation;

    /** 正在运行的主界面，未打开时为null */
    private Activity mainActivity;

    private IWXAPI iwxapi;
    private OnWxCallbackListener onWxCallbackListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // 推送
        JPushInterface.init(this);
        // 定位
        locationClient = new LocationClient(this);
        // The location client has to exist before this call, since refreshCurrentLocation reads
        // from it.
        refreshCurrentLocation();
    }

    /**
     * 配置数据；未设置时（如进程重建后）从已下载的配置文件读取
     */
    public AppConfigData getConfigData() {
        if (configData == null) {
            configData = PublicUtils.loadAppConfigData(this);
        }
        return configData;
    }

    public void setConfigData(AppConfigData configData) {
        this.configData = configData;
    }

    public boolean ifUserHasLogoned() {
        return userHasLogoned;
    }

    public void setIfUserHasLogoned(boolean userHasLogoned) {
        this.userHasLogoned = userHasLogoned;
    }

    public void setLastActiveTime(long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    /**
     * 最近一次定位结果，可能为null
     */
    public BDLocation getCurrentLocation() {
        return currentLocation;
    }

    /**
     * 重新定位
     */
    public void refreshCurrentLocation() {
        // Only takes the client's last known fix and starts no new request, so the result can be
        // stale or null.
        currentLocation = locationClient.getLastKnownLocation();
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(Activity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public IWXAPI getIWXAPI() {
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(this, BuildConfig.WX_APP_ID);
            // Registration runs once, together with creation, because the instance is then cached
            // in iwxapi.
            iwxapi.registerApp(BuildConfig.WX_APP_ID);
        }
        return iwxapi;
    }

    public OnWxCallbackListener getOnWxCallbackListener() {
        return onWxCallbackListener;
    }

    public void setOnWxCallbackListener(OnWxCallbackListener onWxCallbackListener) {
        this.onWxCallbackListener = onWxCallbackListener;
    }
}
