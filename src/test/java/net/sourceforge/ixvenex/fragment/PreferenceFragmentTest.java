package net.sourceforge.ixvenex.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.camera.galaxys10.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.control.Size;
import net.sourceforge.ixvenex.helper.AppPreferences;
import net.sourceforge.ixvenex.helper.MediaStorage;
import net.sourceforge.ixvenex.helper.MediaUtils;
import net.sourceforge.ixvenex.shadows.HostApp;
import net.sourceforge.ixvenex.shadows.ShadowMediaScanner;
import net.sourceforge.ixvenex.shadows.ShadowPhoneCamera;
import net.sourceforge.ixvenex.shadows.ShadowPreviewSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings jobs, run from MainActivity's settings button on the stand-in camera: the main list
 * with the camera's choices, the GUI and stamp screens, save location and reset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class, shadows = {ShadowPhoneCamera.class, ShadowPreviewSurfaceView.class, ShadowMediaScanner.class})
public class PreferenceFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The device records 1080p and 720p video with both cameras.
        for (int id = 0; id < 2; id++) {
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_1080P, ShadowCamcorderProfile.createProfile(
                    0, CamcorderProfile.QUALITY_1080P, 2, 2, 17000000, 30, 1920, 1080, 3, 96000, 48000, 2));
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                    0, CamcorderProfile.QUALITY_720P, 2, 2, 12000000, 30, 1280, 720, 3, 96000, 48000, 2));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private PreferenceFragment openSettings() {
        activity.clickedSettings(activity.settings);
        idle();
        return (PreferenceFragment) activity.getSupportFragmentManager().findFragmentByTag("PREFERENCE_FRAGMENT");
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.prefs_container);
    }

    private static Preference click(PreferenceFragmentCompat screen, String key) {
        Preference preference = screen.findPreference(key);
        preference.performClick();
        idle();
        return preference;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static List<String> values(List<Size> sizes) {
        List<String> values = new ArrayList<>();
        for (Size size : sizes)
            values.add(size.width + "x" + size.height);
        return values;
    }

    private Camera.Size pictureSize() {
        return activity.cameraController.previewCamera.getParameters().getPictureSize();
    }

    @Test
    public void settingsOfferTheCameraChoicesAndBackAppliesThem() {
        PreferenceFragment settings = openSettings();
        assertEquals(View.VISIBLE, activity.ll_setting_topbar.getVisibility());
        assertEquals(activity.getString(R.string.settings), activity.tv_setting.getText().toString());

        ListPreference resolution = (ListPreference) settings.findPreference("camera_resolution_0");
        assertEquals(values(activity.cameraController.getSupportedPictureSizes()), Arrays.asList(resolution.getEntryValues()));
        assertEquals("the largest size is shown until one is chosen", "2592x1944", resolution.getValue());
        assertFalse(prefs.contains("camera_resolution_0"));
        ListPreference quality = (ListPreference) settings.findPreference("video_quality_0");
        List<String> qualities = activity.cameraController.getVideoQualityHandler().getSupportedVideoQuality();
        assertEquals(qualities, Arrays.asList(quality.getEntryValues()));
        assertEquals(activity.cameraController.getVideoQualityHandler().getCurrentVideoQuality(), quality.getValue());
        ListPreference flash = (ListPreference) settings.findPreference("flash_value_0");
        assertTrue(flash.isVisible());
        assertEquals("Torch", flash.getEntries()[Arrays.asList(flash.getEntryValues()).indexOf("flash_torch")]);
        assertTrue(settings.findPreference("focus_value_0").isVisible());

        resolution.setValue("1280x720");
        assertEquals("1280x720", prefs.getString("camera_resolution_0", null));
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PREFERENCE_FRAGMENT"));
        assertEquals(View.GONE, activity.ll_setting_topbar.getVisibility());
        assertEquals(1280, pictureSize().width);
        assertEquals(720, pictureSize().height);
    }

    @Test
    public void freeSpaceTitleAndListsHiddenWhenTheCameraOffersNothing() {
        // The front camera of the stand-in has no flash and a fixed focus only.
        activity.clickedSwitchCamera(activity.switch_camera);
        idle();
        assertEquals(1, activity.cameraController.getCameraId());
        PreferenceFragment settings = openSettings();
        assertFalse(settings.findPreference("flash_value_1").isVisible());
        assertTrue(settings.findPreference("camera_resolution_1").isVisible());

        long mb = activity.getAvailableSpaceMb();
        String unit = mb >= 1024 ? "GB）" : "MB）";
        TextView title = findText(settings.getListView(), activity.getString(R.string.save_settings) + "（");
        assertNotNull("the save-settings category shows the free space", title);
        assertTrue(title.getText().toString().endsWith(unit));
    }

    private static TextView findText(android.view.ViewGroup group, String prefix) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().startsWith(prefix))
                return (TextView) child;
            if (child instanceof android.view.ViewGroup) {
                TextView found = findText((android.view.ViewGroup) child, prefix);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void guiScreenStoresWhatMainActivityReadsAndBackReturnsToTheList() {
        PreferenceFragment settings = openSettings();
        click(settings, "preference_screen_gui");
        assertTrue(shown() instanceof SettingsPreferenceFragment);
        assertEquals(activity.getString(R.string.gui_setttings), activity.tv_setting.getText().toString());
        SettingsPreferenceFragment gui = (SettingsPreferenceFragment) shown();
        assertTrue(prefs.getBoolean("preference_show_when_locked", false));
        assertEquals("noise", prefs.getString("preference_audio_control", null));
        click(gui, "preference_keep_display_on");
        assertTrue(prefs.getBoolean("preference_keep_display_on", false));
        click(gui, "preference_show_when_locked");
        assertFalse(AppPreferences.getInstance().isShowWhenLocked());
        ((ListPreference) gui.findPreference("preference_audio_noise_control_sensitivity")).setValue("-2");
        assertNotNull("the banner row registers its resize hook", ReflectionHelpers.getField(activity, "previewListener"));

        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof PreferenceFragment);
        assertEquals(activity.getString(R.string.settings), activity.tv_setting.getText().toString());
        activity.onBackPressed();
        idle();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Test
    public void calibrateStoresTheLevelAngleAndResetStoresZero() {
        activity.cameraController.handleAccelerometer(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {1.5f, 9.6f, 0f}).build());
        assertTrue(activity.cameraController.hasLevelAngle());
        click(openSettings(), "preference_screen_gui");
        SettingsPreferenceFragment gui = (SettingsPreferenceFragment) shown();

        click(gui, "preference_calibrate_level");
        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.preference_calibrate_level_dialog), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        float angle = (float) activity.cameraController.getLevelAngle();
        assertTrue(angle != 0f);
        assertEquals(angle, prefs.getFloat("preference_calibrate_level_angle", 0f), 0f);

        click(gui, "preference_calibrate_level");
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0f, prefs.getFloat("preference_calibrate_level_angle", 1f), 0f);
    }

    @Test
    public void stampSwitchWritesTheStampAlsoAfterTheAppWasInTheBackground() {
        click(openSettings(), "preference_screen_stamp");
        assertTrue(shown() instanceof PhotoPreferenceFragment);
        assertEquals(activity.getString(R.string.preference_stamp), activity.tv_setting.getText().toString());
        PhotoPreferenceFragment stamp = (PhotoPreferenceFragment) shown();
        click(stamp, "preference_stamp_switch");
        assertEquals("preference_stamp_yes", prefs.getString("preference_stamp", null));

        controller.pause().stop().restart().start().resume();
        idle();
        click(stamp, "preference_stamp_switch");
        assertEquals("preference_stamp_no", prefs.getString("preference_stamp", null));
    }

    @Test
    public void stampFormatsAreTheOnesTheFormattersKnow() {
        click(openSettings(), "preference_screen_stamp");
        PhotoPreferenceFragment stamp = (PhotoPreferenceFragment) shown();
        Date date = new Date(124, 0, 2, 15, 4, 5);
        List<String> dates = new ArrayList<>();
        for (CharSequence value : ((ListPreference) stamp.findPreference("preference_stamp_dateformat")).getEntryValues())
            dates.add(MediaUtils.formatDateStamp(value.toString(), date));
        assertEquals(5, new java.util.HashSet<>(dates).size());
        assertTrue(dates.containsAll(Arrays.asList("2024/01/02", "02/01/2024", "01/02/2024", "")));
        List<String> times = new ArrayList<>();
        for (CharSequence value : ((ListPreference) stamp.findPreference("preference_stamp_timeformat")).getEntryValues())
            times.add(MediaUtils.formatTimeStamp(value.toString(), date));
        assertTrue(times.containsAll(Arrays.asList("15:04:05", "")));
        assertEquals(4, new java.util.HashSet<>(times).size());
        assertArrayEquals(new CharSequence[] {"preference_stamp_gpsformat_default", "preference_stamp_gpsformat_dms",
                "preference_stamp_gpsformat_none"}, ((ListPreference) stamp.findPreference("preference_stamp_gpsformat")).getEntryValues());
    }

    @Test
    public void saveLocationShowsTheCameraFolder() {
        click(openSettings(), "preference_screen_save_location");
        assertEquals(MediaStorage.cameraDir, message(latestDialog()));
    }

    @Test
    public void resetClearsEverySettingButFirstRunAndRestartsWithoutAds() {
        AppPreferences.getInstance().setProMode(true);
        AppPreferences.getInstance().setGrid("preference_grid_3x3");
        prefs.edit().putBoolean("preference_keep_display_on", true).commit();
        PreferenceFragment settings = openSettings();

        click(settings, "preference_reset");
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue("cancel keeps the settings", AppPreferences.getInstance().isProMode());
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(settings, "preference_reset");
        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.preference_reset_question), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(java.util.Collections.singleton("done_first_time"), prefs.getAll().keySet());
        assertTrue(prefs.getBoolean("done_first_time", false));
        assertFalse(AppPreferences.getInstance().isProMode());
        assertEquals("preference_grid_none", AppPreferences.getInstance().getGrid());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(restart.getBooleanExtra("isShowAdv", true));
    }
}
