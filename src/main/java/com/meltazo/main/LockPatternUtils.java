package com.meltazo.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LockPatternUtils {
	public static String loginKey = "login_key";

	public LockPatternUtils() {
	}

	/**
	 * Save a lock pattern.
	 * 
	 * @param context
	 *            The context used to access the preferences.
	 * @param key
	 *            The preference key.
	 * @param locks
	 *            The pattern to save.
	 */
	public static void saveLockPattern(Context context, String key,
			String locks) {

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sharedPreferences.edit();

		edit.putString(key, locks);

		edit.commit();
	}

	/**
	 * Retrieve a lock pattern.
	 * 
	 * @return The pattern, or null if none is set.
	 */
	public static String getLockPattern(Context context, String key) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		return sharedPreferences.getString(key, null);
	}

	public static void setLogin(Context context, boolean isLogin) {

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sharedPreferences.edit();

		edit.putBoolean(loginKey, isLogin);

		edit.commit();
	}

	public static boolean isLogin(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean(loginKey, false);
	}
}
