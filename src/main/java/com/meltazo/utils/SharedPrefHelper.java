/*
 * Wraps one named private SharedPreferences file per instance, opened either by file name or for
 * the member info cache. Each save commits synchronously and returns whether the write succeeded;
 * remove also commits but ignores the result.
 */
package com.meltazo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写封装
 */
public class SharedPrefHelper {

    private static final String SP_FILE_MEMBER_INFO_CACHE = "member_info_cache";

    private final SharedPreferences mSp;

    private SharedPrefHelper(Context context, String spFileName) {
        mSp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
    }

    public static SharedPrefHelper newInstance(Context context, String spFileName) {
        return new SharedPrefHelper(context, spFileName);
    }

    /**
     * 会员信息缓存（如头像时间）
     */
    public static SharedPrefHelper newMemberInfoCacheInstance(Context context) {
        return new SharedPrefHelper(context, SP_FILE_MEMBER_INFO_CACHE);
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public boolean saveString(String key, String value) {
        return mSp.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    public boolean saveBoolean(String key, boolean value) {
        return mSp.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return mSp.getInt(key, defValue);
    }

    public boolean saveInt(String key, int value) {
        return mSp.edit().putInt(key, value).commit();
    }

    public void remove(String key) {
        mSp.edit().remove(key).commit();
    }

    /**
     * 头像地址对应的保存时间；没有时保存 defValue 并返回它
     */
    public long getAvatarTime(String avatarUrl, long defValue) {
        // A missing entry is stored with defValue, so later calls return that stored value even
        // when given a different default. For example, a first call with 100 stores and returns
        // 100, and a later call with 200 still returns 100.
        if (!mSp.contains(avatarUrl)) {
            mSp.edit().putLong(avatarUrl, defValue).commit();
            return defValue;
        }
        return mSp.getLong(avatarUrl, defValue);
    }
}
