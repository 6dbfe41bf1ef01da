/*
 * Receives the isFocusing flag that AutoFocusMoveAdapter forwards on each focus move.
 */
package net.sourceforge.ixvenex.control;

public interface FocusMovingListener {
    void onFocusMoving(boolean isFocusing);
}
