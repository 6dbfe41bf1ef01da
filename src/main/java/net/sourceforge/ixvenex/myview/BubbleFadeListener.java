/*
 * Handles the end of the bubble fade that the fade task starts. On end or cancel it hides the
 * bubble unless the bubble is always shown, finishes the seek bar's animation state and redraws.
 */
package net.sourceforge.ixvenex.myview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class BubbleFadeListener extends AnimatorListenerAdapter {
    final BubbleFadeTask fadeTask;

    BubbleFadeListener(BubbleFadeTask fadeTask) {
        this.fadeTask = fadeTask;
    }


    @Override
    public void onAnimationEnd(Animator animator) {
        if (!this.fadeTask.seekBar.alwaysShowBubble) {
            this.fadeTask.seekBar.hideBubble();
        }
        this.fadeTask.seekBar.finishAnimation();
        this.fadeTask.seekBar.invalidate();
        // On a normal end, the progress getters are called only when a progress listener is set.
        if (this.fadeTask.seekBar.progressListener != null) {
            this.fadeTask.seekBar.getProgress();
            this.fadeTask.seekBar.getProgressFloat();
        }
    }


    @Override
    public void onAnimationCancel(Animator animator) {
        if (!this.fadeTask.seekBar.alwaysShowBubble) {
            this.fadeTask.seekBar.hideBubble();
        }
        this.fadeTask.seekBar.finishAnimation();
        this.fadeTask.seekBar.invalidate();
    }
}
