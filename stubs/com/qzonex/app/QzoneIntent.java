package com.qzonex.app;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the host's intent factory. newIntent names a host screen by type (9 friend picker,
 * 10 photo filter, 11 privacy picker, 12 photo picker) with the action ACTION_PREFIX + type; the
 * host's screens answer with the EXTRA_* results.
 */
public class QzoneIntent {

    public static final String ACTION_PREFIX = "com.qzonex.intent.action.";

    public static final String EXTRA_LOCAL_MAX_COUNT = "QzoneIntent.extra.LOCAL_MAX_COUNT";
    public static final String EXTRA_LOCAL_OUT_IMAGES = "QzoneIntent.extra.LOCAL_OUT_IMAGES";
    public static final String EXTRA_NETWORK_OUT_IMAGE = "QzoneIntent.extra.NETWORK_OUT_IMAGE";
    public static final String EXTRA_NETWORK_OUT_IMAGE_DATA = "QzoneIntent.extra.NETWORK_OUT_IMAGE_DATA";

    public static Intent newIntent(Context context, int type) {
        return new Intent(ACTION_PREFIX + type);
    }
}
