/*
 * Handles a click on the save-location preference by showing a dialog whose message is
 * MediaStorage.cameraDir. Its OK button has no listener, so it only closes the dialog.
 */
package net.sourceforge.ixvenex.fragment;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.helper.MediaStorage;
import net.sourceforge.ixvenex.helper.MediaUtils;

final class OpenSaveLocationListener implements android.support.v7.preference.Preference.OnPreferenceClickListener {
    final PreferenceFragment settingsFragment;

    OpenSaveLocationListener(PreferenceFragment preferenceFragment) {
        this.settingsFragment = preferenceFragment;
    }

    @Override
    public final boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this.settingsFragment.activity).setTitle(R.string.preference_save_location).setMessage(MediaStorage.cameraDir).setPositiveButton(android.R.string.ok, null).show();
        MediaUtils.setDialogMessageColor(dialog, this.settingsFragment.activity);
        // Returning true tells the preference framework the click was handled here.
        return true;
    }
}
