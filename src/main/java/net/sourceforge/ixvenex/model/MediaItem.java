package net.sourceforge.ixvenex.model;

import android.database.Cursor;
import android.provider.MediaStore;

/**
 * One photo or video of the camera folder, read from a row of the MediaStore Files table. The
 * name is the file's base name without extension; the rotation is the MediaStore orientation.
 */
public abstract class MediaItem {

    private long id;
    private String path;
    private String name;
    private String title;
    private int size;
    private long dateTaken;
    String mimeType;
    private int rotation;

    MediaItem(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        name = baseName(path);
        title = getString(cursor, MediaStore.MediaColumns.TITLE);
        if (title == null) {
            title = name;
        }
        size = getInt(cursor, MediaStore.MediaColumns.SIZE);
        dateTaken = getLong(cursor, MediaStore.Images.ImageColumns.DATE_TAKEN);
        // Rows without a taken date fall back to the modification time, which is in seconds.
        if (dateTaken == 0) {
            dateTaken = getLong(cursor, MediaStore.MediaColumns.DATE_MODIFIED) * 1000;
        }
        mimeType = getString(cursor, MediaStore.MediaColumns.MIME_TYPE);
        rotation = getInt(cursor, MediaStore.Images.ImageColumns.ORIENTATION);
    }

    /**
     * Builds an ImageItem or a VideoItem from the cursor's current row. Returns null for any other
     * type or a row without a path.
     */
    public static MediaItem fromCursor(Cursor cursor, int mediaType) {
        if (getString(cursor, MediaStore.MediaColumns.DATA) == null) {
            return null;
        }
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            return new ImageItem(cursor);
        }
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            return new VideoItem(cursor);
        }
        return null;
    }

    static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    private static String baseName(String path) {
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    public abstract boolean isImage();

    public final boolean isPhoto() {
        return isImage();
    }

    public final long getId() {
        return id;
    }

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * The extension of the current path without the dot, "" when it has none.
     */
    public final String getExtension() {
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    public final int getRotation() {
        return rotation;
    }

    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public final int getSize() {
        return size;
    }

    public final long getDateTaken() {
        return dateTaken;
    }
}
