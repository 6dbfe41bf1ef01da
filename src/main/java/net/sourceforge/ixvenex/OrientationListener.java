/*
 * Forwards every device orientation reading, in degrees, to the activity's key controller. This
 * includes ORIENTATION_UNKNOWN when the device lies flat.
 */
package net.sourceforge.ixvenex;

import android.content.Context;
import android.view.OrientationEventListener;

final class OrientationListener extends OrientationEventListener
{
	final MainActivity	activity;

	OrientationListener(MainActivity activity, Context context)
	{
		super(context);

		this.activity = activity;
	}

	@Override public final void onOrientationChanged(int orientation)
	{
		activity.keyController.onOrientationChanged(orientation);
	}
}
