/*
 * When the calibrate button is pressed, saves the camera's current level angle as the calibration
 * offset, then tells the camera controller to reload its settings and confirms with a message.
 */
package net.sourceforge.ixvenex.fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.camera.galaxys10.R;

final class CalibrateConfirmListener implements DialogInterface.OnClickListener {

    final CalibratePreferenceListener parent;

    CalibrateConfirmListener(CalibratePreferenceListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // With no angle available, nothing is saved or shown, and the dialog still closes.
        if (parent.settingsFragment.activity.cameraController.hasLevelAngle()) {
            // The angle is narrowed from double to float because the preference is stored as a
            // float.
            final double angle = parent.settingsFragment.activity.cameraController.getLevelAngle();
            SharedPreferences.Editor editor = parent.preferences.edit();
            editor.putFloat("preference_calibrate_level_angle", (float) angle);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the new value is in place before updateSettings runs.
            editor.apply();
            parent.settingsFragment.activity.cameraController.updateSettings();
            parent.settingsFragment.activity.cameraController.showMessage(null, R.string.preference_calibrate_level_calibrated);
        }
    }
}
