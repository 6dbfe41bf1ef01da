// Stand-in for the outside utility library com.lb.library (in-house, not published): dp to px conversion.
package com.lb.library;

import android.content.Context;

public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
