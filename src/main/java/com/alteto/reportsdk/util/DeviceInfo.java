/*
 * Gathers device, SIM, display and clock details for report payloads. The imei and imsi values are
 * cached in static fields after the first lookup, including an empty result, so later calls skip
 * TelephonyManager. The other getters query the system each time.
 */
package com.alteto.reportsdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DeviceInfo {

    private static String imeiCache = null;

    private static String imsiCache = null;

    /**
     * get deviceId
     */
    public static String getImei(Context context) {
        String imei = "";
        if (imeiCache != null) {
            imei = imeiCache;
        } else {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getImei is there from API 26; from API 29 an ordinary app gets a SecurityException
            try {
                // On API 26+ getImei is used. If it throws, or either call returns null, the value
                // falls back to ANDROID_ID below.
                imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            } catch (SecurityException e) {
                imei = null;
            }
            if (imei == null) {
                imei = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            // Masks the all-zero id and emulator builds. For example, Build.MODEL "sdk" yields
            // "000000" whatever the real value.
            if ("000000000000000".equals(imei) || "sdk".equalsIgnoreCase(Build.MODEL)) {
                imei = "000000";
            }
            if (TextUtils.isEmpty(imei)) {
                imei = "";
            }

            // An empty result is cached too, so the lookup is not retried for the life of the
            // process.
            imeiCache = imei;
        }
        return imei;
    }
    /**
     * get AndroidId
     */
    public static String getAndroidId(Context context) {
        String android_id = Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(android_id)) {
            android_id = "";
        }
        return android_id;
    }

    /**
     * 获得手机国际识别码
     */
    public static String getImsi(Context context) {
        String imsi = "";
        if (imsiCache != null) {
            imsi = imsiCache;
        } else {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String subscriberId;
            try {
                // Without permission this throws, and the value becomes "" below.
                subscriberId = tm.getSubscriberId();
            } catch (SecurityException e) {
                subscriberId = null;
            }

            if (subscriberId == null) {
                subscriberId = "";
            }

            imsi = subscriberId;

            // Caps the value at 15 characters. A 17-character id keeps only its first 15.
            if (imsi.length() > 15) {
                imsi = imsi.substring(0, 15);
            }
            imsiCache = imsi;
        }
        return imsi;
    }

    /**
     * get time
     */
    public static String getTimestamp() {
        // Local time with no zone in the text. A new formatter is made per call because
        // SimpleDateFormat is not thread-safe.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format1.format(new Date());

    }

    /**
     * get operator
     */
    public static String getOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = telephonyManager.getSimOperatorName();
        // An empty name becomes "unknown", but null is returned unchanged.
        if (operatorName != null && operatorName.equals("")) {
            operatorName = "unknown";
        }
        return operatorName;
    }

    /**
     * get resolution
     */
    public static String getResolution(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        // Width then height in pixels, such as "1080*1920".
        return metric.widthPixels + "*"
                + metric.heightPixels;
    }

    //get time zone
    public static String getTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        // Long display name of the default zone in the default locale, not a zone id.
        return timeZone.getDisplayName();
    }


}
