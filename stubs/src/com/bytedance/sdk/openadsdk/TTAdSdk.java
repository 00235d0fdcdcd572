package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the reward-ad service's entry point.
 */
public class TTAdSdk {

    private static final TTAdManager manager = new TTAdManager();

    /**
     * Only logs the app id and name, unlike the real SDK, which starts the ad service.
     */
    public static void init(Context context, TTAdConfig config) {
        Log.i("TTAdSdk", "init " + config.appId + " " + config.appName);
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
