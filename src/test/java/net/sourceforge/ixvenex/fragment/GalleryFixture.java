/*
 * Builds test media in MediaStorage.cameraDir and opens MainActivity on its gallery page under
 * Robolectric. photo and video write files and set their modification time, and scan hands their
 * paths to the media scanner. start then waits until the gallery's adapter holds the expected item
 * count before switching the pager to the gallery. idle and waitFor advance the main looper so
 * posted UI work runs, and waitFor also sleeps in real time so background threads can progress.
 */
package net.sourceforge.ixvenex.fragment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.sourceforge.ixvenex.Finger;
import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.helper.MediaStorage;
import net.sourceforge.ixvenex.model.MediaItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Media made for a run in the camera folder, and MainActivity opened on its gallery page. */
public final class GalleryFixture {

    /** A blue JPEG with a red top-left quarter, modified at time, with EXIF name/value pairs. */
    public static File photo(String name, int width, int height, long time, String... exif) throws IOException {
        File file = file(name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(bitmap).drawRect(0, 0, width / 2f, height / 2f, red);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface tags = new ExifInterface(file.getPath());
        // Attributes come as name/value pairs; an odd count runs past the array's end on exif[i +
        // 1].
        for (int i = 0; i < exif.length; i += 2) {
            tags.setAttribute(exif[i], exif[i + 1]);
        }
        tags.saveAttributes();
        // The date is set after saveAttributes, which rewrites the file and would otherwise leave
        // the write time as its modification time.
        file.setLastModified(time);
        return file;
    }

    public static File video(String name, long time) throws IOException {
        File file = file(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is 1536 zero bytes; only the file's name, size and date are set here.
            out.write(new byte[1536]);
        }
        file.setLastModified(time);
        return file;
    }

    private static File file(String name) {
        new File(MediaStorage.cameraDir).mkdirs();
        return new File(MediaStorage.cameraDir, name);
    }

    public static void scan(File... files) {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getPath();
        }
        // No MIME types and no completion callback are passed, so callers only see the result by
        // waiting, as start does.
        MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(), paths, null, null);
    }

    public static MainActivity start(int items) {
        // Permissions are granted before the activity is built so its setup finds them already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RightFragment gallery = gallery(activity);
        // Makes sure the adapter exists and lists every scanned item before the pager moves; fails
        // after about 500 polls.
        waitFor(() -> gallery.pagerAdapter != null && gallery.pagerAdapter.getCount() == items);
        activity.viewPager.setCurrentItem(2, false);
        idle();
        // Each call removes one recorded start, so the loop empties the queue and later checks see
        // only starts caused by the test.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // Starts made while opening are not the gallery's.
        }
        return activity;
    }

    public static RightFragment gallery(MainActivity activity) {
        return (RightFragment) activity.fragments.get(2);
    }

    public static MediaItem current(MainActivity activity) {
        RightFragment gallery = gallery(activity);
        return (MediaItem) gallery.pagerAdapter.getItems().get(gallery.mPager.getCurrentItem());
    }

    public static void click(View view) {
        Finger.tap(view);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Lets background work and the UI thread run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Trace: each round sleeps 20 ms of real time and then advances the looper by 100 ms;
        // after 501 unmet rounds, roughly 10 s, i exceeds 500 and the wait fails.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 500) {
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
