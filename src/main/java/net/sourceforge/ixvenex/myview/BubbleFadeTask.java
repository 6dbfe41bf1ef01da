/*
 * Runnable that animates the bubble's alpha to 1 when the bubble is always shown and to 0
 * otherwise, over the seek bar's animation duration, with a fade listener for completion.
 */
package net.sourceforge.ixvenex.myview;

final class BubbleFadeTask implements Runnable {
    final BubbleSeekBar seekBar;

    BubbleFadeTask(BubbleSeekBar seekBar) {
        this.seekBar = seekBar;
    }


    @Override
    public void run() {
        this.seekBar.bubbleView.animate().alpha(this.seekBar.alwaysShowBubble ? 1.0f : 0.0f).setDuration(this.seekBar.animDuration).setListener(new BubbleFadeListener(this)).start();
    }
}
