// Stand-in for the outside privacy-policy dialog service; the real SDK cannot be had.
package com.pelsatix.privacy;

import android.app.Activity;

/**
 * Privacy dialog. The stand-in never needs to show it; show() counts as agreed at once.
 */
public final class PrivacyPolicy {
    private PrivacyPolicy() {
    }

    public static boolean needShow(Activity activity) {
        return false;
    }

    public static void show(Activity activity, PrivacyPolicyListener listener) {
        if (listener != null)
            listener.onAgree();
    }
}
