/*
 * Checks the photo-mode dial, activity.photo_mode, on a started MainActivity. Each click is
 * expected to move the dial one step through std, hdr, dro and expo bracketing and back to std, to
 * store the new mode in AppPreferences, and to show that mode's drawable. A mode stored before
 * start should be shown at once, and clicking should go on from it. After each click the test
 * idles 500 ms before reading the preference and the drawable.
 */
package net.sourceforge.ixvenex.myview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.helper.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiStateToggleButtonTest {

    @Test
    public void photoModeDialCyclesStdHdrDroExpoAndStoresTheMode() {
        MainActivity activity = CameraPage.start();
        MultiStateToggleButton dial = activity.photo_mode;
        // modes[i] and images[i] are parallel and give the state expected after click i+1. The
        // four clicks therefore go once round the cycle and end back on std.
        String[] modes = {"preference_photo_mode_hdr", "preference_photo_mode_dro",
                "preference_photo_mode_expo_bracketing", "preference_photo_mode_std"};
        int[] images = {R.drawable.photo_mode_hdr, R.drawable.photo_mode_dro, R.drawable.photo_mode_expo, R.drawable.photo_mode_std};
        // The drawable is identified by the resource id it was created from. Before any click that
        // id must be the std image.
        assertEquals(R.drawable.photo_mode_std, shadowOf(dial.getDrawable()).getCreatedFromResId());
        for (int i = 0; i < modes.length; i++) {
            dial.performClick();
            CameraPage.idle(500);
            assertEquals(modes[i], AppPreferences.getInstance().getPhotoMode());
            assertEquals(images[i], shadowOf(dial.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void storedModeIsShownAtStartAndTheCycleGoesOnFromIt() {
        // The mode is stored before start so that the dial can only get it from the preference.
        // From dro, one click must give expo_bracketing, the same order the first test walks.
        AppPreferences.getInstance().setPhotoMode("preference_photo_mode_dro");
        MainActivity activity = CameraPage.start();
        assertEquals(R.drawable.photo_mode_dro, shadowOf(activity.photo_mode.getDrawable()).getCreatedFromResId());
        assertEquals("preference_photo_mode_dro", AppPreferences.getInstance().getPhotoMode());
        activity.photo_mode.performClick();
        CameraPage.idle(500);
        assertEquals("preference_photo_mode_expo_bracketing", AppPreferences.getInstance().getPhotoMode());
    }
}
