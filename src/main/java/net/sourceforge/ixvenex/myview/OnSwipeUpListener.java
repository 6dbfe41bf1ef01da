package net.sourceforge.ixvenex.myview;

/**
 * Told by MyViewpager when a long vertical swipe goes up the camera page.
 */
public interface OnSwipeUpListener {
    void onSwipeUp();
}
