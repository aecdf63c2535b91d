package com.cybezo;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.chezubao";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "1.5.1";
  public static final String BUGLY_APPID = "YOUR_BUGLY_APP_ID";
  public static final String CONFIG_URL = "http://app.rental.example/appconfig/appConfig_android_1.5.1.json";
  public static final String HTTP_HOST = "http://app.rental.example/";
  public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
}
