package net.sourceforge.ixvenex.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.camera.galaxys10.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.helper.MediaUtils;
import net.sourceforge.ixvenex.myview.SaveSettingPreferenceCategory;

/**
 * Main settings screen, added to prefs_container by MainActivity.clickedSettings with a Bundle of
 * what the open camera offers. Its entries open the GUI and stamp screens, the save location and
 * the reset; its lists store the chosen photo resolution, video quality, flash and focus under the
 * camera's own keys, which the camera reads again when settings close.
 */
public class PreferenceFragment extends PreferenceFragmentCompat {

    MainActivity activity;
    boolean supportNavigationBar;
    SharedPreferences sharedPreferences;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
        activity = (MainActivity) getActivity();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        Bundle bundle = getArguments();
        supportNavigationBar = bundle.getBoolean("support_navigation_bar");
        int cameraId = bundle.getInt("cameraId");

        findPreference("preference_screen_gui").setOnPreferenceClickListener(new OpenSettingsListener(this));
        findPreference("preference_screen_stamp").setOnPreferenceClickListener(new OpenStampListener(this));
        findPreference("preference_screen_save_location").setOnPreferenceClickListener(new OpenSaveLocationListener(this));
        Preference resetPreference = findPreference("preference_reset");
        resetPreference.setOnPreferenceClickListener(new ResetPreferenceListener(this, resetPreference));
        // The category reads the free space from the activity when it is bound.
        ((SaveSettingPreferenceCategory) findPreference("preference_category_save_settings")).setActivity(activity);

        setupResolutions(bundle, "camera_resolution_" + cameraId);
        setupList("video_quality", "video_quality_" + cameraId, bundle.getStringArray("video_quality"),
                bundle.getStringArray("video_quality_string"), bundle.getString("current_video_quality"));
        String[] flashValues = bundle.getStringArray("flash_values");
        setupList("flash_value", "flash_value_" + cameraId, flashValues,
                labels(flashValues, R.array.preference_flash_values, R.array.preference_flash_entries), null);
        String[] focusValues = bundle.getStringArray("focus_values");
        setupList("focus_value", "focus_value_" + cameraId, focusValues,
                labels(focusValues, R.array.preference_focus_values, R.array.preference_focus_entries), null);

        activity.ll_setting_topbar.setVisibility(View.VISIBLE);
        activity.tv_setting.setText(R.string.settings);
    }

    /**
     * Photo sizes as "W x H (n MP)", stored as "WxH". Until one is chosen the largest is shown,
     * which is the size the camera takes when none is stored.
     */
    private void setupResolutions(Bundle bundle, String key) {
        int[] widths = bundle.getIntArray("resolution_widths");
        int[] heights = bundle.getIntArray("resolution_heights");
        String[] values = null;
        String[] entries = null;
        String largest = null;
        if (widths != null && heights != null) {
            values = new String[widths.length];
            entries = new String[widths.length];
            long largestArea = -1;
            for (int i = 0; i < widths.length; i++) {
                values[i] = widths[i] + "x" + heights[i];
                entries[i] = String.format(Locale.US, "%d x %d (%.1f MP)", widths[i], heights[i],
                        widths[i] * (double) heights[i] / 1000000.0);
                long area = (long) widths[i] * heights[i];
                if (area > largestArea) {
                    largestArea = area;
                    largest = values[i];
                }
            }
        }
        setupList("camera_resolution", key, values, entries, largest);
    }

    /**
     * Gives the list that stands under placeholderKey in the XML its key and what the camera
     * offers, or hides it when the camera offers nothing. The shown value is the stored one, else
     * shownByDefault, which is stored only once the user picks a value.
     */
    private void setupList(String placeholderKey, String key, String[] values, String[] entries,
                           String shownByDefault) {
        ListPreference list = (ListPreference) findPreference(placeholderKey);
        list.setKey(key);
        if (values == null || values.length == 0) {
            list.setVisible(false);
            return;
        }
        list.setEntries(entries);
        list.setEntryValues(values);
        String stored = sharedPreferences.getString(key, null);
        // Set while the list is not yet persistent, so the value shown by default is not stored.
        list.setValue(stored != null ? stored : shownByDefault);
        list.setPersistent(true);
    }

    /**
     * Human labels for camera values, from the parallel arrays; an unknown value shows as itself.
     */
    private String[] labels(String[] values, int valuesRes, int entriesRes) {
        if (values == null) {
            return null;
        }
        List<String> known = Arrays.asList(getResources().getStringArray(valuesRes));
        String[] knownEntries = getResources().getStringArray(entriesRes);
        String[] labels = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            int index = known.indexOf(values[i]);
            labels[i] = index >= 0 ? knownEntries[index] : values[i];
        }
        return labels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Same sizing as the GUI and stamp screens, which replace this one in prefs_container.
        ViewGroup recyclerView = (ViewGroup) view;
        if (recyclerView != null) {
            if (recyclerView.getChildAt(0) != null) {
                recyclerView.getChildAt(0).setPadding(0, 0, 0, 0);
            }
            view.getLayoutParams().height = MediaUtils.getScreenHeight(activity) - activity.getBarHeight();
        }
        return view;
    }
}
