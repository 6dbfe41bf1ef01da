/*
 * Per-frame update for the thumb animation. It takes the animated thumb X, derives progress with
 * the same linear map as the end listener, shifts the bubble by the thumb's offset along the
 * track, updates the bubble text and redraws.
 */
package net.sourceforge.ixvenex.myview;

import android.animation.ValueAnimator;

final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final BubbleSeekBar seekBar;

    ProgressUpdateListener(BubbleSeekBar seekBar) {
        this.seekBar = seekBar;
    }


    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Float values; any other type fails this cast.
        this.seekBar.thumbCenterX = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        this.seekBar.progress = (this.seekBar.thumbCenterX - this.seekBar.trackLeft) * this.seekBar.delta / this.seekBar.trackLength + this.seekBar.min;
        // The bubble centre equals bubbleCenterRawX when the thumb is at trackLeft and moves one
        // pixel for each pixel the thumb moves.
        this.seekBar.bubbleCenterX = this.seekBar.bubbleCenterRawX + this.seekBar.thumbCenterX - this.seekBar.trackLeft;
        // Float-type bars show the float value; the others show the integer.
        this.seekBar.bubbleView.setText(this.seekBar.isFloatType ? String.valueOf(this.seekBar.getProgressFloat()) : String.valueOf(this.seekBar.getProgress()));
        this.seekBar.invalidate();
        if (this.seekBar.progressListener != null) {
            this.seekBar.getProgress();
            this.seekBar.getProgressFloat();
        }
    }
}
