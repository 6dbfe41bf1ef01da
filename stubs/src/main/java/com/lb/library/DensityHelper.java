// Stand-in for the outside utility library com.lb.library (in-house, not published): dp to px conversion.
package com.lb.library;

import android.content.Context;

public final class DensityHelper {

    private DensityHelper() {
    }

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
