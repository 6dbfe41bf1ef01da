/*
 * Feeds built touch events to the gallery's GestureImageView and checks its controller state:
 * fitting the image, double-tap zoom, panning held to the image edges, spread zoom capped at
 * MAX_ZOOM, single taps toggling the bars, and drags of an unzoomed image turning the pager. Every
 * event is made by event from the time field, which tap, doubleTap and move advance so separate
 * gestures lie a second apart and are not merged, while the two taps of doubleTap are only 100 ms
 * apart.
 */
package net.sourceforge.ixvenex.gesture;

import static net.sourceforge.ixvenex.fragment.GalleryFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.fragment.RightFragment;
import net.sourceforge.ixvenex.myview.GestureImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GestureControllerTest {

    /**
     * Event clock in milliseconds shared by all helpers; it only increases.
     */
    private long time = 1000;

    @Test
    public void fitsZoomsAndPansWithinBounds() throws Exception {
        scan(photo("wide.jpg", 400, 300, 1_000_000L));
        GestureImageView view = shown(start(1));
        GestureSettings size = view.getController().getSettings();
        GestureEvent state = view.getController().getState();
        // Fit is the smaller of the two scale ratios, e.g. a 400 by 300 image in an 800 by 1200
        // viewport fits at min(2, 4) = 2.
        float fit = Math.min((float) size.getViewportW() / size.getImageW(), (float) size.getViewportH() / size.getImageH());
        float x = size.getViewportW() / 2f;
        float y = size.getViewportH() / 2f;
        assertEquals(fit, state.zoom, 0.001f);

        doubleTap(view, x, y);
        assertEquals(fit * 2f, state.zoom, 0.001f);
        // Doubled about the centre, the image is wider than the viewport and its left edge lies
        // left of the viewport's.
        assertTrue(state.getOffset() < 0);
        // A pan far past either edge is held at the edge: offset 0 on the left, viewport width
        // minus scaled image width on the right.
        move(view, x, x + 2000, 1);
        assertEquals(0f, state.getOffset(), 0.5f);
        move(view, x, x - 2000, 1);
        assertEquals(size.getViewportW() - size.getImageW() * state.zoom, state.getOffset(), 0.5f);

        // With the fingers mirrored about the centre, each spread widens their gap from 120 to 300
        // px, a factor of 2.5, so two spreads would pass the cap and zoom stops at fit times
        // MAX_ZOOM.
        move(view, x - 60, x - 150, 2);
        move(view, x - 60, x - 150, 2);
        assertEquals(fit * GestureSettings.MAX_ZOOM, state.zoom, 0.001f);
        // A double tap on a zoomed image returns it to fit.
        doubleTap(view, x, y);
        assertEquals(fit, state.zoom, 0.001f);
    }

    @Test
    public void tapTogglesTheBarsAndAnUnzoomedImageSwipesThePager() throws Exception {
        scan(photo("a.jpg", 400, 300, 1_000_000L), photo("b.jpg", 400, 300, 2_000_000L));
        MainActivity activity = start(2);
        RightFragment fragment = gallery(activity);
        GestureImageView view = shown(activity);

        tap(view, 50, 50);
        waitFor(() -> fragment.galleryToolbar.getVisibility() == View.INVISIBLE
                && fragment.galleryBottombar.getVisibility() == View.INVISIBLE);
        // The extra second keeps the next tap from being read as the second half of a double tap.
        time += 1000;
        tap(view, 50, 50);
        waitFor(() -> fragment.galleryToolbar.getVisibility() == View.VISIBLE);

        float width = fragment.mPager.getWidth();
        // One finger dragged left across 70% of the pager width on an unzoomed image must turn the
        // page.
        move(fragment.mPager, width * 0.8f, width * 0.1f, 1);
        idle();
        assertEquals(1, fragment.mPager.getCurrentItem());
    }

    /**
     * Waits until page 0's image view exists and has a drawable, so there is an image to fit.
     */
    private static GestureImageView shown(MainActivity activity) {
        RightFragment fragment = gallery(activity);
        waitFor(() -> fragment.pagerAdapter.getImageView(0) != null && fragment.pagerAdapter.getImageView(0).getDrawable() != null);
        return fragment.pagerAdapter.getImageView(0);
    }

    private void tap(View view, float x, float y) {
        // The up event is stamped 50 ms after the down, and its down time is the down event's own
        // time.
        view.dispatchTouchEvent(event(time, MotionEvent.ACTION_DOWN, y, x));
        time += 50;
        view.dispatchTouchEvent(event(time - 50, MotionEvent.ACTION_UP, y, x));
    }

    private void doubleTap(View view, float x, float y) {
        time += 1000;
        tap(view, x, y);
        time += 100;
        tap(view, x, y);
    }

    /** One finger moves from x to toX, or two mirrored about the centre spread from x to toX. */
    private void move(View view, float x, float toX, int fingers) {
        time += 1000;
        long down = time;
        // The second finger sits at 2 * centre - x, the mirror of the first about the view centre,
        // so their midpoint stays at the centre.
        float centre = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, y, x));
        // Pointer index 1 shifted into the action's index bits marks the second finger for
        // POINTER_DOWN and POINTER_UP.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        if (fingers == 2) {
            view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | second, y, x, 2 * centre - x));
        }
        // Ten moves 10 ms apart, each a further tenth of the way from x to toX.
        for (int i = 1; i <= 10; i++) {
            time += 10;
            float at = x + (toX - x) * i / 10f;
            view.dispatchTouchEvent(fingers == 2 ? event(down, MotionEvent.ACTION_MOVE, y, at, 2 * centre - at)
                    : event(down, MotionEvent.ACTION_MOVE, y, at));
        }
        if (fingers == 2) {
            view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | second, y, toX, 2 * centre - toX));
        }
        // The final up carries only the first finger, since the second was lifted already.
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, y, toX));
    }

    /**
     * Builds one event with a finger per x, pointer ids 0, 1, ... in order, all at the same y,
     * with the given down time and the current clock as event time.
     */
    private MotionEvent event(long down, int action, float y, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        return MotionEvent.obtain(down, time, action, xs.length, properties, coords, 0, 0, 1f, 1f, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
