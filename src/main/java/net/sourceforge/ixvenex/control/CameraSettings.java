/*
 * Mutable holder of camera state and capabilities, with public fields and no logic. Nothing here
 * checks ranges or keeps fields consistent; for example, zoomValue is not bounded by minZoom or
 * maxZoom.
 */
package net.sourceforge.ixvenex.control;

import java.util.List;

public final class CameraSettings {
    public boolean autoFocus;
    public float maxFocusDistance;
    public float minFocusDistance;
    public float zoomRatio;
    public boolean zoomSupported;
    public int currentFlash;
    public int flashMode;
    public boolean hdrEnabled;
    public int previewFormat;
    public float previewRatio;
    public boolean videoStabilization;
    public boolean isFrontLens;
    public boolean dngEnabled;
    public int previewWidth;
    public int previewHeight;
    public boolean burstMode;
    public int burstCount;
    public boolean faceDetection;
    public boolean locked;
    public long exposureTime;
    public long frameDuration;
    public boolean recording;
    public int minZoom;
    public int maxZoom;
    public int zoomValue;
    /**
     * These size and mode lists are raw List types, so their element types are not enforced.
     */
    public List supportedSizes;
    public List supportedPreviewSizes;
    public List supportedPictureSizes;

    public List supportedFlashModes;
    public List supportedFocusModes;
    public List supportedSceneModes;
    public List supportedWhiteBalances;

}
