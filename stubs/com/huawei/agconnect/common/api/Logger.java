// Stand-in for Huawei AGConnect (com.huawei.agconnect), which no public registry serves.
// a: debug, b: error, c: info; the field a logs a throwable with its message.
package com.huawei.agconnect.common.api;

import android.util.Log;

public class Logger {
    public static final Logger a = new Logger();

    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void b(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void c(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void a(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
