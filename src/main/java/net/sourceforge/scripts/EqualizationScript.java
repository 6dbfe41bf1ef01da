package net.sourceforge.scripts;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Contrast-limited local equalisation over a 4x4 grid of cells. The cdf allocation holds 256
 * cumulative counts per cell, cell (ix, iy) starting at (ix * 4 + iy) * 256. Each pixel's
 * brightness (its brightest channel) is mapped through the cdfs of the four nearest cells,
 * bilinearly interpolated between the cell centres, and its RGB is rescaled to the new brightness.
 * Written in Java; the data is read and written through the allocations' copyTo/copyFrom.
 */
public final class EqualizationScript {
    private static final int CELLS = 4;
    private static final int BINS = 256;

    private Allocation cdfAllocation;
    private int[] cdf;
    private int[] cdfMin;
    private float[] scale;
    private int width;
    private int height;

    // The kernel runs in Java on the calling thread, so the context is not kept.
    public EqualizationScript(RenderScript rs) {
    }

    public void setCdf(Allocation cdf) {
        cdfAllocation = cdf;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Reads the cdfs and finds each cell's lowest non-zero entry (its darkest pixels). */
    public void initCdf() {
        cdf = new int[CELLS * CELLS * BINS];
        cdfAllocation.copyTo(cdf);
        cdfMin = new int[CELLS * CELLS];
        for (int cell = 0; cell < CELLS * CELLS; ++cell) {
            for (int i = 0; i < BINS; ++i) {
                if (cdf[cell * BINS + i] > 0) {
                    cdfMin[cell] = cdf[cell * BINS + i];
                    break;
                }
            }
        }
    }

    /** Per-cell factor that maps cdf - cdfMin onto 0..255; 0 marks an empty cell. */
    public void initScale() {
        scale = new float[CELLS * CELLS];
        for (int cell = 0; cell < CELLS * CELLS; ++cell) {
            int range = cdf[cell * BINS + BINS - 1] - cdfMin[cell];
            scale[cell] = range > 0 ? 255.0f / range : 0.0f;
        }
    }

    private float map(int cell, int value) {
        if (scale[cell] == 0.0f) {
            // an empty or single-level cell leaves the brightness as it is
            return value;
        }
        return (cdf[cell * BINS + value] - cdfMin[cell]) * scale[cell];
    }

    public void equalize(Allocation in, Allocation out) {
        byte[] pixels = new byte[in.getBytesSize()];
        in.copyTo(pixels);

        float cellWidth = width / (float) CELLS;
        float cellHeight = height / (float) CELLS;
        for (int y = 0; y < height; ++y) {
            // position between the centres of the cells above and below
            float fy = Math.max(0.0f, Math.min(CELLS - 1.0f, (y + 0.5f) / cellHeight - 0.5f));
            int y0 = Math.min((int) fy, CELLS - 2);
            float wy = fy - y0;
            for (int x = 0; x < width; ++x) {
                float fx = Math.max(0.0f, Math.min(CELLS - 1.0f, (x + 0.5f) / cellWidth - 0.5f));
                int x0 = Math.min((int) fx, CELLS - 2);
                float wx = fx - x0;

                int p = (y * width + x) * 4;
                int r = pixels[p] & 0xFF, g = pixels[p + 1] & 0xFF, b = pixels[p + 2] & 0xFF;
                int value = Math.max(Math.max(r, g), b);

                float top = (1 - wx) * map(x0 * CELLS + y0, value) + wx * map((x0 + 1) * CELLS + y0, value);
                float bottom = (1 - wx) * map(x0 * CELLS + y0 + 1, value) + wx * map((x0 + 1) * CELLS + y0 + 1, value);
                int newValue = Math.round(Math.max(0.0f, Math.min(255.0f, (1 - wy) * top + wy * bottom)));

                if (value == 0) {
                    pixels[p] = pixels[p + 1] = pixels[p + 2] = (byte) newValue;
                } else {
                    float factor = newValue / (float) value;
                    pixels[p] = (byte) Math.min(255, Math.round(r * factor));
                    pixels[p + 1] = (byte) Math.min(255, Math.round(g * factor));
                    pixels[p + 2] = (byte) Math.min(255, Math.round(b * factor));
                }
            }
        }
        out.copyFrom(pixels);
    }
}
