/*
 * Dialog button handler that resets the activity's capture session and then closes the dialog.
 */
package net.sourceforge.ixvenex;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;

    ConfirmClickListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // The button index is ignored, so any button wired to this listener resets the capture.
        activity.cameraSession.resetCapture();
        dialoginterface.dismiss();
    }
}
