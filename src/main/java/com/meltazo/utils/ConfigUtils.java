/*
 * Static helpers that keep app-wide settings in the "app_config" preference file: a one-shot
 * first-run flag, the remember-password switch and a remote config file URL.
 */
package com.meltazo.utils;

import android.content.Context;

public class ConfigUtils {

    private static final String APP_CONFIG_SP_FILE = "app_config";
    private static final String SP_KEY_FIRST_RUN = "app_first_run";
    /** 是否记住密码 */
    private static final String SP_KEY_REMEMBER_USER = "remember_user";
    /** remote config file name */
    private static final String SP_KEY_CONFIG_FILE = "config_file";

    /**
     * Private so the class is used only through its static methods.
     */
    private ConfigUtils() {

    }

    /**
     * 是否第一次运行
     * 
     * @param context
     * @return 是 true/ 否 false
     */
    public static boolean isFirstRun(Context context) {
        boolean isFirstRun = false;
        SharedPrefHelper sharedPrefHelper = getSharedPreHelper(context);
        // Reading the flag consumes it: the default true is returned once and false is then saved,
        // so only the first call after the file is created reports a first run.
        if (sharedPrefHelper.getBoolean(SP_KEY_FIRST_RUN, true)) {
            isFirstRun = true;
            sharedPrefHelper.saveBoolean(SP_KEY_FIRST_RUN, false);
        }
        return isFirstRun;
    }

    /**
     * 是否记住密码
     * 
     * @param context
     * @return 记住true
     */
    public static boolean isRememberUser(Context context) {
        // 是否记住密码
        return getSharedPreHelper(context).getBoolean(SP_KEY_REMEMBER_USER, false);
    }

    /**
     * 设置记住密码
     * 
     * @param context
     * @param isRemember
     */
    public static boolean setRememberUser(Context context, boolean isRemember) {
        // 是否记住密码
        return getSharedPreHelper(context).saveBoolean(SP_KEY_REMEMBER_USER, isRemember);
    }

    public static boolean saveConfigFile(Context context, String configFileUrl) {
        return getSharedPreHelper(context).saveString(SP_KEY_CONFIG_FILE, configFileUrl);
    }

    public static String getConfigFile(Context context) {
        // Returns an empty string when no URL was ever saved.
        return getSharedPreHelper(context).getString(SP_KEY_CONFIG_FILE, "");
    }

    private static SharedPrefHelper getSharedPreHelper(Context context) {
        // A fresh helper on the same file is created for each call, so no instance state is shared
        // between calls.
        return SharedPrefHelper.newInstance(context, APP_CONFIG_SP_FILE);

    }
}
