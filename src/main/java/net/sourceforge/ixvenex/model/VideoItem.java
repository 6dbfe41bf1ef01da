/*
 * Builds the video kind of media item from a MediaStore row, adding its length and a frame size
 * that falls back to the row's width and height when the resolution column is absent or null.
 */
package net.sourceforge.ixvenex.model;

import android.database.Cursor;
import android.provider.MediaStore;

/**
 * A video with its length and frame size.
 */
public final class VideoItem extends MediaItem {

    private final int duration;
    private final String resolution;

    VideoItem(Cursor cursor) {
        super(cursor);
        duration = getInt(cursor, MediaStore.Video.VideoColumns.DURATION);
        String value = getString(cursor, MediaStore.Video.VideoColumns.RESOLUTION);
        if (value == null) {
            // Columns missing from the cursor read as 0, so a row without any size gives "0x0";
            // width 1920 and height 1080 give "1920x1080".
            value = getInt(cursor, MediaStore.MediaColumns.WIDTH) + "x" + getInt(cursor, MediaStore.MediaColumns.HEIGHT);
        }
        resolution = value;
    }

    @Override
    public boolean isImage() {
        return false;
    }

    /**
     * Milliseconds.
     */
    public int getDuration() {
        return duration;
    }

    public String getResolution() {
        return resolution;
    }
}
