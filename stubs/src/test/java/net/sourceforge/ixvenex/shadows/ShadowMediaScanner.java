// Stand-in for the host's media scanner: MediaScannerConnection.scanFile writes the scanned file's
// row into the media provider stand-in (MediaStoreProvider), or removes the row of a file that is
// gone; the paths are still recorded as Robolectric's own shadow does.
package net.sourceforge.ixvenex.shadows;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import java.io.File;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * Scans each path at once: a file that exists is described from its extension, size, dates and
 * image or video metadata and then updated or inserted by its path, and a missing file's row is
 * deleted.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner extends ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, null);
        Object provider = ShadowContentResolver.getProvider(MediaStore.Files.getContentUri("external"));
        for (int i = 0; paths != null && provider instanceof MediaStoreProvider && i < paths.length; i++) {
            Uri uri = scan((MediaStoreProvider) provider, new File(paths[i]));
            if (callback != null) {
                callback.onScanCompleted(paths[i], uri);
            }
        }
    }

    private static Uri scan(MediaStoreProvider provider, File file) {
        Uri files = MediaStore.Files.getContentUri("external");
        long id = provider.findId(file.getAbsolutePath());
        if (!file.exists()) {
            if (id >= 0) {
                provider.delete(ContentUris.withAppendedId(files, id), null, null);
            }
            return null;
        }
        ContentValues row = describe(file);
        if (id >= 0) {
            provider.update(ContentUris.withAppendedId(files, id), row, null, null);
            return ContentUris.withAppendedId(files, id);
        }
        return provider.insert(files, row);
    }

    /**
     * Type from the extension, size and dates; an image's size and EXIF orientation; a video's
     * length and frame size.
     */
    private static ContentValues describe(File file) {
        ContentValues row = new ContentValues();
        String path = file.getAbsolutePath();
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        row.put(FileColumns.DATA, path);
        row.put(FileColumns.SIZE, file.length());
        row.put(FileColumns.DATE_MODIFIED, file.lastModified() / 1000);
        row.put(MediaStore.Images.ImageColumns.DATE_TAKEN, file.lastModified());
        row.put(FileColumns.MEDIA_TYPE, FileColumns.MEDIA_TYPE_NONE);
        try {
            if (extension.matches("jpe?g|png|gif|webp")) {
                row.put(FileColumns.MEDIA_TYPE, FileColumns.MEDIA_TYPE_IMAGE);
                row.put(FileColumns.MIME_TYPE, "image/" + extension.replace("jpg", "jpeg"));
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                row.put(FileColumns.WIDTH, options.outWidth);
                row.put(FileColumns.HEIGHT, options.outHeight);
                ExifInterface exif = new ExifInterface(path);
                int turn = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                row.put(MediaStore.Images.ImageColumns.ORIENTATION, turn == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : turn == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : turn == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
            } else if (extension.matches("mp4|3gp|webm")) {
                row.put(FileColumns.MEDIA_TYPE, FileColumns.MEDIA_TYPE_VIDEO);
                row.put(FileColumns.MIME_TYPE, "video/" + extension.replace("3gp", "3gpp"));
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                row.put(MediaStore.Video.VideoColumns.DURATION, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                row.put(FileColumns.WIDTH, width);
                row.put(FileColumns.HEIGHT, height);
                row.put(MediaStore.Video.VideoColumns.RESOLUTION, width == null ? null : width + "x" + height);
                retriever.release();
            }
        } catch (Exception e) {
            // An unreadable file keeps the columns read so far, as the media scanner does.
        }
        return row;
    }
}
