/*
 * Animator listener that attaches the seek bar's bubble view to its window manager, with the seek
 * bar's bubble layout params, at the moment the animation starts.
 */
package net.sourceforge.ixvenex.myview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class BubbleAddListener extends AnimatorListenerAdapter {
    final BubbleSeekBar seekBar;

    BubbleAddListener(BubbleSeekBar seekBar) {
        this.seekBar = seekBar;
    }


    @Override
    public void onAnimationStart(Animator animator) {
        this.seekBar.windowManager.addView(this.seekBar.bubbleView, this.seekBar.bubbleLayoutParams);
    }
}
