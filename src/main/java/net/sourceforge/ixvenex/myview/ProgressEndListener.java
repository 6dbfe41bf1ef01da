/*
 * When the seek bar's progress animation ends or is cancelled, this listener finishes it. It hides
 * the bubble unless the bubble is always shown and recomputes progress from the thumb's final X.
 * It then finishes the animation, marks it finished and redraws. Only a normal end notifies the
 * progress listener.
 */
package net.sourceforge.ixvenex.myview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ProgressEndListener extends AnimatorListenerAdapter {
    final BubbleSeekBar seekBar;

    ProgressEndListener(BubbleSeekBar seekBar) {
        this.seekBar = seekBar;
    }


    @Override
    public void onAnimationEnd(Animator animator) {
        if (!this.seekBar.alwaysShowBubble) {
            this.seekBar.hideBubble();
        }
        // Linear map from thumb X to value: (thumbX − trackLeft) × delta / trackLength + min. With
        // trackLeft 20, trackLength 200, delta 100, min 0 and the thumb at 120, progress is 50.
        this.seekBar.progress = (this.seekBar.thumbCenterX - this.seekBar.trackLeft) * this.seekBar.delta / this.seekBar.trackLength + this.seekBar.min;
        this.seekBar.finishAnimation();
        // The snap task clears this before starting an animation; it is set back here.
        this.seekBar.animationFinished = true;
        this.seekBar.invalidate();
        if (this.seekBar.progressListener != null) {
            OnProgressChangedListener listener = this.seekBar.progressListener;
            // The listener receives the integer progress; the float getter's value is not passed
            // to it.
            int progress = this.seekBar.getProgress();
            this.seekBar.getProgressFloat();
            listener.onProgressChanged(progress);
        }
    }


    @Override
    public void onAnimationCancel(Animator animator) {
        if (!this.seekBar.alwaysShowBubble) {
            this.seekBar.hideBubble();
        }
        // A cancel still stores progress from wherever the thumb stopped, but it does not notify
        // the listener.
        this.seekBar.progress = (this.seekBar.thumbCenterX - this.seekBar.trackLeft) * this.seekBar.delta / this.seekBar.trackLength + this.seekBar.min;
        this.seekBar.finishAnimation();
        this.seekBar.animationFinished = true;
        this.seekBar.invalidate();
    }
}
