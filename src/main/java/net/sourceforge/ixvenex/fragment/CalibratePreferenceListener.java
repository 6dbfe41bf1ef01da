/*
 * Handles a click on the level calibration preference by opening a dialog with two choices.
 * Calibrate is handled by CalibrateConfirmListener and saves the current level angle. Reset is
 * handled by CalibrateResetListener and saves zero. Both listeners reach the activity and the
 * preferences through this object's fields.
 */
package net.sourceforge.ixvenex.fragment;

import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.helper.MediaUtils;

final class CalibratePreferenceListener implements Preference.OnPreferenceClickListener {

    final SettingsPreferenceFragment settingsFragment;

    final Preference preference;

    /**
     * Shared with both dialog listeners, which write the calibration angle into it.
     */
    final SharedPreferences preferences;

    CalibratePreferenceListener(SettingsPreferenceFragment settingsFragment,
                                        Preference preference, SharedPreferences preferences) {
        this.settingsFragment = settingsFragment;
        this.preference = preference;
        this.preferences = preferences;
    }

    @Override
    public final boolean onPreferenceClick(Preference clicked) {
        // Checks the key of the preference given at construction, not of the clicked one, so the
        // dialog opens only when this listener was built for the calibrate preference.
        if (preference.getKey().equals("preference_calibrate_level")) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(settingsFragment.activity);
            dialogBuilder.setTitle(settingsFragment.activity.getResources().getString(R.string.preference_about));
            dialogBuilder.setMessage(R.string.preference_calibrate_level_dialog);
            dialogBuilder.setPositiveButton(R.string.preference_calibrate_level_calibrate, new CalibrateConfirmListener(this));
            dialogBuilder.setNegativeButton(R.string.preference_calibrate_level_reset, new CalibrateResetListener(this));

            // The dialog is shown first because the message color is set on the live dialog that
            // show returns.
            MediaUtils.setDialogMessageColor(dialogBuilder.show(), settingsFragment.activity);
        }
        // Returning false reports the click as unhandled, so the preference's default click
        // handling still runs.
        return false;
    }
}
