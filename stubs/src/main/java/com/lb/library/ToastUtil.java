// Stand-in for the outside utility library com.lb.library (in-house, not published): short toast of a string resource.
package com.lb.library;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
