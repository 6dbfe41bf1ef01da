// Stand-in for the outside ad library's callback type: the app's listeners extend it; the ad
// stand-in (helper.AdManager) only ever reports a failed ad.
package com.pelsatix.ad.listener;

public class AdListener {

    /**
     * Told when no ad could be shown.
     */
    public void onAdFailed() {
    }
}
