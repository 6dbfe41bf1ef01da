/*
 * Drives the gallery's fade-in when the bars reappear. At the start it animates the pager
 * background from black to light grey, makes the toolbar and bottom bar visible and hides the
 * banner. At the end it sets the same visibility and the final background color.
 */
package net.sourceforge.ixvenex.gallery;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

final class ToolbarFadeInListener implements Animation.AnimationListener {

    final ToolbarToggleListener parent;
    private final FrameLayout toolbar;
    final LinearLayout bottomBar;

    ToolbarFadeInListener(ToolbarToggleListener parent,
                                 FrameLayout toolbar,
                                 LinearLayout bottomBar) {

        this.parent = parent;
        this.toolbar = toolbar;
        this.bottomBar = bottomBar;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        toolbar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        // The end color matches the animator's end value, so the color stays as animated even if
        // the animator has not finished yet.
        this.parent.holder.adapter.viewPager.setBackgroundColor(0xfff5f5f5);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // ArgbEvaluator blends the color channels separately; interpolating the raw int values
        // would pass through unrelated colors.
        ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofInt(this.parent.holder.adapter.viewPager,
                "backgroundColor",
                0xff000000,
                0xfff5f5f5);

        // The duration comes from the view animation, so the color change and the bar animation
        // end together.
        backgroundColorAnimator.setDuration(animation.getDuration());
        backgroundColorAnimator.setRepeatCount(0);
        backgroundColorAnimator.setEvaluator(new ArgbEvaluator());
        backgroundColorAnimator.start();

        toolbar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        this.parent.holder.adapter.fragment.ll_banner.setVisibility(View.GONE);
    }
}
