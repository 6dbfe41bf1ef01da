/*
 * Drives a camera through the camera2 API behind the CameraBackend interface: it opens the device,
 * keeps a session that feeds the preview plus JPEG and optional RAW readers (or a recorder surface
 * while recording), and takes single, bracketed-burst and flash-metered pictures. The constructor
 * blocks until the open callback completes, and startPreview builds the session and waits for it.
 * Every setting change is stored in a field, written into the shared previewBuilder by
 * applySettings and resent as the repeating request. A picture goes from takePicture to
 * startCapture on the handler thread, through the precapture states that onResult advances on each
 * result, to captureStill, and the reader listeners hand the images on under imageAvailableLock.
 */
package net.sourceforge.ixvenex.control;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.DngCreator;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.Location;
import android.media.ExifInterface;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Range;
import android.util.Rational;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Back end over the camera2 API. The device and session callbacks, the capture results and the
 * images all arrive on a background HandlerThread, so the constructor and the preview calls can
 * wait on lock / captureSessionLock without blocking the thread that delivers them. Listener
 * callbacks (pictures, focus, faces, errors) therefore arrive on that background thread.
 */
public class CameraController2 extends CameraBackend {
    private static final String TAG = "CameraController2";
    /**
     * Milliseconds the constructor waits for the device to open; the timeout task it posts uses
     * the same delay.
     */
    private static final long OPEN_TIMEOUT = 10000L;
    /**
     * Milliseconds createSessionAndWait waits for a session to be configured or to fail.
     */
    private static final long SESSION_TIMEOUT = 10000L;
    /**
     * Milliseconds after which a precapture that has not finished takes the picture anyway.
     */
    private static final long PRECAPTURE_TIMEOUT = 2000L;
    /**
     * Milliseconds after which an autofocus run that reached no locked state reports failure.
     */
    private static final long FOCUS_TIMEOUT = 3000L;
    /**
     * One thirtieth of a second in nanoseconds (33,333,333 ns): the starting manual exposure time,
     * and the bracketing base when no capture result has reported a time yet.
     */
    private static final long DEFAULT_EXPOSURE_TIME = 1000000000L / 30;
    /**
     * Distance between neighbouring bracketed exposures in stops; one stop doubles or halves the
     * light.
     */
    private static final float BRACKETING_STOPS = 2.0f;
    /**
     * Candidate values offered by getSupportedIsos, kept only when they fall inside the sensor
     * range.
     */
    private static final int[] ISO_STEPS = {50, 100, 200, 400, 800, 1600, 3200, 6400};

    /**
     * Capture state advanced by onResult: normal, waiting for AE to enter precapture, waiting for
     * it to leave precapture, and waiting for the torch-lit exposure to settle.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_WAITING_PRECAPTURE_START = 1;
    private static final int STATE_WAITING_PRECAPTURE_DONE = 2;
    private static final int STATE_WAITING_FAKE_PRECAPTURE = 3;

    /**
     * Each name array runs parallel to the mode array that follows it, so index i of one matches
     * index i of the other and both must keep the same length and order. Index 0 is the fallback
     * for a name that is not found.
     */
    private static final String[] SCENE_NAMES = {"auto", "action", "portrait", "landscape", "night", "night-portrait", "theatre", "beach", "snow", "sunset", "steadyphoto", "fireworks", "sports", "party", "candlelight", "barcode", "hdr"};
    private static final int[] SCENE_MODES = {CameraMetadata.CONTROL_SCENE_MODE_DISABLED, CameraMetadata.CONTROL_SCENE_MODE_ACTION, CameraMetadata.CONTROL_SCENE_MODE_PORTRAIT, CameraMetadata.CONTROL_SCENE_MODE_LANDSCAPE, CameraMetadata.CONTROL_SCENE_MODE_NIGHT, CameraMetadata.CONTROL_SCENE_MODE_NIGHT_PORTRAIT, CameraMetadata.CONTROL_SCENE_MODE_THEATRE, CameraMetadata.CONTROL_SCENE_MODE_BEACH, CameraMetadata.CONTROL_SCENE_MODE_SNOW, CameraMetadata.CONTROL_SCENE_MODE_SUNSET, CameraMetadata.CONTROL_SCENE_MODE_STEADYPHOTO, CameraMetadata.CONTROL_SCENE_MODE_FIREWORKS, CameraMetadata.CONTROL_SCENE_MODE_SPORTS, CameraMetadata.CONTROL_SCENE_MODE_PARTY, CameraMetadata.CONTROL_SCENE_MODE_CANDLELIGHT, CameraMetadata.CONTROL_SCENE_MODE_BARCODE, CameraMetadata.CONTROL_SCENE_MODE_HDR};
    private static final String[] WHITE_BALANCE_NAMES = {"auto", "incandescent", "fluorescent", "warm-fluorescent", "daylight", "cloudy-daylight", "twilight", "shade"};
    private static final int[] WHITE_BALANCE_MODES = {CameraMetadata.CONTROL_AWB_MODE_AUTO, CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT, CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT, CameraMetadata.CONTROL_AWB_MODE_WARM_FLUORESCENT, CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT, CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT, CameraMetadata.CONTROL_AWB_MODE_TWILIGHT, CameraMetadata.CONTROL_AWB_MODE_SHADE};
    private static final String[] EFFECT_NAMES = {"none", "mono", "negative", "solarize", "sepia", "posterize", "whiteboard", "blackboard", "aqua"};
    private static final int[] EFFECT_MODES = {CameraMetadata.CONTROL_EFFECT_MODE_OFF, CameraMetadata.CONTROL_EFFECT_MODE_MONO, CameraMetadata.CONTROL_EFFECT_MODE_NEGATIVE, CameraMetadata.CONTROL_EFFECT_MODE_SOLARIZE, CameraMetadata.CONTROL_EFFECT_MODE_SEPIA, CameraMetadata.CONTROL_EFFECT_MODE_POSTERIZE, CameraMetadata.CONTROL_EFFECT_MODE_WHITEBOARD, CameraMetadata.CONTROL_EFFECT_MODE_BLACKBOARD, CameraMetadata.CONTROL_EFFECT_MODE_AQUA};

    /**
     * Told when the device fails after opening, through handleDeviceError; unlike errorListener it
     * does not belong to a single picture.
     */
    private final ErrorListener cameraErrorListener;
    /**
     * Background thread and its handler: device, session and capture callbacks, image listeners
     * and the posted capture and focus tasks all run here, one at a time.
     */
    private final HandlerThread thread;
    final Handler handler;

    /**
     * camera2 id string looked up from the integer index given to the constructor.
     */
    final String cameraId;
    /**
     * Read only through get(), which returns null for every key while this is null.
     */
    CameraCharacteristics characteristics;
    /**
     * Non-null once opening succeeded; the constructor checks it after waiting, and
     * handleDeviceError and release set it back to null.
     */
    CameraDevice cameraDevice;
    /**
     * Monitor the constructor waits on while the device opens.
     */
    final Object lock = new Object();

    /**
     * Guards captureSession and is the monitor createSessionAndWait waits on until the session
     * callback reports done.
     */
    final Object captureSessionLock = new Object();
    CameraCaptureSession captureSession;
    private CaptureSessionCallback sessionCallback;
    /**
     * Target of the preview stream, set by setPreviewTexture or setPreviewDisplay; createSession
     * does nothing while it is null.
     */
    Surface previewSurface;
    /**
     * Builder of the repeating request. applySettings rewrites it on every change, and the trigger
     * captures reuse it, setting their trigger key back to idle afterwards.
     */
    CaptureRequest.Builder previewBuilder;
    /**
     * Non-null only while recording; createSession then uses the record template and the recorder
     * surface in place of the image readers.
     */
    private MediaRecorder videoRecorder;
    /**
     * Kept so createSession can size its buffers to the preview size; null when a SurfaceHolder is
     * the target.
     */
    private SurfaceTexture previewTexture;

    /**
     * Guards the listener and burst fields that takePicture resets and the image handlers read on
     * the handler thread.
     */
    final Object imageAvailableLock = new Object();
    ImageReader imageReader;
    ImageReader rawImageReader;
    PictureListener pictureListener;
    private PictureListener rawPictureListener;
    /**
     * A RAW image that arrived while the JPEG listener was still set; it is held until
     * takePendingRawImage hands it on.
     */
    Image pendingRawImage;
    /**
     * Result of the last still-tagged capture; DngCreator needs it, so a RAW image without one is
     * dropped.
     */
    private CaptureResult stillCaptureResult;
    ErrorListener errorListener;
    /**
     * A burst is taken only when this is set and burstCount is more than 1.
     */
    boolean wantBurst;
    int burstCount;
    /**
     * Cleared by takePicture before each picture.
     */
    final List<byte[]> pendingBurstImages = new ArrayList<>();
    /**
     * Requests of the running burst, built by captureStill; non-null together with a set
     * pictureListener means a burst is in progress.
     */
    List<CaptureRequest> burstRequests;
    /**
     * One of the STATE_ values; only code on the handler thread changes it (startCapture,
     * captureStill, failCapture, onResult).
     */
    private int state = STATE_NORMAL;
    /**
     * True while a picture is taken with the torch standing in for the flash; applyExposure then
     * asks for the torch, and captureStill clears the flag and restores the preview.
     */
    private boolean flashForCapture;

