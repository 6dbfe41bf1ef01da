package com.pelsatix.photoeditor.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Makes time-stamped file names for saved pictures and videos.
 */
public final class FileNameGenerator {

    private static long lastTime;

    private FileNameGenerator() {
    }

    public static String createName() {
        return createName("IMG_", ".jpg");
    }

    /**
     * Two calls within the same millisecond get different names.
     */
    public static synchronized String createName(String prefix, String extension) {
        long time = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = time;
        return prefix + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(time)) + extension;
    }
}
