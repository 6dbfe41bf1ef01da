package net.sourceforge.ixvenex.myview;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.Callable;

import net.sourceforge.ixvenex.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: MainActivity started on the camera stand-in, and touches given to its pager at a
 * point of some view, as a finger on the screen would.
 */
final class CameraPage {
    private long downTime;

    static MainActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1500);
        return activity;
    }

    /** Shows the pro controls and opens the panel of the given button (R.id.ll_exposure ...). */
    static void openPanel(MainActivity activity, int button) {
        activity.uiHandler.sendEmptyMessage(1);
        idle(200);
        activity.onClick(activity.findViewById(button));
        idle(200);
    }

    static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    /** Idles (and lets background threads run) until the condition holds, at most about 15 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            idle(100);
            Thread.sleep(50);
        }
    }

    /** Sends one event to the activity's pager at (x, y) of the view. */
    void touch(MainActivity activity, int action, View view, float x, float y) {
        int[] at = new int[2];
        int[] pager = new int[2];
        view.getLocationInWindow(at);
        activity.viewPager.getLocationInWindow(pager);
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, at[0] - pager[0] + x, at[1] - pager[1] + y, 0);
        activity.viewPager.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    /** A finger put down at (x1, y1) of the view, moved in steps to (x2, y2) and lifted. */
    void swipe(MainActivity activity, View view, float x1, float y1, float x2, float y2) {
        touch(activity, MotionEvent.ACTION_DOWN, view, x1, y1);
        for (int i = 1; i <= 5; i++) {
            touch(activity, MotionEvent.ACTION_MOVE, view, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
        }
        touch(activity, MotionEvent.ACTION_UP, view, x2, y2);
    }
}
