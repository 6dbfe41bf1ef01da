// Stand-in for the outside utility library com.lb.library (in-house, not published): dp to px conversion.
package com.lb.library;

import android.content.Context;

public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
