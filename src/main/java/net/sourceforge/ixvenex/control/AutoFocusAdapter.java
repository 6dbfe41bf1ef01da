/*
 * Forwards the legacy camera's auto-focus result to an AutoFocusListener, passing on only the
 * success flag and only for the first callback this instance receives.
 */
package net.sourceforge.ixvenex.control;

import android.hardware.Camera;

final class AutoFocusAdapter implements Camera.AutoFocusCallback {
    // Ensures the listener is notified only once per focus request
    boolean reported;
    private final AutoFocusListener autoFocusListener;
    final CameraController1 controller;

    AutoFocusAdapter(CameraController1 controller, AutoFocusListener listener) {
        this.controller = controller;
        this.autoFocusListener = listener;
        this.reported = false;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        // Nothing in this class resets reported, so any later callbacks on the same instance are
        // dropped.
        if (!this.reported) {
            this.reported = true;
            this.autoFocusListener.onAutoFocus(success);
        }
    }
}
