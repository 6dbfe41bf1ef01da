package net.sourceforge.ixvenex.control;

/**
 * Thrown by a back end when the camera cannot be opened or a camera call fails.
 */
public class CameraControllerException extends Exception {
    public CameraControllerException() {
    }

    public CameraControllerException(String message) {
        super(message);
    }

    public CameraControllerException(Throwable cause) {
        super(cause);
    }
}
