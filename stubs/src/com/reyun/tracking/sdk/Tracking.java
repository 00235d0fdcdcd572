package com.reyun.tracking.sdk;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

/**
 * Stand-in for the reyun tracking service: each call logs its arguments under "Tracking";
 * getDeviceId gives the device's ANDROID_ID from the context given to init.
 */
public class Tracking {

    private static Context context;

    public static void initWithKeyAndChannelId(Context ctx, String appKey, String channelId) {
        context = ctx;
        Log.i("Tracking", "init " + appKey + " " + channelId);
    }

    public static void setDebugMode(boolean debug) {
        Log.i("Tracking", "debug " + debug);
    }

    public static void setRegisterWithAccountID(String accountId) {
        Log.i("Tracking", "register " + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        Log.i("Tracking", "login " + accountId);
    }

    public static void setPaymentStart(String orderNo, String payType, String currency, float amount) {
        Log.i("Tracking", "paymentStart " + orderNo + " " + payType + " " + currency + " " + amount);
    }

    public static void setPayment(String orderNo, String payType, String currency, float amount) {
        Log.i("Tracking", "payment " + orderNo + " " + payType + " " + currency + " " + amount);
    }

    public static void exitSdk() {
        Log.i("Tracking", "exit");
    }

    /**
     * Reads ANDROID_ID through the context saved by initWithKeyAndChannelId, so a call before init
     * throws NullPointerException.
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
