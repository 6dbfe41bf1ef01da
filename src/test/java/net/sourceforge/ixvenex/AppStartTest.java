/*
 * Launches the whole app under Robolectric with native graphics. It checks the application class,
 * grants the camera, audio and storage permissions, waits for the camera to open, and takes a
 * photo. For each of four names it selects a pager page, draws the window's decor view into a
 * bitmap, and saves it as a PNG. Time passes only through the local idle helper, which steps the
 * main looper forward in 100 ms slices.
 */
package net.sourceforge.ixvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.camera.galaxys10.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: App and MainActivity created by the host on the camera stand-in; a photo is taken so
 * that the gallery page has something to show, and each of the three pages and the settings opened from
 * the camera page are written out as a PNG (target/screenshots/) for a person to look at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void startsAndShowsItsThreePages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        // Granted before the activity is built, so the permissions are already held when it
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Lets the tasks that open the camera run before the camera field is checked.
        idle(2000);
        assertNotNull("the camera is open", activity.cameraController.camera);

        Finger.tap(activity.take_photo);
        idle(3000);

        File dir = new File("target/screenshots");
        dir.mkdirs();
        String[] names = {"left", "camera", "gallery", "settings"};
        for (int page = 0; page < names.length; page++) {
            // The fourth name, "settings", reuses camera page 1 and then taps the settings button
            // on it.
            activity.viewPager.setCurrentItem(page == 3 ? 1 : page, false);
            idle(1000);
            assertEquals(page == 3 ? 1 : page, activity.viewPager.getCurrentItem());
            if (page == 3) {
                Finger.tap(activity.settings);
                idle(1000);
            }
            View root = activity.getWindow().getDecorView();
            // Sized to the decor view's laid-out size; in NATIVE graphics mode, drawing fills it
            // with real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, "page-" + names[page] + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Runs the activity through pause, stop and destroy so that its teardown is exercised too.
        controller.pause().stop().destroy();
    }

    private static void idle(long ms) {
        // Rounds up to whole 100 ms slices (idle(50) advances 100 ms), and tasks posted during one
        // slice run in the next.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }
}
