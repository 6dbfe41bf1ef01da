/*
 * Opens MainActivity's settings and checks how its preference screens feed the camera, the window
 * and the stored preferences. openSettings calls the settings click handler and returns the
 * fragment tagged PREFERENCE_FRAGMENT. Sub-screens are then reached by clicking their keys, and
 * shown returns whatever sits in prefs_container. Dialogs are read through Robolectric's latest
 * dialog. Back presses step from a sub-screen to the list and from the list to the camera, and the
 * tests check camera and window effects only after that last step.
 */
package net.sourceforge.ixvenex.fragment;

import static net.sourceforge.ixvenex.fragment.SettingsFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.camera.galaxys10.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import net.sourceforge.ixvenex.Finger;
import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.helper.AppPreferences;
import net.sourceforge.ixvenex.helper.MediaStorage;
import net.sourceforge.ixvenex.helper.MediaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings jobs, run from MainActivity's settings button: the main list with the camera's
 * choices, the GUI and stamp screens, save location and reset.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        controller = SettingsFixture.start();
        activity = controller.get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private PreferenceFragment openSettings() {
        activity.clickedSettings(activity.settings);
        idle();
        return (PreferenceFragment) activity.getSupportFragmentManager().findFragmentByTag("PREFERENCE_FRAGMENT");
    }

    private <T extends Fragment> T shown() {
        // The cast is unchecked, so the caller's target type decides it, and a wrong type fails
        // with ClassCastException at the assignment.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.prefs_container);
    }

    private static void click(PreferenceFragmentCompat screen, String key) {
        screen.findPreference(key).performClick();
        idle();
    }

    /** A finger tap on the row of the preference. */
    public static void tapRow(PreferenceFragmentCompat screen, String key) {
        // Scrolling first makes the list bind the row; findViewHolderForAdapterPosition returns
        // null for rows without a bound view.
        screen.scrollToPreference(key);
        idle();
        RecyclerView list = screen.getListView();
        // Looks up the adapter position of the key's row through the preference adapter's callback
        // interface.
        int row = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        Finger.tap(list.findViewHolderForAdapterPosition(row).itemView);
        idle();
    }

    private static AlertDialog dialog() {
        // Returns the most recently shown dialog, so each helper acts on whatever dialog the last
        // click opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private String title() {
        return activity.tv_setting.getText().toString();
    }

    @Test
    public void settingsOfferTheCameraChoicesAndBackAppliesThem() {
        PreferenceFragment settings = openSettings();
        assertEquals(View.VISIBLE, activity.ll_setting_topbar.getVisibility());
        assertEquals(activity.getString(R.string.settings), title());
        ListPreference resolution = (ListPreference) settings.findPreference("camera_resolution_0");
        Camera.Parameters device = activity.cameraController.previewCamera.getParameters();
        // Compared as sets, so order and duplicates don't matter; the list must offer exactly the
        // device's sizes.
        assertEquals(new HashSet<>(Arrays.asList(device.get("picture-size-values").split(","))),
                new HashSet<>(Arrays.asList(resolution.getEntryValues())));
        // Until a value is stored, the list shows the largest size; nothing is stored yet, as the
        // next assert checks.
        assertEquals("the largest size shows until one is chosen", "3264x2448", resolution.getValue());
        assertFalse(prefs.contains("camera_resolution_0"));
        ListPreference quality = (ListPreference) settings.findPreference("video_quality_0");
        assertEquals(Arrays.asList("6", "5"), Arrays.asList(quality.getEntryValues()));
        ListPreference flash = (ListPreference) settings.findPreference("flash_value_0");
        assertEquals("Torch", flash.getEntries()[flash.findIndexOfValue("flash_torch")]);
        assertTrue(settings.findPreference("focus_value_0").isVisible());

        resolution.setValue("1280x720");
        // setValue persists at once, but the camera is only checked for the new size after
        // settings close via back.
        assertEquals("1280x720", prefs.getString("camera_resolution_0", null));
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PREFERENCE_FRAGMENT"));
        assertEquals(View.GONE, activity.ll_setting_topbar.getVisibility());
        assertEquals("1280x720", activity.cameraController.previewCamera.getParameters().get("picture-size"));
    }

    @Test
    public void frontCameraListsHideWhatItLacksAndTheCategoryShowsFreeSpace() {
        // Switching to the front camera first makes the keys ending in _1 the ones in use.
        activity.clickedSwitchCamera(activity.switch_camera);
        idle();
        PreferenceFragment settings = openSettings();
        assertFalse("no flash on the front camera", settings.findPreference("flash_value_1").isVisible());
        assertTrue(settings.findPreference("camera_resolution_1").isVisible());
        // Free space of 1024 MB or more is shown in GB, and the category title wraps it in
        // full-width parentheses.
        String unit = activity.getAvailableSpaceMb() >= 1024 ? "GB）" : "MB）";
        TextView category = findText(settings.getListView(), activity.getString(R.string.save_settings) + "（");
        assertTrue(category.getText().toString().endsWith(unit));
    }

    private static TextView findText(ViewGroup group, String prefix) {
        // Depth-first search: a match inside a child group wins over the child itself, the first
        // hit in child order is returned, and the result is null if nothing matches.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            TextView found = child instanceof ViewGroup ? findText((ViewGroup) child, prefix) : null;
            if (found == null && child instanceof TextView && ((TextView) child).getText().toString().startsWith(prefix))
                found = (TextView) child;
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void guiScreenStoresWhatMainActivityReadsAndBackReturnsToTheList() {
        click(openSettings(), "preference_screen_gui");
        SettingsPreferenceFragment gui = shown();
        assertEquals(activity.getString(R.string.gui_setttings), title());
        // Opening the GUI screen leaves noise as the stored audio control.
        assertEquals("noise", prefs.getString("preference_audio_control", null));
        // One click on each switch flips it: keep-on ends set and show-when-locked ends cleared.
        click(gui, "preference_keep_display_on");
        click(gui, "preference_show_when_locked");
        assertFalse(AppPreferences.getInstance().isShowWhenLocked());
        gui.scrollToPreference("banner");
        idle();
        // previewListener is private, so it is read by reflection; scrolling to the banner row
        // binds it, and that row registers the hook.
        assertNotNull("the banner row registers its resize hook", ReflectionHelpers.getField(activity, "previewListener"));

        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof PreferenceFragment);
        assertEquals(activity.getString(R.string.settings), title());
        activity.onBackPressed();
        idle();
        // Window flags are checked only after the second back has closed settings.
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Test
    public void shutterButtonOffHidesTheShutterWhenSettingsClose() {
        // Unlike openSettings, this path uses real taps on the button and on each row.
        Finger.tap(activity.settings);
        idle();
        tapRow(shown(), "preference_screen_gui");
        tapRow(shown(), "preference_show_take_photo");
        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        idle();
        assertEquals(View.INVISIBLE, activity.take_photo.getVisibility());
    }

    @Test
    public void calibrateStoresTheLevelAngleAndResetStoresZero() {
        // A reading of 1.5 on x and 9.6 on y is tilted from level, which gives a nonzero angle to
        // calibrate against.
        activity.cameraController.handleAccelerometer(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {1.5f, 9.6f, 0f}).build());
        click(openSettings(), "preference_screen_gui");
        SettingsPreferenceFragment gui = shown();
        click(gui, "preference_calibrate_level");
        assertEquals(activity.getString(R.string.preference_calibrate_level_dialog), message());
        press(DialogInterface.BUTTON_POSITIVE);
        float angle = (float) activity.cameraController.getLevelAngle();
        assertTrue(angle != 0f);
        // The stored value must equal the controller's angle exactly, hence the zero tolerance.
        assertEquals(angle, prefs.getFloat("preference_calibrate_level_angle", 0f), 0f);
        click(gui, "preference_calibrate_level");
        press(DialogInterface.BUTTON_NEGATIVE);
        // Reading with a default of 1f proves that a zero was actually written, not just left
        // absent.
        assertEquals(0f, prefs.getFloat("preference_calibrate_level_angle", 1f), 0f);
    }

    @Test
    public void stampSwitchWritesTheStampAlsoAfterTheAppWasInTheBackground() {
        click(openSettings(), "preference_screen_stamp");
        PhotoPreferenceFragment stamp = shown();
        assertEquals(activity.getString(R.string.preference_stamp), title());
        click(stamp, "preference_stamp_switch");
        assertEquals("preference_stamp_yes", prefs.getString("preference_stamp", null));
        // Cycles the activity through the background and back; the stamp fragment that is already
        // shown must still write its switch.
        controller.pause().stop().restart().start().resume();
        idle();
        click(stamp, "preference_stamp_switch");
        assertEquals("preference_stamp_no", prefs.getString("preference_stamp", null));

        // Each format choice is one the stamp formatters know (an unknown one reads as default).
        Date date = new Date(124, 0, 2, 15, 4, 5);
        ListPreference dates = (ListPreference) stamp.findPreference("preference_stamp_dateformat");
        for (int i = 1; i < 5; i++) {
            // Index 0 is skipped, and each other entry must format to one of the listed forms or
            // to empty. The Date above uses the deprecated constructor, which counts years from
            // 1900 and months from 0.
            String stamped = MediaUtils.formatDateStamp(dates.getEntryValues()[i].toString(), date);
            assertTrue(Arrays.asList("2024/01/02", "02/01/2024", "01/02/2024", "").contains(stamped));
        }
        ListPreference times = (ListPreference) stamp.findPreference("preference_stamp_timeformat");
        // Entry 2 formats as 24-hour time and entry 3 as no time at all.
        assertEquals("15:04:05", MediaUtils.formatTimeStamp(times.getEntryValues()[2].toString(), date));
        assertEquals("", MediaUtils.formatTimeStamp(times.getEntryValues()[3].toString(), date));
    }

    @Test
    public void saveLocationShowsTheCameraFolder() {
        click(openSettings(), "preference_screen_save_location");
        // The dialog's message is the camera folder path itself.
        assertEquals(MediaStorage.cameraDir, message());
    }

    @Test
    public void resetClearsEverySettingButFirstRunAndRestartsWithoutAds() {
        AppPreferences.getInstance().setProMode(true);
        // Two non-default values are set so the reset has something to clear.
        prefs.edit().putBoolean("preference_keep_display_on", true).commit();
        PreferenceFragment settings = openSettings();
        click(settings, "preference_reset");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue("cancel keeps the settings", AppPreferences.getInstance().isProMode());
        // Cancelling starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(settings, "preference_reset");
        assertEquals(activity.getString(R.string.preference_reset_question), message());
        press(DialogInterface.BUTTON_POSITIVE);
        // The key set must be exactly done_first_time, and that key stays true.
        assertEquals(Collections.singleton("done_first_time"), prefs.getAll().keySet());
        assertTrue(prefs.getBoolean("done_first_time", false));
        assertFalse(AppPreferences.getInstance().isProMode());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // With a default of true, this passes only if the extra is present and false.
        assertFalse(restart.getBooleanExtra("isShowAdv", true));
    }
}
