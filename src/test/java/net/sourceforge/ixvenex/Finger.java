package net.sourceforge.ixvenex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

/**
 * Test helper: touches given to the window that shows a view (its root view, which hands them to
 * the activity or dialog as the screen does), at window coordinates, as a finger gives them.
 */
public final class Finger {
    private Finger() {
    }

    /** A finger put down on the middle of the view and lifted. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        send(view, down, MotionEvent.ACTION_DOWN, x, y);
        send(view, down, MotionEvent.ACTION_UP, x, y);
    }

    /** A finger put down at (x1, y1) of the view's window, moved in ten steps to (x2, y2) and lifted. */
    public static void swipe(View view, float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        send(view, down, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 10; i++)
            send(view, down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        send(view, down, MotionEvent.ACTION_UP, x2, y2);
    }

    /** Two fingers about the view's middle, slantwise, spread from span1 to span2 apart in 30 moves. */
    public static void pinch(View view, float span1, float span2) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        int[] w = new int[2];
        view.getLocationInWindow(w);
        long down = SystemClock.uptimeMillis();
        for (int i = -1; i <= 32; i++) {
            float span = span1 * (float) Math.pow(span2 / span1, Math.max(0, Math.min(30, i)) / 30.0);
            at[0].x = w[0] + view.getWidth() / 2f - span * 0.4f;
            at[0].y = w[1] + view.getHeight() / 2f - span * 0.3f;
            at[1].x = at[0].x + span * 0.8f;
            at[1].y = at[0].y + span * 0.6f;
            int action = i < 0 ? MotionEvent.ACTION_DOWN : i == 0 ? MotionEvent.ACTION_POINTER_DOWN | 0x100
                    : i < 31 ? MotionEvent.ACTION_MOVE : i == 31 ? MotionEvent.ACTION_POINTER_UP | 0x100 : MotionEvent.ACTION_UP;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, i < 0 || i > 31 ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    static void send(View view, long down, int action, float x, float y) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }
}
