// Stand-in for the outside ad service (banner, interstitial and rectangle ads): it shows nothing,
// no ad ever reports loaded, a banner reports that it failed, and any action handed to an
// interstitial runs at once.
package net.sourceforge.ixvenex.helper;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.pelsatix.ad.listener.AdListener;

public final class AdManager {

    private AdManager() {
    }

    public static void init(Context context) {
    }

    public static void loadAds(Activity activity) {
    }

    /**
     * The container stays empty; the listener hears that no banner came.
     */
    public static void showBannerAd(LinearLayout container, AdListener listener) {
        if (listener != null) {
            listener.onAdFailed();
        }
    }

    public static void showInterstitial(Activity activity, Runnable afterAd) {
        afterAd.run();
    }

    /**
     * No interstitial is ever shown, whatever the odds, so the action runs at once.
     */
    public static void showInterstitialRandomly(int oneIn, Activity activity, Runnable afterAd) {
        afterAd.run();
    }

    public static void showRectAd(Activity activity) {
    }

    public static void release() {
    }
}
