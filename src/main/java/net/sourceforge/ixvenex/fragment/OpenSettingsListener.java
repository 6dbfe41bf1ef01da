/*
 * Switches the preference container to the GUI settings screen when its preference is clicked.
 */
package net.sourceforge.ixvenex.fragment;

import android.os.Bundle;

import com.camera.galaxys10.R;

final class OpenSettingsListener implements android.support.v7.preference.Preference.OnPreferenceClickListener {
    final PreferenceFragment settingsFragment;

    OpenSettingsListener(PreferenceFragment preferenceFragment) {
        this.settingsFragment = preferenceFragment;
    }

    @Override
    public final boolean onPreferenceClick(android.support.v7.preference.Preference preference) {
        // The activity's header text is changed before the fragment swap so the title matches the
        // new screen.
        this.settingsFragment.activity.tv_setting.setText(R.string.gui_setttings);
        SettingsPreferenceFragment   svPrefFrag = new SettingsPreferenceFragment();

        Bundle bundle = new Bundle();
        // Passes on the parent fragment's navigation-bar support flag, so the new screen sees the
        // same value.
        bundle.putBoolean("support_navigation_bar", this.settingsFragment.supportNavigationBar);
        svPrefFrag.setArguments(bundle);
        this.settingsFragment.getFragmentManager().beginTransaction().replace(R.id.prefs_container, svPrefFrag, "SCREENGUIFRAGMENT").commit();
        return true;
    }
}
