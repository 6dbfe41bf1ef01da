/*
 * Checks that CircleIndicator has three dots and marks the current outer pager page: page 1 at
 * start, then page 0 after a jump without animation and half a second of idling.
 */
package net.sourceforge.ixvenex.myview;

import static org.junit.Assert.assertEquals;

import net.sourceforge.ixvenex.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircleIndicatorTest {

    @Test
    public void dotsFollowThePage() {
        MainActivity activity = CameraPage.start();
        CircleIndicator indicator = activity.indicator;
        assertEquals(3, indicator.getChildCount());
        assertSelected(indicator, 1);
        activity.viewPager.setCurrentItem(0, false);
        CameraPage.idle(500);
        assertSelected(indicator, 0);
    }

    /**
     * Every dot is checked, so a second highlighted dot fails as well; the 0.01 tolerance absorbs
     * float error.
     */
    private static void assertSelected(CircleIndicator indicator, int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // The selected dot is grown and opaque, the others small and half transparent.
            assertEquals("dot " + i, i == position ? 1.6f : 1.0f, indicator.getChildAt(i).getScaleX(), 0.01f);
            assertEquals("dot " + i, i == position ? 1.0f : 0.5f, indicator.getChildAt(i).getAlpha(), 0.01f);
        }
    }
}
