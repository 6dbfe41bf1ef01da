package net.sourceforge.ixvenex.control;

/**
 * The callback handed to autoFocus; the back ends report through AutoFocusListener.
 */
public interface FocusCallback extends AutoFocusListener {
}
