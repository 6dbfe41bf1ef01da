/*
 * Tests the noise-triggered shutter through the voice control box of MainActivity's left fragment,
 * with ShadowAudioRecord fed by a Script of quiet or loud buffers in a fixed order. A test sets
 * the script before pressing the box, presses it to start and stop listening, and calls play to
 * let the monitor thread read the script and then run what it posted to the main looper. Photo
 * counts before and after show whether a shot was taken. tearDown stops listening and clears the
 * source so reads do not carry into the next test.
 */
package net.sourceforge.ixvenex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.camera.galaxys10.R;

import java.util.concurrent.atomic.AtomicInteger;

import net.sourceforge.ixvenex.CameraFixture;
import net.sourceforge.ixvenex.Finger;
import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.TestScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Noise control, run from the left page's voice control box: the microphone samples come from a
 * script made for each run.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioLevelMonitorTest {
    private static final short QUIET = 40;
    private static final short CLAP = 9000;

    /** Microphone stand-in: one buffer per entry of the script (a square wave of that amplitude), then quiet. */
    static final class Script implements ShadowAudioRecord.AudioRecordSource {
        final short[] amplitudes;
        /**
         * Shared between the monitor thread, which increments it, and the test thread, which polls
         * it, hence atomic.
         */
        final AtomicInteger reads = new AtomicInteger();

        Script(short... amplitudes) {
            this.amplitudes = amplitudes;
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            // Read n gets entry n; once the script is used up every read gets QUIET.
            int n = reads.getAndIncrement();
            short a = n < amplitudes.length ? amplitudes[n] : QUIET;
            for (int i = 0; i < size; i++)
                data[offset + i] = (short) (i % 2 == 0 ? a : -a);
            try {
                // The pause spreads reads over time instead of letting the loop run through the
                // script at once.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return size;
        }
    }

    private MainActivity activity;

    @After
    public void tearDown() {
        if (activity != null)
            activity.stopVoiceControl();
        ShadowAudioRecord.clearSource();
    }

    private void start(boolean microphone) {
        if (!microphone)
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        activity = TestScreen.start(microphone ? new String[] {Manifest.permission.RECORD_AUDIO} : new String[0]).get();
    }

    /** A user's tap on the voice control box. */
    private void pressVoiceControl() {
        CheckBox box = activity.leftFragment.cb_voicecontrol;
        // The box is held pressed during the click, as in a real tap.
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
    }

    /** Lets the script play out, then runs what the monitor's thread posted to the screen. */
    private void play(Script script) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Waits for every entry plus five quiet reads, or 5 s at most.
        while (script.reads.get() < script.amplitudes.length + 5 && System.currentTimeMillis() < end)
            Thread.sleep(5);
        // Twenty rounds of idling with short sleeps let posts that arrive late from the monitor
        // thread still run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void clapTakesOnePhotoAndQuietNone() throws Exception {
        Script script = new Script(QUIET, QUIET, QUIET, QUIET, QUIET, QUIET);
        ShadowAudioRecord.setSource(script);
        start(true);
        int before = TestScreen.photos(activity);
        pressVoiceControl();
        assertEquals(View.VISIBLE, activity.lottie.getVisibility());
        play(script);
        assertEquals(before, TestScreen.photos(activity));
        // The second press stops listening; the next script is set before the box is pressed again
        // so the new recording reads it.
        pressVoiceControl();

        script = new Script(QUIET, QUIET, CLAP, QUIET, QUIET, QUIET);
        ShadowAudioRecord.setSource(script);
        pressVoiceControl();
        play(script);
        // One loud buffer among quiet ones must give exactly one more photo.
        assertEquals(before + 1, TestScreen.photos(activity));
    }

    @Test
    public void uncheckingStopsListening() throws Exception {
        Script script = new Script(QUIET, QUIET);
        ShadowAudioRecord.setSource(script);
        start(true);
        pressVoiceControl();
        play(script);
        pressVoiceControl();
        assertEquals(View.GONE, activity.lottie.getVisibility());
        assertFalse(activity.leftFragment.cb_voicecontrol.isChecked());
        // After a 50 ms settle the count must not move over a further 100 ms, showing reading has
        // stopped.
        Thread.sleep(50);
        int reads = script.reads.get();
        Thread.sleep(100);
        assertEquals(reads, script.reads.get());
    }

    @Test
    public void withoutMicrophoneTheBoxAsksForIt() throws Exception {
        Script script = new Script(QUIET, QUIET, CLAP, QUIET, QUIET, QUIET);
        ShadowAudioRecord.setSource(script);
        start(false);
        View box = activity.leftFragment.cb_voicecontrol;
        Finger.swipe(box, 20, 300, 300, 300);
        CameraFixture.idle(1000);
        Finger.tap(box);
        TestScreen.idle();
        // With RECORD_AUDIO denied, the tap leaves the animation hidden, shows the failure message
        // and requests permission with request code 2.
        assertEquals(View.GONE, activity.lottie.getVisibility());
        assertTrue(TestScreen.messageShown(activity, R.string.audio_listener_failed));
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        int before = TestScreen.photos(activity);
        // Once granted, the next tap on the same box starts listening and the loud entry takes one
        // photo.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Finger.tap(box);
        play(script);
        assertEquals(before + 1, TestScreen.photos(activity));
    }
}
