/*
 * Writes every checked-state change of a compound button straight into the preference's shared
 * preferences under the preference key, using apply, which saves asynchronously.
 */
package net.sourceforge.ixvenex.myview;

import android.widget.CompoundButton;

final class CheckBoxChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final MyCheckBoxPreference preference;

    CheckBoxChangeListener(MyCheckBoxPreference myCheckBoxPreference) {
        preference = myCheckBoxPreference;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        preference.getSharedPreferences().edit().putBoolean(preference.getKey(),isChecked).apply();
    }
}
