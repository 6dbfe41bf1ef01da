// Stand-in for the outside utility library com.lb.library (in-house, not published): screen size in pixels.
package com.lb.library;

import android.content.Context;

public final class ScreenHelper {

    private ScreenHelper() {
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
