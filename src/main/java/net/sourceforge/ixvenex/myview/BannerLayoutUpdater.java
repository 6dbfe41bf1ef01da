/*
 * Stores a height and width when built and, once the callback reports completion, writes them into
 * the preference's layout params and reapplies those params to the given view.
 */
package net.sourceforge.ixvenex.myview;

import android.view.View;

import net.sourceforge.ixvenex.ResultCallback;

final class BannerLayoutUpdater implements ResultCallback {
    final BannerPreference preference;

    private final int height;
    private final int width;
    private final View view;

    BannerLayoutUpdater(BannerPreference bannerPreference, int h, int w, View view) {
        this.preference = bannerPreference;
        this.height = h;
        this.width = w;
        this.view = view;
    }

    @Override
    public void onDone() {
        // The params object is the preference's own, so every updater built with the same
        // preference changes that one instance.
        preference.layoutParams.height = this.height;
        preference.layoutParams.width = this.width;
        this.view.setLayoutParams(preference.layoutParams);
    }
}
