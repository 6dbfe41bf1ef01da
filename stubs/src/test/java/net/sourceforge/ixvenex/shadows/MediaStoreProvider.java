// Stand-in for the host's MediaStore provider (authority "media"), which Robolectric lacks in the
// form the app needs: the Files, images and video tables of external storage, kept in a real SQLite
// database. Rows come only from inserts and from MediaScannerConnection.scanFile (ShadowMediaScanner).
package net.sourceforge.ixvenex.shadows;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.robolectric.shadows.ShadowContentResolver;

public final class MediaStoreProvider extends ContentProvider {

    private static final int FILES = 1;
    private static final int FILE_ID = 2;
    private static final int IMAGES = 3;
    private static final int IMAGE_ID = 4;
    private static final int VIDEOS = 5;
    private static final int VIDEO_ID = 6;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(MediaStore.AUTHORITY, "*/file", FILES);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/file/#", FILE_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media", IMAGES);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media/#", IMAGE_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media", VIDEOS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media/#", VIDEO_ID);
    }

    private SQLiteOpenHelper helper;

    /**
     * Puts a new, empty provider in place of any other for the media authority.
     */
    public static MediaStoreProvider install(Context context) {
        MediaStoreProvider provider = new MediaStoreProvider();
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        provider.attachInfo(context, info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
        return provider;
    }

    @Override
    public boolean onCreate() {
        helper = new FilesDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Where where = new Where(uri, selection, selectionArgs);
        Cursor cursor = helper.getReadableDatabase().query("files", projection, where.selection, where.args,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        ContentValues row = new ContentValues(values);
        if (match == IMAGES) {
            row.put(FileColumns.MEDIA_TYPE, FileColumns.MEDIA_TYPE_IMAGE);
        } else if (match == VIDEOS) {
            row.put(FileColumns.MEDIA_TYPE, FileColumns.MEDIA_TYPE_VIDEO);
        } else if (match != FILES) {
            throw new UnsupportedOperationException("insert into " + uri);
        }
        derivePathColumns(row);
        long id = helper.getWritableDatabase().insertOrThrow("files", null, row);
        Uri itemUri = ContentUris.withAppendedId(uri, id);
        notifyChange(row.getAsInteger(FileColumns.MEDIA_TYPE), id);
        getContext().getContentResolver().notifyChange(itemUri, null);
        return itemUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues(values);
        derivePathColumns(row);
        Where where = new Where(uri, selection, selectionArgs);
        Cursor changed = matchingRows(where);
        int count = helper.getWritableDatabase().update("files", row, where.selection, where.args);
        notifyRows(uri, changed);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Where where = new Where(uri, selection, selectionArgs);
        Cursor changed = matchingRows(where);
        int count = helper.getWritableDatabase().delete("files", where.selection, where.args);
        notifyRows(uri, changed);
        return count;
    }

    private Cursor matchingRows(Where where) {
        return helper.getReadableDatabase().query("files", new String[]{FileColumns._ID, FileColumns.MEDIA_TYPE},
                where.selection, where.args, null, null, null);
    }

    /**
     * Tells the observers of the URI and of each row's images or video table about the change.
     */
    private void notifyRows(Uri uri, Cursor rows) {
        try {
            if (rows.getCount() == 0) {
                return;
            }
            while (rows.moveToNext()) {
                notifyChange(rows.getInt(1), rows.getLong(0));
            }
            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            rows.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        Cursor cursor = query(uri, new String[]{FileColumns.MIME_TYPE}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Finds the row of a file by its path, or -1.
     */
    long findId(String path) {
        Cursor cursor = helper.getReadableDatabase().query("files", new String[]{FileColumns._ID},
                FileColumns.DATA + "=?", new String[]{path}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Tells observers of the images or video table about a changed row.
     */
    private void notifyChange(Integer mediaType, long id) {
        if (mediaType != null && mediaType == FileColumns.MEDIA_TYPE_IMAGE) {
            getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), null);
        } else if (mediaType != null && mediaType == FileColumns.MEDIA_TYPE_VIDEO) {
            getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id), null);
        }
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    /**
     * The bucket, display name and (when missing) title follow from the path, as the media store
     * keeps them.
     */
    private static void derivePathColumns(ContentValues row) {
        String path = row.getAsString(FileColumns.DATA);
        if (path == null) {
            return;
        }
        File file = new File(path);
        String parent = file.getParent() == null ? "" : file.getParent();
        row.put(MediaStore.Images.ImageColumns.BUCKET_ID, parent.toLowerCase().hashCode());
        row.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, new File(parent).getName());
        row.put(FileColumns.DISPLAY_NAME, file.getName());
        if (!row.containsKey(FileColumns.TITLE)) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            row.put(FileColumns.TITLE, dot < 0 ? name : name.substring(0, dot));
        }
    }

    /**
     * The caller's selection, narrowed to the table's media type and to the row id of an item URI.
     */
    private static final class Where {
        final String selection;
        final String[] args;

        Where(Uri uri, String selection, String[] selectionArgs) {
            StringBuilder where = new StringBuilder();
            ArrayList<String> values = new ArrayList<>();
            int match = match(uri);
            if (match == IMAGES || match == IMAGE_ID) {
                where.append(FileColumns.MEDIA_TYPE).append("=?");
                values.add(String.valueOf(FileColumns.MEDIA_TYPE_IMAGE));
            } else if (match == VIDEOS || match == VIDEO_ID) {
                where.append(FileColumns.MEDIA_TYPE).append("=?");
                values.add(String.valueOf(FileColumns.MEDIA_TYPE_VIDEO));
            }
            if (match == FILE_ID || match == IMAGE_ID || match == VIDEO_ID) {
                if (where.length() > 0) {
                    where.append(" AND ");
                }
                where.append(FileColumns._ID).append("=?");
                values.add(uri.getLastPathSegment());
            }
            if (selection != null && !selection.isEmpty()) {
                if (where.length() > 0) {
                    where.append(" AND ");
                }
                where.append('(').append(selection).append(')');
                if (selectionArgs != null) {
                    Collections.addAll(values, selectionArgs);
                }
            }
            this.selection = where.length() == 0 ? null : where.toString();
            this.args = values.toArray(new String[0]);
        }
    }

    private static final class FilesDatabase extends SQLiteOpenHelper {
        FilesDatabase(Context context) {
            // No name: the database lives in memory and starts empty with each provider.
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE files ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "_data TEXT UNIQUE,"
                    + "media_type INTEGER DEFAULT 0,"
                    + "mime_type TEXT,"
                    + "title TEXT,"
                    + "_display_name TEXT,"
                    + "_size INTEGER,"
                    + "datetaken INTEGER,"
                    + "date_added INTEGER,"
                    + "date_modified INTEGER,"
                    + "width INTEGER,"
                    + "height INTEGER,"
                    + "orientation INTEGER DEFAULT 0,"
                    + "duration INTEGER,"
                    + "resolution TEXT,"
                    + "bucket_id INTEGER,"
                    + "bucket_display_name TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
