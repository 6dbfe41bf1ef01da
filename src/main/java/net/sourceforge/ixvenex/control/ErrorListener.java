package net.sourceforge.ixvenex.control;

/**
 * Told when the camera or a capture in progress has failed.
 */
public interface ErrorListener {
    void onError();
}
