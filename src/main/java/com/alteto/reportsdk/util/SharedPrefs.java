/*
 * Stores boolean flags in the private "tongji" preferences file. commit writes synchronously
 * before returning.
 */
package com.alteto.reportsdk.util;

import android.content.Context;

public class SharedPrefs {

    public static void saveBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences("tongji", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static Boolean getBoolean(Context context, String key, Boolean defValue) {
        return context.getSharedPreferences("tongji", Context.MODE_PRIVATE).getBoolean(key, defValue);
    }
}
