/*
 * Runnable that first recomputes the bubble's position and then refreshes the bubble, in that
 * order.
 */
package net.sourceforge.ixvenex.myview;

final class DelayedUpdateTask implements Runnable {
    final BubbleSeekBar seekBar;

    DelayedUpdateTask(BubbleSeekBar seekBar) {
        this.seekBar = seekBar;
    }


    @Override
    public void run() {
        this.seekBar.locateBubble();
        this.seekBar.refreshBubble();
    }
}
