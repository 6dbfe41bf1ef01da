/*
 * Defines the camera operations that a concrete controller must implement: preview, capture,
 * focus, exposure, video recording and parameter settings. It also holds the camera id and some
 * public counters, and provides default behaviour for a few optional features. Scene mode, color
 * effect, white balance and ISO mode setters return a SupportedValues result; the shared helper
 * pickSupportedValue builds it from a list of options, a preferred value and a fallback.
 */
package net.sourceforge.ixvenex.control;

import android.graphics.SurfaceTexture;
import android.location.Location;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import java.util.List;

public abstract class CameraController {
    /**
     * Set only by the constructor and read through the final getCameraId, so subclasses cannot
     * change or override it.
     */
    private final int cameraId;

    public int errorCount;
    public int timeoutCount;
    public boolean waitForCaptureResult;
    /**
     * These counters are volatile, so a write made on one thread is visible on any other thread
     * that reads it, with no locking needed.
     */
    public volatile int captureResultCount;
    public volatile int focusCount;
    public volatile int precaptureCount;
    public volatile int photoCount;
    public volatile int nullStateCount;


    /**
     * The constructor is package-private, so only classes in this package can subclass the
     * controller.
     */
    CameraController(int cameraId) {
        this.cameraId = cameraId;
    }

    public abstract String getParametersString();

    public abstract String getSceneMode();

    public abstract int getManualIso();

    /**
     * The default is 0 degrees; a subclass overrides this when it knows the sensor orientation.
     */
    public int getCameraOrientation() {
        return 0;
    }

    public abstract void setPreviewTexture(SurfaceTexture texture) throws CameraControllerException;

    public abstract void setPreviewDisplay(SurfaceHolder holder) throws CameraControllerException;

    public abstract void startPreview() throws CameraControllerException;

    public abstract void reconnect() throws CameraControllerException;

    public abstract CameraSettings getCameraSettings();

    public abstract String getApiName();

    public abstract Size getPictureSize();

    public abstract void release();

    public abstract int getJpegQuality();

    public abstract void startFaceDetection();

    public abstract boolean setExposureCompensation(int exposureCompensation);

    public abstract void setDisplayOrientation(int orientation);

    public abstract void setAspectRatio(double ratio);

    public abstract int getExposureCompensation();

    public abstract List getFocusAreas();

    public abstract SupportedValues setSceneMode(String value);

    public abstract String getFlashValue();

    public abstract SupportedValues setColorEffect(String value);

    public abstract void setFlashValue(String value);

    public abstract void unlock();

    public abstract String getFocusValue();

    public abstract boolean focusIsContinuous();

    public abstract boolean getAutoExposureLock();

    public abstract float getFocusDistance();

    public abstract void enableShutterSound(boolean enabled);

    public abstract void setLocationInfo(Location location);

    public abstract void initVideoRecorder(MediaRecorder video_recorder);

    public abstract void prepareVideoRecorder(MediaRecorder mediaRecorder) throws CameraControllerException;


    /**
     * The default is false; subclasses that support bursts override it.
     */
    public boolean isCapturingBurst() {
        return false;
    }


    public abstract void stopPreview();

    /**
     * The default is false, so callers treat manual ISO as unavailable unless a subclass says
     * otherwise.
     */
    public boolean isManualIsoSupported() {
        return false;
    }

    public abstract void setFacesListener(FacesListener listener);

    public abstract void autoFocus(FocusCallback callback, boolean capture);




    public abstract void removeLocationInfo();

    public abstract void clearFocusAndMetering();


    public abstract long getExposureTime();

    public abstract void cancelAutoFocus();

    public final int getCameraId() {
        return cameraId;
    }

    public abstract void setFocusMovingListener(FocusMovingListener moving);

    public abstract boolean isFrontFacing();

    public abstract void setAutoExposureLock(boolean enabled);


    public abstract void stopFaceDetection();




    /**
     * Returns the supported values with the selected one: the preferred value if supported,
     * else the fallback if supported, else the first supported value. Null if there is no choice.
     */
    static SupportedValues pickSupportedValue(List list, String defaultValue, String fallback) {
        // An option list of one entry returns null even if that entry matches, because there is
        // nothing to choose between.
        if(list == null || list.size() <= 1) return null;
        // Example: for the list [auto, night], preferred sunset and fallback auto, the preferred
        // value is absent and the fallback is present, so auto is selected. With fallback beach
        // instead, list.get(0) gives auto.
        if(!list.contains(defaultValue)){
            if(!list.contains(fallback)){
                defaultValue = (String)list.get(0);
            } else {
                defaultValue = fallback;
            }
        }
        return new SupportedValues(list, defaultValue);
    }

    public abstract void takePicture(PictureListener listener, DoneListener done);



    public abstract void setWantBurst(boolean wantBurst);

    public abstract int getZoom();

    public abstract boolean setExposureTime(long exposureTime);

    public abstract void setBurstCount(int value);

    public abstract boolean getVideoStabilization();

    public abstract boolean supportsAutoFocus();

    public abstract boolean setFocusDistance(float focus_distance);

    public abstract boolean setIso(int iso);

    public abstract SupportedValues setWhiteBalance(String value);

    public abstract SupportedValues setIsoMode(String default_value);

    public abstract void setPreviewFrameListener(PreviewFrameListener preview);

    public abstract void setManualIso(boolean manualIso, int value);

    public abstract boolean focusIsVideo();

    public abstract void setOptimiseForDro(boolean optimise_ae_for_dro);

    public abstract void setUseFakePrecapture(boolean use_fake_precapture);

    public abstract void setWantRaw(boolean want_raw);

    public abstract void setJpegQuality(int quality);

    public abstract void setZoom(int zoom);

    public abstract void setPreviewFpsRange(int min, int max);

    public abstract void setPictureSize(int width, int height);

    public abstract void setPreviewSize(int width, int height);

    public abstract boolean setFocusAndMeteringAreas(List areas);

    public abstract void setVideoStabilization(boolean enabled);

    public abstract void setFocusValue(String value);

    public abstract void setRotation(int rotation);

    /**
     * The default does nothing; a subclass that keeps a repeating request overrides it.
     */
    public void stopRepeatingRequest() {

    }
}
