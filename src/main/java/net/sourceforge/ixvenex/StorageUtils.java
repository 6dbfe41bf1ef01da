package net.sourceforge.ixvenex;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

import net.sourceforge.ixvenex.helper.MediaStorage;

/**
 * Where the camera saves: the camera folder of MediaStorage, or a folder picked through the storage
 * access framework (a tree URI) when that setting is on.
 */
public final class StorageUtils {
    private final CameraSession session;

    StorageUtils(CameraSession session) {
        this.session = session;
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(session.context);
    }

    public String getSaveLocation() {
        return preferences().getString("preference_save_location", MediaStorage.cameraDir);
    }

    public String getSaveLocationSAF() {
        return preferences().getString("preference_save_location_saf", "");
    }

    public boolean isUsingSAF() {
        return preferences().getBoolean("preference_using_saf", false);
    }

    /**
     * The folder photos and videos are written to; a relative location lies under the default
     * storage folder.
     */
    public File getImageFolder() {
        String location = getSaveLocation();
        if (location.startsWith("/"))
            return new File(location);
        return new File(MediaStorage.getDefaultStorageDir(), location);
    }

    /**
     * The file behind a file:// or media content:// URI, or null if it has none.
     */
    public File getFileFromUri(Uri uri, boolean expectFolder) {
        if (uri == null)
            return null;
        if ("file".equals(uri.getScheme()))
            return new File(uri.getPath());
        Cursor cursor = null;
        try {
            cursor = session.context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null)
                    return new File(path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Creates a new document of that name in the picked folder.
     */
    public Uri createOutputUri(String name, String extension) {
        try {
            Uri tree = Uri.parse(getSaveLocationSAF());
            Uri folder = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree));
            ContentResolver resolver = session.context.getContentResolver();
            String mime = name.endsWith(".srt") ? "application/x-subrip" : "application/octet-stream";
            return DocumentsContract.createDocument(resolver, folder, mime, name + extension);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
