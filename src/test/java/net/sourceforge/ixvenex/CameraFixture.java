/*
 * Shared setup for the camera tests. start fixes the resolution preferences, grants the given
 * permissions, builds MainActivity with or without an intent, and advances the looper 300 ms. The
 * other helpers read the default preferences, advance the main looper, return the session's last
 * image file, and count the .jpg files in MediaStorage.cameraDir.
 */
package net.sourceforge.ixvenex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.time.Duration;

import net.sourceforge.ixvenex.helper.MediaStorage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public final class CameraFixture {
    public static ActivityController<MainActivity> start(Intent intent, String... permissions) {
        // Committed synchronously before the activity is built, so cameras 0 and 1 both shoot at
        // 640x480, a size CameraSessionTest's pixel sums depend on.
        prefs().edit().putString("camera_resolution_0", "640x480").putString("camera_resolution_1", "640x480").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        ActivityController<MainActivity> controller = intent == null
                ? Robolectric.buildActivity(MainActivity.class).setup() : Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle(300);
        return controller;
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    public static void idle(long ms) {
        // Advances the whole duration in one idleFor call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static File lastPhoto(MainActivity activity) {
        return activity.cameraSession.lastImageFile;
    }

    public static int photoCount() {
        // list returns null when the folder does not exist, which counts as no photos.
        String[] names = new File(MediaStorage.cameraDir).list((dir, name) -> name.endsWith(".jpg"));
        return names == null ? 0 : names.length;
    }
}
