/*
 * Timeout guard for a camera2 device callback. When run, it takes the controller lock and checks
 * whether the DeviceStateCallback has completed. If it has not, it logs the timeout, marks it
 * completed and wakes threads waiting on that lock.
 */
package net.sourceforge.ixvenex.control;

import android.util.Log;

final class CameraTimeoutTask implements Runnable {
    final DeviceStateCallback callback;
    final CameraController2 controller;

    CameraTimeoutTask(CameraController2 controller, DeviceStateCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final void run() {
        synchronized (this.controller.lock) {
            if (!this.callback.completed) {
                Log.e("CameraController2", "timeout waiting for camera callback");
                // Setting pending back to true means a late onOpened or onDisconnected still runs
                // its body.
                this.callback.pending = true;
                this.callback.completed = true;
                this.controller.lock.notifyAll();
            }
        }
    }
}
