/*
 * SurfaceView-based preview that hands its surface lifecycle, measuring, drawing and touch
 * handling to the CameraController. A PreviewRefresher posted on this view's handler keeps forcing
 * redraws between startRefresh and stopRefresh.
 */
package net.sourceforge.ixvenex.preview.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import net.sourceforge.ixvenex.control.CameraBackend;
import net.sourceforge.ixvenex.control.CameraControllerException;
import net.sourceforge.ixvenex.preview.CameraController;

/**
 * A simple wrapper around a View that shows a preview for this application.
 */
public final class SurfacePreview extends SurfaceView implements PreviewView {

    private final CameraController controller;

    private final Runnable refresher;

    private final int[] measuredSize = new int[2];

    /**
     * Created with the default constructor, so it posts to the looper of the thread that builds
     * the view.
     */
    final Handler handler = new Handler();

    public SurfacePreview(Context context, CameraController controller) {
        super(context);
        this.controller = controller;
        // The controller receives the surface created, changed and destroyed callbacks for this
        // holder.
        getHolder().addCallback(this.controller);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.refresher = new PreviewRefresher(this, this.controller);
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public final void attachToRecorder(MediaRecorder mediaRecorder) {
        mediaRecorder.setPreviewDisplay(getHolder().getSurface());
    }

    @Override
    public final void attachTarget(CameraBackend camera) {
        try {
            // Exceptions are printed and not rethrown, so a failed attach leaves the preview
            // without a display.
            camera.setPreviewDisplay(getHolder());
        } catch (CameraControllerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void stopRefresh() {
        // removeCallbacks drops every pending post of this runnable, which ends the repeating
        // chain.
        handler.removeCallbacks(refresher);
    }

    @Override
    public final void startRefresh() {
        // Runs one refresh at once; the runnable then keeps reposting itself, and calling this
        // while a chain is running starts a second one.
        refresher.run();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        this.controller.draw(canvas);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The controller writes the specs to use into measuredSize, and they are passed on in
        // place of the incoming ones.
        this.controller.computeMeasureSpec(measuredSize, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(measuredSize[0], measuredSize[1]);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouchEvent(MotionEvent e) {
        return this.controller.handleTouch(e);
    }

    @Override
    public final void setTransform(Matrix matrix) {
        // Always throws, since SurfaceView has no transform to apply, so transforms work only with
        // the texture-based view.
        throw new RuntimeException();
    }
}
