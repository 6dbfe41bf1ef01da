package net.sourceforge.ixvenex.ui;

import android.view.View;

/**
 * One slot for an on-screen message: a new message shown in the same box replaces the one still
 * on screen. The preview controller fills in the overlay view and the task that removes it.
 */
public final class MessageBox {
    /**
     * The message overlay currently shown for this box, or null.
     */
    public View view;

    /**
     * Removes {@link #view} after the display time; cancelled when the box shows a new message.
     */
    public Runnable remover;
}
