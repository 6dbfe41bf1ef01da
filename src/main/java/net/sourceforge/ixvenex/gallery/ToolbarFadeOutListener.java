/*
 * Drives the gallery's fade-out. At the start it animates the pager background from light grey to
 * black. At the end it hides the toolbar and bottom bar, fixes the background to black and shows
 * the banner only when it is both initialised and loaded.
 */
package net.sourceforge.ixvenex.gallery;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.sourceforge.ixvenex.helper.AppPreferences;

final class ToolbarFadeOutListener implements Animation.AnimationListener {

    final ToolbarToggleListener parent;
    private final FrameLayout toolbar;
    final LinearLayout bottomBar;

    ToolbarFadeOutListener(ToolbarToggleListener parent,
                                  FrameLayout toolbar,
                                  LinearLayout bottomBar) {
        this.parent = parent;
        this.toolbar = toolbar;
        this.bottomBar = bottomBar;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The bars are made INVISIBLE rather than GONE, because ToolbarToggleListener checks for
        // exactly INVISIBLE to choose the fade-in.
        toolbar.setVisibility(View.INVISIBLE);
        bottomBar.setVisibility(View.INVISIBLE);
        this.parent.holder.adapter.viewPager.setBackgroundColor(0xff000000);

        boolean bannerInit = AppPreferences.getInstance().isBannerInit();

        // The banner appears only when both preference flags are true; any other combination hides
        // it.
        if(AppPreferences.getInstance().isAdLoaded() && bannerInit){
            this.parent.holder.adapter.fragment.ll_banner.setVisibility(View.VISIBLE);
        } else {
            this.parent.holder.adapter.fragment.ll_banner.setVisibility(View.GONE);
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {

        ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofInt(this.parent.holder.adapter.viewPager, "backgroundColor",
                0xfff5f5f5,
                0xff000000);

        // The duration comes from the view animation, so the background change stays in step with
        // the bars sliding out.
        backgroundColorAnimator.setDuration(animation.getDuration());
        backgroundColorAnimator.setEvaluator(new ArgbEvaluator());
        backgroundColorAnimator.setRepeatCount(0);
        backgroundColorAnimator.start();

    }
}
