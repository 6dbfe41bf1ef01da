/*
 * Logs every error code the legacy camera reports. A server-died error also calls the controller's
 * onServerDied. Unknown errors, and any other code, are only logged.
 */
package net.sourceforge.ixvenex.control;

import android.hardware.Camera;
import android.util.Log;

final class CameraErrorAdapter implements Camera.ErrorCallback {
    final CameraController1 controller;

    CameraErrorAdapter(CameraController1 controller) {
        this.controller = controller;
    }

    @Override
    public final void onError(int error, Camera camera) {
        Log.e("CameraController1", "camera onError: " + error);
        if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
            Log.e("CameraController1", "    CAMERA_ERROR_SERVER_DIED");
            this.controller.onServerDied();
        } else if (error == Camera.CAMERA_ERROR_UNKNOWN) {
            Log.e("CameraController1", "    CAMERA_ERROR_UNKNOWN ");
        }
    }
}
