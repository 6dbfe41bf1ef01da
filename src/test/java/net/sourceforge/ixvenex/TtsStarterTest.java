/*
 * Waits for MainActivity to create its text-to-speech engine on another thread, then checks
 * speak(). Nothing is said before the init callback, nor after an ERROR callback. After SUCCESS
 * the text reaches the engine.
 */
package net.sourceforge.ixvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Spoken feedback: onCreate starts the engine on a thread; speak() talks only once it is ready.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsStarterTest {

    @Test
    public void speaksOnlyAfterTheEngineReportedReady() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The engine is created off the main thread, so the field is polled for up to 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (activity.textToSpeech == null && System.currentTimeMillis() < end)
            Thread.sleep(5);
        assertNotNull(activity.textToSpeech);
        ShadowTextToSpeech engine = shadowOf(activity.textToSpeech);

        activity.speak("too early");
        assertNull(engine.getLastSpokenText());
        // An ERROR result must leave speech off.
        engine.getOnInitListener().onInit(TextToSpeech.ERROR);
        activity.speak("failed engine");
        assertNull(engine.getLastSpokenText());

        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        activity.speak("ready");
        assertEquals("ready", engine.getLastSpokenText());
    }
}
