/*
 * Passes seek bar movement to the camera controller as a slider value shifted by a fixed offset.
 * While a drag is under way it sends message 2 to the view pager's brightness handler and marks
 * the pager as dragging. On release it clears that mark and posts message 1 after three seconds.
 */
package net.sourceforge.ixvenex;

import android.widget.SeekBar;

final class BrightnessSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final MainActivity	activity;
	final int			progressOffset;

	BrightnessSeekBarListener(MainActivity activity, int progressOffset)
	{
		super();

		this.activity = activity;
		this.progressOffset = progressOffset;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)	{
		// Progress starts at 0, so the offset is the lowest value sent; for example, offset -10
		// and progress 4 give -6.
		activity.cameraController.setSliderValue(progressOffset + progress);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
		activity.viewPager.brightnessHandler.sendEmptyMessage(2);
		activity.viewPager.setDragging(true);
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
		activity.viewPager.setDragging(false);
		activity.viewPager.brightnessHandler.sendEmptyMessageDelayed(1, 3000L);
	}
}
