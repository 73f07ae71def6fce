/*
 * A process-wide singleton over one private preferences file, offering string get and put.
 */
package com.telmetor.bnf.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置，存放在 "bnf_prefs" 中。
 */
public class SharedPrefUtil {

	private static final String PREFS_NAME = "bnf_prefs";
	private static SharedPrefUtil mInstance;
	private final SharedPreferences mPrefs;

	private SharedPrefUtil(Context ctx) {
		mPrefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SharedPrefUtil getInstance(Context ctx) {
		if (mInstance == null)
			mInstance = new SharedPrefUtil(ctx.getApplicationContext());
		return mInstance;
	}

	/** 没有该项时为 null */
	public String getString(String key) {
		return mPrefs.getString(key, null);
	}

	public void putString(String key, String value) {
		// apply writes to disk in the background, but getString sees the new value at once.
		mPrefs.edit().putString(key, value).apply();
	}
}
