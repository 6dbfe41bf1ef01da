/*
 * Reacts to a failed banner ad by updating the activity's settings flag and either finishing the
 * preview listener or hiding the banner.
 */
package net.sourceforge.ixvenex;

import android.view.View;

final class BannerAdListener extends com.pelsatix.ad.listener.AdListener
{
    final MainActivity activity;

    BannerAdListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    @Override
    public final void onAdFailed()
    {
        super.onAdFailed();
        // The flag is set before either branch runs, so it holds whether the preview listener
        // finishes or the banner is hidden.
        activity.settingsVisible = true;
        if(activity.previewListener != null)
        {
            activity.previewListener.onDone();
        } else
        if(!activity.settingsOpen)
        {
            // The banner container is hidden only when there is no preview listener and the
            // settings panel is closed.
            activity.banner_adv_parent.setVisibility(View.GONE);
        }
    }
}
