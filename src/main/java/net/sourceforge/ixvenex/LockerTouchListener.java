/*
 * Routes every touch on the view it is attached to into the activity's gesture detector. It
 * reports the event as consumed only when the detector returns true.
 */
package net.sourceforge.ixvenex;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

final class LockerTouchListener implements View.OnTouchListener
{
	final MainActivity	activity;

	LockerTouchListener(MainActivity activity)
	{
		super();

		this.activity = activity;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override public final boolean onTouch(View view, MotionEvent e)
	{
		return this.activity.gestureDetector.onTouchEvent(e);
	}
}
