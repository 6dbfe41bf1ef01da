// Stand-in for the host's RenderScript allocation memory: Robolectric's RenderScript creates
// allocations that carry no data, so this shadow keeps each allocation's contents in a byte array.
// Bitmap allocations start with the bitmap's pixels (bytes R, G, B, A per pixel as on a device),
// copyTo/copyFrom move int[] and byte[] (little-endian) and Bitmap data in and out.
package net.sourceforge.ixvenex.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.RenderScript;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Keeps each allocation's bytes in an array made at first use at the allocation's byte size;
 * Bitmap copies move pixels as R, G, B, A bytes and int arrays as little-endian words, so a bitmap
 * copied in and read back as int[] gives 0xAABBGGRR values.
 */
@Implements(Allocation.class)
public class ShadowAllocationData {
    @RealObject
    private Allocation realAllocation;
    private byte[] data;

    private byte[] data() {
        if (data == null) {
            data = new byte[realAllocation.getBytesSize()];
        }
        return data;
    }

    @Implementation
    protected static Allocation createFromBitmap(RenderScript rs, Bitmap b, Allocation.MipmapControl mips, int usage) {
        Allocation allocation = reflector(AllocationReflector.class).createFromBitmap(rs, b, mips, usage);
        ((ShadowAllocationData) Shadow.extract(allocation)).copyFrom(b);
        return allocation;
    }

    @Implementation
    protected void copyFrom(Bitmap b) {
        checkBitmap(b);
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        byte[] bytes = data();
        for (int i = 0; i < pixels.length; ++i) {
            int c = pixels[i];
            bytes[i * 4] = (byte) (c >> 16);
            bytes[i * 4 + 1] = (byte) (c >> 8);
            bytes[i * 4 + 2] = (byte) c;
            bytes[i * 4 + 3] = (byte) (c >>> 24);
        }
    }

    @Implementation
    protected void copyTo(Bitmap b) {
        checkBitmap(b);
        byte[] bytes = data();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        for (int i = 0; i < pixels.length; ++i) {
            pixels[i] = (bytes[i * 4 + 3] & 0xFF) << 24 | (bytes[i * 4] & 0xFF) << 16
                    | (bytes[i * 4 + 1] & 0xFF) << 8 | (bytes[i * 4 + 2] & 0xFF);
        }
        b.setPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
    }

    private void checkBitmap(Bitmap b) {
        if (b.getWidth() != realAllocation.getType().getX() || b.getHeight() != realAllocation.getType().getY()
                || realAllocation.getType().getElement().getBytesSize() != 4) {
            throw new RSIllegalArgumentException("Cannot update allocation from bitmap, sizes mismatch");
        }
    }

    // the array funnels that every copyFrom(int[]/byte[]) and copyTo(int[]/byte[]) ends in
    @Implementation
    protected void copyFromUnchecked(Object array, Element.DataType dt, int arrayLen) {
        byte[] bytes = data();
        if (array instanceof byte[]) {
            checkLength(((byte[]) array).length, bytes.length);
            System.arraycopy(array, 0, bytes, 0, bytes.length);
        } else if (array instanceof int[]) {
            int[] ints = (int[]) array;
            checkLength(ints.length * 4, bytes.length);
            for (int i = 0; i < bytes.length; ++i) {
                bytes[i] = (byte) (ints[i / 4] >> (8 * (i % 4)));
            }
        } else {
            // In either direction the platform Allocation also copies short[], long[] and float[]
            // arrays, but here they throw UnsupportedOperationException.
            throw new UnsupportedOperationException("only byte[] and int[] are kept");
        }
    }

    @Implementation
    protected void copyTo(Object array, Element.DataType dt, int arrayLen) {
        byte[] bytes = data();
        if (array instanceof byte[]) {
            checkLength(((byte[]) array).length, bytes.length);
            System.arraycopy(bytes, 0, array, 0, bytes.length);
        } else if (array instanceof int[]) {
            int[] ints = (int[]) array;
            checkLength(ints.length * 4, bytes.length);
            for (int i = 0; i < bytes.length / 4; ++i) {
                ints[i] = (bytes[i * 4] & 0xFF) | (bytes[i * 4 + 1] & 0xFF) << 8
                        | (bytes[i * 4 + 2] & 0xFF) << 16 | (bytes[i * 4 + 3] & 0xFF) << 24;
            }
        } else {
            throw new UnsupportedOperationException("only byte[] and int[] are kept");
        }
    }

    private static void checkLength(int arrayBytes, int allocationBytes) {
        if (arrayBytes < allocationBytes) {
            throw new RSIllegalArgumentException("Array too small for allocation type.");
        }
    }

    @ForType(Allocation.class)
    interface AllocationReflector {
        @Static
        @Direct
        Allocation createFromBitmap(RenderScript rs, Bitmap b, Allocation.MipmapControl mips, int usage);
    }
}
