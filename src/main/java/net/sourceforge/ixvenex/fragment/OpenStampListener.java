/*
 * Switches the preference container to the stamp screen when its preference is clicked. It first
 * sets the activity header to the stamp title.
 */
package net.sourceforge.ixvenex.fragment;

import com.camera.galaxys10.R;

final class OpenStampListener implements android.support.v7.preference.Preference.OnPreferenceClickListener {
    final PreferenceFragment settingsFragment;

    OpenStampListener(PreferenceFragment preferenceFragment) {
        this.settingsFragment = preferenceFragment;
    }

    @Override
    public final boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
        this.settingsFragment.activity.tv_setting.setText(R.string.preference_stamp);
        PhotoPreferenceFragment photoPrefFragment = new PhotoPreferenceFragment();
        // The PHOTOFRAGMENT tag lets this stamp screen be found again through the fragment
        // manager.
        this.settingsFragment.getFragmentManager().beginTransaction().replace(R.id.prefs_container, photoPrefFragment, "PHOTOFRAGMENT").commit();
        return true;
    }
}
