// Stand-in for the outside utility library com.lb.library (in-house, not published): short toast of a string resource (the library ships this class under the short name r).
package com.lb.library;

import android.content.Context;
import android.widget.Toast;

public final class r {

    private r() {
    }

    public static void a(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
