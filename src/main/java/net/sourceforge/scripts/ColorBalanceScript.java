package net.sourceforge.scripts;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * HDR merge of three frames: the middle one (the merge input) and the dark frame A and bright
 * frame B, each read at its alignment offset (A at (x + offsetAX, y + offsetAY)). A and B are first
 * brought towards the middle frame's brightness by the selected function of their fit
 * mid = slope * v + intercept; then the three values are averaged, each weighted by how well its
 * frame is exposed there (the distance of its brightest channel from black and white), so blown
 * highlights come from the dark frame and deep shadows from the bright one. Averages up to the
 * knee keep the middle frame's brightness; above it they are compressed so that the brightest
 * value a frame can map to becomes 255. Written in Java; the data is read and written through the
 * allocations' copyTo/copyFrom.
 */
public final class ColorBalanceScript {
    // the correction functions: raw values, raw values shifted to meet the fit at mid-grey, the
    // fit, the higher of raw value and fit (brightens only), the mean of raw value and fit
    private static final int IDENTITY = 0;
    private static final int OFFSET_IDENTITY = 1;
    private static final int LINEAR = 2;
    private static final int LINEAR_HIGH = 3;
    private static final int LINEAR_AVERAGE = 4;
    // merged values up to here (the middle frame's mid-tones) are kept as they are
    private static final float KNEE = 192.0f;

    private Allocation inputA;
    private Allocation inputB;
    private int offsetAX, offsetAY, offsetBX, offsetBY;
    private float slopeA = 1.0f, interceptA;
    private float slopeB = 1.0f, interceptB;
    private int function = IDENTITY;
    private float[] tableA;
    private float[] tableB;
    private float range;

    // The kernel runs in Java on the calling thread, so the context is not kept.
    public ColorBalanceScript(RenderScript rs) {
    }

    public void setInputA(Allocation inputA) {
        this.inputA = inputA;
    }

    public void setInputB(Allocation inputB) {
        this.inputB = inputB;
    }

    public void setOffsetAX(int offsetAX) {
        this.offsetAX = offsetAX;
    }

    public void setOffsetAY(int offsetAY) {
        this.offsetAY = offsetAY;
    }

    public void setOffsetBX(int offsetBX) {
        this.offsetBX = offsetBX;
    }

    public void setOffsetBY(int offsetBY) {
        this.offsetBY = offsetBY;
    }

    public void setSlopeA(float slopeA) {
        this.slopeA = slopeA;
    }

    public void setInterceptA(float interceptA) {
        this.interceptA = interceptA;
    }

    public void setSlopeB(float slopeB) {
        this.slopeB = slopeB;
    }

    public void setInterceptB(float interceptB) {
        this.interceptB = interceptB;
    }

    public void setFunction(int function) {
        this.function = function;
    }

    public int getIdentity() {
        return IDENTITY;
    }

    public int getOffsetIdentity() {
        return OFFSET_IDENTITY;
    }

    public int getLinear() {
        return LINEAR;
    }

    public int getLinearHigh() {
        return LINEAR_HIGH;
    }

    public int getLinearAverage() {
        return LINEAR_AVERAGE;
    }

    /** Builds the value tables of A and B for the selected function and the output range. */
    public void prepare() {
        tableA = table(slopeA, interceptA);
        tableB = table(slopeB, interceptB);
        range = 255.0f;
        for (int v = 0; v < 256; ++v)
            range = Math.max(range, Math.max(tableA[v], tableB[v]));
    }

    private float[] table(float slope, float intercept) {
        float[] table = new float[256];
        for (int v = 0; v < 256; ++v) {
            float fit = slope * v + intercept;
            switch (function) {
                case OFFSET_IDENTITY:
                    table[v] = v + slope * 128 + intercept - 128;
                    break;
                case LINEAR:
                    table[v] = fit;
                    break;
                case LINEAR_HIGH:
                    table[v] = Math.max(v, fit);
                    break;
                case LINEAR_AVERAGE:
                    table[v] = 0.5f * (v + fit);
                    break;
                default:
                    table[v] = v;
                    break;
            }
        }
        return table;
    }

    /** Well-exposedness of the pixel at p: 1 at black and white, 128 at mid-grey. */
    private static float weight(byte[] pixels, int p) {
        int value = Math.max(Math.max(pixels[p] & 0xFF, pixels[p + 1] & 0xFF), pixels[p + 2] & 0xFF);
        return Math.min(value, 255 - value) + 1;
    }

    public void merge(Allocation in, Allocation out) {
        int width = in.getType().getX();
        int height = in.getType().getY();
        byte[] mid = new byte[in.getBytesSize()];
        in.copyTo(mid);
        byte[] a = new byte[inputA.getBytesSize()];
        inputA.copyTo(a);
        byte[] b = new byte[inputB.getBytesSize()];
        inputB.copyTo(b);
        // above the knee a shoulder, of slope 1 at the knee, takes range to 255
        float shoulder = 1.0f / (255.0f - KNEE) - 1.0f / (range - KNEE);

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                int p = (y * width + x) * 4;
                int ax = x + offsetAX, ay = y + offsetAY;
                int bx = x + offsetBX, by = y + offsetBY;
                // a frame whose shifted position falls outside the picture takes no part there
                int pa = ax >= 0 && ax < width && ay >= 0 && ay < height ? (ay * width + ax) * 4 : -1;
                int pb = bx >= 0 && bx < width && by >= 0 && by < height ? (by * width + bx) * 4 : -1;

                float weightMid = weight(mid, p);
                float weightA = pa < 0 ? 0.0f : weight(a, pa);
                float weightB = pb < 0 ? 0.0f : weight(b, pb);
                float total = weightMid + weightA + weightB;
                for (int c = 0; c < 3; ++c) {
                    float sum = weightMid * (mid[p + c] & 0xFF);
                    if (pa >= 0)
                        sum += weightA * tableA[a[pa + c] & 0xFF];
                    if (pb >= 0)
                        sum += weightB * tableB[b[pb + c] & 0xFF];
                    float v = sum / total;
                    if (v > KNEE)
                        v = KNEE + (v - KNEE) / (1.0f + (v - KNEE) * shoulder);
                    // each value is read before it is overwritten, so the merge runs in place
                    mid[p + c] = (byte) Math.round(Math.max(0.0f, Math.min(255.0f, v)));
                }
            }
        }
        out.copyFrom(mid);
    }
}
