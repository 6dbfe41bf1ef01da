// Stand-in for the host's MediaStore provider (authority "media"): the Files, images and video tables
// of external storage in a real SQLite database, filled only by inserts and by the scanner stand-in
// (ShadowMediaScanner). Installed by HostApp.
package net.sourceforge.ixvenex.shadows;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import java.io.File;
import java.util.ArrayList;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * Keeps the files, images and video URIs in one SQLite files table: an images or video URI only
 * adds its media_type to the condition, and an item URI adds its _id, so every image or video row
 * is also a files row.
 */
public final class MediaStoreProvider extends ContentProvider {

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Codes: 0 files, 1 images, 3 video (the media types); +10 for one row.
        MATCHER.addURI(MediaStore.AUTHORITY, "*/file", 0);
        // The first path segment is matched by a wildcard, so every volume name reaches the same
        // table, whereas the platform media store keeps its volumes apart.
        MATCHER.addURI(MediaStore.AUTHORITY, "*/file/#", 10);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media", 1);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media/#", 11);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media", 3);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media/#", 13);
    }

    private SQLiteOpenHelper helper;

    static void install(Context context) {
        MediaStoreProvider provider = new MediaStoreProvider();
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        provider.attachInfo(context, info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
    }

    @Override
    public boolean onCreate() {
        // No file name: the database is in memory and empty for each provider.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                        + " media_type INTEGER DEFAULT 0, mime_type TEXT, title TEXT, _display_name TEXT, _size INTEGER,"
                        + " datetaken INTEGER, date_added INTEGER, date_modified INTEGER, width INTEGER, height INTEGER,"
                        + " orientation INTEGER DEFAULT 0, duration INTEGER, resolution TEXT, bucket_id INTEGER,"
                        + " bucket_display_name TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return helper.getReadableDatabase().query("files", projection, where(uri, selection), args(uri, args),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (code(uri) != 0) {
            row.put(FileColumns.MEDIA_TYPE, code(uri));
        }
        fromPath(row);
        long id = helper.getWritableDatabase().insertOrThrow("files", null, row);
        changed();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        ContentValues row = new ContentValues(values);
        fromPath(row);
        int count = helper.getWritableDatabase().update("files", row, where(uri, selection), args(uri, args));
        changed();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = helper.getWritableDatabase().delete("files", where(uri, selection), args(uri, args));
        changed();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // The platform provider returns a MIME type for its URIs; this stub returns null for every
        // one.
        return null;
    }

    long findId(String path) {
        try (Cursor cursor = query(MediaStore.Files.getContentUri("external"), new String[]{FileColumns._ID},
                FileColumns.DATA + "=?", new String[]{path}, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /**
     * Observers of the images and video tables learn of every change.
     */
    private void changed() {
        getContext().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
    }

    private static int code(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) {
            // Audio and other media store URIs end here with IllegalArgumentException, though the
            // platform provider serves them.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    /**
     * Bucket, display name and a missing title follow from the path, as in the media store.
     */
    private static void fromPath(ContentValues row) {
        String path = row.getAsString(FileColumns.DATA);
        if (path == null) {
            return;
        }
        File file = new File(path);
        String name = file.getName();
        row.put(MediaStore.Images.ImageColumns.BUCKET_ID, file.getParent().toLowerCase().hashCode());
        row.put(FileColumns.DISPLAY_NAME, name);
        if (!row.containsKey(FileColumns.TITLE)) {
            row.put(FileColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        }
    }

    /**
     * The caller's selection narrowed to the table's media type and to an item URI's id; args()
     * gives the values in the same order.
     */
    private static String where(Uri uri, String selection) {
        int code = code(uri);
        String where = code % 10 == 0 ? null : FileColumns.MEDIA_TYPE + "=?";
        if (code >= 10) {
            where = DatabaseUtils.concatenateWhere(where, FileColumns._ID + "=?");
        }
        return DatabaseUtils.concatenateWhere(where, selection);
    }

    private static String[] args(Uri uri, String[] args) {
        int code = code(uri);
        ArrayList<String> own = new ArrayList<>();
        if (code % 10 != 0) {
            own.add(String.valueOf(code % 10));
        }
        if (code >= 10) {
            own.add(uri.getLastPathSegment());
        }
        return args == null ? own.toArray(new String[0]) : DatabaseUtils.appendSelectionArgs(own.toArray(new String[0]), args);
    }
}
