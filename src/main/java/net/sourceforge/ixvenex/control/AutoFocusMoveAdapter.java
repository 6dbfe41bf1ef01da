/*
 * Forwards each legacy camera focus-moving notification to a FocusMovingListener. It passes on
 * only the isFocusing flag and drops the Camera argument.
 */
package net.sourceforge.ixvenex.control;

import android.hardware.Camera;

final class AutoFocusMoveAdapter implements Camera.AutoFocusMoveCallback {
    private final FocusMovingListener focusMovingListener;
    final CameraController1 controller;

    AutoFocusMoveAdapter(CameraController1 controller, FocusMovingListener focusMovingListener) {
        this.controller = controller;
        this.focusMovingListener = focusMovingListener;
    }

    @Override
    public final void onAutoFocusMoving(boolean isFocusing, Camera camera) {
        this.focusMovingListener.onFocusMoving(isFocusing);
    }
}
