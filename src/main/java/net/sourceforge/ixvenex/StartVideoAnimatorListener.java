/*
 * Wraps the start of video recording around an animation. At the start it locks the shutter and
 * mode buttons, hides the photo controls and picks the flash mode. At the end it gives the
 * activity fresh segment and photo lists and calls pressShutter. VideoMergeTask later reads those
 * lists and sets them to null, so each recording begins with new ones created here.
 */
package net.sourceforge.ixvenex;

import android.animation.Animator;
import android.view.View;

import com.camera.galaxys10.R;

import java.util.ArrayList;

import net.sourceforge.ixvenex.helper.MediaUtils;
import net.sourceforge.ixvenex.model.CapturedPhoto;
import net.sourceforge.ixvenex.folder.FileListHolder;

final class StartVideoAnimatorListener implements Animator.AnimatorListener
{
	final MainActivity activity;

	StartVideoAnimatorListener(MainActivity mainactivity)
	{
		activity = mainactivity;
	}

	@Override
	public final void onAnimationCancel(Animator arg11)
	{
		// On cancel only the buttons are re-enabled; hidden controls stay hidden and pressShutter
		// is not called.
		MediaUtils.setViewsClickable(true, new View[] { activity.switch_video, activity.take_photo });
	}

	@Override
	public final void onAnimationEnd(Animator arg11)
	{
		// The new segment holder exists before pressShutter runs, while capturedPhotos is replaced
		// only afterwards.
		activity.videoSegments = new FileListHolder();
		activity.pressShutter();
		MediaUtils.setViewsClickable(true, new View[] { activity.switch_video, activity.take_photo });
		activity.capturedPhotos = new ArrayList<CapturedPhoto>();
	}

	@Override
	public final void onAnimationRepeat(Animator arg11)
	{
	}

	@Override
	public final void onAnimationStart(Animator arg2)
	{
		MediaUtils.setViewsClickable(false, new View[] { activity.switch_video, activity.take_photo });

		MediaUtils.setViewsVisibility(View.GONE, new View[]{activity.viewPager, activity.switch_flash});

		MediaUtils.setViewsVisibility(View.INVISIBLE, new View[]{activity.switch_camera, activity.photo_mode, activity.settings, activity.appwallview});

		activity.open_flash.setVisibility(View.VISIBLE);
		activity.setCurrentLightMode();

		// When the light checkbox is checked the mode becomes torch, and unlike the other paths
		// setFlashValue is not called here.
		if(activity.leftFragment.cb_light != null) {
			if (activity.leftFragment.cb_light.isChecked())
				activity.currentFlashMode = "flash_torch";
			else {
				activity.currentFlashMode = activity.cameraSession.getFlashValue();
				activity.cameraController.camera.setFlashValue(activity.currentFlashMode);
			}
		} else {
			activity.currentFlashMode = activity.cameraSession.getFlashValue();
			activity.cameraController.camera.setFlashValue(activity.currentFlashMode);
		}

		// The toggle icon shows whether torch mode was chosen.
		if(activity.currentFlashMode.equals("flash_torch"))
			activity.open_flash.setImageResource(R.mipmap.open_switch);
		else
			activity.open_flash.setImageResource(R.mipmap.open_switch_off);

	}
}
