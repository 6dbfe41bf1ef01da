/*
 * Drives RenderScriptProcessor.process on generated gray bitmaps. With mode 1 it equalises a
 * single bitmap in place. With mode 3 it aligns and merges three exposures into the first list
 * slot, reusing the middle bitmap. Bad input is refused with a CodeException code. Native graphics
 * mode makes the bitmaps hold real pixels. JUnit builds a new test instance for each test, so each
 * test gets its own processor, and release() frees it afterwards.
 */
package net.sourceforge.ixvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** HDR merge and DRO equalisation run by RenderScriptProcessor on small generated frames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderScriptProcessorTest {
    private final RenderScriptProcessor processor = new RenderScriptProcessor(RuntimeEnvironment.getApplication());

    @After
    public void release() {
        processor.release();
    }

    /**
     * Clamps first, then builds an opaque gray; gray(300) gives 0xFFFFFFFF and gray(-5) gives
     * 0xFF000000.
     */
    private static int gray(int v) {
        v = Math.max(0, Math.min(255, v));
        return 0xFF000000 | v << 16 | v << 8 | v;
    }

    private static Bitmap bitmap(int width, int height, int[] pixels) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * The blue byte; for a gray pixel it equals the gray level.
     */
    private static int level(Bitmap bitmap, int x, int y) {
        return bitmap.getPixel(x, y) & 0xFF;
    }

    @Test
    public void droWidensTheRangeOfADullPictureInPlace() throws CodeException {
        int[] pixels = new int[64 * 64];
        for (int i = 0; i < pixels.length; ++i)
            pixels[i] = gray(100 + (i * 7 + i / 64 * 13) % 41);
        Bitmap dull = bitmap(64, 64, pixels);
        List<Bitmap> list = new ArrayList<>(Arrays.asList(dull));

        // A single bitmap with mode 1 is equalised in place.
        processor.process(list, 1);

        // The list keeps the same Bitmap object, so the result is written into the input.
        assertSame(dull, list.get(0));
        int min = 255, max = 0;
        for (int y = 0; y < 64; ++y) {
            for (int x = 0; x < 64; ++x) {
                min = Math.min(min, level(dull, x, y));
                max = Math.max(max, level(dull, x, y));
            }
        }
        // A 40-level spread must widen to at least 160 levels.
        assertTrue("range " + min + ".." + max, max - min >= 160);
    }

    @Test
    public void droClipsAtTheHighestLevelWhoseExcessFitsTheRoom() throws CodeException {
        // Every 64x64 cell holds 64 pixels of level 20 and 192 of each level 60, 63, .., 120, so
        // the clip limit is 4096 * 5 / 256 = 80. Clipping the 21 full bins at s leaves an excess of
        // 21 * (192 - s) for a room of (80 - s) * 256: s = 69 is the highest that fits (2583 <= 2816;
        // 70 gives 2562 > 2560). Then level 120 maps to (2723 - 10) * 255 / (4073 - 10) = 170.3;
        // counting the excess above the clip limit instead clips at 70 and gives 171.
        int[] pixels = new int[256 * 256];
        for (int y = 0; y < 256; ++y) {
            for (int x = 0; x < 256; ++x) {
                // i is the position inside a 64x64 cell, so the 256x256 picture is 16 identical
                // cells.
                int i = (y % 64) * 64 + x % 64;
                pixels[y * 256 + x] = gray(i < 64 ? 20 : 60 + 3 * ((i - 64) / 192));
            }
        }
        Bitmap picture = bitmap(256, 256, pixels);

        processor.process(new ArrayList<>(Arrays.asList(picture)), 1);

        // (63,63) is i = 4095 and (130,255) is i = 4034; both have level 120, in different cells,
        // and must map alike.
        assertEquals(170, level(picture, 63, 63));
        assertEquals(170, level(picture, 130, 255));
    }

    @Test
    public void hdrMergesThreeExposuresIntoTheFirstSlot() throws CodeException {
        int width = 120, height = 80;
        int[][] frames = new int[3][width * height];
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                // Across x = 0..119 the dark frame reaches 238, while the middle frame clips at
                // 255 from x = 64 and the bright frame from x = 32.
                frames[0][y * width + x] = gray(2 * x);
                frames[1][y * width + x] = gray(4 * x);
                frames[2][y * width + x] = gray(8 * x);
            }
        }
        Bitmap dark = bitmap(width, height, frames[0]);
        Bitmap middle = bitmap(width, height, frames[1]);
        List<Bitmap> list = new ArrayList<>(Arrays.asList(dark, middle, bitmap(width, height, frames[2])));

        // the linear brightness fit, as CameraSession asks for
        processor.process(list, 3);

        // The middle bitmap becomes the result. The other slots are cleared, and the dark input is
        // recycled.
        assertSame(middle, list.get(0));
        assertNull(list.get(1));
        assertNull(list.get(2));
        assertTrue(dark.isRecycled());
        // the highlights the middle frame lost (all 255 from x = 64 on) come back from the dark frame
        Set<Integer> levels = new HashSet<>();
        for (int x = 64; x < width; ++x)
            levels.add(level(middle, x, 40));
        // The middle frame held one level over these 56 columns; at least 20 distinct levels must
        // come back.
        assertTrue(levels.size() + " levels", levels.size() >= 20);
    }

    @Test
    public void hdrAlignsShiftedFramesToTheMiddleOne() throws CodeException {
        // 600x400 gives a pyramid of steps 2 and 1, so offsets up to 3 pixels are found
        int width = 600, height = 400;
        // The middle frame is unshifted, so it is the reference the other two are aligned to.
        int[][] shifts = {{2, -1}, {0, 0}, {-1, 2}};
        double[] exposures = {0.6, 1.0, 1.5};
        List<Bitmap> list = new ArrayList<>();
        for (int f = 0; f < 3; ++f) {
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    // frame f at (x + shift) shows what the middle frame shows at x
                    int bx = Math.floorDiv(x - shifts[f][0], 6), by = Math.floorDiv(y - shifts[f][1], 6);
                    // Multiplies and xors mix the block coordinates, so neighbouring blocks get
                    // unrelated levels and only one offset matches.
                    int h = (bx * 73856093) ^ (by * 19349663);
                    h = (h ^ (h >>> 13)) * 0x5bd1e995;
                    // The base level runs 40..170. Times 1.5 it peaks at exactly 255, and times
                    // 0.6 it runs from 24 to 102.
                    pixels[y * width + x] = gray((int) ((40 + ((h >>> 8) % 131)) * exposures[f]));
                }
            }
            list.add(bitmap(width, height, pixels));
        }

        processor.process(list, 3);

        // Found offsets must equal the shifts the frames were made with; index 1 is the reference
        // and is not checked.
        assertEquals(2, processor.offsetX[0]);
        assertEquals(-1, processor.offsetY[0]);
        assertEquals(-1, processor.offsetX[2]);
        assertEquals(2, processor.offsetY[2]);
    }

    @Test
    public void wrongCountOrSizesAreRefusedWithTheirCodes() {
        Bitmap a = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try {
            // Two bitmaps are refused with code 0.
            processor.process(new ArrayList<>(Arrays.asList(a, b)), 1);
            fail();
        } catch (CodeException e) {
            assertEquals(0, e.getCode());
        }
        try {
            // Three bitmaps with one 8x9 among the 8x8 ones are refused with code 1.
            processor.process(new ArrayList<>(Arrays.asList(a, b, Bitmap.createBitmap(8, 9, Bitmap.Config.ARGB_8888))), 1);
            fail();
        } catch (CodeException e) {
            assertEquals(1, e.getCode());
        }
    }
}
