/*
 * Interpolator that plays an animation backwards: input 0 maps to 1, 1 maps to 0, and 0.25 maps to
 * 0.75.
 */
package net.sourceforge.ixvenex.myview;

import android.view.animation.Interpolator;

final class ReverseInterpolator implements Interpolator {
    private final CircleIndicator indicator;

    ReverseInterpolator(CircleIndicator circleIndicator) {
        indicator = circleIndicator;
    }

    ReverseInterpolator(CircleIndicator circleIndicator, byte b) {
        this(circleIndicator);
    }


    @Override
    public float getInterpolation(float input) {
        // abs keeps the result non-negative for inputs above 1; 1.2 gives 0.2.
        return Math.abs(1.0f - input);
    }
}
