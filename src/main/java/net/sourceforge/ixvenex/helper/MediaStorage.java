package net.sourceforge.ixvenex.helper;

import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * The camera folder: photos and videos are saved there and the gallery lists it.
 */
public final class MediaStorage {

    /**
     * DCIM/Camera on the shared external storage. It is created when missing.
     */
    public static String cameraDir = getCameraFolder().getAbsolutePath();

    /**
     * Selection on the Files table for the images and videos directly in the camera folder. The
     * folder is matched by its bucket id, the hash of its lower-cased path, as MediaStore does.
     */
    public static String cameraSelection = MediaStore.Images.ImageColumns.BUCKET_ID + "="
            + cameraDir.toLowerCase().hashCode() + " AND " + MediaStore.Files.FileColumns.MEDIA_TYPE + " IN ("
            + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + "," + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";

    private static File getCameraFolder() {
        File folder = new File(getDefaultStorageDir(), "Camera");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * The DCIM folder that holds the camera folder.
     */
    public static File getDefaultStorageDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }
}
