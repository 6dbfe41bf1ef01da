package net.sourceforge.ixvenex.gesture;

import android.graphics.Matrix;

/**
 * Position and zoom of an image inside its view: the image is scaled by zoom, then its top-left
 * corner is moved to (x, y).
 */
public final class GestureEvent {

    float x;
    float y;
    float zoom = 1f;

    public void get(Matrix matrix) {
        matrix.setScale(zoom, zoom);
        matrix.postTranslate(x, y);
    }

    /**
     * Horizontal position of the image's left edge in the view. It is negative only while a
     * zoomed image is panned away from its left edge.
     */
    public float getOffset() {
        return x;
    }
}
