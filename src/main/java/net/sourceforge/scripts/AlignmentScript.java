package net.sourceforge.scripts;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.Script;

/**
 * Alignment errors of a target map against the reference map for the 3x3 moves around the current
 * offset. Launch point (x, y) samples the reference at (x * step, y * step) and the target at that
 * point + offset + (dx, dy) * step; |difference| is added to errors[(dy + 1) * 3 + dx + 1].
 * A point counts only when all nine target positions are inside the map, so every move is judged
 * on the same points. Written in Java; the data is read and written through the allocations'
 * copyTo/copyFrom.
 */
public final class AlignmentScript {
    private Allocation reference;
    private Allocation target;
    private int offsetX;
    private int offsetY;
    private int step;
    private Allocation errors;

    // The kernel runs in Java on the calling thread, so the context is not kept.
    public AlignmentScript(RenderScript rs) {
    }

    public void setReference(Allocation reference) {
        this.reference = reference;
    }

    public void setTarget(Allocation target) {
        this.target = target;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setErrors(Allocation errors) {
        this.errors = errors;
    }

    public void clearErrors() {
        errors.copyFrom(new int[9]);
    }

    public void computeErrors(Allocation in, Script.LaunchOptions lo) {
        int width = reference.getType().getX();
        int height = reference.getType().getY();
        int targetWidth = target.getType().getX();
        int targetHeight = target.getType().getY();
        int toX = lo.getXEnd() > 0 ? lo.getXEnd() : in.getType().getX();
        int toY = lo.getYEnd() > 0 ? lo.getYEnd() : in.getType().getY();

        // the input only gives the launch domain; the samples come from the bound maps
        byte[] ref = new byte[reference.getBytesSize()];
        reference.copyTo(ref);
        byte[] tgt = new byte[target.getBytesSize()];
        target.copyTo(tgt);
        int[] sums = new int[9];
        errors.copyTo(sums);
        for (int y = lo.getYStart(); y < toY; ++y) {
            int ry = y * step;
            int ty = ry + offsetY;
            if (ry >= height || ty - step < 0 || ty + step >= targetHeight)
                continue;
            for (int x = lo.getXStart(); x < toX; ++x) {
                int rx = x * step;
                int tx = rx + offsetX;
                if (rx >= width || tx - step < 0 || tx + step >= targetWidth)
                    continue;
                int value = ref[ry * width + rx] & 0xFF;
                for (int dy = -1; dy <= 1; ++dy) {
                    for (int dx = -1; dx <= 1; ++dx) {
                        int other = tgt[(ty + dy * step) * targetWidth + tx + dx * step] & 0xFF;
                        sums[(dy + 1) * 3 + dx + 1] += Math.abs(value - other);
                    }
                }
            }
        }
        errors.copyFrom(sums);
    }
}
