/*
 * Runnable that requests a new layout pass for the seek bar, so the request can be deferred by
 * posting it.
 */
package net.sourceforge.ixvenex.myview;

final class RequestLayoutTask implements Runnable {
    final BubbleSeekBar seekBar;

    RequestLayoutTask(BubbleSeekBar seekBar) {
        this.seekBar = seekBar;
    }


    @Override
    public void run() {
        this.seekBar.requestLayout();
    }
}
