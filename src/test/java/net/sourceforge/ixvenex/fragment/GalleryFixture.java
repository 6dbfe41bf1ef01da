package net.sourceforge.ixvenex.fragment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Looper;

import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.helper.MediaStorage;
import net.sourceforge.ixvenex.model.MediaItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Media made for a run in the camera folder, and MainActivity started on it.
 */
public final class GalleryFixture {

    private GalleryFixture() {
    }

    /**
     * A JPEG of one colour in the camera folder, taken at the given time, with EXIF tags as
     * name/value pairs.
     */
    public static File photo(String name, int width, int height, long time, String... exif) throws IOException {
        File dir = new File(MediaStorage.cameraDir);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (exif.length > 0) {
            ExifInterface tags = new ExifInterface(file.getPath());
            for (int i = 0; i < exif.length; i += 2) {
                tags.setAttribute(exif[i], exif[i + 1]);
            }
            tags.saveAttributes();
        }
        file.setLastModified(time);
        return file;
    }

    /**
     * A file named like a video in the camera folder (the host reads its metadata from the
     * retriever stand-in).
     */
    public static File video(String name, long time) throws IOException {
        File file = new File(MediaStorage.cameraDir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1536]);
        }
        file.setLastModified(time);
        return file;
    }

    public static void scan(File... files) {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getPath();
        }
        MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(), paths, null, null);
    }

    /**
     * MainActivity with storage granted, once the gallery has loaded, showing the gallery page.
     */
    public static MainActivity start(int expectedItems) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RightFragment gallery = gallery(activity);
        waitFor(() -> gallery.pagerAdapter != null && gallery.pagerAdapter.getCount() == expectedItems);
        activity.viewPager.setCurrentItem(2, false);
        idle();
        return activity;
    }

    public static RightFragment gallery(MainActivity activity) {
        return (RightFragment) activity.fragments.get(2);
    }

    public static MediaItem current(MainActivity activity) {
        RightFragment gallery = gallery(activity);
        return (MediaItem) gallery.pagerAdapter.getItems().get(gallery.mPager.getCurrentItem());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Lets background work (loading, rotating, saving) and the UI thread run until the condition
     * holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
