/*
 * Writes info logs under one fixed tag, prefixed with the class's simple name.
 */
package com.alteto.reportsdk.util;

import android.util.Log;

public class Logger {

    public static void log(Class cls, String str) {
        if (cls == null) {
            Log.i("JDSDKLOG --> TAG", " 不知道哪个类 --> " + str);
        } else {
            Log.i("JDSDKLOG --> TAG", cls.getSimpleName() + " --> " + str);
        }
    }
}