    private int pictureWidth;
    private int pictureHeight;
    private int previewWidth;
    private int previewHeight;
    /**
     * JPEG quality, written into still requests as a byte.
     */
    private int jpegQuality = 90;
    /**
     * Degrees, used for the JPEG orientation and, converted, for the DNG orientation.
     */
    private int rotation;
    private Location location;
    /**
     * These settings are kept as the same strings the old API uses, and applySettings maps them to
     * camera2 values.
     */
    private String flashValue = "flash_off";
    private String focusValue = "focus_mode_auto";
    /**
     * Dioptres for manual focus; 0 is infinity.
     */
    private float focusDistance;
    private String sceneMode = "auto";
    private String colorEffect = "none";
    private String whiteBalance = "auto";
    /**
     * When set, AE is off and iso and exposureTime drive the sensor directly.
     */
    private boolean manualIso;
    /**
     * initSettings clamps this into the sensor range; 800 is only the starting value.
     */
    private int iso = 800;
    private long exposureTime = DEFAULT_EXPOSURE_TIME;
    /**
     * In units of the AE compensation step, kept within getMinimumExposure..getMaximumExposure.
     */
    private int exposureCompensation;
    private boolean autoExposureLock;
    /**
     * Index into zoomRatios; 0 means no zoom.
     */
    private int zoom;
    /**
     * Zoom ratios in hundredths (100 = 1x), filled by initSettings.
     */
    private final List<Integer> zoomRatios = new ArrayList<>();
    /**
     * Rectangles sent as AF and AE regions; areas keeps the Camera.Area list as given so that
     * getFocusAreas can return it.
     */
    private MeteringRectangle[] focusAreas;
    private MeteringRectangle[] meteringAreas;
    private List areas;
    /**
     * Target frame-rate range in whole frames per second, sent only with preview and recording
     * requests.
     */
    private Range<Integer> fpsRange;
    private boolean videoStabilization;
    private boolean optimiseForDro;
    /**
     * Meters and shoots flash pictures with the torch instead of the AE precapture sequence.
     */
    private boolean useFakePrecapture;
    private boolean wantRaw;
    private boolean shutterSound = true;
    /**
     * Made at the first shutter click and released by release.
     */
    private MediaActionSound mediaActionSound;

    private FacesListener facesListener;
    private boolean faceDetection;
    private FocusMovingListener focusMovingListener;
    /**
     * Last moving state reported to focusMovingListener; it starts as null so the first known
     * state is always reported.
     */
    private Boolean focusMoving;
    /**
     * Pending autofocus callback; it is cleared before being called, so onFocusState and
     * focusTimeout can fire it only once between them.
     */
    private FocusCallback focusCallback;
    /**
     * Values from the latest capture results. lastIso and lastExposureTime seed the bracketing and
     * getManualIso, and lastAeState decides whether auto flash needs the torch.
     */
    private Integer lastIso;
    private Long lastExposureTime;
    private Integer lastAeState;

