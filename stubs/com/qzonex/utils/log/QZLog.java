package com.qzonex.utils.log;

import android.util.Log;

/**
 * Stand-in for the host's logger, over android.util.Log.
 */
public class QZLog {

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
