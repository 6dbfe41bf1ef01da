package net.sourceforge.ixvenex.myview;

/**
 * Told by MyViewpager when a long vertical swipe goes down the camera page.
 */
public interface OnSwipeDownListener {
    void onSwipeDown();
}
