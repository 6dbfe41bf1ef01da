// Stand-in for the outside app-wall (cross-promotion) service; nothing is shown.
package com.pelsatix.appwall;

import android.content.Context;

public final class AppWallManager {
    private static final AppWallManager instance = new AppWallManager();
    private AppWallConfig config;

    private AppWallManager() {
    }

    public static AppWallManager getInstance() {
        return instance;
    }

    public void init(Context context, AppWallConfig appWallConfig) {
        config = appWallConfig;
    }
}
