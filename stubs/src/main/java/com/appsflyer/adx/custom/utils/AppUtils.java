// Stand-in for the outside rate-dialog service (the "rate this app" prompt); the real SDK cannot be had.
package com.appsflyer.adx.custom.utils;

import android.app.Activity;

/**
 * Rate prompt. The stand-in never shows a prompt.
 */
public final class AppUtils {
    private AppUtils() {
    }

    public static void showRate(Activity activity) {
    }
}
