/*
 * Each setter reads a fresh Camera.Parameters copy, changes it and writes it back through
 * applyParameters, which logs a rejected write instead of throwing. Getters convert the camera's
 * values to the app's names, and setters convert them back. A capture starts in takePicture: it
 * stores the listener, clears burstImages, fills burstSettings when bracketing is on, and posts a
 * CaptureTask to the main-thread handler. startCapture then calls Camera.takePicture with the
 * shutter and burst callbacks; takeNextBurst and applyBurstSetting restart the preview and set one
 * frame's exposure between frames. release() and onServerDied() set camera to null, after which
 * only stopPreview and release check for it.
 */
package net.sourceforge.ixvenex.control;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Back end over the old android.hardware.Camera API. Values are exchanged with the app under its
 * own names ("flash_*", "focus_mode_*") and converted to the camera's parameter values here.
 */
public class CameraController1 extends CameraBackend {
    private static final String TAG = "CameraController1";
    /**
     * Exposure value between two neighbouring bracketed frames.
     */
    private static final float BRACKETING_STOPS = 2.0f;
    /**
     * Parameter keys under which cameras list and take their ISO modes.
     */
    private static final String[][] ISO_KEYS = {
            {"iso-values", "iso"}, {"iso-mode-values", "iso"}, {"iso-speed-values", "iso-speed"},
            {"nv-picture-iso-values", "nv-picture-iso"}};

    /**
     * Null once release() has run; stopPreview and release check for this, the other methods use
     * it directly.
     */
    Camera camera;
    /**
     * Filled once in the constructor; orientation and facing are read from it later and never
     * change.
     */
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private final ErrorListener cameraErrorListener;
    /**
     * Bound to the main looper, so CaptureTask and the delayed flash change always run on the main
     * thread, whatever thread calls takePicture or setFlashValue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set through setWantBurst and setBurstCount. takePicture brackets only when burstEnabled is
     * true and burstCount is above 1; both are also copied into getCameraSettings.
     */
    boolean burstEnabled;
    int burstCount;
    /**
     * Cleared at the start of takePicture and when takePicture fails. Its emptiness is the
     * burst-in-progress flag (isCapturingBurst) and the first-shutter test in triggerHdrShutter.
     */
    final List<byte[]> burstImages = new ArrayList<>();
    /**
     * One exposure compensation index per bracketed frame, rebuilt by setBurstSettings.
     */
    final List<Integer> burstSettings = new ArrayList<>();
    /**
     * Kept by takePicture so triggerHdrShutter can reach the listener from a static context.
     */
    private PictureListener pictureListener;

    /**
     * The app focus value last applied. "focus_mode_auto" and "focus_mode_locked" both become
     * FOCUS_MODE_AUTO on the camera, so getFocusValue needs this field to tell them apart.
     */
    private String focusValue;

    public CameraController1(int cameraId, ErrorListener cameraErrorListener) throws CameraControllerException {
        super(cameraId);
        this.cameraErrorListener = cameraErrorListener;
        try {
            // Camera.open throws a RuntimeException when the camera is in use or absent; this is
            // rethrown as the checked CameraControllerException.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new CameraControllerException(e);
        }
        if (camera == null) {
            throw new CameraControllerException("camera " + cameraId + " is not available");
        }
        // The camera is already open at this point, so a failure here must release it before
        // throwing. Otherwise the device stays held with no controller left to free it.
        try {
            Camera.getCameraInfo(cameraId, cameraInfo);
        } catch (RuntimeException e) {
            release();
            throw new CameraControllerException(e);
        }
        // Installed last, so it is never set on a camera that failed the steps above.
        camera.setErrorCallback(new CameraErrorAdapter(this));
    }

    /**
     * Camera.getParameters returns a new copy on every call. A change takes effect only once that
     * copy is passed to applyParameters; changing it and dropping it does nothing.
     */
    private Camera.Parameters getParameters() {
        return camera.getParameters();
    }

