package com.qzonex.component.report.click;

import android.util.Log;

/**
 * Stand-in for the host's click statistics: reports are written to the log, nothing is sent.
 */
public class ClickReport {

    private static final ClickReport sInstance = new ClickReport();

    public static ClickReport g() {
        return sInstance;
    }

    public void report(String action, String subAction, String reserve) {
        Log.i("ClickReport", action + "/" + subAction + "/" + reserve);
    }
}
