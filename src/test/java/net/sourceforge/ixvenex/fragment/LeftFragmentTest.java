/*
 * Exercises the left page's check boxes through a running MainActivity and reads their effects
 * from shared preferences, AppPreferences, the shadowed preview camera and the camera session.
 * setUp starts a fresh activity for each test. tap wraps performClick in a pressed state so it
 * counts as a user's tap, while a bare performClick stands for a click from code. Pausing the
 * controller closes the camera, and destroying it and starting again shows which values survive a
 * restart.
 */
package net.sourceforge.ixvenex.fragment;

import static net.sourceforge.ixvenex.fragment.SettingsFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import net.sourceforge.ixvenex.Finger;
import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.helper.AppPreferences;
import net.sourceforge.ixvenex.shadows.ShadowPhoneCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The left page's boxes, run from MainActivity: each acts only on a real tap (pressed) while the
 * camera is open.
 */
@RunWith(RobolectricTestRunner.class)
public class LeftFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private LeftFragment left;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        controller = SettingsFixture.start();
        activity = controller.get();
        left = activity.leftFragment;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** A finger tap: the box is pressed while it is clicked. */
    private static void tap(CheckBox box) {
        // Pressed is set before the click and cleared after it, so the box sees itself pressed
        // only while performClick runs.
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
        idle();
    }

    private Camera.Parameters parameters() {
        return activity.cameraController.previewCamera.getParameters();
    }

    @Test
    public void boxesIgnoreCodeClicksAndAClosedCamera() {
        left.cb_grid.performClick();
        left.cb_takepic.performClick();
        idle();
        // Both unpressed clicks leave the defaults in place: no grid and a burst of 1.
        assertEquals("preference_grid_none", AppPreferences.getInstance().getGrid());
        assertEquals("1", AppPreferences.getInstance().getBurstMode());
        controller.pause();
        tap(left.cb_sound);
        tap(left.cb_professional);
        // After pause, even pressed taps change nothing: the sound preference reads its default
        // true and pro mode stays off.
        assertTrue(prefs.getBoolean("preference_shutter_sound", true));
        assertFalse(AppPreferences.getInstance().isProMode());
    }

    @Test
    public void soundGridFaceTorchAndExposureLockReachTheCamera() {
        assertTrue(left.cb_sound.isChecked());
        tap(left.cb_sound);
        assertFalse(prefs.getBoolean("preference_shutter_sound", true));
        tap(left.cb_grid);
        assertEquals("preference_grid_3x3", AppPreferences.getInstance().getGrid());
        tap(left.cb_face);
        assertTrue(prefs.getBoolean("preference_face_detection", false));
        Object device = Shadow.extract(activity.cameraController.previewCamera);
        // The shadow's faceDetection field is read by reflection to see that the setting reached
        // the restarted preview.
        assertTrue("the restarted preview detects faces", (Boolean) ReflectionHelpers.getField(device, "faceDetection"));

        String flash = parameters().getFlashMode();
        tap(left.cb_light);
        assertEquals("torch", parameters().getFlashMode());
        tap(left.cb_light);
        // A second tap restores whatever flash mode was set before torch.
        assertEquals(flash, parameters().getFlashMode());
        tap(left.cb_exposure);
        assertTrue(activity.cameraController.isExposureLocked());
        assertTrue(parameters().getAutoExposureLock());
        tap(left.cb_exposure);
        assertFalse(parameters().getAutoExposureLock());
    }

    @Test
    public void soundBoxOffSilencesTheNextPhoto() {
        activity.viewPager.setCurrentItem(0, false);
        idle();
        // Finger.tap sends real touches, so the left page must be on screen first; the shutter is
        // then tapped on the camera page.
        Finger.tap(left.cb_sound);
        activity.viewPager.setCurrentItem(1, false);
        idle();
        Finger.tap(activity.take_photo);
        idle();
        ShadowPhoneCamera device = Shadow.extract(activity.cameraController.previewCamera);
        // Exactly one silent picture shows that the cleared sound box applied to the shot.
        assertEquals(1, device.getSilentPictures());
    }

    @Test
    public void burstAndTimerCycleFromTheStoredValueAndProModeOpens() {
        String[] shots = {"3 shots", "5 shots", "10 shots", "1 shot"};
        int[] counts = {3, 5, 10, 1};
        // Starting from 1 shot, the cycle runs 3, 5, 10 and back to 1.
        for (int i = 0; i < 4; i++) {
            tap(left.cb_takepic);
            assertEquals(shots[i], left.cb_takepic.getText().toString());
            assertEquals(counts[i], activity.cameraSession.getBurstCount());
        }
        // One more tap stores 3 shots, the value the restarted page must show; the two timer taps
        // end at 5 s.
        tap(left.cb_takepic);
        tap(left.cb_timer);
        tap(left.cb_timer);
        assertEquals("5 s", left.cb_timer.getText().toString());
        assertEquals(5, activity.cameraSession.getTimerSeconds());
        tap(left.cb_professional);
        assertTrue(AppPreferences.getInstance().isProMode());
        assertEquals(View.VISIBLE, activity.btn_close_pro.getVisibility());

        controller.pause().stop().destroy();
        LeftFragment again = SettingsFixture.start().get().leftFragment;
        assertEquals("3 shots", again.cb_takepic.getText().toString());
        tap(again.cb_timer);
        // From the stored 5 s, the next tap gives 10 s rather than the cycle's first value.
        assertEquals("the cycle goes on from the stored value", "10 s", again.cb_timer.getText().toString());
    }
}
