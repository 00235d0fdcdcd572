package com.eldevex.jdsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK settings (token, user name, customer service, float state) kept in SharedPreferences.
 */
public class ConfigStore {

    private SharedPreferences preferences;

    private ConfigStore(Context context) {
        preferences = context.getSharedPreferences("jdsdk", Context.MODE_PRIVATE);
    }

    public static ConfigStore getInstance(Context context) {
        return new ConfigStore(context);
    }

    /**
     * Returns null when the key was never saved.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }
}
