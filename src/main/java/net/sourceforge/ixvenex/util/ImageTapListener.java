package net.sourceforge.ixvenex.util;

/**
 * Told when the user taps an image once (not the first tap of a double tap).
 */
public interface ImageTapListener {
    void onTap();
}
