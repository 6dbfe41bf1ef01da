/*
 * Passes each value from the custom progress control straight to the camera controller's slider
 * value, with no offset added.
 */
package net.sourceforge.ixvenex;

import net.sourceforge.ixvenex.myview.OnProgressChangedListener;

final class ExposureChangeListener implements OnProgressChangedListener
{
	final MainActivity	activity;

	ExposureChangeListener(MainActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(int value)
	{
		activity.cameraController.setSliderValue(value);
	}
}
