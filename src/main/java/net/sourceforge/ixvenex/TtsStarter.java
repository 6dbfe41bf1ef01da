/*
 * When run, creates the activity's TextToSpeech engine with a listener that marks the activity
 * ready only after initialization succeeds.
 */
package net.sourceforge.ixvenex;

import android.speech.tts.TextToSpeech;

final class TtsStarter implements Runnable
{
	final MainActivity	activity;

	TtsStarter(MainActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.textToSpeech = new TextToSpeech(activity,
			new TtsInitListener(this));
	}
}
