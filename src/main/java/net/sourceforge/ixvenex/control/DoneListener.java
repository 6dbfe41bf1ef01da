/*
 * Single-method callback interface that takes no arguments and returns nothing.
 */
package net.sourceforge.ixvenex.control;

public interface DoneListener {
    void onDone();
}
