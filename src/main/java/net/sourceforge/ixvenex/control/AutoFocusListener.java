package net.sourceforge.ixvenex.control;

/**
 * Told once when a focus request has finished, with whether the lens is in focus.
 */
public interface AutoFocusListener {
    void onAutoFocus(boolean success);
}
