package net.sourceforge.ixvenex.utils;

import net.sourceforge.ixvenex.gesture.GestureEvent;

/**
 * Told of every change of a GestureController's state, and of its final state when a gesture ends
 * or the state is reset.
 */
public interface GestureListener {
    void onGesture(GestureEvent event);

    void onGestureEnd(GestureEvent event);
}
