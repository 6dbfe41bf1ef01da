/*
 * Runs MainActivity under Robolectric and checks its own rules: photos taken on a short loud
 * noise, the order in which back closes the lock, pages, nested settings and the app, the ISO bar
 * saving an ISO value, and first-run preferences. Each test starts the activity through TestScreen
 * with the microphone permission granted. start() destroys any earlier activity before building a
 * new one. tearDown stops voice control and clears the fake microphone so neither carries into the
 * next test. Photos are counted as .jpg files in the session's image folder, so every check
 * compares against a count taken earlier in the same test.
 */
package net.sourceforge.ixvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.fragment.SettingsPreferenceFragment;
import net.sourceforge.ixvenex.myview.OnProgressChangedListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

/**
 * MainActivity's own rules: the order of the back button, the noise trigger, the ISO choice,
 * nested settings and the first run.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The activity under test; tearDown reads it, so it stays null when a test fails before
     * starting one.
     */
    private MainActivity activity;
    /**
     * Kept so a second start() can close the screen it replaces.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // Skipped when no activity was started, for example after an early failure.
        if (activity != null)
            activity.stopVoiceControl();
        // The audio source set by armNoiseThreshold is static, so it is reset after every test.
        ShadowAudioRecord.clearSource();
    }

    /** Starts MainActivity; a screen started before is closed first. */
    private MainActivity start() {
        // Runs the earlier activity through the rest of its lifecycle in Android's order before a
        // second one is built on the same application.
        if (controller != null)
            controller.pause().stop().destroy();
        controller = TestScreen.start(Manifest.permission.RECORD_AUDIO);
        return controller.get();
    }

    private static void idle() {
        TestScreen.idle();
    }

    private static int photos(MainActivity activity) {
        return TestScreen.photos(activity);
    }

    /** Starts noise control from the voice box with the given sensitivity, then stops the microphone and keeps the threshold. */
    private void armNoiseThreshold(String sensitivity) {
        // commit writes synchronously, so the sensitivity is stored before the click below reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("preference_audio_noise_control_sensitivity", sensitivity).commit();
        // Every read reports a full buffer after a 2 ms pause and leaves the data untouched, so
        // the reading thread neither spins nor throws.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that sleep cleared, so the reading thread can
                    // still see it.
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        // The pressed state is set only around the click, as during a real tap.
        activity.leftFragment.cb_voicecontrol.setPressed(true);
        activity.leftFragment.cb_voicecontrol.performClick();
        activity.leftFragment.cb_voicecontrol.setPressed(false);
        // The microphone stops, so only levels the test passes to onLevel count. The level 0 sets
        // a quiet baseline that the next jump is measured from.
        activity.stopVoiceControl();
        activity.onLevel(0);
    }

    /**
     * One rise and an immediate fall, well inside the 1.5 s window.
     */
    private void noise(int jump) {
        activity.onLevel(jump);
        activity.onLevel(0);
    }

    @Test
    public void noiseMustRiseAndFallWithinOneAndAHalfSecondsAtMostOncePerFiveSeconds() throws InterruptedException {
        activity = start();
        armNoiseThreshold("3");
        int before = photos(activity);
        // The rise is held for 1.6 s before it falls, which is longer than a noise may last.
        activity.onLevel(500);
        Thread.sleep(1600);
        activity.onLevel(0);
        assertEquals("a fall after 1.5 s is no noise", before, photos(activity));
        noise(15);
        assertEquals("a jump of 15 is below the threshold 20", before, photos(activity));
        noise(30);
        assertEquals(before + 1, photos(activity));
        noise(30);
        assertEquals("a second noise within 5 s takes nothing", before + 1, photos(activity));
        // Waits until more than 5 s have passed since the first photo, so the next noise counts
        // again.
        Thread.sleep(5000);
        noise(30);
        assertEquals(before + 2, photos(activity));
    }

    @Test
    public void defaultThresholdIgnoresSmallerNoise() {
        activity = start();
        // Sensitivity "0" leaves the default threshold; 200 stays below it and 300 passes it.
        armNoiseThreshold("0");
        int before = photos(activity);
        noise(200);
        assertEquals("the default threshold is 220", before, photos(activity));
        noise(300);
        assertEquals(before + 1, photos(activity));
    }

    @Test
    public void backWalksLockPagesNestedSettingsSettingsThenExit() {
        activity = start();
        FragmentManager fm = activity.getSupportFragmentManager();

        // On page 0 with the lock on, back only shows the lock message and stays on the page.
        activity.viewPager.setCurrentItem(0, false);
        activity.enableLocker();
        activity.onBackPressed();
        assertTrue(TestScreen.messageShown(activity, R.string.screen_is_locked));
        assertEquals(0, activity.viewPager.getCurrentItem());
        activity.disableLocker();

        // Once unlocked, back from page 0 goes to page 1 instead of closing.
        activity.onBackPressed();
        assertEquals(1, activity.viewPager.getCurrentItem());

        // Opening settings puts the list, tagged PREFERENCE_FRAGMENT, into prefs_container.
        activity.clickedSettings(activity.settings);
        idle();
        Fragment settings = fm.findFragmentByTag("PREFERENCE_FRAGMENT");
        assertSame(settings, fm.findFragmentById(R.id.prefs_container));
        // A nested screen replaces the settings list, as OpenSettingsListener does.
        fm.beginTransaction().replace(R.id.prefs_container, new SettingsPreferenceFragment(), "SCREENGUIFRAGMENT").commit();
        idle();
        // Back first pops the nested screen. The list, its title and the open flag all return.
        activity.onBackPressed();
        idle();
        assertSame("the settings list comes back", settings, fm.findFragmentById(R.id.prefs_container));
        assertNull(fm.findFragmentByTag("SCREENGUIFRAGMENT"));
        assertEquals(activity.getString(R.string.settings), activity.tv_setting.getText().toString());
        assertTrue(activity.settingsOpen);

        // The next back closes settings but keeps the activity running.
        activity.onBackPressed();
        idle();
        assertNull(fm.findFragmentById(R.id.prefs_container));
        assertFalse(activity.settingsOpen);
        assertFalse(activity.isFinishing());

        // Only a back with no lock, on page 1 and with settings closed, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chosenIsoIsKeptAsIsoNotAsScene() {
        activity = start();
        // Message 1 is delivered by idling before currentScene is stored as the baseline.
        activity.uiHandler.sendEmptyMessage(1);
        idle();
        String scene = activity.currentScene;
        activity.onClick(activity.ll_iso);
        // The bar's private listener is read by reflection, so calling it reports a move to the
        // last position without touch events.
        OnProgressChangedListener listener = ReflectionHelpers.getField(activity.sb_iso, "progressListener");
        // Assumes at least one ISO value is offered; the last index picks the highest entry in the
        // list.
        int last = activity.isoValues.size() - 1;
        listener.onProgressChanged(last);
        assertEquals(activity.isoValues.get(last), activity.currentIso);
        assertEquals(activity.isoValues.get(last), activity.preferences.getString("preference_iso", null));
        assertEquals(scene, activity.currentScene);
    }

    @Test
    public void fakeFlashIsSetOnlyOnTheFirstRun() {
        // The real manufacturer is saved and restored in finally, so later tests see an unchanged
        // Build.
        String maker = Build.MANUFACTURER;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
        try {
            activity = start();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            assertTrue(prefs.getBoolean("preference_camera2_fake_flash", false));
            assertTrue(prefs.getBoolean("done_first_time", false));
            // The user turns the option off; the second start finds done_first_time set and must
            // leave it off.
            prefs.edit().putBoolean("preference_camera2_fake_flash", false).commit();
            activity = start();
            assertFalse(prefs.getBoolean("preference_camera2_fake_flash", true));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }
    }
}
