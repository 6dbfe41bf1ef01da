/*
 * Deferred capture step. When run, it starts capture on the controller with the stored picture and
 * done listeners. It does nothing if the controller's camera is null by then.
 */
package net.sourceforge.ixvenex.control;

final class CaptureTask implements Runnable {
    private final DoneListener doneListener;
    private final PictureListener pictureListener;
    final CameraController1 controller;

    CaptureTask(CameraController1 controller, PictureListener pictureListener, DoneListener doneListener) {
        this.controller = controller;
        this.pictureListener = pictureListener;
        this.doneListener = doneListener;
    }

    @Override
    public final void run() {
        if (this.controller.camera != null) {
            CameraController1.startCapture(this.controller, this.pictureListener, this.doneListener);
        }
    }
}
