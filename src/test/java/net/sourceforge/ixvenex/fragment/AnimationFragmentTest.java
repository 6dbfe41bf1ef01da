/*
 * Drives MainActivity's camera page with synthetic vertical swipes and inspects the fragment
 * tagged "OLD" after each one. swipe sends a down/up pair through the view pager, idles the main
 * looper and returns whatever fragment then holds that tag, so getting back the same instance
 * means the page was not replaced. halfWay builds that page's enter animation and samples its
 * vertical shift at mid-duration.
 */
package net.sourceforge.ixvenex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import net.sourceforge.ixvenex.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The camera page's 3D turn: a long vertical swipe switches the camera and puts a new
 * AnimationFragment in three_d_ani that turns in the swipe's direction.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationFragmentTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own freshly started
     * activity.
     */
    private final MainActivity activity = SettingsFixture.start().get();

    private Fragment swipe(float fromY, float toY) {
        // Both events keep x at 200 and lie 100 ms apart, so the gestures differ only in vertical
        // distance: 100 px for the short swipe and 450 px for the long ones.
        activity.viewPager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        activity.viewPager.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 200, toY, 0));
        SettingsFixture.idle();
        return activity.getSupportFragmentManager().findFragmentByTag("OLD");
    }

    /** Vertical offset of the incoming page half way through its turn. */
    private static float halfWay(Fragment page) {
        Animation animation = page.onCreateAnimation(0, true, 0);
        // Sizes the animation as a 400x800 view in a 400x800 parent so relative offsets resolve to
        // pixels.
        animation.initialize(400, 800, 400, 800);
        animation.setStartTime(0);
        Transformation t = new Transformation();
        animation.getTransformation(animation.getDuration() / 2, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        // Index 5 of Android's 3x3 matrix values is the y translation: positive means below the
        // final place, negative means above.
        return values[5];
    }

    @Test
    public void longVerticalSwipesSwitchTheCameraAndTurnThatWay() {
        Fragment first = activity.getSupportFragmentManager().findFragmentByTag("OLD");
        assertNull("the first page does not turn", first.onCreateAnimation(0, true, 0));
        assertSame("a short swipe keeps the page", first, swipe(400, 300));
        int camera = activity.cameraController.getCameraId();

        Fragment up = swipe(600, 150);
        assertEquals(1, up.getArguments().getInt("direction"));
        // Camera ids here are 0 and 1, so 1 - camera is the other one.
        assertEquals(1 - camera, activity.cameraController.getCameraId());
        assertEquals(Color.WHITE, ((ColorDrawable) up.getView().getBackground()).getColor());
        assertTrue("half way the page coming up is still below", halfWay(up) > 0);

        // The next switch is allowed once the new camera's preview shows (1.3 s later).
        SettingsFixture.idle();
        SettingsFixture.idle();
        Fragment down = swipe(150, 600);
        assertEquals(2, down.getArguments().getInt("direction"));
        assertTrue("half way the page coming down is still above", halfWay(down) < 0);
    }
}
