/*
 * Drives the camera page's MyViewpager with touch events on a fixed 360x640 dp xhdpi screen. Item
 * 1 is the preview. A rightward swipe goes to item 0, and a leftward one reaches item 2 only once
 * a photo exists and isInterceptEnabled() is true. Vertical swipes switch the camera, a tap shows
 * the brightness bar with a timed hide, and open settings or an open pro panel stop paging.
 * Horizontal swipes go through swipeBy, which runs the pager's smooth scroll by hand before the
 * page is read.
 */
package net.sourceforge.ixvenex.myview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * xhdpi is twice mdpi, so the screen is 720x1280 px and the width shares used in swipeBy become
 * fixed pixel distances.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyViewpagerTest {
    private final CameraPage page = new CameraPage();

    /** A quick horizontal swipe across the middle of the screen, by the given share of its width. */
    private void swipeBy(MainActivity activity, float share) {
        final MyViewpager pager = activity.viewPager;
        // A negative share swipes left from 0.85 of the width, so -0.7 ends at 0.15. A positive
        // share swipes right from 0.1, so 0.7 ends at 0.8. Both ends stay on the pager.
        float from = share < 0 ? 0.85f : 0.1f;
        // Horizontal swipes run at 40% of the pager height. The pro-panel test relies on this
        // height lying above the panel.
        page.swipe(activity, pager, pager.getWidth() * from, pager.getHeight() * 0.4f,
                pager.getWidth() * (from + share), pager.getHeight() * 0.4f);
        // The host draws no frames, so the frames that finish the pager's smooth scroll are run here.
        for (int i = 0; i < 60; i++) {
            // Sixty 16 ms steps give the scroll about 960 ms of frames. computeScroll after each
            // step moves the pager as a drawn frame would.
            CameraPage.idle(16);
            pager.computeScroll();
        }
    }

    @Test
    public void swipesPageAndReachTheGalleryOnlyWithMedia() throws Exception {
        final MainActivity activity = CameraPage.start();
        // The pager starts on the preview, and intercept is still off because no photo has been
        // taken.
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertFalse(activity.viewPager.isInterceptEnabled());
        swipeBy(activity, -0.7f);
        assertEquals("no media: the gallery page stays shut", 1, activity.viewPager.getCurrentItem());
        swipeBy(activity, 0.7f);
        assertEquals(0, activity.viewPager.getCurrentItem());
        swipeBy(activity, -0.7f);
        assertEquals(1, activity.viewPager.getCurrentItem());

        // Taking a photo gives the gallery something to show. waitFor blocks until the condition
        // holds, so the leftward swipe that follows is tested only once intercept is on.
        activity.take_photo.performClick();
        CameraPage.waitFor(() -> activity.viewPager.isInterceptEnabled());
        assertTrue(activity.viewPager.isInterceptEnabled());
        swipeBy(activity, -0.7f);
        assertEquals(2, activity.viewPager.getCurrentItem());
    }

    @Test
    public void verticalSwipeSwitchesTheCameraEachTimeThePreviewIsBack() {
        MainActivity activity = CameraPage.start();
        MyViewpager pager = activity.viewPager;
        // Both swipes run down the middle column, from 0.6 to 0.2 of the height and back, so they
        // have no horizontal part.
        float x = pager.getWidth() / 2.0f;
        assertEquals(0, activity.cameraController.getCameraId());
        page.swipe(activity, pager, x, pager.getHeight() * 0.6f, x, pager.getHeight() * 0.2f);
        // Two seconds are left for the camera to reopen before its id is read.
        CameraPage.idle(2000);
        assertEquals("an upward swipe switches to the front camera", 1, activity.cameraController.getCameraId());
        page.swipe(activity, pager, x, pager.getHeight() * 0.2f, x, pager.getHeight() * 0.6f);
        CameraPage.idle(2000);
        assertEquals("the next swipe switches back", 0, activity.cameraController.getCameraId());
        // The vertical swipes must not move the pager off the preview.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void tapShowsTheBrightnessBarUntilThreeSecondsAfterTheLastTouch() {
        MainActivity activity = CameraPage.start();
        MyViewpager pager = activity.viewPager;
        float x = pager.getWidth() / 4.0f;
        // The tap lands a quarter across, midway between the bottom of the top bar and the top of
        // touch_fl, a spot on the preview outside the controls.
        float y = (activity.top_bar.getBottom() + activity.touch_fl.getTop()) / 2.0f;
        page.touch(activity, MotionEvent.ACTION_DOWN, pager, x, y);
        page.touch(activity, MotionEvent.ACTION_UP, pager, x, y);
        assertEquals(View.VISIBLE, activity.ll_brightness.getVisibility());
        // Still visible at 2.8 s but gone at 3.2 s, so the hide fires inside that window after the
        // tap.
        CameraPage.idle(2800);
        assertEquals(View.VISIBLE, activity.ll_brightness.getVisibility());
        CameraPage.idle(400);
        assertEquals(View.GONE, activity.ll_brightness.getVisibility());

        page.touch(activity, MotionEvent.ACTION_DOWN, pager, x, y);
        page.touch(activity, MotionEvent.ACTION_UP, pager, x, y);
        // Dragging the brightness bar cancels the pending hide; letting go starts it again.
        View bar = activity.seekbar_brightness;
        // These touches go to the seek bar itself, in its own coordinates. The 60 px move makes it
        // a drag rather than a tap, and 4 s later the bar is still shown.
        page.touch(activity, MotionEvent.ACTION_DOWN, bar, bar.getWidth() / 2.0f, bar.getHeight() / 2.0f);
        page.touch(activity, MotionEvent.ACTION_MOVE, bar, bar.getWidth() / 2.0f + 60, bar.getHeight() / 2.0f);
        CameraPage.idle(4000);
        assertEquals(View.VISIBLE, activity.ll_brightness.getVisibility());
        page.touch(activity, MotionEvent.ACTION_UP, bar, bar.getWidth() / 2.0f + 60, bar.getHeight() / 2.0f);
        // The same 2.8 s / 3.2 s window is now measured from the release, not from the first
        // touch.
        CameraPage.idle(2800);
        assertEquals(View.VISIBLE, activity.ll_brightness.getVisibility());
        CameraPage.idle(400);
        assertEquals(View.GONE, activity.ll_brightness.getVisibility());
    }

    @Test
    public void openSettingsOrAProPanelKeepThePagerStill() {
        MainActivity activity = CameraPage.start();
        // With settings open, a rightward swipe that would reach item 0 must leave the pager on
        // item 1. Back then closes settings, so the pro-panel part starts from the plain preview.
        activity.clickedSettings(activity.settings);
        CameraPage.idle(500);
        swipeBy(activity, 0.7f);
        assertEquals("settings open: the pager does not page", 1, activity.viewPager.getCurrentItem());
        activity.onBackPressed();
        CameraPage.idle(500);

        CameraPage.openPanel(activity, R.id.ll_exposure);
        CameraPage.idle(300);
        MyViewpager pager = activity.viewPager;
        // This swipe runs at the vertical middle of the open pro panel and must not page. The
        // later swipeBy runs at 40% of the height, above the panel, and must page to item 0.
        float y = (activity.pro_layout.getTop() + activity.pro_layout.getBottom()) / 2.0f;
        page.swipe(activity, pager, pager.getWidth() * 0.1f, y, pager.getWidth() * 0.8f, y);
        CameraPage.idle(1000);
        assertEquals("a swipe on the open pro panel does not page", 1, pager.getCurrentItem());
        swipeBy(activity, 0.7f);
        assertEquals("a swipe above it does", 0, pager.getCurrentItem());
    }
}
