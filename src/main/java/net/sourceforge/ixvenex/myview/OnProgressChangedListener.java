/*
 * Callback for an integer progress value; the seek bar's progress-end listener reports through it.
 */
package net.sourceforge.ixvenex.myview;

public interface OnProgressChangedListener {

    void onProgressChanged(int progress);
}