    public CameraController2(Context context, int cameraId, ErrorListener cameraErrorListener) throws CameraControllerException {
        super(cameraId);
        this.cameraErrorListener = cameraErrorListener;
        // Read once here; setUseFakePrecapture can change it later.
        this.useFakePrecapture = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preference_camera2_fake_flash", false);
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String id;
        try {
            String[] ids = manager.getCameraIdList();
            // The integer is a position in the camera id list; outside 0..length-1 it fails before
            // any thread is started.
            if (cameraId < 0 || cameraId >= ids.length) {
                throw new CameraControllerException("no camera " + cameraId);
            }
            id = ids[cameraId];
        } catch (CameraAccessException e) {
            throw new CameraControllerException(e);
        }
        this.cameraId = id;
        // Started before openCamera so the device callbacks can arrive on this thread while the
        // constructor waits below.
        thread = new HandlerThread("CameraBackground");
        thread.start();
        handler = new Handler(thread.getLooper());

        // Its completed flag ends the wait below; it gets this controller so it can reach the
        // controller's fields.
        DeviceStateCallback callback = new DeviceStateCallback(this, manager);
        try {
            manager.openCamera(this.cameraId, callback, handler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            // The background thread is stopped before failing, so a failed open leaves no thread
            // running.
            thread.quitSafely();
            throw new CameraControllerException(e);
        }
        handler.postDelayed(new CameraTimeoutTask(this, callback), OPEN_TIMEOUT);
        // The timed wait also ends the wait should the timeout task itself be held up.
        long end = System.currentTimeMillis() + OPEN_TIMEOUT;
        synchronized (lock) {
            // The loop guards against early wakeups. Each wait is at least 1 ms because wait(0)
            // would wait without limit.
            while (!callback.completed && System.currentTimeMillis() < end) {
                try {
                    lock.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    // An interrupt ends the wait, and the cameraDevice check below decides the
                    // outcome.
                    break;
                }
            }
        }
        // Success is judged by cameraDevice, not by completed: a completed open that set no device
        // and a timeout both fail here.
        if (cameraDevice == null) {
            thread.quitSafely();
            throw new CameraControllerException("failed to open camera " + this.cameraId);
        }
        // Reads the characteristics; if there are none, every get returns null and the defaults
        // stay.
        initSettings();
    }

    /**
     * Null-safe lookup: every characteristic reads as null while characteristics is unset, so
     * callers must handle null.
     */
    private <T> T get(CameraCharacteristics.Key<T> key) {
        return characteristics == null ? null : characteristics.get(key);
    }

    /**
     * True only if the camera lists the capability; a missing list gives false.
     */
    private boolean hasCapability(int capability) {
        int[] capabilities = get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        if (capabilities != null) {
            for (int c : capabilities) {
                if (c == capability) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Linear search; a null array contains nothing.
     */
    private static boolean contains(int[] values, int value) {
        if (values != null) {
            for (int v : values) {
                if (v == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Picture size = largest JPEG size; preview size = largest preview size of the same aspect
     * ratio up to 1920x1080; zoom steps up to the largest digital zoom.
     */
    private void initSettings() {
        // getOutputSizes sorts largest first, so index 0 is the largest JPEG size.
        List<Size> pictureSizes = getOutputSizes(ImageFormat.JPEG);
        if (pictureSizes != null && !pictureSizes.isEmpty()) {
            Size largest = pictureSizes.get(0);
            pictureWidth = largest.width;
            pictureHeight = largest.height;
        }
        // The preview matches the picture's shape: 4000x3000 gives 1.333. 4/3 is the fallback when
        // no JPEG size was found.
        chooseDefaultPreviewSize(pictureWidth > 0 ? pictureWidth / (double) pictureHeight : 4.0 / 3.0);
        Float maxZoom = get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // Index 0 is always 1x, so zoomRatios is never empty and getCropRegion and
        // getCameraSettings can always index it.
        zoomRatios.add(100);
        if (maxZoom != null && maxZoom > 1.0f) {
            // About one step per tenth of extra zoom, capped at 40: a maximum of 4.0 gives
            // round(30) = 30 steps, and 10.0 would give 90, capped to 40.
            int steps = Math.min(40, Math.max(1, Math.round((maxZoom - 1.0f) * 10)));
            for (int i = 1; i <= steps; i++) {
                // Evenly spaced ratios ending at the maximum: with 4.0 and 30 steps, step 1 is 100
                // + 300*1/30 = 110 and step 30 is 400.
                zoomRatios.add(Math.round(100 + (maxZoom * 100 - 100) * i / steps));
            }
        }
        Range<Integer> isoRange = get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
        if (isoRange != null) {
            // Keeps the starting ISO inside the sensor range; a 100..640 sensor turns 800 into
            // 640.
            iso = Math.max(isoRange.getLower(), Math.min(iso, isoRange.getUpper()));
        }
        // Without AF_MODE_AUTO the default focus cannot run, so the default becomes fixed when the
        // lens cannot move and infinity otherwise.
        if (!contains(get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES), CameraMetadata.CONTROL_AF_MODE_AUTO)) {
            focusValue = isFixedFocus() ? "focus_mode_fixed" : "focus_mode_infinity";
        }
    }

    private boolean isFixedFocus() {
        Float min = get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        // A missing or zero minimum focus distance means the lens cannot be focused.
        return min == null || min == 0.0f;
    }

    private void chooseDefaultPreviewSize(double ratio) {
        // -1 selects the SurfaceTexture sizes.
        List<Size> sizes = getOutputSizes(-1);
        if (sizes == null) {
            return;
        }
        Size best = null;
        for (Size size : sizes) {
            // Only sizes up to 1920x1080 whose ratio is within 0.01 of the target count, and the
            // largest area wins: for 4:3, 1440x1080 beats 1280x960, and 1920x1080 (1.778) is
            // skipped.
            boolean fits = size.width <= 1920 && size.height <= 1080;
            if (fits && Math.abs(size.width / (double) size.height - ratio) < 0.01 && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        // When nothing matches, the last entry of the largest-first list, the smallest size, is
        // used.
        if (best == null && !sizes.isEmpty()) {
            best = sizes.get(sizes.size() - 1);
        }
        // An empty list leaves the preview size as it was.
        if (best != null) {
            previewWidth = best.width;
            previewHeight = best.height;
        }
    }

    /**
     * Output sizes for an image format, or for the preview (-1) and the recorder (-2), largest
     * first.
     */
    private List<Size> getOutputSizes(int format) {
        // Returns null when there is no stream map or no sizes for the format, so callers check
        // for both null and empty.
        StreamConfigurationMap map = get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            return null;
        }
        android.util.Size[] sizes;
        // -1 and -2 pick sizes by consumer class; any other value is treated as an ImageFormat
        // constant.
        if (format == -1) {
            sizes = map.getOutputSizes(SurfaceTexture.class);
        } else if (format == -2) {
            sizes = map.getOutputSizes(MediaRecorder.class);
        } else {
            sizes = map.getOutputSizes(format);
        }
        if (sizes == null) {
            return null;
        }
        List<Size> list = new ArrayList<>();
        for (android.util.Size size : sizes) {
            list.add(new Size(size.getWidth(), size.getHeight()));
        }
        // Descending by pixel count, so index 0 is the largest and the last entry the smallest.
        Collections.sort(list, (a, b) -> b.width * b.height - a.width * a.height);
        return list;
    }

    /**
     * Closes the device after an error; the owner is told so that it can reopen the camera.
     */
    static void handleDeviceError(CameraController2 controller, CameraDevice camera) {
        // Cleared first so other calls treat the camera as closed before it is shut.
        controller.cameraDevice = null;
        camera.close();
        // Only the reference is dropped, under its lock; closing the device ends its session.
        synchronized (controller.captureSessionLock) {
            controller.captureSession = null;
        }
        // Optional listener; without one, the only trace of the error is cameraDevice being null.
        if (controller.cameraErrorListener != null) {
            controller.cameraErrorListener.onError();
        }
    }

    // ---------------------------------------------------------------- session and preview

    /**
     * Builds the repeating request and asks for a session with the preview, the still readers and
     * (while recording) the recorder. Does not wait: it also runs on the callback thread.
     */
    void createSession() throws CameraAccessException {
        // Both a device and a preview surface are needed; without them no session is requested.
        if (cameraDevice == null || previewSurface == null) {
            return;
        }
        // The old session and readers go first, because the new session gets new reader surfaces.
        closeSession();
        // A new builder each time, so trigger keys set on the previous one are gone.
        previewBuilder = cameraDevice.createCaptureRequest(videoRecorder != null ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW);
        // Preview settings: no JPEG keys, and the fps range included.
        applySettings(previewBuilder, false);
        if (previewTexture != null && previewWidth > 0) {
            // The SurfaceTexture buffer is sized to the preview size before the session is
            // configured with it.
            previewTexture.setDefaultBufferSize(previewWidth, previewHeight);
        }
        List<Surface> surfaces = new ArrayList<>();
        surfaces.add(previewSurface);
        // While recording, the recorder surface replaces the still readers, so takePicture finds
        // no imageReader and ends at once.
        if (videoRecorder != null) {
            surfaces.add(videoRecorder.getSurface());
        } else {
            // Math.max(1, ...) keeps the reader valid before a picture size is known; it holds at
            // most 2 images at a time.
            imageReader = ImageReader.newInstance(Math.max(1, pictureWidth), Math.max(1, pictureHeight), ImageFormat.JPEG, 2);
            // The images arrive on the handler thread, in order with the capture results.
            imageReader.setOnImageAvailableListener(new ImageAvailableHandler(this), handler);
            surfaces.add(imageReader.getSurface());
            // RAW needs both the request and the camera's RAW capability, and uses the largest RAW
            // size.
            if (wantRaw && hasCapability(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_RAW)) {
                List<Size> rawSizes = getOutputSizes(ImageFormat.RAW_SENSOR);
                if (rawSizes != null && !rawSizes.isEmpty()) {
                    rawImageReader = ImageReader.newInstance(rawSizes.get(0).width, rawSizes.get(0).height, ImageFormat.RAW_SENSOR, 2);
                    rawImageReader.setOnImageAvailableListener(this::onRawImageAvailable, handler);
                    surfaces.add(rawImageReader.getSurface());
                }
            }
        }
        // Kept so createSessionAndWait can watch this session's done flag.
        sessionCallback = new CaptureSessionCallback(this, videoRecorder);
        // Returns at once; the session arrives through sessionCallback on the handler thread.
        cameraDevice.createCaptureSession(surfaces, sessionCallback, handler);
    }

    private void closeSession() {
        // Closed under captureSessionLock so a waiter sees either the session or null, never a
        // half-closed one.
        synchronized (captureSessionLock) {
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
        }
        // Readers are closed and nulled so createSession can make them again at the current sizes.
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (rawImageReader != null) {
            rawImageReader.close();
            rawImageReader = null;
        }
    }

    /**
     * Creates the session and waits until it is configured (or failed).
     */
    private void createSessionAndWait() throws CameraControllerException {
        try {
            createSession();
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            throw new CameraControllerException(e);
        }
        CaptureSessionCallback callback = sessionCallback;
        // On the handler thread, waiting would block the thread that delivers the session
        // callback, so the call returns at once.
        if (callback == null || Looper.myLooper() == handler.getLooper()) {
            return;
        }
        // Same deadline pattern as the constructor: it waits until the callback's done flag is set
        // or SESSION_TIMEOUT passes, at least 1 ms per wait.
        long end = System.currentTimeMillis() + SESSION_TIMEOUT;
        synchronized (captureSessionLock) {
            while (!callback.done && System.currentTimeMillis() < end) {
                try {
                    captureSessionLock.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        // A failed configuration and a timeout both leave captureSession null.
        if (captureSession == null) {
            throw new CameraControllerException("capture session not configured");
        }
    }

    void setRepeatingRequest() throws CameraAccessException {
        // Does nothing before a session and builder exist.
        if (captureSession == null || previewBuilder == null) {
            return;
        }
        // Built anew each time so the latest builder contents go out; captureCallback receives
        // every preview result.
        captureSession.setRepeatingRequest(previewBuilder.build(), captureCallback, handler);
    }

    /**
     * Applies a changed setting to the running preview.
     */
    private void updatePreview() {
        if (previewBuilder == null) {
            return;
        }
        // Every setting is re-applied, not only the changed one, to the same builder the trigger
        // captures use.
        applySettings(previewBuilder, false);
        try {
            setRepeatingRequest();
        } catch (CameraAccessException | IllegalStateException e) {
            // Failures are only logged; the new value stays in its field and goes out with the
            // next session.
            Log.e(TAG, "failed to update the preview", e);
        }
    }

    @Override
    public void stopRepeatingRequest() {
        if (captureSession == null) {
            return;
        }
        try {
            // The session stays configured, so startPreview only needs to send the repeating
            // request again.
            captureSession.stopRepeating();
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "stopRepeating failed", e);
        }
    }

    @Override
    public void setPreviewTexture(SurfaceTexture texture) throws CameraControllerException {
        // The session is bound to the old surface, so it is closed; startPreview makes a new one.
        closeSession();
        previewTexture = texture;
        // A Surface is made from the texture; null clears the target.
        previewSurface = texture == null ? null : new Surface(texture);
    }

    @Override
    public void setPreviewDisplay(SurfaceHolder holder) throws CameraControllerException {
        closeSession();
        previewTexture = null;
        // Asks the holder for the chosen preview size so its surface matches a size the camera can
        // produce.
        if (holder != null && previewWidth > 0) {
            holder.setFixedSize(previewWidth, previewHeight);
        }
        previewSurface = holder == null ? null : holder.getSurface();
    }

    @Override
    public void startPreview() throws CameraControllerException {
        if (cameraDevice == null) {
            throw new CameraControllerException("camera closed");
        }
        if (previewSurface == null) {
            throw new CameraControllerException("no preview surface");
        }
        // With no session, one is created and waited for, and this returns without sending a
        // repeating request itself.
        if (captureSession == null) {
            createSessionAndWait();
            return;
        }
        try {
            // An existing session, as after stopPreview, only needs the repeating request sent
            // again.
            setRepeatingRequest();
        } catch (CameraAccessException | IllegalStateException e) {
            throw new CameraControllerException(e);
        }
    }

    @Override
    public void stopPreview() {
        stopRepeatingRequest();
    }

    /**
     * After a recording: the preview session without the recorder.
     */
    @Override
    public void reconnect() throws CameraControllerException {
        // The recorder is dropped first so createSession goes back to the preview template and the
        // image readers.
        videoRecorder = null;
        createSessionAndWait();
    }

    @Override
    public void unlock() {
        // camera2 shares the device with the recorder through its surface.
    }

    /**
     * Nothing to hand over: the recorder takes its frames from its surface (video source SURFACE).
     */
    @Override
    public void initVideoRecorder(MediaRecorder video_recorder) {
    }

    /**
     * Call after the recorder is prepared: the session is made again with the recorder's surface
     * as a second target of the repeating request.
     */
    @Override
    public void prepareVideoRecorder(MediaRecorder mediaRecorder) throws CameraControllerException {
        // Set before the session is made so createSession adds its surface and uses the record
        // template.
        videoRecorder = mediaRecorder;
        createSessionAndWait();
    }

    @Override
    public void release() {
        // Session and readers are closed before the device they belong to.
        closeSession();
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        // A RAW image never handed on is closed so its buffer goes back.
        if (pendingRawImage != null) {
            pendingRawImage.close();
            pendingRawImage = null;
        }
        if (mediaActionSound != null) {
            mediaActionSound.release();
            mediaActionSound = null;
        }
        // Lets tasks already queued finish, then stops the handler thread.
        thread.quitSafely();
    }

    // ---------------------------------------------------------------- capture requests

    /**
     * Writes every setting of this back end into a request.
     */
    private void applySettings(CaptureRequest.Builder builder, boolean still) {
        // Index 0 is auto: any other scene switches the control mode to scene mode, while auto or
        // an unknown name gives plain auto control.
        int sceneIndex = Arrays.asList(SCENE_NAMES).indexOf(sceneMode);
        if (sceneIndex > 0) {
            builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_USE_SCENE_MODE);
            builder.set(CaptureRequest.CONTROL_SCENE_MODE, SCENE_MODES[sceneIndex]);
        } else {
            builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            builder.set(CaptureRequest.CONTROL_SCENE_MODE, CameraMetadata.CONTROL_SCENE_MODE_DISABLED);
        }
        // An unknown name gives index -1, which Math.max turns into 0: no effect and auto white
        // balance.
        builder.set(CaptureRequest.CONTROL_EFFECT_MODE, EFFECT_MODES[Math.max(0, Arrays.asList(EFFECT_NAMES).indexOf(colorEffect))]);
        builder.set(CaptureRequest.CONTROL_AWB_MODE, WHITE_BALANCE_MODES[Math.max(0, Arrays.asList(WHITE_BALANCE_NAMES).indexOf(whiteBalance))]);
        applyExposure(builder, still);
        applyFocus(builder);
        // Zoom 0 writes no crop region, so a reused builder keeps whatever region it had.
        if (zoom > 0) {
            builder.set(CaptureRequest.SCALER_CROP_REGION, getCropRegion());
        }
        // Null areas write nothing, so the request keeps any regions already in the builder.
        if (focusAreas != null) {
            builder.set(CaptureRequest.CONTROL_AF_REGIONS, focusAreas);
        }
        if (meteringAreas != null) {
            builder.set(CaptureRequest.CONTROL_AE_REGIONS, meteringAreas);
        }
        // The fps range goes only into preview and recording requests, never into stills.
        if (fpsRange != null && !still) {
            builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
        }
        builder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, videoStabilization ? CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON : CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
        // The face detect mode is only written while detection is on.
        if (faceDetection) {
            builder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, getFaceDetectMode());
        }
        // JPEG keys are set only for stills: orientation in degrees, quality as a byte (90 stays
        // 90), and GPS when a location is known.
        if (still) {
            builder.set(CaptureRequest.JPEG_ORIENTATION, rotation);
            builder.set(CaptureRequest.JPEG_QUALITY, (byte) jpegQuality);
            if (location != null) {
                builder.set(CaptureRequest.JPEG_GPS_LOCATION, location);
            }
        }
    }

    /**
     * Exposure, ISO and flash: the auto-exposure mode carries the flash unless fake precapture
     * uses the torch instead.
     */
    private void applyExposure(CaptureRequest.Builder builder, boolean still) {
        // Manual ISO turns AE off, so the flash can only be the torch: on in torch mode or for a
        // still that needs the flash.
        if (manualIso) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_OFF);
            builder.set(CaptureRequest.SENSOR_SENSITIVITY, iso);
            builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureTime);
            builder.set(CaptureRequest.FLASH_MODE, flashValue.equals("flash_torch") || (still && flashForCapture) ? CameraMetadata.FLASH_MODE_TORCH : CameraMetadata.FLASH_MODE_OFF);
            return;
        }
        int compensation = exposureCompensation;
        if (still && optimiseForDro) {
            // DRO brightens the shadows afterwards, so the picture is taken a step darker to keep
            // the highlights.
            compensation = Math.max(getMinimumExposure(), compensation - 1);
        }
        // With DRO, a compensation of +1 goes out as 0; at the minimum it stays at the minimum.
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, compensation);
        // The lock is sent with every request, so stills keep a locked exposure.
        builder.set(CaptureRequest.CONTROL_AE_LOCK, autoExposureLock);
        // Defaults are AE on with no flash; flash_off and unknown values keep them.
        int aeMode = CameraMetadata.CONTROL_AE_MODE_ON;
        int flashMode = CameraMetadata.FLASH_MODE_OFF;
        switch (flashValue) {
            // The torch is a flash mode and leaves AE on.
            case "flash_torch":
                flashMode = CameraMetadata.FLASH_MODE_TORCH;
                break;
            case "flash_auto":
                // With fake precapture, the AE modes that fire the flash are not used, because the
                // torch stands in for them.
                if (!useFakePrecapture) {
                    aeMode = CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH;
                }
                break;
            case "flash_on":
                if (!useFakePrecapture) {
                    aeMode = CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH;
                }
                break;
            case "flash_red_eye":
                // Red eye falls back to plain AE under fake precapture, like the other flash
                // values.
                aeMode = useFakePrecapture ? CameraMetadata.CONTROL_AE_MODE_ON : CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE;
                break;
        }
        if (useFakePrecapture && flashForCapture) {
            // Fake precapture: the torch lights the scene during the metering and the capture.
            flashMode = CameraMetadata.FLASH_MODE_TORCH;
        }
        builder.set(CaptureRequest.CONTROL_AE_MODE, aeMode);
        builder.set(CaptureRequest.FLASH_MODE, flashMode);
    }

    private void applyFocus(CaptureRequest.Builder builder) {
        switch (focusValue) {
            case "focus_mode_auto":
            // Locked focus also uses AUTO mode, which moves the lens only when autoFocus sends a
            // trigger.
            case "focus_mode_locked":
                builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
                break;
            case "focus_mode_macro":
                builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_MACRO);
                break;
            case "focus_mode_edof":
                builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_EDOF);
                break;
            case "focus_mode_continuous_picture":
                builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                break;
            case "focus_mode_continuous_video":
                builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                break;
            case "focus_mode_infinity":
                // Infinity is AF off at 0 dioptres.
                builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
                builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, 0.0f);
                break;
            case "focus_mode_manual2":
                builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
                builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, focusDistance);
                break;
            default:
                // Any other value, such as focus_mode_fixed, turns AF off without setting a
                // distance.
                builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
                break;
        }
    }

