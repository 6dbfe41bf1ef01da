/*
 * Settings screen fragment: it loads the preference hierarchy from XML in onCreate, attaches the
 * calibration dialog to the level calibration preference, and hands the activity to the banner
 * preference. onCreateView then strips the list's padding and fixes its height so that it fills
 * the screen below the activity's bar.
 */
package net.sourceforge.ixvenex.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.helper.MediaUtils;
import net.sourceforge.ixvenex.myview.BannerPreference;

public final class SettingsPreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Taken in onCreate and used again in onCreateView, which therefore must run after it.
     */
    MainActivity activity;

    /**
     * Left empty because the preferences are added in onCreate.
     */
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public final void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        // Must run before the findPreference calls below, which look up keys defined in this XML.
        addPreferencesFromResource(R.xml.screen_prefrence);
        this.activity = (MainActivity) getActivity();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        Preference resetCalibratePref = findPreference("preference_calibrate_level");
        // The preference is passed in so that the listener can check its key when clicked.
        resetCalibratePref.setOnPreferenceClickListener(new CalibratePreferenceListener(this, resetCalibratePref, preferences));
        BannerPreference banner = ((BannerPreference) this.findPreference("banner"));
        banner.setActivity(this.activity);

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast is to ViewGroup, and the null check skips resizing when the superclass returns
        // no view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup recyclerView = (ViewGroup) view;
        if (recyclerView != null) {
            if (recyclerView.getChildAt(0) != null) {
                recyclerView.getChildAt(0).setPadding(0, 0, 0, 0);
            }
            // The height is the screen height minus the activity's bar height, for example 1920 −
            // 168 = 1752 px.
            view.getLayoutParams().height =
                    MediaUtils.getScreenHeight(activity) - activity.getBarHeight();
        }
        return view;
    }
}
