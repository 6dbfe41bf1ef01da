/*
 * Forwards each gesture event to the image view's matrix update, treating in-progress and final
 * events the same way.
 */
package net.sourceforge.ixvenex.myview;

import net.sourceforge.ixvenex.gesture.GestureEvent;
import net.sourceforge.ixvenex.utils.GestureListener;

final class GestureBridge implements GestureListener {
    final GestureImageView view;

    GestureBridge(GestureImageView view) {
        this.view = view;
    }

    @Override
    public void onGesture(GestureEvent event) {
        view.applyMatrix(event);
    }

    @Override
    public void onGestureEnd(GestureEvent event) {
        view.applyMatrix(event);
    }
}
