/*
 * Wraps the stop of video recording around an animation. Its start announces the stop, locks the
 * buttons, saves the session's flash mode and launches VideoMergeTask on a new thread. Both end
 * and cancel restore the controls and the flash. The flash mode saved at the start is the only
 * state kept between these callbacks.
 */
package net.sourceforge.ixvenex;

import android.animation.Animator;
import android.view.View;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.helper.MediaUtils;

final class StopVideoAnimatorListener implements Animator.AnimatorListener
{
	/**
	 * This is set in onAnimationStart and read by both end and cancel to restore the flash.
	 */
	private String savedFlashState;
	final MainActivity activity;

	StopVideoAnimatorListener(MainActivity mainactivity)
	{
		activity = mainactivity;
	}

	@Override
	public final void onAnimationCancel(Animator arg1)
	{
		MediaUtils.setViewsClickable(true, new View[] { activity.switch_video, activity.take_photo });
		MediaUtils.setViewsVisibility(View.VISIBLE, new View[] { activity.viewPager, activity.switch_camera, activity.photo_mode, activity.settings, activity.appwallview, activity.switch_flash });
		activity.open_flash.setVisibility(View.GONE);

		// The light checkbox wins; otherwise, or without its view, the flash mode saved at start is
		// restored.
		if (activity.leftFragment.cb_light != null && activity.leftFragment.cb_light.isChecked())
			activity.cameraController.camera.setFlashValue("flash_torch");
		else
			activity.cameraController.applyFlashMode(savedFlashState);
	}

	@Override
	public final void onAnimationEnd(Animator arg1)
	{
		MediaUtils.setViewsClickable(true, new View[] { activity.switch_video, activity.take_photo });
		// This is the same restoration as on cancel: every photo control returns and the flash
		// toggle is hidden.
		MediaUtils.setViewsVisibility(View.VISIBLE, new View[] { activity.viewPager, activity.switch_camera, activity.photo_mode, activity.settings, activity.appwallview, activity.switch_flash });
		activity.open_flash.setVisibility(View.GONE);

		if(activity.leftFragment.cb_light!=null) {
			if (activity.leftFragment.cb_light.isChecked())
				activity.cameraController.camera.setFlashValue("flash_torch");
			else
				activity.cameraController.applyFlashMode(savedFlashState);
		} else {
			activity.cameraController.applyFlashMode(savedFlashState);
		}
	}

	@Override
	public final void onAnimationRepeat(Animator arg1)
	{
	}

	@Override
	public final void onAnimationStart(Animator arg1)
	{
		activity.cameraController.showMessage(null, R.string.stop_video);
		activity.switch_video.setClickable(false);
		activity.take_photo.setClickable(false);
		// It is saved before the merge thread starts and before any end or cancel callback can
		// read it.
		savedFlashState = activity.cameraSession.getFlashValue();
		// The merge runs off the UI thread and nothing here waits for it, so end and cancel may
		// run while it is still working.
		new Thread(new VideoMergeTask(this)).start();
	}
}
