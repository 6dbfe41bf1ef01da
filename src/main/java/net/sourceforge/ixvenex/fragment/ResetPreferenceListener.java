/*
 * Handles clicks on the preference it was created with. For preference_reset it shows a confirm
 * dialog whose OK button runs ResetConfirmListener; Cancel has no listener and just closes the
 * dialog.
 */
package net.sourceforge.ixvenex.fragment;

import android.support.v7.preference.Preference;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.helper.MediaUtils;

final class ResetPreferenceListener implements Preference.OnPreferenceClickListener {
    final PreferenceFragment settingsFragment;
    final Preference preference;

    ResetPreferenceListener(PreferenceFragment preferenceFragment, Preference preference) {
        this.settingsFragment = preferenceFragment;
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceClick(Preference clicked) {
        // Checks the key of the stored preference, not of the clicked argument.
        if(this.preference.getKey().equals("preference_reset")) {
            android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this.settingsFragment.activity).setTitle(R.string.preference_reset).setMessage(R.string.preference_reset_question).setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new ResetConfirmListener(this)).show();
            MediaUtils.setDialogMessageColor(dialog, this.settingsFragment.activity);
        }
        // Returning false leaves the click unconsumed, so the framework's default preference
        // handling still runs.
        return false;
    }
}
