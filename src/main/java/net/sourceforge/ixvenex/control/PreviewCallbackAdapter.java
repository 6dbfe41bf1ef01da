/*
 * Passes each legacy camera preview frame straight to a PreviewFrameListener without processing
 * it, as the raw byte array together with the Camera that produced it.
 */
package net.sourceforge.ixvenex.control;

import android.hardware.Camera;

final class PreviewCallbackAdapter implements Camera.PreviewCallback {
    private final PreviewFrameListener previewFrameListener;
    final CameraController1 controller;

    PreviewCallbackAdapter(CameraController1 controller, PreviewFrameListener previewFrameListener) {
        this.controller = controller;
        this.previewFrameListener = previewFrameListener;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        this.previewFrameListener.onFrame(data, camera);
    }
}
