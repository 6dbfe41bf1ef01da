/*
 * Shows the stamp preference screen and keeps it in step with stored settings. It sizes its list
 * to the screen height minus the activity's bar height. When the stamp switch changes, it writes a
 * matching string value under a second key. On every change it also syncs a two-state widget's
 * checked state with storage.
 */
package net.sourceforge.ixvenex.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.TwoStatePreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.helper.MediaUtils;

/**
 * Stamp preference screen. It listens for preference changes from onCreatePreferences until onDestroy.
 */
public final class PhotoPreferenceFragment extends android.support.v7.preference.PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Kept for onSharedPreferenceChanged and onDestroy; it is only set once onCreatePreferences
     * has run.
     */
    private SharedPreferences sharedPreferences;

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Preferences must be added before listening, so change callbacks can resolve their keys
        // through findPreference.
        addPreferencesFromResource(R.xml.photo_prefrence);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // This registration is paired with the unregister in onDestroy.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The child padding reset and the height change apply only when the superclass returned a
        // view.
        ViewGroup vg = (ViewGroup) view;
        if (vg != null) {
            if (vg.getChildAt(0) != null) {
                View rvChild = vg.getChildAt(0);
                rvChild.setPadding(0, 0, 0, 0);
            }
            MainActivity mainActivity = (MainActivity)this.getActivity();
            android.view.ViewGroup.LayoutParams rvParams = view.getLayoutParams();
            int fullScreenHeight =  MediaUtils.getScreenHeight(mainActivity);
            int smartBarHeight = mainActivity.getBarHeight();
            // With a screen height of 1920 and a bar height of 144, the height becomes 1776.
            rvParams.height = (fullScreenHeight - smartBarHeight);
        }
        return view;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference p = findPreference(key);
        // Writing preference_stamp through apply fires this callback again with that key. The key
        // differs from the switch key, so the rewrite does not repeat.
        if(("preference_stamp_switch").equals(key)) {
            SharedPreferences.Editor editor = this.sharedPreferences.edit();
            // For example, switching on stores preference_stamp_yes, and switching off stores
            // preference_stamp_no.
            boolean isChecked = sharedPreferences.getBoolean(key,false);
            if (isChecked) {
                editor.putString("preference_stamp", "preference_stamp_yes");
            }else{
                editor.putString("preference_stamp", "preference_stamp_no");
            }

            editor.apply();
        }
        // Updates the widget from the stored value; a key missing from storage reads as true.
        if(p instanceof TwoStatePreference){
            ((TwoStatePreference)p).setChecked(sharedPreferences.getBoolean(key, true));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
