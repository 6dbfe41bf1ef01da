/*
 * Holds constant flags for API levels 19, 21 and 23, so callers can branch on platform features
 * without comparing SDK_INT themselves.
 */
package net.sourceforge.ixvenex.helper;

import android.os.Build;

/**
 * Platform level checks, read once from Build.VERSION.SDK_INT.
 */
public final class SdkLevel {
    public static final boolean isKitKatOrLater = Build.VERSION.SDK_INT >= 19;
    public static final boolean isLollipopOrLater = Build.VERSION.SDK_INT >= 21;
    public static final boolean isMarshmallowOrLater = Build.VERSION.SDK_INT >= 23;

    /**
     * Only the static flags are used; no instance is made.
     */
    private SdkLevel() {
    }
}
