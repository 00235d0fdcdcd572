package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the applog tracking service: logs its start under "AppLog".
 */
public class AppLog {

    public static void setEnableLog(boolean enable) {
        Log.i("AppLog", "enableLog " + enable);
    }

    public static void init(Context context, InitConfig config) {
        Log.i("AppLog", "init " + config.appId + " " + config.channel + " uri " + config.uriConfig + " play " + config.enablePlay);
    }
}
