/*
 * Opens pro mode from the left page's checkbox and checks the white balance and scene panels. A
 * choice must reach both cameraSession and the preview camera's parameters. Closing must switch
 * the camera back to auto values and continuous focus, and reopening must apply the stored white
 * balance again. click() idles the main looper after each click, so posted UI and camera work
 * finishes before each assert.
 */
package net.sourceforge.ixvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.view.View;
import android.widget.RadioButton;

import net.sourceforge.ixvenex.helper.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Pro mode from the left page's pro box: the white balance and scene panels list what the stand-in
 * camera offers and apply the choice;
 * btn_close_pro closes the bar and gives the camera its defaults until pro mode opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class ProModeTest {
    private MainActivity activity;

    /**
     * Read fresh from the preview camera on every call, so the asserts see what was actually
     * applied to it.
     */
    private Camera.Parameters parameters() {
        return activity.cameraController.previewCamera.getParameters();
    }

    private static void click(View view) {
        view.performClick();
        TestScreen.idle();
    }

    /**
     * The pressed state is held only around the click, as during a real tap.
     */
    private void openProMode() {
        activity.leftFragment.cb_professional.setPressed(true);
        click(activity.leftFragment.cb_professional);
        activity.leftFragment.cb_professional.setPressed(false);
    }

    @Test
    public void proBarListsAndAppliesWhiteBalanceAndSceneAndCloseRestoresDefaults() {
        activity = TestScreen.start().get();
        openProMode();
        // The pro flag lives in AppPreferences, which close must clear as well as hiding the bar.
        assertTrue(AppPreferences.getInstance().isProMode());
        assertEquals(View.VISIBLE, activity.ll_pro_bar.getVisibility());

        // The stand-in offers auto, incandescent, (warm-)fluorescent, daylight, cloudy-daylight,
        // twilight and shade: warm-fluorescent lands on the fluorescent button, so warm stays hidden.
        click(activity.ll_wb);
        assertEquals(View.VISIBLE, activity.hsv_wb.getVisibility());
        RadioButton[] shown = {activity.rb_wbauto, activity.rb_incandescent, activity.rb_fluorescent,
                activity.rb_daylight, activity.rb_cloudy, activity.rb_twilight, activity.rb_shade};
        for (RadioButton button : shown)
            assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, activity.rb_warm.getVisibility());
        // With no choice made yet, auto is the checked white balance.
        assertTrue(activity.rb_wbauto.isChecked());
        click(activity.rb_daylight);
        assertEquals("daylight", activity.cameraSession.getWhiteBalance());
        assertEquals("daylight", parameters().getWhiteBalance());

        click(activity.ll_scene_mode);
        // Opening the scene panel hides the white balance panel, so only one panel shows at a
        // time.
        assertEquals(View.GONE, activity.hsv_wb.getVisibility());
        assertEquals(View.VISIBLE, activity.rb_night.getVisibility());
        click(activity.rb_night);
        assertEquals("night", activity.cameraSession.getSceneMode());
        assertEquals("night", parameters().getSceneMode());

        click(activity.btn_close_pro);
        assertFalse(AppPreferences.getInstance().isProMode());
        assertEquals(View.GONE, activity.ll_pro_bar.getVisibility());
        assertEquals(View.GONE, activity.hsv_scene.getVisibility());
        // Closing resets the camera itself, not only the panels: auto white balance, auto scene
        // and continuous-picture focus.
        assertEquals("auto", parameters().getWhiteBalance());
        assertEquals("auto", parameters().getSceneMode());
        assertEquals("continuous-picture", parameters().getFocusMode());

        // The daylight choice survives the close in cameraSession, so reopening applies it again.
        openProMode();
        assertEquals("the stored choice comes back with pro mode", "daylight", parameters().getWhiteBalance());
    }
}
