package net.sourceforge.ixvenex.fragment;

import android.support.v7.preference.Preference;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.helper.MediaUtils;

final class ResetPreferenceListener implements android.support.v7.preference.o {
    final PreferenceFragment settingsFragment;
    final Preference preference;

    ResetPreferenceListener(PreferenceFragment preferenceFragment, Preference preference) {
        this.settingsFragment = preferenceFragment;
        this.preference = preference;
    }

    @Override
    public final boolean a() {
        // Only the preference keyed preference_reset opens a dialog. Any other key does nothing.
        if(this.preference.z().equals("preference_reset")) {
            // Settings are cleared only when OK is pressed, through ResetConfirmListener. Cancel
            // just closes the dialog.
            android.support.v7.app.n dialog = new android.support.v7.app.o(this.settingsFragment.activity).a(R.string.preference_reset).b(R.string.preference_reset_question).b(android.R.string.cancel, null).a(android.R.string.ok, new ResetConfirmListener(this)).d();
            MediaUtils.setupDialog(dialog, this.settingsFragment.activity);
        }
        // Returns false even when the dialog was shown.
        return false;
    }
}
