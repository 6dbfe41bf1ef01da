package net.sourceforge.ixvenex.fragment;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.helper.MediaStorage;
import net.sourceforge.ixvenex.helper.MediaUtils;

final class OpenSaveLocationListener implements android.support.v7.preference.o {
    final PreferenceFragment settingsFragment;

    OpenSaveLocationListener(PreferenceFragment preferenceFragment) {
        this.settingsFragment = preferenceFragment;
    }

    @Override
    public final boolean a() {
        // Only displays MediaStorage.cameraDir. The OK button has no listener and just closes the
        // dialog, so nothing is changed here.
        android.support.v7.app.n dialog = new android.support.v7.app.o(this.settingsFragment.activity).a(R.string.preference_save_location).b(MediaStorage.cameraDir).a(android.R.string.ok, null).d();
        MediaUtils.setupDialog(dialog, this.settingsFragment.activity);
        return true;
    }
}
