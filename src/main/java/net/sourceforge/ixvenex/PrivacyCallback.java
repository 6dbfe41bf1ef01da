/*
 * Acts on the privacy policy decision: agreeing shows the rectangle ad through AdManager, and
 * disagreeing ends the activity through AndroidUtil.end.
 */
package net.sourceforge.ixvenex;

import com.pelsatix.privacy.PrivacyPolicyListener;
import com.lb.library.AndroidUtil;

import net.sourceforge.ixvenex.helper.AdManager;

final class PrivacyCallback implements PrivacyPolicyListener
{
    final MainActivity activity;

    PrivacyCallback(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    @Override
    public final void onAgree()
    {
        AdManager.showRectAd(activity);
    }

    @Override
    public final void onDisagree()
    {
        AndroidUtil.end(activity);
    }
}
