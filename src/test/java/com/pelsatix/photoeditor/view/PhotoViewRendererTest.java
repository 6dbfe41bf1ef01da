/*
 * Drives PhotoView's renderer by hand, calling its surface and frame callbacks directly, and
 * counts requestRender calls through an anonymous PhotoView subclass. Every test starts from a
 * surface that has been created and sized to 400 by 400. The tests check three things: that queued
 * tasks run one per frame, that zoom and shift are held until a reset, and the geometry
 * GlUtils.fitRect computes.
 */
package com.pelsatix.photoeditor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.pelsatix.photoeditor.view.rendering.GlUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The host runs no GL thread: the renderer's callbacks are called here as the GL thread would.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewRendererTest {

    /**
     * Bumped by the subclass on every requestRender call, so a test can tell whether drawing a
     * frame asked for another one.
     */
    private int renderRequests;
    private PhotoView view;
    private PhotoViewRenderer renderer;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PhotoView(activity, null) {
            @Override
            public void requestRender() {
                renderRequests++;
                super.requestRender();
            }
        };
        renderer = view.renderer;
        renderer.onSurfaceCreated(null, null);
        // Sizes the surface to 400 by 400 before any test runs, as the GL thread would on attach.
        renderer.onSurfaceChanged(null, 400, 400);
    }

    @Test
    public void queuedTasksRunOnePerFrameAndAskForFramesUntilDrained() {
        final List<String> ran = new ArrayList<>();
        view.queue(() -> ran.add("a"));
        view.queue(() -> ran.add("b"));
        // Read after queueing, so only the requests made by frames are counted below.
        int requests = renderRequests;
        renderer.onDrawFrame(null);
        assertEquals(1, ran.size());
        // Task "a" runs and one more frame is asked for, because "b" is still waiting.
        assertEquals(requests + 1, renderRequests);
        renderer.onDrawFrame(null);
        assertEquals(2, ran.size());
        // Task "b" drains the queue, so no further frame is requested.
        assertEquals(requests + 1, renderRequests);
        renderer.onDrawFrame(null);
        assertEquals(2, ran.size());
    }

    @Test
    public void zoomAndShiftAreKeptUntilReset() {
        // Nothing is applied or stored before a picture is there.
        renderer.setScale(2f);
        // With no picture, setScale leaves scale at 0.
        assertEquals(0f, renderer.scale, 0f);

        view.setPhoto(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // The bitmap is only taken up on a frame, which is when target gets its width of 200.
        renderer.onDrawFrame(null);
        assertNotNull(renderer.target);
        assertEquals(200, renderer.target.getWidth());

        renderer.setScale(2f);
        renderer.setOffset(10f, 5f);
        // A new surface size keeps the zoom.
        renderer.onSurfaceChanged(null, 300, 500);
        assertEquals(2f, renderer.scale, 0f);
        assertEquals(10f, renderer.offsetX, 0f);

        view.resetView();
        renderer.onDrawFrame(null);
        assertEquals(0f, renderer.scale, 0f);
        assertEquals(0f, renderer.offsetX, 0f);
        assertEquals(0f, renderer.offsetY, 0f);

        renderer.setOffset(3f, 4f);
        // Rebuilding the matrix keeps the offset that was just set.
        renderer.updateMatrix(false, false);
        assertEquals(3f, renderer.offsetX, 0f);
        assertEquals(4f, renderer.offsetY, 0f);
    }

    @Test
    public void fittedRectKeepsTheAspectCentredThenZoomsAndShifts() {
        // 200x100 fits 400x400 at a factor of 2, giving 400x200 centred at top 100; 100x200 fits
        // 400x600 at a factor of min(4, 3) = 3, giving 300x600 at left 50; zoom 2 makes the first
        // case 800x400 about the centre (-200, 0, 600, 400), which the shift of (10, 5) moves to
        // (-190, 5, 610, 405).
        assertEquals(new RectF(0, 100, 400, 300), GlUtils.fitRect(200, 100, 400, 400, 1f, 0f, 0f));
        assertEquals(new RectF(50, 0, 350, 600), GlUtils.fitRect(100, 200, 400, 600, 1f, 0f, 0f));
        assertEquals(new RectF(-190, 5, 610, 405), GlUtils.fitRect(200, 100, 400, 400, 2f, 10f, 5f));
    }
}
