package net.sourceforge.ixvenex;

import android.os.Bundle;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Voice control: a recognised phrase holding the trigger word takes a photo, through the same
 * path as the noise trigger. The end of speech or an error ends the listening.
 */
final class RecognitionListener implements android.speech.RecognitionListener
{
    /**
     * The spoken word that takes a photo, matched without regard to case.
     */
    static final String TRIGGER_WORD = "cheese";

    final MainActivity activity;

    RecognitionListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    @Override
    public final void onResults(Bundle results)
    {
        ArrayList<String> phrases = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if(phrases == null)
            return;
        for(String phrase : phrases)
        {
            if(phrase != null && phrase.toLowerCase(Locale.US).contains(TRIGGER_WORD))
            {
                activity.triggerAudioAction();
                break;
            }
        }
    }

    @Override
    public final void onEndOfSpeech()
    {
        MainActivity.resetSpeechListening(activity);
    }

    @Override
    public final void onError(int error)
    {
        MainActivity.resetSpeechListening(activity);
    }

    @Override
    public final void onReadyForSpeech(Bundle params)
    {
    }

    @Override
    public final void onBeginningOfSpeech()
    {
    }

    @Override
    public final void onRmsChanged(float rmsdB)
    {
    }

    @Override
    public final void onBufferReceived(byte[] buffer)
    {
    }

    @Override
    public final void onPartialResults(Bundle partialResults)
    {
    }

    @Override
    public final void onEvent(int eventType, Bundle params)
    {
    }
}
