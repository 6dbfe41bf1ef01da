// Stand-in for the outside analytics SDK (session pause/resume); nothing is recorded or sent.
package com.d.a;

import android.content.Context;

public final class b {
    private b() {
    }

    /** Session pause (called from onPause). */
    public static void a(Context context) {
    }

    /** Session resume (called from onResume). */
    public static void b(Context context) {
    }
}
