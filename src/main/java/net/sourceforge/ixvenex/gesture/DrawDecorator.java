/*
 * Clips drawing to the view's bounds; beforeDraw saves the canvas and clips it, and afterDraw
 * undoes that, so calls must pair in order.
 */
package net.sourceforge.ixvenex.gesture;

import android.graphics.Canvas;
import android.view.View;

/**
 * Keeps a zoomed image's drawing inside its view's bounds.
 */
public final class DrawDecorator {

    private final View view;
    /**
     * Save level from beforeDraw; restoring to it removes the clip.
     */
    private int saveCount;

    public DrawDecorator(View view) {
        this.view = view;
    }

    public void beforeDraw(Canvas canvas) {
        saveCount = canvas.save();
        canvas.clipRect(0, 0, view.getWidth(), view.getHeight());
    }

    public void afterDraw(Canvas canvas) {
        canvas.restoreToCount(saveCount);
    }
}