    private Rect getCropRegion() {
        Rect active = get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // Null when the active array is unknown.
        if (active == null) {
            return null;
        }
        // The index is clamped to the list in case zoom points past it.
        int ratio = zoomRatios.get(Math.min(zoom, zoomRatios.size() - 1));
        // A centred crop shrunk by the ratio: a 4000x3000 array at ratio 200 gives 2000x1500 from
        // (1000,750) to (3000,2250), offset by the array's own left and top.
        int width = active.width() * 100 / ratio;
        int height = active.height() * 100 / ratio;
        int left = active.left + (active.width() - width) / 2;
        int top = active.top + (active.height() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    private int getFaceDetectMode() {
        // SIMPLE is chosen before FULL when both are listed; OFF when neither is or the list is
        // missing, which callers treat as no face detection.
        int[] modes = get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
        if (contains(modes, CameraMetadata.STATISTICS_FACE_DETECT_MODE_SIMPLE)) {
            return CameraMetadata.STATISTICS_FACE_DETECT_MODE_SIMPLE;
        }
        if (contains(modes, CameraMetadata.STATISTICS_FACE_DETECT_MODE_FULL)) {
            return CameraMetadata.STATISTICS_FACE_DETECT_MODE_FULL;
        }
        return CameraMetadata.STATISTICS_FACE_DETECT_MODE_OFF;
    }

    private CaptureRequest.Builder createStillRequest() throws CameraAccessException {
        // Needs a live device and imageReader; takePicture and captureStill check for them first.
        CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
        // The "still" tag lets captureCallback tell stills apart from preview and trigger captures
        // for the shutter sound, stillCaptureResult and failure reports.
        builder.setTag("still");
        applySettings(builder, true);
        // Targets the JPEG reader and, when one exists, the RAW reader, so one capture fills both.
        builder.addTarget(imageReader.getSurface());
        if (rawImageReader != null) {
            builder.addTarget(rawImageReader.getSurface());
        }
        return builder;
    }

    // ---------------------------------------------------------------- taking pictures

    @Override
    public void takePicture(PictureListener listener, DoneListener done) {
        // Without a session and JPEG reader, as while recording, the done listener is called at
        // once and no picture listener fires.
        if (cameraDevice == null || captureSession == null || imageReader == null) {
            Log.e(TAG, "no session to capture with");
            if (done != null) {
                done.onDone();
            }
            return;
        }
        // Reset under imageAvailableLock because the image handlers read these on the handler
        // thread.
        synchronized (imageAvailableLock) {
            pictureListener = listener;
            // The RAW listener is set only when a RAW reader exists; otherwise onRawImageAvailable
            // drops any RAW image.
            rawPictureListener = rawImageReader != null ? listener : null;
            // The done listener becomes the error listener, so failCapture reports failures to it.
            errorListener = done == null ? null : done::onDone;
            pendingBurstImages.clear();
            burstRequests = null;
            stillCaptureResult = null;
        }
        // The capture runs on the handler thread, in order with the capture results that drive the
        // state.
        handler.post(this::startCapture);
    }

    /**
     * Runs on the camera thread. With flash wanted, the exposure is first metered with the flash
     * (precapture), or with the torch when the preference asks for fake precapture.
     */
    private void startCapture() {
        // Flash is considered only under auto exposure; with torch or off, the picture is taken
        // directly.
        boolean flash = !manualIso && (flashValue.equals("flash_on") || flashValue.equals("flash_auto") || flashValue.equals("flash_red_eye"));
        if (flash && useFakePrecapture) {
            // With auto flash, the torch is only used when the metering asked for the flash.
            flashForCapture = !flashValue.equals("flash_auto") || lastAeState == null || lastAeState == CameraMetadata.CONTROL_AE_STATE_FLASH_REQUIRED;
        } else {
            flashForCapture = false;
        }
        try {
            // Fake precapture resends the preview with the torch on; onResult takes the picture
            // when AE converges or asks for flash, or the timeout takes it after 2 s.
            if (flash && useFakePrecapture && flashForCapture) {
                state = STATE_WAITING_FAKE_PRECAPTURE;
                updatePreview();
                handler.postDelayed(precaptureTimeout, PRECAPTURE_TIMEOUT);
            } else if (flash && !useFakePrecapture) {
                state = STATE_WAITING_PRECAPTURE_START;
                // One capture with the START trigger, then the builder goes back to IDLE so later
                // preview updates do not start precapture again.
                previewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START);
                captureSession.capture(previewBuilder.build(), captureCallback, handler);
                previewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
                // If AE never reports the precapture states, the timeout takes the picture after 2
                // s.
                handler.postDelayed(precaptureTimeout, PRECAPTURE_TIMEOUT);
            } else {
                // No flash: the picture is taken at once.
                captureStill();
            }
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "precapture failed", e);
            // Any exception clears the listeners and tells the error listener.
            failCapture();
        }
    }

