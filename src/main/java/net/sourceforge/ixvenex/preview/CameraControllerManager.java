package net.sourceforge.ixvenex.preview;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * Counts the cameras and tells which API serves a camera id.
 */
public final class CameraControllerManager {
    private final Context context;

    CameraControllerManager(Context context) {
        this.context = context;
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * True when camera2 reports full (or level 3) hardware support for the camera, so the camera2
     * back end serves it; otherwise the old camera API does.
     */
    boolean supportsCamera2(int cameraId) {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String[] ids = manager.getCameraIdList();
            if (cameraId < 0 || cameraId >= ids.length)
                return false;
            Integer level = manager.getCameraCharacteristics(ids[cameraId]).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            return level != null && (level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL
                    || level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3);
        } catch (Exception e) {
            return false;
        }
    }
}
