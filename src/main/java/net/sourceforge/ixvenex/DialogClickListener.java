/*
 * Handles any button press on the dialog by calling the camera controller's onDialogConfirm and
 * then dismissing the dialog.
 */
package net.sourceforge.ixvenex;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener
{
	final MainActivity	activity;

	DialogClickListener(MainActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.cameraController.onDialogConfirm();
		dialog.dismiss();
	}
}
