package com.syteria.runtime.utils;

import android.util.Log;

/**
 * Stand-in for the host's logger, over android.util.Log.
 */
public class QZLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
