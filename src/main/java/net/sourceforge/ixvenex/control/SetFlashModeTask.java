/*
 * When run, applies one flash mode string to the legacy camera. It reads the current parameters,
 * changes only the flash mode and writes them back through the controller. It does nothing if the
 * camera is null.
 */
package net.sourceforge.ixvenex.control;

import android.hardware.Camera;

final class SetFlashModeTask implements Runnable {
    private final String flashMode;
    final CameraController1 controller;

    SetFlashModeTask(CameraController1 controller, String flashMode) {
        this.controller = controller;
        this.flashMode = flashMode;
    }
    @Override
    public final void run() {
        if (this.controller.camera == null) {
            return;
        }
        Camera.Parameters parameters = this.controller.camera.getParameters();
        parameters.setFlashMode(this.flashMode);
        this.controller.applyParameters(parameters);
    }
}
