package net.sourceforge.ixvenex;

import android.speech.tts.TextToSpeech;

final class TtsInitListener implements TextToSpeech.OnInitListener
{
	final TtsStarter	starter;

	TtsInitListener(TtsStarter starter)
	{
		super();

		this.starter = starter;
	}

	/**
	 * On ERROR nothing happens, so setTextToSpeechReady runs only after successful initialization.
	 */
	@Override
	public final void onInit(int status)
	{
		// status can be either TextToSpeech.SUCCESS or
		// TextToSpeech.ERROR.
		if (status == TextToSpeech.SUCCESS)
			MainActivity.setTextToSpeechReady(starter.activity);
	}
}
