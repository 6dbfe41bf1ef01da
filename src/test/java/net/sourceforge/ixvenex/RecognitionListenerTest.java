package net.sourceforge.ixvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/**
 * Voice control: the recognizer MainActivity makes in onResume, with the host's recognizer.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognitionListenerTest {

    private static int photos(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        File[] files = activity.cameraSession.storageUtils.getImageFolder().listFiles();
        int n = 0;
        if (files != null)
            for (File f : files)
                if (f.getName().endsWith(".jpg"))
                    n++;
        return n;
    }

    private static Bundle heard(String... phrases) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(phrases)));
        return results;
    }

    @Test
    public void triggerWordTakesAPhotoAndEndOrErrorEndsListening() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        recognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSpeechRecognizer shadow = shadowOf(recognizer);
        int before = photos(activity);

        shadow.triggerOnResults(heard("hello there", "yellow chair"));
        assertEquals(before, photos(activity));
        shadow.triggerOnResults(heard("say", "Say CHEESE"));
        assertEquals(before + 1, photos(activity));

        activity.speechListening = true;
        shadow.triggerOnEndOfSpeech();
        assertFalse(activity.speechListening);
        activity.speechListening = true;
        shadow.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertFalse(activity.speechListening);
    }
}
