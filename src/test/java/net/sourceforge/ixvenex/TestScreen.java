/*
 * Gives the root package's tests one way to start MainActivity and to check its results. start
 * grants the permissions, runs the activity's setup lifecycle and idles the main looper. idle runs
 * main-thread tasks that are due. photos counts the saved .jpg files. messageShown looks for a
 * message overlay on the preview.
 */
package net.sourceforge.ixvenex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Shared setup of the root area's tests: MainActivity started on the host's stand-ins. */
public final class TestScreen {
    private TestScreen() {
    }

    /** Grants camera, storage and the given permissions, then starts MainActivity. */
    public static ActivityController<MainActivity> start(String... more) {
        // Granted before the activity is built, so permission checks made while it starts already
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With no extra arguments nothing more is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(more);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        // Runs the main-looper tasks that are due now; tasks delayed into the future stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The photos in the folder the session saves to. */
    public static int photos(MainActivity activity) {
        // Idles first, so saves posted to the main thread are finished before counting.
        idle();
        File[] files = activity.cameraSession.storageUtils.getImageFolder().listFiles();
        int n = 0;
        // listFiles returns null for a missing folder, which counts as 0.
        if (files != null)
            for (File f : files)
                if (f.getName().endsWith(".jpg"))
                    n++;
        return n;
    }

    /** True while the preview shows the message. */
    public static boolean messageShown(MainActivity activity, int resId) {
        String text = activity.getString(resId);
        ViewGroup parent = activity.fl_preview;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The overlay is found by simple class name, and its private lines field is joined
            // with newlines to equal the whole message.
            if (child.getClass().getSimpleName().equals("MessageOverlay")
                    && text.equals(String.join("\n", (String[]) ReflectionHelpers.getField(child, "lines"))))
                return true;
        }
        return false;
    }
}
