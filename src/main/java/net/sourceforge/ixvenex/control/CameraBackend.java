package net.sourceforge.ixvenex.control;

import java.util.List;

/**
 * The back-end API under the name the preview package uses (its own manager is also called
 * CameraController). Adds the capability queries the preview manager reports to the screens.
 */
public abstract class CameraBackend extends CameraController {

    CameraBackend(int cameraId) {
        super(cameraId);
    }

    /**
     * Lowest exposure compensation index.
     */
    public abstract int getMinimumExposure();

    /**
     * Highest exposure compensation index.
     */
    public abstract int getMaximumExposure();

    /**
     * Exposure value of one compensation index step.
     */
    public abstract float getExposureStep();

    public boolean supportsExposureCompensation() {
        return getMinimumExposure() != 0 || getMaximumExposure() != 0;
    }

    /**
     * True when any ISO between getMinimumIso() and getMaximumIso() can be set.
     */
    public abstract boolean supportsIsoRange();

    public abstract int getMinimumIso();

    public abstract int getMaximumIso();

    /**
     * The ISO modes the camera lists ("auto", "100", ...), or null if it lists none.
     */
    public abstract List<String> getSupportedIsos();

    /**
     * True when bursts at different exposures can be taken (HDR and expo bracketing).
     */
    public boolean supportsExpoBracketing() {
        return supportsExposureCompensation();
    }
}
