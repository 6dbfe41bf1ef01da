package net.sourceforge.ixvenex.myview;

import android.view.animation.Animation;

/**
 * Drives the front view's slide: as it starts, the next item is loaded into the back view
 * underneath; when it ends, the back view comes to the front and runs its own slide.
 */
final class SlideStartListener implements Animation.AnimationListener {
    final SlideView slideView;

    SlideStartListener(SlideView slideView) {
        this.slideView = slideView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        slideView.lastSlideTime = System.currentTimeMillis();
        slideView.backView.clearAnimation();
        slideView.showImage(slideView.backView);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        slideView.backView.bringToFront();
        slideView.backView.startAnimation(slideView.outAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
