// Stand-in for the outside push-notification service; no notification is ever scheduled.
package com.pelsatix.push;

import android.content.Context;

/**
 * The stand-in keeps the configuration it is given but always reports not initialised, so the
 * application's attachBaseContext always attaches its base context.
 */
public final class PushManager {
    private static final PushManager instance = new PushManager();
    private PushConfig config;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    public boolean isInitialized() {
        return false;
    }

    public void init(Context context, PushConfig pushConfig) {
        config = pushConfig;
    }
}
