/*
 * Tracks one camera2 device open for CameraController2. Each callback does its work only while
 * pending is true, then clears it, so only the first of onOpened, onDisconnected or onClosed acts.
 * onError also clears pending, but it always runs the error handler and always sets completed.
 * Apart from onClosed, each acting path sets completed and notifies the controller's lock, which
 * releases a thread waiting for the open. CameraTimeoutTask sets the same flags under that lock.
 */
package net.sourceforge.ixvenex.control;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.util.Log;

final class DeviceStateCallback extends CameraDevice.StateCallback {
    boolean completed;
    /**
     * Starts as true and is cleared by the first callback that handles the device.
     */
    boolean pending;
    final CameraController2 controller;
    final CameraManager manager;

    DeviceStateCallback(CameraController2 controller, CameraManager manager) {
        this.pending = true;
        this.controller = controller;
        this.manager = manager;
    }

    @Override
    public final void onClosed(CameraDevice camera) {
        if (this.pending) {
            this.pending = false;
        }
    }

    @Override
    public final void onDisconnected(CameraDevice camera) {
        if (this.pending) {
            this.pending = false;
            this.controller.cameraDevice = null;
            camera.close();
            synchronized (this.controller.lock) {
                this.completed = true;
                this.controller.lock.notifyAll();
            }
        }
    }

    @Override
    public final void onError(CameraDevice camera, int error) {
        Log.e("CameraController2", "camera error: " + error);
        if (this.pending) {
            this.pending = false;
        }
        CameraController2.handleDeviceError(this.controller, camera);
        synchronized (this.controller.lock) {
            this.completed = true;
            this.controller.lock.notifyAll();
        }
    }

    @Override
    public final void onOpened(CameraDevice camera) {
        if (this.pending) {
            this.pending = false;
            try {
                // Characteristics are fetched before cameraDevice is stored and the session is
                // created. If fetching them throws, the device is never stored, but waiters are
                // still released below.
                this.controller.characteristics = this.manager.getCameraCharacteristics(this.controller.cameraId);
                this.controller.cameraDevice = camera;
                this.controller.createSession();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            synchronized (this.controller.lock) {
                this.completed = true;
                this.controller.lock.notifyAll();
            }
        }
    }
}
