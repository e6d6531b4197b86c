package com.tencent.component.plugin;

import android.content.Context;

/**
 * Stand-in for the host's plug-in manager. It keeps the host application's context, the global
 * context that plug-ins and the host's services (the cache database among them) work in.
 */
public class PluginManager {

    private static PluginManager sInstance;

    private final Context mGlobalContext;

    private PluginManager(Context context) {
        mGlobalContext = context.getApplicationContext();
    }

    public static synchronized PluginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PluginManager(context);
        }
        return sInstance;
    }

    public Context getGlobalContext() {
        return mGlobalContext;
    }
}
