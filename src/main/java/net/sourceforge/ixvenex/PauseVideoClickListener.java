/*
 * Hands each click on its view, together with that view, to the activity's clickedPauseVideo.
 */
package net.sourceforge.ixvenex;

import android.view.View;

final class PauseVideoClickListener implements View.OnClickListener
{
	final MainActivity	activity;

	PauseVideoClickListener(MainActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override public final void onClick(View v)
	{
		activity.clickedPauseVideo(v);
	}
}