    /**
     * Camera.setParameters rejects the whole set with a RuntimeException if any value is invalid.
     * Here the failure is only logged, so setters cannot tell the caller whether their change was
     * applied.
     */
    void applyParameters(Camera.Parameters parameters) {
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(TAG, "failed to set parameters", e);
        }
    }

    /**
     * Sets one exposure compensation of a bracketed burst.
     */
    void applyBurstSetting(int exposureCompensation) {
        // Writes only the compensation, on a fresh copy, so other settings made since takePicture
        // are kept.
        Camera.Parameters parameters = getParameters();
        parameters.setExposureCompensation(exposureCompensation);
        applyParameters(parameters);
    }

    /**
     * The preview stops after each picture; it is restarted before the next frame is taken.
     */
    void takeNextBurst() throws CameraControllerException {
        // Throws CameraControllerException if the preview cannot restart, which stops the rest of
        // the burst from that point.
        startPreview();
    }

    /**
     * The raw callback is null, so image data arrives only through the JPEG callback. On failure
     * burstImages is cleared so isCapturingBurst turns false, and doneListener is still called, so
     * the caller is not left waiting.
     */
    static void startCapture(CameraController1 controller, PictureListener pictureListener, DoneListener doneListener) {
        try {
            controller.camera.takePicture(new ShutterAdapter(controller), null, new BurstPictureCallback(controller, pictureListener, doneListener));
        } catch (RuntimeException e) {
            Log.e(TAG, "takePicture failed", e);
            controller.burstImages.clear();
            if (doneListener != null) {
                doneListener.onDone();
            }
        }
    }

    /**
     * In HDR mode the listener learns at the first shutter that the capture has started.
     */
    static void triggerHdrShutter(CameraController1 controller) {
        // burstImages is empty only before the first frame is stored in it, so later shutters of
        // the same burst do not call onStarted again.
        if (controller.pictureListener != null && controller.burstImages.isEmpty()) {
            controller.pictureListener.onStarted();
        }
    }

    void onServerDied() {
        // Released before the listener is told, so the listener sees a controller whose camera is
        // already null.
        release();
        if (cameraErrorListener != null) {
            cameraErrorListener.onError();
        }
    }

    @Override
    public String getParametersString() {
        try {
            // flatten gives every parameter as one "key=value;key=value" string. Null means the
            // parameters could not be read, for example after release.
            return getParameters().flatten();
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public String getSceneMode() {
        return getParameters().getSceneMode();
    }

    @Override
    public int getCameraOrientation() {
        // The clockwise rotation, in degrees, of the sensor image relative to the device's natural
        // orientation: 0, 90, 180 or 270.
        return cameraInfo.orientation;
    }

    @Override
    public boolean isFrontFacing() {
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public String getApiName() {
        return "Camera";
    }

    @Override
    public void setPreviewTexture(SurfaceTexture texture) throws CameraControllerException {
        try {
            camera.setPreviewTexture(texture);
        } catch (IOException | RuntimeException e) {
            throw new CameraControllerException(e);
        }
    }

    @Override
    public void setPreviewDisplay(SurfaceHolder holder) throws CameraControllerException {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            throw new CameraControllerException(e);
        }
    }

    @Override
    public void startPreview() throws CameraControllerException {
        try {
            camera.startPreview();
        } catch (RuntimeException e) {
            throw new CameraControllerException(e);
        }
    }

    @Override
    public void stopPreview() {
        // Returns without doing anything after release(); a failed stop is only logged, so the
        // call can be used freely during teardown.
        if (camera == null) {
            return;
        }
        try {
            camera.stopPreview();
        } catch (RuntimeException e) {
            Log.e(TAG, "stopPreview failed", e);
        }
    }

    @Override
    public void reconnect() throws CameraControllerException {
        try {
            // Takes the camera back after unlock() has lent it to another process, such as a
            // MediaRecorder.
            camera.reconnect();
        } catch (IOException | RuntimeException e) {
            throw new CameraControllerException(e);
        }
    }

    @Override
    public void unlock() {
        // The preview is stopped first, and then unlock lets another process such as the recorder
        // open the camera.
        stopPreview();
        camera.unlock();
    }

    @Override
    public void release() {
        // A second call finds camera null and does nothing.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public CameraSettings getCameraSettings() {
        // Every field is taken from this one parameters copy, so the snapshot is consistent even
        // if settings change afterwards.
        Camera.Parameters parameters = getParameters();
        CameraSettings settings = new CameraSettings();
        settings.isFrontLens = isFrontFacing();
        settings.zoomSupported = parameters.isZoomSupported();
        if (settings.zoomSupported) {
            settings.maxZoom = parameters.getMaxZoom();
            settings.zoomValue = parameters.getZoom();
            List<Integer> ratios = parameters.getZoomRatios();
            // Ratios are in hundredths and the last one is the largest. For example, a last entry
            // of 400 gives 4.0; a missing or empty list gives 1.0.
            settings.zoomRatio = ratios == null || ratios.isEmpty() ? 1.0f : ratios.get(ratios.size() - 1) / 100.0f;
        }
        settings.faceDetection = parameters.getMaxNumDetectedFaces() > 0;
        settings.supportedPictureSizes = toSizes(parameters.getSupportedPictureSizes());
        settings.supportedPreviewSizes = toSizes(parameters.getSupportedPreviewSizes());
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        // A null video size list means video uses the preview sizes, so those sizes stand in for
        // it.
        settings.supportedSizes = videoSizes != null ? toSizes(videoSizes) : settings.supportedPreviewSizes;
        settings.supportedFlashModes = toFlashValues(parameters.getSupportedFlashModes());
        settings.supportedFocusModes = toFocusValues(parameters.getSupportedFocusModes());
        settings.supportedSceneModes = parameters.getSupportedSceneModes();
        settings.supportedWhiteBalances = parameters.getSupportedWhiteBalance();
        // Compares against the converted app name, not the camera's "auto", because the list was
        // already converted above.
        settings.autoFocus = settings.supportedFocusModes != null && settings.supportedFocusModes.contains("focus_mode_auto");
        settings.videoStabilization = parameters.isVideoStabilizationSupported();
        settings.locked = parameters.isAutoExposureLockSupported() && parameters.getAutoExposureLock();
        Camera.Size previewSize = parameters.getPreviewSize();
        if (previewSize != null) {
            settings.previewWidth = previewSize.width;
            settings.previewHeight = previewSize.height;
            // For example, 1920x1080 gives 1920 / 1080.0 ≈ 1.778. The float cast avoids integer
            // division, which would give 1.
            settings.previewRatio = previewSize.width / (float) previewSize.height;
        }
        settings.previewFormat = parameters.getPreviewFormat();
        settings.burstMode = burstEnabled;
        settings.burstCount = burstCount;
        // Follows supportsExpoBracketing, which is true when the exposure compensation range is
        // not 0..0.
        settings.hdrEnabled = supportsExpoBracketing();
        // The position of the current flash value in the converted list. It is -1 when there is no
        // list, or when the current camera mode has no app name and so maps to "".
        settings.currentFlash = settings.supportedFlashModes == null ? -1 : settings.supportedFlashModes.indexOf(getFlashValue());
        // Holds the number of choosable flash values, 0 when the camera offers none.
        settings.flashMode = settings.supportedFlashModes == null ? 0 : settings.supportedFlashModes.size();
        return settings;
    }

    /**
     * A null list stays null, so callers can tell "not reported" from "empty".
     */
    private static List<Size> toSizes(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        List<Size> list = new ArrayList<>();
        for (Camera.Size size : sizes) {
            list.add(new Size(size.width, size.height));
        }
        return list;
    }

    /**
     * Null and unknown camera modes give "", which toFlashValues and the index lookup in
     * getCameraSettings treat as no value.
     */
    private static String toFlashValue(String mode) {
        if (mode == null) {
            return "";
        }
        switch (mode) {
            case Camera.Parameters.FLASH_MODE_OFF:
                return "flash_off";
            case Camera.Parameters.FLASH_MODE_AUTO:
                return "flash_auto";
            case Camera.Parameters.FLASH_MODE_ON:
                return "flash_on";
            case Camera.Parameters.FLASH_MODE_TORCH:
                return "flash_torch";
            case Camera.Parameters.FLASH_MODE_RED_EYE:
                return "flash_red_eye";
            default:
                return "";
        }
    }

    /**
     * The inverse of toFlashValue. An unknown app value gives null, which setFlashValue ignores; a
     * String switch needs value to be non-null.
     */
    private static String toFlashMode(String value) {
        switch (value) {
            case "flash_off":
                return Camera.Parameters.FLASH_MODE_OFF;
            case "flash_auto":
                return Camera.Parameters.FLASH_MODE_AUTO;
            case "flash_on":
                return Camera.Parameters.FLASH_MODE_ON;
            case "flash_torch":
                return Camera.Parameters.FLASH_MODE_TORCH;
            case "flash_red_eye":
                return Camera.Parameters.FLASH_MODE_RED_EYE;
            default:
                return null;
        }
    }

    /**
     * Camera modes without an app name are dropped. For example, [off, auto, on, foo] gives
     * [flash_off, flash_auto, flash_on].
     */
    private static List<String> toFlashValues(List<String> modes) {
        if (modes == null) {
            return null;
        }
        List<String> values = new ArrayList<>();
        for (String mode : modes) {
            String value = toFlashValue(mode);
            if (value.length() > 0) {
                values.add(value);
            }
        }
        // A camera listing only "off" has no flash to choose.
        return values.size() <= 1 ? null : values;
    }

    private static String toFocusValue(String mode) {
        if (mode == null) {
            return "";
        }
        switch (mode) {
            case Camera.Parameters.FOCUS_MODE_AUTO:
                return "focus_mode_auto";
            case Camera.Parameters.FOCUS_MODE_INFINITY:
                return "focus_mode_infinity";
            case Camera.Parameters.FOCUS_MODE_MACRO:
                return "focus_mode_macro";
            case Camera.Parameters.FOCUS_MODE_FIXED:
                return "focus_mode_fixed";
            case Camera.Parameters.FOCUS_MODE_EDOF:
                return "focus_mode_edof";
            case Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE:
                return "focus_mode_continuous_picture";
            case Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO:
                return "focus_mode_continuous_video";
            default:
                return "";
        }
    }

    /**
     * "focus_mode_locked" maps to FOCUS_MODE_AUTO because in that mode the lens moves only when
     * autoFocus() is called. Without a call it stays where it last focused.
     */
    private static String toFocusMode(String value) {
        switch (value) {
            case "focus_mode_auto":
            case "focus_mode_locked":
                return Camera.Parameters.FOCUS_MODE_AUTO;
            case "focus_mode_infinity":
                return Camera.Parameters.FOCUS_MODE_INFINITY;
            case "focus_mode_macro":
                return Camera.Parameters.FOCUS_MODE_MACRO;
            case "focus_mode_fixed":
                return Camera.Parameters.FOCUS_MODE_FIXED;
            case "focus_mode_edof":
                return Camera.Parameters.FOCUS_MODE_EDOF;
            case "focus_mode_continuous_picture":
                return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            case "focus_mode_continuous_video":
                return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            default:
                return null;
        }
    }

    /**
     * For example, [auto, continuous-picture] gives [focus_mode_auto, focus_mode_locked,
     * focus_mode_continuous_picture]. A list with no known mode gives null.
     */
    private static List<String> toFocusValues(List<String> modes) {
        if (modes == null) {
            return null;
        }
        List<String> values = new ArrayList<>();
        for (String mode : modes) {
            String value = toFocusValue(mode);
            if (value.length() > 0) {
                values.add(value);
                // An autofocus lens can also be held where it last focused.
                if (value.equals("focus_mode_auto")) {
                    values.add("focus_mode_locked");
                }
            }
        }
        return values.isEmpty() ? null : values;
    }

    @Override
    public Size getPictureSize() {
        Camera.Size size = getParameters().getPictureSize();
        return new Size(size.width, size.height);
    }

    @Override
    public void setPictureSize(int width, int height) {
        Camera.Parameters parameters = getParameters();
        parameters.setPictureSize(width, height);
        applyParameters(parameters);
    }

    @Override
    public void setPreviewSize(int width, int height) {
        Camera.Parameters parameters = getParameters();
        parameters.setPreviewSize(width, height);
        applyParameters(parameters);
    }

    /**
     * Picks the largest preview size of the given aspect ratio.
     */
    @Override
    public void setAspectRatio(double ratio) {
        // The 0.01 tolerance absorbs sizes whose ratio is not exact. For example, with ratio
        // 1.778, both 1920x1080 and 1280x720 match and 1920x1080 wins by area, while 640x480
        // (1.333) is skipped. If no size matches, the preview size is left unchanged.
        Camera.Parameters parameters = getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null) {
            return;
        }
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (Math.abs(size.width / (double) size.height - ratio) < 0.01 && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            applyParameters(parameters);
        }
    }

    @Override
    public void setPreviewFpsRange(int min, int max) {
        Camera.Parameters parameters = getParameters();
        // Camera takes both bounds in frames per second multiplied by 1000.
        parameters.setPreviewFpsRange(min, max);
        applyParameters(parameters);
    }

    @Override
    public int getJpegQuality() {
        return getParameters().getJpegQuality();
    }

    @Override
    public void setJpegQuality(int quality) {
        Camera.Parameters parameters = getParameters();
        parameters.setJpegQuality(quality);
        applyParameters(parameters);
    }

    @Override
    public void setRotation(int rotation) {
        Camera.Parameters parameters = getParameters();
        // Sets the rotation recorded for the JPEG, not the rotation of the preview.
        parameters.setRotation(rotation);
        applyParameters(parameters);
    }

    @Override
    public void setDisplayOrientation(int orientation) {
        // Rotates only the on-screen preview; it is independent of setRotation.
        camera.setDisplayOrientation(orientation);
    }

    @Override
    public int getMinimumExposure() {
        // Compensation values are integer indexes: the exposure in EV is index ×
        // getExposureStep(). For example, index 3 with step 1/3 is 1 EV.
        return getParameters().getMinExposureCompensation();
    }

    @Override
    public int getMaximumExposure() {
        return getParameters().getMaxExposureCompensation();
    }

    @Override
    public float getExposureStep() {
        return getParameters().getExposureCompensationStep();
    }

    @Override
    public int getExposureCompensation() {
        return getParameters().getExposureCompensation();
    }

    @Override
    public boolean setExposureCompensation(int exposureCompensation) {
        Camera.Parameters parameters = getParameters();
        // Returns false with no write when the value is already set, and true when a new value was
        // sent.
        if (parameters.getExposureCompensation() == exposureCompensation) {
            return false;
        }
        parameters.setExposureCompensation(exposureCompensation);
        applyParameters(parameters);
        return true;
    }

    @Override
    public boolean getAutoExposureLock() {
        // A camera without exposure lock support always reports false.
        Camera.Parameters parameters = getParameters();
        return parameters.isAutoExposureLockSupported() && parameters.getAutoExposureLock();
    }

    @Override
    public void setAutoExposureLock(boolean enabled) {
        Camera.Parameters parameters = getParameters();
        if (parameters.isAutoExposureLockSupported()) {
            parameters.setAutoExposureLock(enabled);
            applyParameters(parameters);
        }
    }

    @Override
    public long getExposureTime() {
        // The old API has no manual exposure time.
        return 0L;
    }

    @Override
    public boolean setExposureTime(long exposureTime) {
        // Always false: the old API has no manual exposure time, matching getExposureTime.
        return false;
    }

    @Override
    public SupportedValues setSceneMode(String value) {
        Camera.Parameters parameters = getParameters();
        // With a null result nothing is written. Otherwise the selection is written only when it
        // differs from the camera's current mode; the same pattern is used for colour effect and
        // white balance.
        SupportedValues list = pickSupportedValue(parameters.getSupportedSceneModes(), value, Camera.Parameters.SCENE_MODE_AUTO);
        if (list != null && !list.selected.equals(parameters.getSceneMode())) {
            parameters.setSceneMode(list.selected);
            applyParameters(parameters);
        }
        return list;
    }

    @Override
    public SupportedValues setColorEffect(String value) {
        Camera.Parameters parameters = getParameters();
        SupportedValues list = pickSupportedValue(parameters.getSupportedColorEffects(), value, Camera.Parameters.EFFECT_NONE);
        if (list != null && !list.selected.equals(parameters.getColorEffect())) {
            parameters.setColorEffect(list.selected);
            applyParameters(parameters);
        }
        return list;
    }

    @Override
    public SupportedValues setWhiteBalance(String value) {
        Camera.Parameters parameters = getParameters();
        SupportedValues list = pickSupportedValue(parameters.getSupportedWhiteBalance(), value, Camera.Parameters.WHITE_BALANCE_AUTO);
        if (list != null && !list.selected.equals(parameters.getWhiteBalance())) {
            parameters.setWhiteBalance(list.selected);
            applyParameters(parameters);
        }
        return list;
    }

    /**
     * The ISO list key and the ISO value key this camera uses, or null.
     */
    private static String[] isoKeys(Camera.Parameters parameters) {
        // The pairs are tried in ISO_KEYS order, and the first whose list key the camera reports
        // decides both keys.
        for (String[] keys : ISO_KEYS) {
            if (parameters.get(keys[0]) != null) {
                return keys;
            }
        }
        return null;
    }

    @Override
    public List<String> getSupportedIsos() {
        Camera.Parameters parameters = getParameters();
        String[] keys = isoKeys(parameters);
        if (keys == null) {
            return null;
        }
        List<String> values = new ArrayList<>();
        // For example, "auto, 100,200," gives [auto, 100, 200]; spaces around values and empty
        // pieces are dropped.
        for (String value : parameters.get(keys[0]).split(",")) {
            if (value.trim().length() > 0) {
                values.add(value.trim());
            }
        }
        return values;
    }

    /**
     * The numeric ISO values the camera lists, in its order.
     */
    private List<Integer> getNumericIsos() {
        // Non-numeric entries such as "auto" parse to 0 and are left out by the > 0 test.
        List<Integer> isos = new ArrayList<>();
        List<String> values = getSupportedIsos();
        if (values != null) {
            for (String value : values) {
                int iso = parseIso(value);
                if (iso > 0) {
                    isos.add(iso);
                }
            }
        }
        return isos;
    }

    /**
     * "400" and "ISO400" both give 400; "auto" gives 0.
     */
    private static int parseIso(String value) {
        // The prefix test ignores case, so "iso800" and "ISO800" both lose their first three
        // characters.
        String digits = value.toUpperCase().startsWith("ISO") ? value.substring(3) : value;
        try {
            return Integer.parseInt(digits.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public SupportedValues setIsoMode(String default_value) {
        Camera.Parameters parameters = getParameters();
        // Returns null before listing, so a camera without ISO keys is left untouched.
        String[] keys = isoKeys(parameters);
        if (keys == null) {
            return null;
        }
        // The chosen value is stored under the value key, keys[1], not under the list key.
        SupportedValues list = pickSupportedValue(getSupportedIsos(), default_value, "auto");
        if (list != null && !list.selected.equals(parameters.get(keys[1]))) {
            parameters.set(keys[1], list.selected);
            applyParameters(parameters);
        }
        return list;
    }

    @Override
    public boolean supportsIsoRange() {
        return false;
    }

    @Override
    public boolean isManualIsoSupported() {
        return !getNumericIsos().isEmpty();
    }

    @Override
    public int getMinimumIso() {
        // 0 serves as "nothing seen yet". For example, [100, 800, 200] gives 100; no numeric ISOs
        // gives 0.
        int min = 0;
        for (int iso : getNumericIsos()) {
            min = min == 0 ? iso : Math.min(min, iso);
        }
        return min;
    }

    @Override
    public int getMaximumIso() {
        // For example, [100, 800, 200] gives 800; an empty list leaves 0.
        int max = 0;
        for (int iso : getNumericIsos()) {
            max = Math.max(max, iso);
        }
        return max;
    }

    /**
     * Sets the listed ISO nearest to the given one.
     */
    @Override
    public boolean setIso(int iso) {
        Camera.Parameters parameters = getParameters();
        String[] keys = isoKeys(parameters);
        if (keys == null) {
            return false;
        }
        // Ties keep the earlier listed value because the test is strict. For example, with 100,
        // 200, 400, 800 and iso 300, 200 (distance 100) is kept over 400.
        String nearest = null;
        int distance = Integer.MAX_VALUE;
        for (String value : getSupportedIsos()) {
            int listed = parseIso(value);
            if (listed > 0 && Math.abs(listed - iso) < distance) {
                distance = Math.abs(listed - iso);
                nearest = value;
            }
        }
        if (nearest == null) {
            return false;
        }
        // The listed string is written as the camera spelled it, for example "ISO200", not the
        // bare number.
        parameters.set(keys[1], nearest);
        applyParameters(parameters);
        return true;
    }

    @Override
    public void setManualIso(boolean manualIso, int value) {
        // Turning manual ISO off sets the camera's "auto" mode (or its default when "auto" is not
        // listed).
        if (manualIso) {
            setIso(value);
        } else {
            setIsoMode("auto");
        }
    }

    /**
     * The ISO set on the camera; in auto mode, the middle one of the listed values.
     */
    @Override
    public int getManualIso() {
        Camera.Parameters parameters = getParameters();
        String[] keys = isoKeys(parameters);
        if (keys != null && parameters.get(keys[1]) != null) {
            // A numeric value on the camera wins. "auto" parses to 0 and falls through to the
            // middle value.
            int iso = parseIso(parameters.get(keys[1]));
            if (iso > 0) {
                return iso;
            }
        }
        List<Integer> isos = getNumericIsos();
        // For example, [100, 200, 400, 800] has size 4, so index 2 gives 400; no numeric ISOs
        // gives 0.
        return isos.isEmpty() ? 0 : isos.get(isos.size() / 2);
    }

    @Override
    public String getFlashValue() {
        // Gives "" when the camera has no flash mode or one without an app name.
        return toFlashValue(getParameters().getFlashMode());
    }

    @Override
    public void setFlashValue(String value) {
        Camera.Parameters parameters = getParameters();
        String mode = toFlashMode(value);
        // Nothing is written for an unknown app value, for a camera with no flash mode, or when
        // the mode is already set.
        if (mode == null || parameters.getFlashMode() == null || mode.equals(parameters.getFlashMode())) {
            return;
        }
        // Only the move from torch to a mode other than off is split in two; torch to off is a
        // single write below.
        if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode()) && !Camera.Parameters.FLASH_MODE_OFF.equals(mode)) {
            // Leaving torch mode for another flash mode: cameras need the torch turned off first and
            // the new mode a moment later.
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            applyParameters(parameters);
            // The target mode travels in the task, which the main-thread handler runs 100 ms after
            // the torch-off write.
            handler.postDelayed(new SetFlashModeTask(this, mode), 100L);
            return;
        }
        parameters.setFlashMode(mode);
        applyParameters(parameters);
    }

    @Override
    public String getFocusValue() {
        String value = toFocusValue(getParameters().getFocusMode());
        // "Locked" is reported only while the camera is still in auto mode; any other camera mode
        // wins over the stored value.
        if (value.equals("focus_mode_auto") && "focus_mode_locked".equals(focusValue)) {
            return focusValue;
        }
        return value;
    }

    @Override
    public void setFocusValue(String value) {
        String mode = toFocusMode(value);
        Camera.Parameters parameters = getParameters();
        List<String> modes = parameters.getSupportedFocusModes();
        // An unknown value, or one the camera does not list, leaves both the camera and focusValue
        // unchanged. This way focusValue only tracks values that were applied.
        if (mode == null || modes == null || !modes.contains(mode)) {
            return;
        }
        focusValue = value;
        parameters.setFocusMode(mode);
        applyParameters(parameters);
    }

    @Override
    public boolean focusIsContinuous() {
        String mode = getParameters().getFocusMode();
        // Describes the mode set now, not which modes the camera supports.
        return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mode) || Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(mode);
    }

    @Override
    public boolean focusIsVideo() {
        return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(getParameters().getFocusMode());
    }

    @Override
    public boolean supportsAutoFocus() {
        // Auto and macro are the modes in which the lens moves only on autoFocus(). The answer
        // depends on the current mode, not on the camera's capabilities.
        String mode = getParameters().getFocusMode();
        return Camera.Parameters.FOCUS_MODE_AUTO.equals(mode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(mode);
    }

    @Override
    public float getFocusDistance() {
        // The old API cannot move the lens to a distance.
        return 0.0f;
    }

    @Override
    public boolean setFocusDistance(float focus_distance) {
        return false;
    }

    @Override
    public List getFocusAreas() {
        Camera.Parameters parameters = getParameters();
        // A camera that takes no focus areas gives null, not an empty list.
        if (parameters.getMaxNumFocusAreas() == 0) {
            return null;
        }
        return parameters.getFocusAreas();
    }

    /**
     * The areas are Camera.Area in the -1000..1000 preview space. Returns true if the camera takes
     * focus areas, false if it only meters them (or neither).
     */
    @Override
    public boolean setFocusAndMeteringAreas(List areas) {
        Camera.Parameters parameters = getParameters();
        // The same list is used both as focus areas and as metering areas, each only where the
        // camera supports them; everything is written in one applyParameters call.
        boolean focus = parameters.getMaxNumFocusAreas() > 0;
        if (focus) {
            parameters.setFocusAreas(areas);
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(areas);
        }
        applyParameters(parameters);
        return focus;
    }

    @Override
    public void clearFocusAndMetering() {
        Camera.Parameters parameters = getParameters();
        if (parameters.getMaxNumFocusAreas() > 0) {
            // A null list hands the choice of area back to the camera.
            parameters.setFocusAreas(null);
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(null);
        }
        applyParameters(parameters);
    }

    @Override
    public void autoFocus(FocusCallback callback, boolean capture) {
        try {
            camera.autoFocus(new AutoFocusAdapter(this, callback));
        } catch (RuntimeException e) {
            Log.e(TAG, "autoFocus failed", e);
            // On failure the callback still runs once, synchronously, with false.
            callback.onAutoFocus(false);
        }
    }

    @Override
    public void cancelAutoFocus() {
        try {
            camera.cancelAutoFocus();
        } catch (RuntimeException e) {
            Log.e(TAG, "cancelAutoFocus failed", e);
        }
    }

    @Override
    public void setFocusMovingListener(FocusMovingListener moving) {
        try {
            // A null listener removes any earlier move callback.
            camera.setAutoFocusMoveCallback(moving == null ? null : new AutoFocusMoveAdapter(this, moving));
        } catch (RuntimeException e) {
            Log.e(TAG, "setAutoFocusMoveCallback failed", e);
        }
    }

    @Override
    public void setFacesListener(FacesListener listener) {
        camera.setFaceDetectionListener(listener == null ? null : new FaceDetectionAdapter(this, listener));
    }

    @Override
    public void startFaceDetection() {
        // A camera reporting zero detectable faces has no face detection, so nothing is started.
        if (getParameters().getMaxNumDetectedFaces() == 0) {
            return;
        }
        try {
            camera.startFaceDetection();
        } catch (RuntimeException e) {
            // Already running.
            Log.e(TAG, "startFaceDetection failed", e);
        }
    }

    @Override
    public void stopFaceDetection() {
        try {
            camera.stopFaceDetection();
        } catch (RuntimeException e) {
            Log.e(TAG, "stopFaceDetection failed", e);
        }
    }

    @Override
    public void setPreviewFrameListener(PreviewFrameListener preview) {
        // A null listener stops the per-frame callbacks.
        camera.setPreviewCallback(preview == null ? null : new PreviewCallbackAdapter(this, preview));
    }

    @Override
    public int getZoom() {
        return getParameters().getZoom();
    }

    @Override
    public void setZoom(int zoom) {
        Camera.Parameters parameters = getParameters();
        if (parameters.isZoomSupported()) {
            // Clamped to 0..maxZoom. For example, 50 with a maximum of 30 sets 30, and -5 sets 0.
            parameters.setZoom(Math.max(0, Math.min(zoom, parameters.getMaxZoom())));
            applyParameters(parameters);
        }
    }

    @Override
    public void enableShutterSound(boolean enabled) {
        camera.enableShutterSound(enabled);
    }

    @Override
    public void setLocationInfo(Location location) {
        Camera.Parameters parameters = getParameters();
        // Old GPS data is removed first, so an altitude from an earlier fix does not stay when the
        // new fix has none.
        parameters.removeGpsData();
        // Location time is in milliseconds and the GPS timestamp is in seconds; for example, 1500
        // ms becomes 1.
        parameters.setGpsTimestamp(location.getTime() / 1000);
        parameters.setGpsLatitude(location.getLatitude());
        parameters.setGpsLongitude(location.getLongitude());
        parameters.setGpsProcessingMethod(location.getProvider());
        if (location.hasAltitude()) {
            parameters.setGpsAltitude(location.getAltitude());
        }
        applyParameters(parameters);
    }

    @Override
    public void removeLocationInfo() {
        Camera.Parameters parameters = getParameters();
        parameters.removeGpsData();
        applyParameters(parameters);
    }

    @Override
    public boolean getVideoStabilization() {
        Camera.Parameters parameters = getParameters();
        // Reports false when the camera lacks stabilisation, whatever was requested.
        return parameters.isVideoStabilizationSupported() && parameters.getVideoStabilization();
    }

    @Override
    public void setVideoStabilization(boolean enabled) {
        Camera.Parameters parameters = getParameters();
        if (parameters.isVideoStabilizationSupported()) {
            parameters.setVideoStabilization(enabled);
            applyParameters(parameters);
        }
    }

    /**
     * Hands the camera to the recorder; call before setting the recorder's sources (video source
     * CAMERA).
     */
    @Override
    public void initVideoRecorder(MediaRecorder video_recorder) {
        // After unlock the recorder owns the camera; reconnect() is needed before this controller
        // can use it again.
        camera.unlock();
        video_recorder.setCamera(camera);
    }

    @Override
    public void prepareVideoRecorder(MediaRecorder mediaRecorder) throws CameraControllerException {
        // Only checks that the camera has not been released; there is nothing else to prepare with
        // this API.
        if (camera == null) {
            throw new CameraControllerException("camera released");
        }
    }

    @Override
    public void setOptimiseForDro(boolean optimise_ae_for_dro) {
        // The old API takes one picture at the preview exposure; there is nothing to optimise.
    }

    @Override
    public void setUseFakePrecapture(boolean use_fake_precapture) {
        // The old API fires the flash itself.
    }

    @Override
    public void setWantRaw(boolean want_raw) {
        // The old API gives no RAW images.
    }

    @Override
    public void setWantBurst(boolean wantBurst) {
        burstEnabled = wantBurst;
    }

    @Override
    public void setBurstCount(int value) {
        burstCount = value;
    }

    @Override
    public boolean isCapturingBurst() {
        // True while at least one frame of the current capture is held in burstImages.
        return !burstImages.isEmpty();
    }

    @Override
    public void takePicture(PictureListener listener, DoneListener done) {
        // The listener is stored and the list cleared before the task is posted, because the
        // capture runs later on the main thread and triggerHdrShutter reads both.
        pictureListener = listener;
        burstImages.clear();
        if (burstEnabled && burstCount > 1) {
            // Bracketing exposures are computed now, from the compensation set at the time of the
            // call.
            setBurstSettings();
        }
        handler.post(new CaptureTask(this, listener, done));
    }

    /**
     * One exposure compensation per frame: the current one first, then the darker ones, then the
     * brighter ones, BRACKETING_STOPS apart. Delivered with the first frame in the middle, they
     * run from darkest to brightest.
     */
    private void setBurstSettings() {
        Camera.Parameters parameters = getParameters();
        int base = parameters.getExposureCompensation();
        int min = parameters.getMinExposureCompensation();
        int max = parameters.getMaxExposureCompensation();
        float step = parameters.getExposureCompensationStep();
        // The number of index steps that make BRACKETING_STOPS, at least 1. For example, step 1/3
        // gives round(6.0) = 6 and step 3 gives round(0.67) = 0, raised to 1. A step of 0 gives 0,
        // so every frame uses the base exposure.
        int steps = step > 0.0f ? Math.max(1, Math.round(BRACKETING_STOPS / step)) : 0;
        // Any odd frame goes to the bright side. For example, burstCount 4 gives 2 darker and 1
        // brighter; burstCount 3 gives 1 and 1.
        int darker = burstCount / 2;
        int brighter = burstCount - 1 - darker;
        burstSettings.clear();
        burstSettings.add(base);
        // For example, base 0, steps 6, range -12..12 and burstCount 5 give [0, -12, -6, 6, 12].
        // With base 6 and burstCount 3 the list is [6, 0, 12], because the brighter 18 is clamped
        // to the maximum 12.
        for (int k = darker; k >= 1; k--) {
            burstSettings.add(Math.max(min, base - k * steps));
        }
        for (int k = 1; k <= brighter; k++) {
            burstSettings.add(Math.min(max, base + k * steps));
        }
    }
}
