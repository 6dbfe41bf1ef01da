package net.sourceforge.scripts;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.Script;

/**
 * Threshold map for alignment: each pixel of the launch rectangle becomes 1 when its brightest
 * channel lies above the threshold (the image's median), else 0, written to the output map at
 * (x - offsetX, y - offsetY). Maps of differently exposed frames look alike, so they can be
 * compared. Written in Java; the data is read and written through the allocations'
 * copyTo/copyFrom.
 */
public final class ThresholdScript {
    private int threshold;
    private int offsetX;
    private int offsetY;
    private Allocation output;

    // The kernel runs in Java on the calling thread, so the context is not kept.
    public ThresholdScript(RenderScript rs) {
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setOutput(Allocation output) {
        this.output = output;
    }

    public void detectEdges(Allocation in, Script.LaunchOptions lo) {
        int width = in.getType().getX();
        int height = in.getType().getY();
        int fromX = lo.getXStart(), toX = lo.getXEnd() > 0 ? lo.getXEnd() : width;
        int fromY = lo.getYStart(), toY = lo.getYEnd() > 0 ? lo.getYEnd() : height;
        int outWidth = output.getType().getX();

        byte[] pixels = new byte[in.getBytesSize()];
        in.copyTo(pixels);
        byte[] map = new byte[output.getBytesSize()];
        output.copyTo(map);
        for (int y = fromY; y < toY; ++y) {
            for (int x = fromX; x < toX; ++x) {
                int p = (y * width + x) * 4;
                int value = Math.max(Math.max(pixels[p] & 0xFF, pixels[p + 1] & 0xFF), pixels[p + 2] & 0xFF);
                map[(y - offsetY) * outWidth + (x - offsetX)] = (byte) (value > threshold ? 1 : 0);
            }
        }
        output.copyFrom(map);
    }
}
