/*
 * Wraps the private preferences file named qianxun. Each getSharedPreferences call makes a new
 * wrapper, but Android returns the same cached SharedPreferences for that name, so all wrappers
 * see one set of values.
 */
package com.cyrarix.qianxun.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的 SharedPreferences
 */
public class SPUtil {
    private final SharedPreferences mPreferences;

    private SPUtil(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public static SPUtil getSharedPreferences(Context context) {
        return new SPUtil(context.getSharedPreferences("qianxun", Context.MODE_PRIVATE));
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background. A read right after
        // sees the new value, though the disk write may finish later.
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
