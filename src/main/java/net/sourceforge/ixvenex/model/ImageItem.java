package net.sourceforge.ixvenex.model;

import android.database.Cursor;
import android.provider.MediaStore;

/**
 * A photo with its stored pixel size.
 */
public final class ImageItem extends MediaItem {

    private final int width;
    private final int height;

    ImageItem(Cursor cursor) {
        super(cursor);
        width = getInt(cursor, MediaStore.MediaColumns.WIDTH);
        height = getInt(cursor, MediaStore.MediaColumns.HEIGHT);
    }

    @Override
    public boolean isImage() {
        return true;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * A rotation is kept in the EXIF orientation tag, which only JPEG files carry.
     */
    public boolean canRotate() {
        return "image/jpeg".equalsIgnoreCase(mimeType) || "jpg".equalsIgnoreCase(getExtension())
                || "jpeg".equalsIgnoreCase(getExtension());
    }

    /**
     * The photo editor works on still images only, so an animated GIF cannot be edited.
     */
    public boolean isLocked() {
        return "image/gif".equalsIgnoreCase(mimeType) || "gif".equalsIgnoreCase(getExtension());
    }
}
