// Stand-in for the host's media scanner: MediaScannerConnection.scanFile adds or updates the
// scanned file's row in the media provider stand-in (MediaStoreProvider), or removes the row of a
// file that is gone, and notifies the observers of the images or video table. The paths are still
// recorded as Robolectric's own shadow does.
package net.sourceforge.ixvenex.shadows;

import android.content.ContentProvider;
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
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner extends ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, null);
        ContentProvider found = ShadowContentResolver.getProvider(MediaStore.Files.getContentUri("external"));
        if (!(found instanceof MediaStoreProvider) || paths == null) {
            return;
        }
        MediaStoreProvider provider = (MediaStoreProvider) found;
        for (String path : paths) {
            Uri uri = scan(provider, new File(path));
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }

    private static Uri scan(MediaStoreProvider provider, File file) {
        Uri filesUri = MediaStore.Files.getContentUri("external");
        String path = file.getAbsolutePath();
        long id = provider.findId(path);
        if (!file.exists()) {
            if (id >= 0) {
                provider.delete(ContentUris.withAppendedId(filesUri, id), null, null);
            }
            return null;
        }
        ContentValues row = describe(file);
        int mediaType = row.getAsInteger(FileColumns.MEDIA_TYPE);
        if (id >= 0) {
            provider.update(ContentUris.withAppendedId(filesUri, id), row, null, null);
        } else {
            id = ContentUris.parseId(provider.insert(filesUri, row));
        }
        if (mediaType == FileColumns.MEDIA_TYPE_IMAGE) {
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        }
        if (mediaType == FileColumns.MEDIA_TYPE_VIDEO) {
            return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
        }
        return ContentUris.withAppendedId(filesUri, id);
    }

    /**
     * The row the media store keeps for a file: its type from the extension, size and dates, an
     * image's pixel size, EXIF orientation and taken date, a video's length and frame size.
     */
    private static ContentValues describe(File file) {
        ContentValues row = new ContentValues();
        String name = file.getName().toLowerCase(Locale.ROOT);
        String extension = name.substring(name.lastIndexOf('.') + 1);
        long modified = file.lastModified();
        row.put(FileColumns.DATA, file.getAbsolutePath());
        row.put(FileColumns.SIZE, file.length());
        row.put(FileColumns.DATE_MODIFIED, modified / 1000);
        row.put(FileColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        row.put(MediaStore.Images.ImageColumns.DATE_TAKEN, modified);
        if (extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png")
                || extension.equals("gif") || extension.equals("webp")) {
            row.put(FileColumns.MEDIA_TYPE, FileColumns.MEDIA_TYPE_IMAGE);
            row.put(FileColumns.MIME_TYPE, extension.equals("jpg") ? "image/jpeg" : "image/" + extension);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            row.put(FileColumns.WIDTH, options.outWidth);
            row.put(FileColumns.HEIGHT, options.outHeight);
            readExif(file, row);
        } else if (extension.equals("mp4") || extension.equals("3gp") || extension.equals("webm")) {
            row.put(FileColumns.MEDIA_TYPE, FileColumns.MEDIA_TYPE_VIDEO);
            row.put(FileColumns.MIME_TYPE, "video/" + (extension.equals("3gp") ? "3gpp" : extension));
            readVideo(file, row);
        } else {
            row.put(FileColumns.MEDIA_TYPE, FileColumns.MEDIA_TYPE_NONE);
        }
        return row;
    }

    private static void readExif(File file, ContentValues row) {
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int degrees;
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
            }
            row.put(MediaStore.Images.ImageColumns.ORIENTATION, degrees);
            String taken = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (taken != null) {
                row.put(MediaStore.Images.ImageColumns.DATE_TAKEN,
                        new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ROOT).parse(taken).getTime());
            }
        } catch (IOException | ParseException | RuntimeException e) {
            // No usable EXIF: orientation 0 and the file time stand.
        }
    }

    private static void readVideo(File file, ContentValues row) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (duration != null) {
                row.put(MediaStore.Video.VideoColumns.DURATION, Long.parseLong(duration));
            }
            if (width != null && height != null) {
                row.put(FileColumns.WIDTH, Integer.parseInt(width));
                row.put(FileColumns.HEIGHT, Integer.parseInt(height));
                row.put(MediaStore.Video.VideoColumns.RESOLUTION, width + "x" + height);
            }
        } catch (RuntimeException e) {
            // An unreadable video keeps its file columns only.
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                // Nothing to free.
            }
        }
    }
}
