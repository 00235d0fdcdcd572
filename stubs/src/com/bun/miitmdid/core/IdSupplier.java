package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * Stand-in for the MSA device-id service's OAID: a UUID derived from the device's ANDROID_ID,
 * so each device has its own, stable OAID.
 */
public class IdSupplier {

    public static String getOAID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes()).toString();
    }
}