    /**
     * Runs on the handler thread; once captureStill has run, the state is normal and this does
     * nothing.
     */
    private final Runnable precaptureTimeout = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_NORMAL) {
                Log.e(TAG, "precapture timed out");
                captureStill();
            }
        }
    };

    /**
     * Sends the still request, or the first of the burst requests (the rest are sent by
     * ImageAvailableHandler as the images arrive).
     */
    private void captureStill() {
        // State reset and timeout removed first, so neither onResult nor the timeout can take the
        // same picture twice.
        state = STATE_NORMAL;
        handler.removeCallbacks(precaptureTimeout);
        try {
            if (captureSession == null || cameraDevice == null) {
                // A closed session takes the same failure path as a failed capture.
                throw new IllegalStateException("session closed");
            }
            // Only the first burst request is sent here.
            if (wantBurst && burstCount > 1) {
                burstRequests = createBurstRequests();
                captureSession.capture(burstRequests.get(0), captureCallback, handler);
            } else {
                captureSession.capture(createStillRequest().build(), captureCallback, handler);
            }
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "capture failed", e);
            failCapture();
        }
        // Cleared only after the still request was built with the torch, so the still keeps it and
        // the preview then turns it off.
        if (flashForCapture) {
            flashForCapture = false;
            updatePreview();
        }
    }

    /**
     * burstCount requests from darkest to brightest, BRACKETING_STOPS apart around the current
     * exposure: by exposure time where the sensor can be set by hand, else by exposure
     * compensation.
     */
    private List<CaptureRequest> createBurstRequests() throws CameraAccessException {
        List<CaptureRequest> requests = new ArrayList<>();
        // Half the count is darker: 3 gives k = -1, 0, +1; 5 gives -2..+2; 4 gives -2..+1.
        int darker = burstCount / 2;
        Range<Long> timeRange = get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
        // Bracketing by exposure time needs the manual sensor capability and a known time range.
        boolean manual = hasCapability(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR) && timeRange != null;
        Rational step = get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        // Compensation steps per bracket: with a 1/3 step, 2 stops is round(6.0) = 6; a missing or
        // non-positive step gives 0, and every request then gets the same compensation.
        int steps = step == null || step.floatValue() <= 0.0f ? 0 : Math.max(1, Math.round(BRACKETING_STOPS / step.floatValue()));
        // Base is the manual values when set, else the last capture result, else 1/30 s and the
        // stored ISO.
        long baseTime = manualIso ? exposureTime : lastExposureTime != null ? lastExposureTime : DEFAULT_EXPOSURE_TIME;
        int baseIso = manualIso ? iso : lastIso != null ? lastIso : iso;
        for (int i = 0; i < burstCount; i++) {
            int k = i - darker;
            CaptureRequest.Builder builder = createStillRequest();
            if (manual) {
                // time = base * 2^(2k): from 1/30 s, k = -1 gives 1/120 s and k = +1 gives 4/30 s,
                // then clamped to the sensor range.
                long time = (long) (baseTime * Math.pow(2.0, k * BRACKETING_STOPS));
                time = Math.max(timeRange.getLower(), Math.min(time, timeRange.getUpper()));
                // AE is turned off and ISO fixed in each request, so only the time differs between
                // them.
                builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_OFF);
                builder.set(CaptureRequest.SENSOR_SENSITIVITY, baseIso);
                builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, time);
            } else {
                // For example compensation 0 with 6 steps gives -6, 0, +6, each clamped to the
                // camera's range.
                int value = exposureCompensation + k * steps;
                builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, Math.max(getMinimumExposure(), Math.min(value, getMaximumExposure())));
            }
            requests.add(builder.build());
        }
        return requests;
    }

    private void failCapture() {
        // Listeners are cleared so later results and images are ignored, and the error listener is
        // told only once.
        state = STATE_NORMAL;
        clearPictureListener();
        rawPictureListener = null;
        if (errorListener != null) {
            errorListener.onError();
            clearErrorListener();
        }
    }

    void clearPictureListener() {
        pictureListener = null;
    }

    void clearErrorListener() {
        errorListener = null;
    }

    /**
     * Delivers the RAW image that arrived before its JPEG.
     */
    void takePendingRawImage() {
        // Fields are cleared before delivery so the image and the listener are handed on only
        // once.
        Image image = pendingRawImage;
        PictureListener listener = rawPictureListener;
        pendingRawImage = null;
        rawPictureListener = null;
        deliverRaw(listener, image);
    }

    private void deliverRaw(PictureListener listener, Image image) {
        // Without a listener or the still result no DNG can be made; the image is closed to return
        // its buffer.
        if (listener == null || stillCaptureResult == null) {
            Log.e(TAG, "RAW image without its capture result");
            image.close();
            return;
        }
        // The DngCreator takes its metadata from the camera characteristics and the still's
        // capture result.
        DngCreator dngCreator = new DngCreator(characteristics, stillCaptureResult);
        dngCreator.setOrientation(toExifOrientation(rotation));
        if (location != null) {
            dngCreator.setLocation(location);
        }
        // Unlike the failure branch, the image is not closed here; it goes to the listener with
        // the creator.
        listener.onDngImage(dngCreator, image);
    }

    private static int toExifOrientation(int degrees) {
        // Normalizes any degrees, negatives included: -90 gives (-90 + 360) % 360 = 270,
        // ROTATE_270; anything other than 90, 180 or 270 maps to NORMAL.
        switch ((degrees % 360 + 360) % 360) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * A RAW image waits for its JPEG; if the JPEG came first (its listener is already cleared),
     * the RAW image completes the capture.
     */
    private void onRawImageAvailable(ImageReader reader) {
        synchronized (imageAvailableLock) {
            // Acquired in every branch and closed when nobody wants it, so the reader's two
            // buffers are returned.
            Image image = reader.acquireNextImage();
            if (rawPictureListener == null) {
                image.close();
            } else if (pictureListener != null) {
                pendingRawImage = image;
            } else {
                PictureListener listener = rawPictureListener;
                rawPictureListener = null;
                deliverRaw(listener, image);
                // With the JPEG already delivered, the RAW image is the last part of the picture,
                // so onComplete comes from here.
                listener.onComplete();
            }
        }
    }

    /**
     * Shared by the repeating request, the trigger captures and the stills; its methods run on the
     * handler thread.
     */
    final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
            // Shutter sound only for still-tagged requests while enabled; the player is made on
            // first use.
            if ("still".equals(request.getTag()) && shutterSound) {
                if (mediaActionSound == null) {
                    mediaActionSound = new MediaActionSound();
                }
                mediaActionSound.play(MediaActionSound.SHUTTER_CLICK);
            }
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            // captureResultCount and photoCount are inherited counters; every completed result,
            // preview frames included, then goes to onResult.
            captureResultCount++;
            if ("still".equals(request.getTag())) {
                // Kept for DngCreator in deliverRaw.
                stillCaptureResult = result;
                photoCount++;
            }
            onResult(result);
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, android.hardware.camera2.CaptureFailure failure) {
            errorCount++;
            // A failed still clears both listeners before onFailed, so its late images are
            // dropped; failed preview frames are only counted.
            if ("still".equals(request.getTag())) {
                PictureListener listener = pictureListener;
                clearPictureListener();
                rawPictureListener = null;
                if (listener != null) {
                    listener.onFailed();
                }
            }
        }
    };

    /**
     * Follows the preview results: ISO and exposure time for manual mode, the auto-exposure state
     * for flash, the precapture, focus and faces.
     */
    void onResult(CaptureResult result) {
        // ISO and exposure time are taken from every result, so bracketing and getManualIso can
        // use the camera's own values.
        Integer resultIso = result.get(CaptureResult.SENSOR_SENSITIVITY);
        if (resultIso != null) {
            lastIso = resultIso;
        }
        Long resultTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
        if (resultTime != null) {
            lastExposureTime = resultTime;
        }
        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
        if (aeState == null) {
            nullStateCount++;
        }
        if (state == STATE_WAITING_PRECAPTURE_START) {
            // Waits until AE reports PRECAPTURE; a camera that reports no AE state moves on at
            // once.
            if (aeState == null || aeState == CameraMetadata.CONTROL_AE_STATE_PRECAPTURE) {
                precaptureCount++;
                state = STATE_WAITING_PRECAPTURE_DONE;
            }
        } else if (state == STATE_WAITING_PRECAPTURE_DONE) {
            // The first result whose AE state has left PRECAPTURE takes the picture.
            if (aeState == null || aeState != CameraMetadata.CONTROL_AE_STATE_PRECAPTURE) {
                captureStill();
            }
        } else if (state == STATE_WAITING_FAKE_PRECAPTURE) {
            // The torch-lit exposure is ready when AE converges or asks for flash; a missing state
            // takes the picture at once.
            if (aeState == null || aeState == CameraMetadata.CONTROL_AE_STATE_CONVERGED || aeState == CameraMetadata.CONTROL_AE_STATE_FLASH_REQUIRED) {
                captureStill();
            }
        } else if (aeState != null) {
            lastAeState = aeState;
        }
        Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
        if (afState != null) {
            onFocusState(afState);
        }
        // Faces are reported for each result that carries them, including an empty array.
        if (faceDetection && facesListener != null) {
            Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
            if (faces != null) {
                facesListener.onFacesDetected(toFaceInfos(faces));
            }
        }
    }

    private void onFocusState(int afState) {
        // A locked AF state ends the pending autoFocus: FOCUSED_LOCKED is success,
        // NOT_FOCUSED_LOCKED failure, and the timeout is removed.
        if (focusCallback != null && (afState == CameraMetadata.CONTROL_AF_STATE_FOCUSED_LOCKED || afState == CameraMetadata.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)) {
            FocusCallback callback = focusCallback;
            focusCallback = null;
            handler.removeCallbacks(focusTimeout);
            focusCount++;
            callback.onAutoFocus(afState == CameraMetadata.CONTROL_AF_STATE_FOCUSED_LOCKED);
        }
        if (focusMovingListener != null) {
            Boolean moving = null;
            // Passive scan means moving and the passive end states mean still; other states change
            // nothing, and the listener hears only changes.
            if (afState == CameraMetadata.CONTROL_AF_STATE_PASSIVE_SCAN) {
                moving = true;
            } else if (afState == CameraMetadata.CONTROL_AF_STATE_PASSIVE_FOCUSED || afState == CameraMetadata.CONTROL_AF_STATE_PASSIVE_UNFOCUSED) {
                moving = false;
            }
            if (moving != null && !moving.equals(focusMoving)) {
                focusMoving = moving;
                focusMovingListener.onFocusMoving(moving);
            }
        }
    }

    /**
     * Face rectangles in the -1000..1000 space of the old API.
     */
    private FaceInfo[] toFaceInfos(Face[] faces) {
        Rect active = get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        FaceInfo[] infos = new FaceInfo[faces.length];
        for (int i = 0; i < faces.length; i++) {
            Rect r = faces[i].getBounds();
            Rect rect = new Rect(r);
            // Maps sensor coordinates into -1000..1000 through toUnit; with an unknown or empty
            // active array the sensor rectangle is passed on as it is.
            if (active != null && active.width() > 0 && active.height() > 0) {
                rect = new Rect(toUnit(r.left - active.left, active.width()), toUnit(r.top - active.top, active.height()), toUnit(r.right - active.left, active.width()), toUnit(r.bottom - active.top, active.height()));
            }
            infos[i] = new FaceInfo(faces[i].getScore(), rect);
        }
        return infos;
    }

    private static int toUnit(int value, int size) {
        // Maps 0..size onto -1000..1000 and clamps: 1000 on a width of 4000 gives 1000*2000/4000 -
        // 1000 = -500.
        return Math.max(-1000, Math.min(1000, value * 2000 / size - 1000));
    }

    private static int fromUnit(int value, int size) {
        // Inverse of toUnit without clamping: -500 on a width of 4000 gives 500*4000/2000 = 1000.
        return (value + 1000) * size / 2000;
    }

    // ---------------------------------------------------------------- focus

    private final Runnable focusTimeout = new Runnable() {
        @Override
        public void run() {
            // Reports failure only if no locked state came first; onFocusState removes this task
            // when one does.
            if (focusCallback != null) {
                FocusCallback callback = focusCallback;
                focusCallback = null;
                callback.onAutoFocus(false);
            }
        }
    };

    @Override
    public void autoFocus(FocusCallback callback, boolean capture) {
        // Calls back at once, on the caller's thread, when there is no session or the focus mode
        // has nothing to trigger.
        if (captureSession == null || previewBuilder == null || !(supportsAutoFocus() || focusIsContinuous())) {
            // Nothing to move: the lens is as focused as it will get.
            callback.onAutoFocus(true);
            return;
        }
        // The trigger is sent from the handler thread, so focusCallback is set before any result
        // that could report the lock.
        handler.post(() -> {
            focusCallback = callback;
            try {
                // One capture with START, then the builder goes back to IDLE so the repeating
                // request and later updates do not retrigger.
                previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
                captureSession.capture(previewBuilder.build(), captureCallback, handler);
                previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                // Reports failure after 3 s if no locked state arrives.
                handler.postDelayed(focusTimeout, FOCUS_TIMEOUT);
            } catch (CameraAccessException | IllegalStateException e) {
                Log.e(TAG, "autoFocus failed", e);
                focusCallback = null;
                callback.onAutoFocus(false);
            }
        });
    }

    @Override
    public void cancelAutoFocus() {
        // Runs on the handler thread after any queued autoFocus task, drops the pending callback
        // without calling it, and sends a CANCEL trigger, returning the builder to IDLE
        // afterwards.
        handler.post(() -> {
            focusCallback = null;
            handler.removeCallbacks(focusTimeout);
            if (captureSession == null || previewBuilder == null) {
                return;
            }
            try {
                previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
                captureSession.capture(previewBuilder.build(), captureCallback, handler);
                previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            } catch (CameraAccessException | IllegalStateException e) {
                Log.e(TAG, "cancelAutoFocus failed", e);
            }
        });
    }

    @Override
    public void setFocusMovingListener(FocusMovingListener moving) {
        focusMovingListener = moving;
        // Reset so the new listener hears the next known state.
        focusMoving = null;
    }

    @Override
    public String getFocusValue() {
        return focusValue;
    }

    @Override
    public void setFocusValue(String value) {
        // Only values listed by getCameraSettings are accepted; others are ignored without notice.
        List supported = getCameraSettings().supportedFocusModes;
        if (supported == null || !supported.contains(value)) {
            return;
        }
        focusValue = value;
        updatePreview();
    }

    @Override
    public boolean focusIsContinuous() {
        return focusValue.equals("focus_mode_continuous_picture") || focusValue.equals("focus_mode_continuous_video");
    }

    @Override
    public boolean focusIsVideo() {
        return focusValue.equals("focus_mode_continuous_video");
    }

    @Override
    public boolean supportsAutoFocus() {
        // Only auto and macro respond to an AF trigger here; locked is left out even though it
        // uses the AUTO mode.
        return focusValue.equals("focus_mode_auto") || focusValue.equals("focus_mode_macro");
    }

    @Override
    public float getFocusDistance() {
        return focusDistance;
    }

    /**
     * The distance in dioptres (0 = infinity), for focus_mode_manual2.
     */
    @Override
    public boolean setFocusDistance(float focus_distance) {
        Float min = get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        // Clamped to 0..minimum focus distance in dioptres: with a minimum of 10, 12 becomes 10,
        // and a lens with no minimum clamps everything to 0.
        float distance = Math.max(0.0f, Math.min(focus_distance, min == null ? 0.0f : min));
        // An unchanged value returns false and sends nothing.
        if (distance == focusDistance) {
            return false;
        }
        focusDistance = distance;
        updatePreview();
        return true;
    }

    @Override
    public List getFocusAreas() {
        return areas;
    }

    /**
     * The areas are Camera.Area in the -1000..1000 preview space, as for the old API.
     */
    @Override
    public boolean setFocusAndMeteringAreas(List areas) {
        Rect active = get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (active == null || areas == null) {
            return false;
        }
        MeteringRectangle[] rectangles = new MeteringRectangle[areas.size()];
        for (int i = 0; i < areas.size(); i++) {
            Camera.Area area = (Camera.Area) areas.get(i);
            // Each -1000..1000 rectangle maps into the active array: on a 4000-wide array starting
            // at 0, left -500 becomes 1000 and right 500 becomes 3000.
            Rect r = new Rect(active.left + fromUnit(area.rect.left, active.width()), active.top + fromUnit(area.rect.top, active.height()), active.left + fromUnit(area.rect.right, active.width()), active.top + fromUnit(area.rect.bottom, active.height()));
            // Weights are clamped into the range MeteringRectangle accepts.
            rectangles[i] = new MeteringRectangle(r, Math.max(MeteringRectangle.METERING_WEIGHT_MIN, Math.min(area.weight, MeteringRectangle.METERING_WEIGHT_MAX)));
        }
        Integer maxAf = get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        Integer maxAe = get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        // Each list is used only where the camera supports at least one region of that kind; the
        // result tells whether focus areas apply.
        boolean focus = maxAf != null && maxAf > 0;
        this.areas = areas;
        focusAreas = focus ? rectangles : null;
        meteringAreas = maxAe != null && maxAe > 0 ? rectangles : null;
        updatePreview();
        return focus;
    }

    @Override
    public void clearFocusAndMetering() {
        areas = null;
        // Without an active array, the previous regions stay in focusAreas and meteringAreas.
        Rect active = get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (active != null) {
            // A zero-weight whole-sensor region hands the choice back to the camera.
            MeteringRectangle[] whole = {new MeteringRectangle(active, 0)};
            focusAreas = whole;
            meteringAreas = whole;
        }
        updatePreview();
    }

    // ---------------------------------------------------------------- faces and frames

    @Override
    public void setFacesListener(FacesListener listener) {
        facesListener = listener;
    }

    @Override
    public void startFaceDetection() {
        // Does nothing on a camera with no face detection mode, leaving faceDetection false.
        if (getFaceDetectMode() == CameraMetadata.STATISTICS_FACE_DETECT_MODE_OFF) {
            return;
        }
        faceDetection = true;
        updatePreview();
    }

    @Override
    public void stopFaceDetection() {
        if (!faceDetection) {
            return;
        }
        faceDetection = false;
        if (previewBuilder != null) {
            // Written here because applySettings leaves the key alone while detection is off.
            previewBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CameraMetadata.STATISTICS_FACE_DETECT_MODE_OFF);
        }
        updatePreview();
    }

    /**
     * camera2 previews go straight to the preview surface; no NV21 frames are handed out.
     */
    @Override
    public void setPreviewFrameListener(PreviewFrameListener preview) {
    }

    // ---------------------------------------------------------------- settings

    @Override
    public String getParametersString() {
        StringBuilder builder = new StringBuilder();
        if (characteristics != null) {
            List<CameraCharacteristics.Key<?>> keys = Collections.emptyList();
            try {
                // A key list that fails leaves the list empty and the string empty.
                keys = characteristics.getKeys();
            } catch (RuntimeException e) {
                Log.e(TAG, "the camera lists no characteristics", e);
            }
            for (CameraCharacteristics.Key<?> key : keys) {
                Object value = characteristics.get(key);
                builder.append(key.getName()).append('=');
                // Primitive and object arrays are expanded with Arrays.toString; other values use
                // their own toString. Pairs come out as key=value;.
                if (value instanceof int[]) {
                    builder.append(Arrays.toString((int[]) value));
                } else if (value instanceof float[]) {
                    builder.append(Arrays.toString((float[]) value));
                } else if (value instanceof Object[]) {
                    builder.append(Arrays.toString((Object[]) value));
                } else {
                    builder.append(value);
                }
                builder.append(';');
            }
        }
        return builder.toString();
    }

    @Override
    public String getApiName() {
        return "Camera2";
    }

    @Override
    public int getCameraOrientation() {
        Integer orientation = get(CameraCharacteristics.SENSOR_ORIENTATION);
        return orientation == null ? 0 : orientation;
    }

    @Override
    public boolean isFrontFacing() {
        Integer facing = get(CameraCharacteristics.LENS_FACING);
        return facing != null && facing == CameraMetadata.LENS_FACING_FRONT;
    }

    @Override
    public CameraSettings getCameraSettings() {
        // Rebuilt on each call from the characteristics and the current fields; the setters for
        // focus, flash, scene and white balance call it for their supported lists.
        CameraSettings settings = new CameraSettings();
        settings.isFrontLens = isFrontFacing();
        settings.supportedPictureSizes = getOutputSizes(ImageFormat.JPEG);
        settings.supportedPreviewSizes = getOutputSizes(-1);
        settings.supportedSizes = getOutputSizes(-2);
        settings.previewWidth = previewWidth;
        settings.previewHeight = previewHeight;
        settings.previewRatio = previewHeight == 0 ? 0.0f : previewWidth / (float) previewHeight;
        settings.previewFormat = ImageFormat.PRIVATE;
        // Zoom is given as indices 0..size-1, and zoomRatio is the largest ratio: 400 gives 4.0.
        settings.zoomSupported = zoomRatios.size() > 1;
        settings.minZoom = 0;
        settings.maxZoom = zoomRatios.size() - 1;
        settings.zoomValue = zoom;
        settings.zoomRatio = zoomRatios.get(zoomRatios.size() - 1) / 100.0f;
        Float minFocus = get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        settings.minFocusDistance = minFocus == null ? 0.0f : minFocus;
        // 0 dioptres is infinity, the far end of the range.
        settings.maxFocusDistance = 0.0f;
        Boolean flash = get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        // Flash values are listed only when there is a flash, with red eye only if the AE modes
        // include it; currentFlash is -1 when flashValue is not in the list.
        if (flash != null && flash) {
            List<String> flashValues = new ArrayList<>(Arrays.asList("flash_off", "flash_auto", "flash_on", "flash_torch"));
            if (contains(get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES), CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE)) {
                flashValues.add("flash_red_eye");
            }
            settings.supportedFlashModes = flashValues;
            settings.currentFlash = flashValues.indexOf(flashValue);
            settings.flashMode = flashValues.size();
        }
        List<String> focusValues = new ArrayList<>();
        int[] afModes = get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        if (contains(afModes, CameraMetadata.CONTROL_AF_MODE_AUTO)) {
            focusValues.add("focus_mode_auto");
        }
        // Infinity and manual focus need a movable lens; a fixed lens gets focus_mode_fixed
        // instead.
        if (!isFixedFocus()) {
            focusValues.add("focus_mode_infinity");
        }
        if (contains(afModes, CameraMetadata.CONTROL_AF_MODE_MACRO)) {
            focusValues.add("focus_mode_macro");
        }
        if (contains(afModes, CameraMetadata.CONTROL_AF_MODE_AUTO)) {
            focusValues.add("focus_mode_locked");
        }
        if (isFixedFocus()) {
            focusValues.add("focus_mode_fixed");
        } else {
            focusValues.add("focus_mode_manual2");
        }
        if (contains(afModes, CameraMetadata.CONTROL_AF_MODE_EDOF)) {
            focusValues.add("focus_mode_edof");
        }
        if (contains(afModes, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
            focusValues.add("focus_mode_continuous_picture");
        }
        if (contains(afModes, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
            focusValues.add("focus_mode_continuous_video");
        }
        settings.supportedFocusModes = focusValues;
        settings.autoFocus = focusValues.contains("focus_mode_auto");
        settings.supportedSceneModes = getSupportedNames(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES, SCENE_NAMES, SCENE_MODES);
        settings.supportedWhiteBalances = getSupportedNames(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, WHITE_BALANCE_NAMES, WHITE_BALANCE_MODES);
        settings.faceDetection = getFaceDetectMode() != CameraMetadata.STATISTICS_FACE_DETECT_MODE_OFF;
        settings.videoStabilization = contains(get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES), CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON);
        settings.dngEnabled = hasCapability(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_RAW);
        // Bracketing support, as supportsExpoBracketing decides.
        settings.hdrEnabled = supportsExpoBracketing();
        settings.burstMode = wantBurst;
        settings.burstCount = burstCount;
        settings.locked = autoExposureLock;
        settings.exposureTime = exposureTime;
        return settings;
    }

    /**
     * The names of the listed modes; scene "auto" stands for the disabled scene mode.
     */
    private List<String> getSupportedNames(CameraCharacteristics.Key<int[]> key, String[] names, int[] modes) {
        int[] available = get(key);
        // Null when the camera lists no modes of that kind.
        if (available == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < modes.length; i++) {
            // The scene list always includes auto: the reference check matches only SCENE_MODES,
            // whose index 0 is the disabled scene mode.
            if (contains(available, modes[i]) || (i == 0 && modes == SCENE_MODES)) {
                list.add(names[i]);
            }
        }
        return list;
    }

    @Override
    public Size getPictureSize() {
        return new Size(pictureWidth, pictureHeight);
    }

    @Override
    public void setPictureSize(int width, int height) {
        // An unchanged size does nothing; otherwise only a running session is remade, and a later
        // createSession uses the new size.
        if (width == pictureWidth && height == pictureHeight) {
            return;
        }
        pictureWidth = width;
        pictureHeight = height;
        // The JPEG reader has the picture size: a running session is made again.
        if (captureSession != null) {
            try {
                createSessionAndWait();
            } catch (CameraControllerException e) {
                Log.e(TAG, "failed to resize the pictures", e);
            }
        }
    }

    @Override
    public void setPreviewSize(int width, int height) {
        // Stored only; the next createSession or setPreviewDisplay applies it.
        previewWidth = width;
        previewHeight = height;
    }

    @Override
    public void setAspectRatio(double ratio) {
        // Picks the largest preview size of that ratio up to 1920x1080, as at start-up.
        chooseDefaultPreviewSize(ratio);
    }

    /**
     * In frames per second times 1000, as for the old API.
     */
    @Override
    public void setPreviewFpsRange(int min, int max) {
        // Old API units: 15000..30000 becomes 15..30, and integer division drops any fraction.
        fpsRange = new Range<>(min / 1000, max / 1000);
        updatePreview();
    }

    @Override
    public int getJpegQuality() {
        return jpegQuality;
    }

    @Override
    public void setJpegQuality(int quality) {
        // Used by the next still request; the preview is not touched.
        jpegQuality = quality;
    }

    @Override
    public void setRotation(int rotation) {
        // Used for the JPEG and DNG orientation of later pictures.
        this.rotation = rotation;
    }

    /**
     * The preview view turns the picture itself (TextureView transform).
     */
    @Override
    public void setDisplayOrientation(int orientation) {
    }

    @Override
    public int getMinimumExposure() {
        Range<Integer> range = get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        // 0 without a compensation range, so compensation then clamps to 0.
        return range == null ? 0 : range.getLower();
    }

    @Override
    public int getMaximumExposure() {
        Range<Integer> range = get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        return range == null ? 0 : range.getUpper();
    }

    @Override
    public float getExposureStep() {
        Rational step = get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        return step == null ? 0.0f : step.floatValue();
    }

    @Override
    public int getExposureCompensation() {
        return exposureCompensation;
    }

    @Override
    public boolean setExposureCompensation(int exposureCompensation) {
        // Clamped to the range: with -12..12, 20 becomes 12. An unchanged value returns false and
        // sends nothing.
        int value = Math.max(getMinimumExposure(), Math.min(exposureCompensation, getMaximumExposure()));
        if (value == this.exposureCompensation) {
            return false;
        }
        this.exposureCompensation = value;
        updatePreview();
        return true;
    }

    @Override
    public boolean getAutoExposureLock() {
        return autoExposureLock;
    }

    @Override
    public void setAutoExposureLock(boolean enabled) {
        autoExposureLock = enabled;
        updatePreview();
    }

    @Override
    public long getExposureTime() {
        return exposureTime;
    }

    /**
     * Used with manual ISO; in nanoseconds.
     */
    @Override
    public boolean setExposureTime(long exposureTime) {
        Range<Long> range = get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
        // Without a known range the value is kept as given; the preview changes only under manual
        // ISO, because auto exposure does not use this time.
        long value = range == null ? exposureTime : Math.max(range.getLower(), Math.min(exposureTime, range.getUpper()));
        if (value == this.exposureTime) {
            return false;
        }
        this.exposureTime = value;
        if (manualIso) {
            updatePreview();
        }
        return true;
    }

    @Override
    public String getSceneMode() {
        return sceneMode;
    }

    @Override
    public SupportedValues setSceneMode(String value) {
        // Only the selected entry of the returned list is used, and the preview is updated only
        // when it differs from the current scene.
        SupportedValues list = pickSupportedValue(getCameraSettings().supportedSceneModes, value, "auto");
        if (list != null && !list.selected.equals(sceneMode)) {
            sceneMode = list.selected;
            updatePreview();
        }
        return list;
    }

    @Override
    public SupportedValues setColorEffect(String value) {
        // Effects are looked up here directly, because getCameraSettings does not list them.
        SupportedValues list = pickSupportedValue(getSupportedNames(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS, EFFECT_NAMES, EFFECT_MODES), value, "none");
        if (list != null && !list.selected.equals(colorEffect)) {
            colorEffect = list.selected;
            updatePreview();
        }
        return list;
    }

    @Override
    public SupportedValues setWhiteBalance(String value) {
        SupportedValues list = pickSupportedValue(getCameraSettings().supportedWhiteBalances, value, "auto");
        if (list != null && !list.selected.equals(whiteBalance)) {
            whiteBalance = list.selected;
            updatePreview();
        }
        return list;
    }

    @Override
    public boolean supportsIsoRange() {
        // Manual ISO needs both a sensitivity range and the manual sensor capability.
        return get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE) != null && hasCapability(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR);
    }

    @Override
    public boolean isManualIsoSupported() {
        return supportsIsoRange();
    }

    @Override
    public int getMinimumIso() {
        Range<Integer> range = get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
        return range == null ? 0 : range.getLower();
    }

    @Override
    public int getMaximumIso() {
        Range<Integer> range = get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
        return range == null ? 0 : range.getUpper();
    }

    /**
     * "auto" and the usual ISO steps within the sensor's range.
     */
    @Override
    public List<String> getSupportedIsos() {
        if (!supportsIsoRange()) {
            return null;
        }
        List<String> list = new ArrayList<>();
        list.add("auto");
        // With a 100..3200 range the list is auto, 100, 200, 400, 800, 1600, 3200.
        for (int value : ISO_STEPS) {
            if (value >= getMinimumIso() && value <= getMaximumIso()) {
                list.add(String.valueOf(value));
            }
        }
        return list;
    }

    @Override
    public SupportedValues setIsoMode(String default_value) {
        SupportedValues list = pickSupportedValue(getSupportedIsos(), default_value, "auto");
        if (list != null) {
            // auto returns to auto exposure and keeps the stored ISO; a number switches to manual
            // at that ISO.
            if (list.selected.equals("auto")) {
                setManualIso(false, iso);
            } else {
                setManualIso(true, Integer.parseInt(list.selected));
            }
        }
        return list;
    }

    @Override
    public boolean setIso(int iso) {
        // Clamped to the sensor range; an unchanged value returns false, and the preview changes
        // only under manual ISO.
        int value = Math.max(getMinimumIso(), Math.min(iso, getMaximumIso()));
        if (value == this.iso) {
            return false;
        }
        this.iso = value;
        if (manualIso) {
            updatePreview();
        }
        return true;
    }

    @Override
    public void setManualIso(boolean manualIso, int value) {
        // Switching manual on without a supported range does nothing, while switching it off
        // always updates the preview.
        if (manualIso && !supportsIsoRange()) {
            return;
        }
        this.manualIso = manualIso;
        if (manualIso) {
            iso = Math.max(getMinimumIso(), Math.min(value, getMaximumIso()));
        }
        updatePreview();
    }

    /**
     * The ISO set by hand, else the one the camera last chose.
     */
    @Override
    public int getManualIso() {
        // Under auto exposure this is the ISO from the latest result, once one has arrived.
        if (!manualIso && lastIso != null) {
            return lastIso;
        }
        return iso;
    }

    @Override
    public String getFlashValue() {
        return flashValue;
    }

    @Override
    public void setFlashValue(String value) {
        List supported = getCameraSettings().supportedFlashModes;
        // Ignored when there is no flash, the value is not listed, or it is already set.
        if (supported == null || !supported.contains(value) || value.equals(flashValue)) {
            return;
        }
        flashValue = value;
        updatePreview();
    }

    @Override
    public int getZoom() {
        return zoom;
    }

    @Override
    public void setZoom(int zoom) {
        // Clamped to 0..size-1, and an unchanged index does nothing.
        int value = Math.max(0, Math.min(zoom, zoomRatios.size() - 1));
        if (value == this.zoom) {
            return;
        }
        this.zoom = value;
        if (previewBuilder != null) {
            // Set here because applySettings writes no crop region at zoom 0, which would leave
            // the old crop on the reused builder when returning to 1x.
            previewBuilder.set(CaptureRequest.SCALER_CROP_REGION, getCropRegion());
        }
        updatePreview();
    }

    @Override
    public void enableShutterSound(boolean enabled) {
        shutterSound = enabled;
    }

    @Override
    public void setLocationInfo(Location location) {
        this.location = location;
    }

    @Override
    public void removeLocationInfo() {
        location = null;
    }

    @Override
    public boolean getVideoStabilization() {
        return videoStabilization;
    }

    @Override
    public void setVideoStabilization(boolean enabled) {
        videoStabilization = enabled;
        updatePreview();
    }

    @Override
    public void setOptimiseForDro(boolean optimise_ae_for_dro) {
        // Affects only later still requests.
        optimiseForDro = optimise_ae_for_dro;
    }

    @Override
    public void setUseFakePrecapture(boolean use_fake_precapture) {
        if (use_fake_precapture != useFakePrecapture) {
            useFakePrecapture = use_fake_precapture;
            // The preview is updated because the AE mode chosen for each flash value depends on
            // this.
            updatePreview();
        }
    }

    /**
     * Takes effect when the session is next made (RAW needs its own reader).
     */
    @Override
    public void setWantRaw(boolean want_raw) {
        // Nothing is rebuilt here; the next createSession decides whether a RAW reader is made.
        wantRaw = want_raw;
    }

    @Override
    public void setWantBurst(boolean wantBurst) {
        // Read by captureStill when the next picture is taken.
        this.wantBurst = wantBurst;
    }

    @Override
    public void setBurstCount(int value) {
        // Read by captureStill and createBurstRequests; a value of 1 or less means a single
        // picture.
        burstCount = value;
    }

    @Override
    public boolean isCapturingBurst() {
        // True from the first burst request until the picture listener is cleared.
        return burstRequests != null && pictureListener != null;
    }

    @Override
    public boolean supportsExpoBracketing() {
        // Matches the two paths in createBurstRequests: exposure time with the manual sensor
        // capability, otherwise exposure compensation.
        return hasCapability(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR) || supportsExposureCompensation();
    }
}
