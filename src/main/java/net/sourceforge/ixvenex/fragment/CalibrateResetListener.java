/*
 * Clears the level calibration by storing an angle of zero, then has the camera controller reload
 * its settings and shows a confirmation message.
 */
package net.sourceforge.ixvenex.fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.camera.galaxys10.R;

final class CalibrateResetListener implements DialogInterface.OnClickListener {

    final CalibratePreferenceListener parent;

    CalibrateResetListener(CalibratePreferenceListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = parent.preferences.edit();
        // Zero is written as a float to match the type that the calibrate path stores under the
        // same key.
        editor.putFloat("preference_calibrate_level_angle", 0f);
        editor.apply();
        // Runs after apply, so the zeroed angle is already in the in-memory preferences when the
        // settings reload.
        parent.settingsFragment.activity.cameraController.updateSettings();
        parent.settingsFragment.activity.cameraController.showMessage(null, R.string.preference_calibrate_level_calibration_reset);
    }
}
