package net.sourceforge.ixvenex.myview;

import android.widget.CompoundButton;

final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final MySwitchPreference preference;

    SwitchCheckListener(MySwitchPreference mySwitchPreference) {
        preference = mySwitchPreference;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each flip of the switch is stored at once under the preference's key.
        preference.getSharedPreferences().edit().putBoolean(preference.getKey(), isChecked).apply();
    }
}
