package net.sourceforge.ixvenex.myview;

import android.view.animation.Animation;

/**
 * Mirror of SlideStartListener for the back view's slide: the front view is cleared and loaded
 * with the next item, then brought to the front and started again.
 */
final class SlideEndListener implements Animation.AnimationListener {
    final SlideView slideView;

    SlideEndListener(SlideView slideView) {
        this.slideView = slideView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        slideView.lastSlideTime = System.currentTimeMillis();
        slideView.frontView.clearAnimation();
        slideView.showImage(slideView.frontView);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        slideView.frontView.bringToFront();
        slideView.frontView.startAnimation(slideView.inAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
