/*
 * Keeps a single boolean flag in a private SharedPreferences file, reached through one lazily
 * created instance per process.
 */
package com.norvoza.meddler.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    private SharedPreferences mPreferences;
    private static final String PREF_NAME = "MyPreferences";
    private static final String IS_PERMISSION_GRANTED = "isPermissionGranted";
    private static PreferenceHelper mInstance;

    /**
     * The first caller's context opens the preferences; contexts passed in later calls are
     * ignored.
     */
    public static PreferenceHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PreferenceHelper(context);
        }
        return mInstance;
    }

    private PreferenceHelper(Context context) {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isPermissionGranted() {
        // Reads false until setPermission has been called.
        return mPreferences.getBoolean(IS_PERMISSION_GRANTED, false);
    }

    public void setPermission(boolean enable) {
        // commit writes synchronously, so the value is stored before this returns.
        mPreferences.edit().putBoolean(IS_PERMISSION_GRANTED, enable).commit();
    }
}
