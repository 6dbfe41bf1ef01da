/*
 * TextureView-based preview that lets the CameraController handle texture lifecycle events,
 * measuring and touches, and forwards transform matrices to TextureView. Recorder attachment and
 * the refresh controls do nothing here.
 */
package net.sourceforge.ixvenex.preview.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import net.sourceforge.ixvenex.control.CameraBackend;
import net.sourceforge.ixvenex.control.CameraControllerException;
import net.sourceforge.ixvenex.preview.CameraController;

public final class TexturePreview extends TextureView implements PreviewView {

    private final CameraController controller;

    private final int[] measuredSize = new int[2];

    public TexturePreview(Context context, CameraController controller) {
        super(context);
        this.controller = controller;
        // The controller is told when the SurfaceTexture becomes available, changes size or is
        // destroyed.
        setSurfaceTextureListener(controller);
    }

    @Override
    public final View getView() {
        return this;
    }

    /**
     * Left empty, so a recorder gets no preview display from this view.
     */
    @Override
    public final void attachToRecorder(MediaRecorder mediaRecorder) {
    }

    @Override
    public final void attachTarget(CameraBackend camera) {
        try {
            // getSurfaceTexture returns null until the texture is available, which the controller
            // learns through the listener set in the constructor; exceptions are printed, not
            // rethrown.
            camera.setPreviewTexture(getSurfaceTexture());
        } catch (CameraControllerException e) {
            e.printStackTrace();
        }
    }

    /**
     * No periodic redraw is posted for this view type, unlike the surface-based preview.
     */
    @Override
    public final void stopRefresh() {

    }

    @Override
    public final void startRefresh() {

    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        controller.computeMeasureSpec(measuredSize, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(measuredSize[0], measuredSize[1]);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouchEvent(MotionEvent e) {
        return controller.handleTouch(e);
    }

    @Override
    public final void setTransform(Matrix matrix) {
        // The matrix changes how TextureView maps the texture content onto the view.
        super.setTransform(matrix);
    }
}
