// Stand-in for the outside 3D page-transition library: a(direction, enter) gives the cube turn that
// the camera page's AnimationFragment runs when a vertical swipe switches the camera.
package com.b.a.a;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class a {

    /** Swipe up: the page turns away upwards and the next one comes up from below. */
    public static final int UP = 1;
    /** Swipe down: the page turns away downwards and the next one comes down from above. */
    public static final int DOWN = 2;

    static final long DURATION = 400L;

    private a() {
    }

    /**
     * The cube turn for the page coming in (enter) or going out, in the given direction.
     */
    public static Animation a(int direction, boolean enter) {
        return new CubeAnimation(direction, enter);
    }

    /**
     * Turns the page a quarter round the X axis about the edge it shares with the other page,
     * while moving it by its own height.
     */
    static final class CubeAnimation extends Animation {
        private final Camera camera = new Camera();
        private final int direction;
        private final boolean enter;
        private int width;
        private int height;

        CubeAnimation(int direction, boolean enter) {
            this.direction = direction;
            this.enter = enter;
            setDuration(DURATION);
            setInterpolator(new AccelerateDecelerateInterpolator());
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            this.width = width;
            this.height = height;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The page going out runs 0..1 of the turn; the page coming in runs -1..0.
            float turn = enter ? interpolatedTime - 1f : interpolatedTime;
            float sign = direction == UP ? 1f : -1f;
            // The shared edge is the lower one for the page leaving upwards and for the page
            // coming down from above.
            float pivotY = (direction == UP) != enter ? height : 0f;
            Matrix matrix = t.getMatrix();
            camera.save();
            camera.rotateX(sign * turn * 90f);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-width / 2f, -pivotY);
            matrix.postTranslate(width / 2f, pivotY);
            matrix.postTranslate(0f, -sign * turn * height);
        }
    }
}
