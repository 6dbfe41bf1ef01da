// Stand-in for the outside utility library com.lb.library (in-house, not published): quiet close.
package com.lb.library;

import java.io.Closeable;

public final class IoUtil {

    private IoUtil() {
    }

    /**
     * Closes the object if there is one; a failure to close is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // ignored: nothing is left to do with a stream that cannot be closed
        }
    }
}
