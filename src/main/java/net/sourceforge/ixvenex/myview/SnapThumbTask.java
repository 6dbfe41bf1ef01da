/*
 * Runnable that clears the seek bar's finished flag and then starts its progress animation; the
 * progress-end listener sets the flag again when that animation stops.
 */
package net.sourceforge.ixvenex.myview;

final class SnapThumbTask implements Runnable {
    final BubbleSeekBar seekBar;

    SnapThumbTask(BubbleSeekBar seekBar) {
        this.seekBar = seekBar;
    }


    @Override
    public void run() {
        this.seekBar.animationFinished = false;
        this.seekBar.animateProgress();
    }
}
