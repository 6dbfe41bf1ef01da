/*
 * Receives each raw preview frame byte array together with its Camera.
 */
package net.sourceforge.ixvenex.control;

import android.hardware.Camera;

public interface PreviewFrameListener {
    void onFrame(byte[] data, Camera camera);
}
