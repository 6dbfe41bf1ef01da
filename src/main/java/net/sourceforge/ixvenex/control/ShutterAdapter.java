/*
 * On each legacy shutter callback, checks the saved photo mode. It triggers the controller's HDR
 * shutter handling only when that mode equals the HDR preference string; otherwise it does
 * nothing.
 */
package net.sourceforge.ixvenex.control;

import android.hardware.Camera;

import net.sourceforge.ixvenex.helper.AppPreferences;

final class ShutterAdapter implements Camera.ShutterCallback {
    final CameraController1 controller;

    ShutterAdapter(CameraController1 controller) {
        this.controller = controller;
    }

    @Override
    public final void onShutter() {
        if ("preference_photo_mode_hdr".equals(AppPreferences.getInstance().getPhotoMode())) {
            CameraController1.triggerHdrShutter(this.controller);
        }
    }
}
