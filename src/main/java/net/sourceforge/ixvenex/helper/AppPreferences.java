package net.sourceforge.ixvenex.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

/**
 * App-wide settings that are not on a settings screen of their own (photo mode, grid, burst,
 * timer, pro mode, banner state). They live in the default SharedPreferences, so a settings reset
 * clears them together with the rest.
 */
public final class AppPreferences {

    private static final String KEY_ENABLED = "app_enabled";
    private static final String KEY_DEBUG_MODE = "debug_mode";
    private static final String KEY_SHOW_WHEN_LOCKED = "preference_show_when_locked";
    private static final String KEY_PRO_MODE = "pro_mode";
    private static final String KEY_PHOTO_MODE = "preference_photo_mode";
    private static final String KEY_GRID = "preference_grid";
    private static final String KEY_BURST_MODE = "preference_burst_mode";
    private static final String KEY_TIMER = "preference_timer";
    private static final String KEY_BANNER_INIT = "banner_init";
    private static final String KEY_AD_LOADED = "ad_loaded";

    private static final String PHOTO_MODE_STD = "preference_photo_mode_std";
    private static final String GRID_NONE = "preference_grid_none";
    /** First entries of R.array.takepic_values and R.array.timer_values: one shot, no delay. */
    private static final String BURST_MODE_DEFAULT = "1";
    private static final String TIMER_DEFAULT = "0";

    private static AppPreferences instance;

    private SharedPreferences preferences;

    private AppPreferences() {
    }

    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * Must run (from App.onCreate) before any other member is used.
     */
    public void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public void setEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public void setDebugMode(boolean debugMode) {
        preferences.edit().putBoolean(KEY_DEBUG_MODE, debugMode).apply();
    }

    /**
     * A checkbox of the GUI settings screen; its default there is the same true.
     */
    public boolean isShowWhenLocked() {
        return preferences.getBoolean(KEY_SHOW_WHEN_LOCKED, true);
    }

    public void setProMode(boolean proMode) {
        preferences.edit().putBoolean(KEY_PRO_MODE, proMode).apply();
    }

    public boolean isProMode() {
        return preferences.getBoolean(KEY_PRO_MODE, false);
    }

    /**
     * One of preference_photo_mode_std, _hdr, _dro or _expo_bracketing; never null.
     */
    public String getPhotoMode() {
        return preferences.getString(KEY_PHOTO_MODE, PHOTO_MODE_STD);
    }

    public void setPhotoMode(String photoMode) {
        preferences.edit().putString(KEY_PHOTO_MODE, photoMode).apply();
    }

    /**
     * preference_grid_none or preference_grid_3x3.
     */
    public String getGrid() {
        return preferences.getString(KEY_GRID, GRID_NONE);
    }

    public void setGrid(String grid) {
        preferences.edit().putString(KEY_GRID, grid).apply();
    }

    /**
     * One of R.array.takepic_values: the number of photos one press takes.
     */
    public String getBurstMode() {
        return preferences.getString(KEY_BURST_MODE, BURST_MODE_DEFAULT);
    }

    public void setBurstMode(String burstMode) {
        preferences.edit().putString(KEY_BURST_MODE, burstMode).apply();
    }

    /**
     * One of R.array.timer_values: the self-timer delay in seconds.
     */
    public String getTimer() {
        return preferences.getString(KEY_TIMER, TIMER_DEFAULT);
    }

    public void setTimer(String timer) {
        preferences.edit().putString(KEY_TIMER, timer).apply();
    }

    /**
     * Whether the gallery banner is still wanted (true until the user hides it).
     */
    public boolean isBannerInit() {
        return preferences.getBoolean(KEY_BANNER_INIT, true);
    }

    public void setBannerInit(boolean bannerInit) {
        preferences.edit().putBoolean(KEY_BANNER_INIT, bannerInit).apply();
    }

    /**
     * Set once a gallery ad has been shown; read back by isAdLoaded.
     */
    public void setAdShown(boolean adShown) {
        preferences.edit().putBoolean(KEY_AD_LOADED, adShown).apply();
    }

    public boolean isAdLoaded() {
        return preferences.getBoolean(KEY_AD_LOADED, false);
    }
}
