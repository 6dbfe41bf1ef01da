package net.sourceforge.ixvenex.myview;

/**
 * Sets range and sections of a BubbleSeekBar in one go: the values take effect on build().
 */
public final class BubbleConfigBuilder {
    private final BubbleSeekBar seekBar;
    private float min;
    private float max;
    private int sectionCount;

    BubbleConfigBuilder(BubbleSeekBar seekBar) {
        this.seekBar = seekBar;
        this.min = seekBar.min;
        this.max = seekBar.max;
        this.sectionCount = seekBar.sectionCount;
    }

    public BubbleConfigBuilder min(float min) {
        this.min = min;
        return this;
    }

    public BubbleConfigBuilder max(float max) {
        this.max = max;
        return this;
    }

    public BubbleConfigBuilder sectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
        return this;
    }

    /**
     * Applies the values; the progress is kept within the new range.
     */
    public void build() {
        seekBar.min = min;
        seekBar.max = max;
        seekBar.delta = max - min;
        seekBar.sectionCount = sectionCount;
        seekBar.setProgress(seekBar.progress);
        seekBar.post(new RequestLayoutTask(seekBar));
    }
}
