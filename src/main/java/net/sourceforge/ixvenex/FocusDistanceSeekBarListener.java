package net.sourceforge.ixvenex;

import android.widget.SeekBar;

final class FocusDistanceSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final MainActivity	activity;

	FocusDistanceSeekBarListener(MainActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)	
	{
		// Progress is divided by 1000, mapped through the logarithmic scale, then multiplied by
		// the camera's minimum focus distance, the inverse of what updateCameraUi shows.
		float distance = (float) (MainActivity.logarithmicScale(progress / 1000.0)
			* activity.cameraController.getMinimumFocusDistance());
		activity.cameraController.setFocusDistance(distance);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
