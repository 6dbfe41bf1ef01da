package net.sourceforge.scripts;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.Script;

/**
 * Brightness histogram of an RGBA image: one count per pixel of the launch rectangle in the bin of
 * its brightest channel (0..255). Written in Java; the data is read and written through the
 * allocations' copyTo/copyFrom.
 */
public final class HistogramScript {
    private Allocation histogram;

    // The kernel runs in Java on the calling thread, so the context is not kept.
    public HistogramScript(RenderScript rs) {
    }

    public void setHistogram(Allocation histogram) {
        this.histogram = histogram;
    }

    public void clearHistogram() {
        histogram.copyFrom(new int[histogram.getType().getCount()]);
    }

    public void computeHistogram(Allocation in, Script.LaunchOptions lo) {
        int width = in.getType().getX();
        int height = in.getType().getY();
        int fromX = lo.getXStart(), toX = lo.getXEnd() > 0 ? lo.getXEnd() : width;
        int fromY = lo.getYStart(), toY = lo.getYEnd() > 0 ? lo.getYEnd() : height;

        byte[] pixels = new byte[in.getBytesSize()];
        in.copyTo(pixels);
        int[] bins = new int[histogram.getType().getCount()];
        histogram.copyTo(bins);
        for (int y = fromY; y < toY; ++y) {
            for (int x = fromX; x < toX; ++x) {
                int p = (y * width + x) * 4;
                int value = Math.max(Math.max(pixels[p] & 0xFF, pixels[p + 1] & 0xFF), pixels[p + 2] & 0xFF);
                ++bins[value];
            }
        }
        histogram.copyFrom(bins);
    }
}
