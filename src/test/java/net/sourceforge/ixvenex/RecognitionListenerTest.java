/*
 * Checks voice control through the speech recognizer MainActivity creates: a result list
 * containing the trigger phrase takes one photo, and end of speech or an error clears
 * speechListening. heard() packs candidate phrases the way the recognizer delivers them.
 */
package net.sourceforge.ixvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/**
 * Voice control: the recognizer MainActivity makes in onResume, with the host's recognizer.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognitionListenerTest {

    /**
     * Builds a results Bundle whose RESULTS_RECOGNITION list holds the phrases in order.
     */
    private static Bundle heard(String... phrases) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(phrases)));
        return results;
    }

    @Test
    public void triggerWordTakesAPhotoAndEndOrErrorEndsListening() {
        MainActivity activity = TestScreen.start(Manifest.permission.RECORD_AUDIO).get();
        // The newest recognizer is the one the activity made while resuming.
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        recognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        TestScreen.idle();
        ShadowSpeechRecognizer shadow = shadowOf(recognizer);
        int before = TestScreen.photos(activity);

        // Neither candidate holds the trigger phrase, so no photo is taken.
        shadow.triggerOnResults(heard("hello there", "yellow chair"));
        assertEquals(before, TestScreen.photos(activity));
        // The match is in the second candidate and differs in case, so any candidate counts and
        // case is ignored.
        shadow.triggerOnResults(heard("say", "Say CHEESE"));
        assertEquals(before + 1, TestScreen.photos(activity));

        // The flag is set by hand before each callback so each callback's reset can be seen.
        activity.speechListening = true;
        shadow.triggerOnEndOfSpeech();
        assertFalse(activity.speechListening);
        activity.speechListening = true;
        shadow.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertFalse(activity.speechListening);
    }
}
