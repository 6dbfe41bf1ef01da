/*
 * Switches the photo mode when one of four positions is selected, as long as the camera controller
 * has a camera. Any video that is recording is stopped first, and the choice is saved to the
 * preferences. The HDR and EXPO modes force the flash off, while STD and DRO restore the flash
 * icon. The controller then switches mode, the preview restarts, and the selected view is enabled
 * again.
 */
package net.sourceforge.ixvenex;

import android.view.View;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.myview.OnViewSelectedListener;
import net.sourceforge.ixvenex.helper.AppPreferences;

final class ModeSelectListener implements OnViewSelectedListener
{
	final MainActivity	activity;

	ModeSelectListener(MainActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public final void onViewSelected(View view, int position)
	{
		// The view stays disabled for the whole switch and is re-enabled only after the preview
		// has restarted.
		view.setEnabled(false);

		String mode = null;
		if (activity.cameraController.camera != null)
		{
			boolean videoIsRecording = activity.cameraController.isVideoRecording();
			if (videoIsRecording)
			{
				// so stop video now
				activity.cameraController.stopVideo();
				// The flag is set right after stopVideo, so the controller can tell that this
				// recording ended because of a mode switch.
				activity.cameraController.videoStopped = true;
			}

			switch (position)
			{
				case 0:
				{
					AppPreferences.getInstance().setPhotoMode("preference_photo_mode_std");

					mode = "STD";
					// Restores the flash icon from the saved flashMode, because HDR and EXPO
					// replace it with the off icon.
					activity.setFlashIcon(activity.flashMode);
				}
				break;

				case 1:
				{
					AppPreferences.getInstance().setPhotoMode("preference_photo_mode_hdr");

					mode = "HDR";
					// flash off for HDR
					activity.cameraController.setFlashMode("flash_off");
					activity.switch_flash
						.setImageResource(R.drawable.flash_off_selector);

				}
				break;

				case 2:
				{
					AppPreferences.getInstance().setPhotoMode("preference_photo_mode_dro");

					mode = "DRO";
					activity.setFlashIcon(activity.flashMode);
				}
				break;

				case 3:
				{
					AppPreferences.getInstance().setPhotoMode("preference_photo_mode_expo_bracketing");

					mode = "EXPO";
					// flash off for expo
					activity.cameraController.setFlashMode("flash_off");
					activity.switch_flash
						.setImageResource(R.drawable.flash_off_selector);

				}
				break;

			}

			// Any position other than 0 to 3 reaches this call with mode still null.
			activity.cameraController.switchPhotoMode(null, mode);

			activity.restartPreview();
			view.setEnabled(true);
		}
	}
}
