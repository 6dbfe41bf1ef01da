/*
 * Delayed burst step. If the controller still has a camera, it restarts capture with the listeners
 * kept in the BurstPictureCallback that created it; otherwise it does nothing.
 */
package net.sourceforge.ixvenex.control;

final class BurstRetryTask implements Runnable {
    final BurstPictureCallback callback;

    BurstRetryTask(BurstPictureCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (this.callback.controller.camera == null) {
            return;
        }
        CameraController1.startCapture(this.callback.controller, this.callback.pictureListener, this.callback.doneListener);
    }
}
