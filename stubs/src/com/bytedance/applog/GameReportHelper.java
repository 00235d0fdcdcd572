/*
 * Events only go to the Android log under "AppLog"; unlike the real SDK, nothing reaches the
 * applog service.
 */
package com.bytedance.applog;

import android.util.Log;

/**
 * Stand-in for the applog game events: each call logs its arguments under "AppLog".
 */
public class GameReportHelper {

    public static void onEventRegister(String method, boolean success) {
        Log.i("AppLog", "register " + method + " " + success);
    }

    public static void onEventLogin(String method, boolean success) {
        Log.i("AppLog", "login " + method + " " + success);
    }

    public static void onEventCheckOut(String type, String name, String id, int num, boolean virtualCurrency,
                                       String currencyType, String currency, boolean success, int amount) {
        Log.i("AppLog", "checkOut " + type + " " + name + " " + id + " " + num + " " + virtualCurrency + " "
                + currencyType + " " + currency + " " + success + " " + amount);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        Log.i("AppLog", "purchase " + type + " " + name + " " + id + " " + num + " " + channel + " "
                + currency + " " + success + " " + amount);
    }
}
