/*
 * Completes the camera2 capture session setup for CameraController2. On success it stores the
 * session on the controller, adds the preview surface as a target, and also adds the recorder
 * surface when a MediaRecorder is given, then starts the repeating request. Every outcome sets
 * done and calls notifyAll on captureSessionLock, which releases any thread waiting on that lock
 * for setup to finish.
 */
package net.sourceforge.ixvenex.control;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.media.MediaRecorder;

final class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
    final MediaRecorder recorder;
    final CameraController2 controller;
    boolean done;


    CaptureSessionCallback(CameraController2 controller, MediaRecorder recorder) {
        this.controller = controller;
        this.recorder = recorder;
    }
    

    @Override
    public void onConfigured(CameraCaptureSession session) {
        // The device has already been closed, so the session is neither stored nor used; waiters
        // are still woken so they do not block.
        if (controller.cameraDevice == null) {
            synchronized (controller.captureSessionLock) {
                done = true;
                controller.captureSessionLock.notifyAll();
            }

        } else {
            controller.captureSession = session;
            controller.previewBuilder.addTarget(controller.previewSurface);

            // Both surfaces go on the same preview builder, so during recording the repeating
            // request feeds the preview and the recorder together.
            if (this.recorder != null) {
                controller.previewBuilder.addTarget(this.recorder.getSurface());
            }

            try {
                controller.setRepeatingRequest();

            } catch (CameraAccessException e) {
                e.printStackTrace();
                // If the repeating request fails, the session reference is cleared, so the
                // controller does not keep a session that is not streaming.
                controller.captureSession = null;
            }

            synchronized (controller.captureSessionLock) {
                done = true;
                controller.captureSessionLock.notifyAll();
            }
        }
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        // Failure only signals the waiters and leaves captureSession unchanged.
        synchronized (controller.captureSessionLock) {
            done = true;
            controller.captureSessionLock.notifyAll();
        }
    }
}
