// Stand-in for the outside utility library com.lb.library (in-house, not published): ends the app.
package com.lb.library;

import android.app.Activity;

public final class AndroidUtil {

    private AndroidUtil() {
    }

    /**
     * Ends the app by finishing the activity together with every activity of its task below it.
     */
    public static void end(Activity activity) {
        activity.finishAffinity();
    }
}
