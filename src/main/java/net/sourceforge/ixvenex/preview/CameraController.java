/*
 * Ties one camera back end to the camera page and its overlays. openCamera, run from onResume,
 * from a new surface or from setupCamera, opens a CameraController1 or CameraController2 for the
 * session's camera id, swaps the preview view to the matching kind, and applySettings then
 * configure push the session's choices into it. The preview starts only once both an open camera
 * and a surface exist, whichever of the two arrives last. The shutter goes through startTimer and
 * timerTick to takeOnePhoto, whose PhotoCallback hands the pictures to the session and loops in
 * onPhotoFinished until a burst is done; in video mode it goes to startVideo, and endSegment,
 * pauseVideo and stopVideo keep the recorded time in videoAccumulated. Back end callbacks pass
 * through runOnMain before they touch shared fields, and draw paints the overlays from those
 * fields and the sensor readings.
 */
package net.sourceforge.ixvenex.preview;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.hardware.camera2.DngCreator;
import android.media.CamcorderProfile;
import android.media.Image;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.camera.galaxys10.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sourceforge.ixvenex.CameraSession;
import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.control.CameraBackend;
import net.sourceforge.ixvenex.control.CameraController1;
import net.sourceforge.ixvenex.control.CameraController2;
import net.sourceforge.ixvenex.control.CameraControllerException;
import net.sourceforge.ixvenex.control.CameraSettings;
import net.sourceforge.ixvenex.control.DoneListener;
import net.sourceforge.ixvenex.control.ErrorListener;
import net.sourceforge.ixvenex.control.FaceInfo;
import net.sourceforge.ixvenex.control.FacesListener;
import net.sourceforge.ixvenex.control.FocusCallback;
import net.sourceforge.ixvenex.control.PictureListener;
import net.sourceforge.ixvenex.control.PreviewFrameListener;
import net.sourceforge.ixvenex.control.Size;
import net.sourceforge.ixvenex.folder.FileListHolder;
import net.sourceforge.ixvenex.helper.AppPreferences;
import net.sourceforge.ixvenex.preview.view.PreviewView;
import net.sourceforge.ixvenex.preview.view.SurfacePreview;
import net.sourceforge.ixvenex.preview.view.TexturePreview;
import net.sourceforge.ixvenex.ui.MessageBox;

/**
 * The camera page's core: opens the camera back end for the current camera id, shows its preview,
 * takes photos (timer, burst, photo modes), records video, and applies flash, focus, zoom and
 * exposure. It draws the overlays (grid, faces, focus, level, direction, countdown) and the
 * on-screen messages.
 */
public class CameraController implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {
    private static final String TAG = "CameraController";
    /**
     * How long a message stays over the preview before its remover takes it away, in milliseconds.
     */
    private static final long MESSAGE_TIME = 2000L;
    /**
     * How long the green or red focus circle stays after focusing ends; while focusing is still
     * running the circle is drawn regardless of age.
     */
    private static final long FOCUS_SHOW_TIME = 1000L;

    /**
     * The activity whose views (take_photo, tv_video_time, tv_exposure, the control buttons) this
     * class changes directly.
     */
    public final MainActivity context;
    /**
     * Degrees the on-screen controls and messages are turned by, following the device.
     */
    public int uiRotation;
    /**
     * Set back to false at the end of every draw call.
     */
    public boolean refreshRequested;
    /**
     * The open back end (both names are used by the screens), null while closed.
     */
    public CameraBackend camera;
    /**
     * Set and cleared together with camera in openCamera and closeCamera; the code here always
     * reads this one.
     */
    public CameraBackend cameraDevice;
    /**
     * The last preview frame (NV21) and the old-API camera that produced it.
     */
    public byte[] previewData;
    public Camera previewCamera;
    /**
     * Set by pausePreview and cleared when the preview starts again; isReady counts a camera in
     * this state as ready.
     */
    public boolean previewPaused;
    /**
     * The file of the latest recording or segment; stopVideo scans it and stopRecorder may delete
     * it when empty.
     */
    public File videoFile;
    /**
     * Set to false each time a recording or segment starts.
     */
    public boolean videoStopped;
    public final MessageBox videoMessageBox = new MessageBox();
    /**
     * elapsedRealtime when the first segment of the recording began; a continuing segment keeps
     * it.
     */
    public long videoStartTime;

    /**
     * Holds the stored choices and does the permission requests, file creation, saving and sounds
     * for this class.
     */
    private final CameraSession session;
    private final FrameLayout parent;
    /**
     * Main-thread handler for the timer ticks, message removal, the video time display and posted
     * mode switches.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MessageBox defaultMessageBox = new MessageBox();
    private final CameraControllerManager cameraControllerManager;
    /**
     * Keeps the video qualities of the current camera and the chosen one; getCamcorderProfile
     * reads the chosen one from it.
     */
    private final VideoQualityHandler videoQualityHandler = new VideoQualityHandler();
    private final ScaleGestureDetector scaleDetector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Map between the camera's -1000..1000 area coordinates and preview pixels, both rebuilt by
     * updateMatrices; the second is the inverse of the first.
     */
    private final Matrix cameraToPreview = new Matrix();
    private final Matrix previewToCamera = new Matrix();
    /**
     * Reused for each face rectangle in draw instead of a new object per frame.
     */
    private final RectF rectF = new RectF();

    /**
     * A SurfacePreview for the old API or a TexturePreview for camera2; replaced whenever the
     * chosen camera needs the other kind.
     */
    private PreviewView preview;
    private boolean usingCamera2;
    /**
     * The open camera's capabilities, read in applySettings; it keeps its value after the camera
     * closes.
     */
    private CameraSettings settings;
    /**
     * openCamera does nothing while this is false.
     */
    private boolean resumed;
    /**
     * True from a surface callback until the surface is destroyed or a new preview view is made.
     */
    private boolean hasSurface;
    private boolean previewStarted;
    /**
     * True while the last photo is held on screen: onSurfaceReady will not restart the preview,
     * and only startCameraPreview clears it.
     */
    private boolean pausedAfterPhoto;
    /**
     * Blocks a second switchCamera call from starting while one is closing and reopening the
     * camera.
     */
    private boolean switching;
    /**
     * Degrees applied to the preview; computeMeasureSpec and updateMatrices use it too.
     */
    private int displayOrientation;
    /**
     * Width over height of the chosen preview size in sensor orientation, 0 until a size is
     * chosen.
     */
    private double previewAspect;
    private int deviceOrientation;

    // photos
    private boolean takingPhoto;
    /**
     * Shots still to take in the current burst, counting the one in progress.
     */
    private int remainingPhotos;
    /**
     * Computed as each shot starts and passed along with that shot's data.
     */
    private int captureRotation;
    private boolean onTimer;
    private long timerEnd;
    private Runnable timerAction;
    /**
     * Reset to false each time a camera opens; configure applies it again after every setup.
     */
    private boolean exposureLocked;

    // video
    private boolean isVideo;
    /**
     * True while a recorder runs, also while it is paused in place; false between the segments of
     * older Android versions.
     */
    private boolean videoRecording;
    /**
     * Paused in place with MediaRecorder.pause; the recorder stays alive.
     */
    private boolean videoRecordingPaused;
    /**
     * The recorder is stopped and released between two segments; videoRecording is false
     * meanwhile.
     */
    private boolean segmentPaused;
    private MediaRecorder recorder;
    /**
     * Milliseconds recorded in finished stretches; segmentStart is the elapsedRealtime when the
     * running stretch began.
     */
    private long videoAccumulated;
    private long segmentStart;

    // overlays
    private FaceInfo[] faces;
    private float focusX;
    private float focusY;
    private int focusState; // 0 none, 1 focusing, 2 focused, 3 failed
    private long focusTime;
    /**
     * A second finger during the gesture cancels tap-to-focus for it.
     */
    private boolean multiTouch;
    private float touchX;
    private float touchY;
    /**
     * Accelerometer values after the low-pass filter of handleAccelerometer.
     */
    private float[] gravity;
    private float[] geomagnetic;
    private boolean hasLevelAngle;
    private double levelAngle;
    private boolean hasGeoDirection;
    private double geoDirection;
    /**
     * Subtracted from the level angle when the level line is drawn.
     */
    private float calibrationAngle;

    /**
     * Builds the pinch-zoom detector and a preview view of the kind the current camera needs; no
     * camera is opened until onResume.
     */
    public CameraController(MainActivity activity, CameraSession session, FrameLayout parent) {
        this.context = activity;
        this.session = session;
        this.parent = parent;
        this.cameraControllerManager = new CameraControllerManager(activity);
        this.scaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            // The camera's zoom index when the pinch began.
            private int startZoom;

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Without a camera the pinch starts from 0; zoomBy then returns at once anyway.
                startZoom = cameraDevice != null ? cameraDevice.getZoom() : 0;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // false keeps the factor the one since the pinch began, so small moves add up.
                zoomBy(startZoom, detector.getScaleFactor());
                return false;
            }
        });
        this.calibrationAngle = session.getCalibrationAngle();
        createPreview(cameraControllerManager.supportsCamera2(session.getCameraId()));
    }

    /**
     * Drops the old preview view and adds the new one at index 0, so it lies beneath the message
     * overlays added later to the same parent.
     */
    private void createPreview(boolean camera2) {
        if (preview != null) {
            preview.stopRefresh();
            parent.removeView(preview.getView());
        }
        usingCamera2 = camera2;
        // A new view has no surface until its own callback arrives.
        hasSurface = false;
        if (camera2) {
            preview = new TexturePreview(context, this);
        } else {
            SurfacePreview surfacePreview = new SurfacePreview(context, this);
            // The overlays are drawn in onDraw, which a SurfaceView skips by default.
            surfacePreview.setWillNotDraw(false);
            preview = surfacePreview;
        }
        parent.addView(preview.getView(), 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * On the main thread the runnable runs at once, keeping call order; from any other thread it
     * is posted, so the fields it writes are only written on the main thread.
     */
    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            handler.post(runnable);
    }

    // ---- lifecycle ---------------------------------------------------------------------------

    public boolean isReady() {
        // Counts a camera open with a running preview, or one stopped by pausePreview; a photo
        // held after capture (pausedAfterPhoto) is not ready.
        return cameraDevice != null && (previewStarted || previewPaused);
    }

    public void onResume() {
        resumed = true;
        // Read again on every resume, as the level calibration may have been changed in the
        // settings meanwhile.
        calibrationAngle = session.getCalibrationAngle();
        openCamera();
    }

    public void onPause() {
        resumed = false;
        cancelTimer();
        // A running or segment-paused recording is stopped while the camera is still open, so the
        // recorder is stopped and released before closeCamera.
        if (videoRecording || segmentPaused)
            stopVideo(false, false);
        closeCamera();
    }

    public void retryOpenCamera() {
        // Does nothing while a camera is open; openCamera also does nothing unless resumed.
        if (cameraDevice == null)
            openCamera();
    }

    public CameraControllerManager getCameraControllerManager() {
        return cameraControllerManager;
    }

    public int getCameraId() {
        return session.getCameraId();
    }

    private void openCamera() {
        // Only one camera at a time, and only while resumed.
        if (cameraDevice != null || !resumed)
            return;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Without camera permission this call ends here; a later openCamera call tries again.
            session.requestCameraPermission();
            return;
        }
        // Storage permission is asked before Android 10, but opening goes on either way.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            session.requestStoragePermission();
        int count = cameraControllerManager.getNumberOfCameras();
        int id = session.getCameraId();
        // A stored id past the camera count, such as id 1 on a device with one camera, falls back
        // to 0 and that is saved.
        if (id >= count) {
            id = 0;
            session.setCameraId(0);
        }
        boolean camera2 = cameraControllerManager.supportsCamera2(id);
        // The preview view must match the API: createPreview gives a TexturePreview for camera2
        // and a SurfacePreview for the old API.
        if (camera2 != usingCamera2)
            createPreview(camera2);
        // Errors reported by the back end are handled on the main thread through runOnMain.
        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onError() {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        onCameraError();
                    }
                });
            }
        };
        CameraBackend backend;
        try {
            if (camera2)
                backend = new CameraController2(context, id, errorListener);
            else
                backend = new CameraController1(id, errorListener);
        } catch (CameraControllerException e) {
            Log.e(TAG, "failed to open camera " + id, e);
            showMessage(null, R.string.failed_to_open_camera);
            return;
        }
        camera = backend;
        cameraDevice = backend;
        exposureLocked = false;
        // Reads the settings, configures the camera and starts the preview if a surface already
        // exists.
        applySettings(id);
        session.onCameraOpened();
        if (AppPreferences.getInstance().isProMode())
            context.uiHandler.obtainMessage(1, 32, 0).sendToTarget();
        if (session.isVideoPref() && !isVideo) {
            // Started for video (the video intent actions): the activity switches over as if the
            // video button was pressed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (cameraDevice != null && !isVideo)
                        context.clickedSwitchVideo(context.switch_video);
                }
            });
        }
    }

    private void onCameraError() {
        // fromError makes stopVideo show the recording failure message before the camera is closed
        // and opened again.
        if (videoRecording || segmentPaused)
            stopVideo(true, false);
        closeCamera();
        showMessage(null, R.string.failed_to_open_camera);
        openCamera();
    }

    /**
     * Release errors are logged and the fields are cleared anyway, so even a failed release leaves
     * the controller closed and openCamera able to run.
     */
    private void closeCamera() {
        if (cameraDevice == null)
            return;
        preview.stopRefresh();
        try {
            cameraDevice.stopPreview();
            cameraDevice.release();
        } catch (RuntimeException e) {
            Log.e(TAG, "release failed", e);
        }
        camera = null;
        cameraDevice = null;
        previewCamera = null;
        previewData = null;
        previewStarted = false;
        takingPhoto = false;
        faces = null;
        focusState = 0;
    }

    /**
     * Applies the session's settings and the photo mode to the open camera.
     */
    private void configure() {
        // Needs an open camera and the settings that applySettings has just read.
        CameraBackend device = cameraDevice;
        displayOrientation = computeDisplayOrientation();
        device.setDisplayOrientation(displayOrientation);
        List<Size> pictureSizes = sizes(settings.supportedPictureSizes);
        Size picture = choosePictureSize(pictureSizes);
        if (picture != null)
            device.setPictureSize(picture.width, picture.height);
        // A 4000x3000 picture gives 1.333; without picture sizes 4:3 is used.
        double aspect = picture != null ? (double) picture.width / picture.height : 4.0 / 3.0;
        // In video mode the recorded frame shape wins, for example 1920x1080 gives 1.778, so the
        // preview shows what is recorded.
        if (isVideo) {
            CamcorderProfile profile = getCamcorderProfile();
            if (profile != null)
                aspect = (double) profile.videoFrameWidth / profile.videoFrameHeight;
        }
        Size previewSize = choosePreviewSize(sizes(settings.supportedPreviewSizes), aspect);
        if (previewSize != null) {
            device.setPreviewSize(previewSize.width, previewSize.height);
            previewAspect = (double) previewSize.width / previewSize.height;
        }
        device.setJpegQuality(90);
        // HDR and expo bracketing force the flash off; a value the camera does not list is not
        // applied, and the camera keeps its current flash mode.
        String flash = isForcedFlashOff() ? "flash_off" : session.getFlashValue();
        if (contains(settings.supportedFlashModes, flash))
            device.setFlashValue(flash);
        applyFocusValue(session.getFocusValue(isVideo));
        device.setSceneMode(session.getSceneMode());
        device.setWhiteBalance(session.getWhiteBalance());
        String iso = session.getIso();
        // Manual ISO needs a numeric value such as "400" and a camera with an ISO range; anything
        // else, such as "auto", is passed on as an ISO mode name, and the exposure time is set
        // only with manual ISO.
        if (!"auto".equals(iso) && device.supportsIsoRange() && iso.matches("[0-9]+")) {
            device.setManualIso(true, Integer.parseInt(iso));
            device.setExposureTime(session.getExposureTime());
        } else {
            device.setManualIso(false, 0);
            device.setIsoMode(iso);
        }
        if (device.supportsExposureCompensation())
            device.setExposureCompensation(session.getExposureCompensation());
        device.setAutoExposureLock(exposureLocked);
        device.enableShutterSound(session.isShutterSoundEnabled());
        String photoMode = session.getPhotoMode();
        // Bracketing is a burst of 3 frames, only in photo mode and only where the camera supports
        // it; every other case takes single frames.
        boolean bracketing = !isVideo && device.supportsExpoBracketing()
                && ("preference_photo_mode_hdr".equals(photoMode) || "preference_photo_mode_expo_bracketing".equals(photoMode));
        device.setWantBurst(bracketing);
        device.setBurstCount(bracketing ? 3 : 1);
        device.setOptimiseForDro("preference_photo_mode_dro".equals(photoMode));
        device.setFacesListener(new FacesListener() {
            @Override
            public void onFacesDetected(final FaceInfo[] detected) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        faces = detected;
                    }
                });
            }
        });
        // Unlike the other callbacks, frames are stored without going through runOnMain.
        device.setPreviewFrameListener(new PreviewFrameListener() {
            @Override
            public void onFrame(byte[] data, Camera source) {
                previewData = data;
                previewCamera = source;
            }
        });
        // The matrices depend on the displayOrientation set at the top of this method.
        updateMatrices();
    }

    private boolean isForcedFlashOff() {
        String photoMode = session.getPhotoMode();
        return !isVideo && ("preference_photo_mode_hdr".equals(photoMode) || "preference_photo_mode_expo_bracketing".equals(photoMode));
    }

    /**
     * Without a mode list the focus is left as it is. An unlisted value falls back to continuous
     * focus for the mode, then auto, then the first listed mode; asking for macro on a camera
     * listing only auto and fixed gives auto.
     */
    private void applyFocusValue(String value) {
        List modes = settings.supportedFocusModes;
        if (modes == null || modes.isEmpty())
            return;
        if (!modes.contains(value)) {
            String continuous = isVideo ? "focus_mode_continuous_video" : "focus_mode_continuous_picture";
            value = modes.contains(continuous) ? continuous : modes.contains("focus_mode_auto") ? "focus_mode_auto" : (String) modes.get(0);
        }
        cameraDevice.setFocusValue(value);
    }

    /**
     * The stored "WxH" resolution wins if the camera lists it; otherwise the largest area does. A
     * stored "1920x1080" absent from [4000x3000, 3264x2448] gives 4000x3000.
     */
    private Size choosePictureSize(List<Size> list) {
        if (list == null || list.isEmpty())
            return null;
        String chosen = session.getResolution(session.getCameraId());
        Size best = null;
        for (Size size : list) {
            if (chosen != null && chosen.equals(size.width + "x" + size.height))
                return size;
            if (best == null || size.width * size.height > best.width * best.height)
                best = size;
        }
        return best;
    }

    /**
     * The largest preview size (at most 1920x1080) whose aspect ratio is closest to the picture's.
     */
    private static Size choosePreviewSize(List<Size> list, double aspect) {
        // Sizes above the area of 1920x1080 are skipped, and aspect differences within 0.01 count
        // as equal, the larger area winning. For aspect 1.333 among 1280x720, 640x480 and
        // 1440x1080, 1280x720 is 0.444 off and the other two tie at 0, so 1440x1080 is chosen; if
        // every size is too large the first listed is returned.
        if (list == null || list.isEmpty())
            return null;
        Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Size size : list) {
            if (size.width * size.height > 1920 * 1080)
                continue;
            double diff = Math.abs((double) size.width / size.height - aspect);
            if (best == null || diff < bestDiff - 0.01
                    || (Math.abs(diff - bestDiff) <= 0.01 && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best != null ? best : list.get(0);
    }

    @SuppressWarnings("unchecked")
    private static List<Size> sizes(List list) {
        return list;
    }

    private static boolean contains(List list, String value) {
        return list != null && value != null && list.contains(value);
    }

    private int displayRotationDegrees() {
        switch (context.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The front camera's image is mirrored, so its angle is turned the other way. A back camera
     * mounted at 90 with the display at 0 gives 90; a front camera at 270 with the display at 90
     * gives (360 - 0) % 360 = 0.
     */
    private int computeDisplayOrientation() {
        int degrees = displayRotationDegrees();
        int orientation = cameraDevice.getCameraOrientation();
        if (cameraDevice.isFrontFacing())
            return (360 - (orientation + degrees) % 360) % 360;
        return (orientation - degrees + 360) % 360;
    }

    /**
     * Rotation of a picture taken now, from the camera's mounting and how the device is held.
     */
    private int computeCaptureRotation() {
        // A back camera at 90 held at 90 gives 180; a front camera at 270 held at 90 gives 180 as
        // well.
        int orientation = cameraDevice.getCameraOrientation();
        if (cameraDevice.isFrontFacing())
            return (orientation - deviceOrientation + 360) % 360;
        return (orientation + deviceOrientation) % 360;
    }

    // ---- preview -----------------------------------------------------------------------------

    private void startPreviewNow() {
        if (cameraDevice == null)
            return;
        // The preview target must be attached before the preview starts; a failed start leaves
        // previewStarted false.
        preview.attachTarget(cameraDevice);
        try {
            cameraDevice.startPreview();
        } catch (CameraControllerException e) {
            Log.e(TAG, "failed to start preview", e);
            showMessage(null, R.string.failed_to_open_camera);
            return;
        }
        previewStarted = true;
        previewPaused = false;
        // Face detection runs only while the preview runs; stopPreviewNow stops it again under the
        // same setting.
        if (session.isFaceDetectionEnabled())
            cameraDevice.startFaceDetection();
        preview.startRefresh();
    }

    private void stopPreviewNow() {
        // Does nothing unless a preview is running.
        if (cameraDevice == null || !previewStarted)
            return;
        if (session.isFaceDetectionEnabled())
            cameraDevice.stopFaceDetection();
        cameraDevice.stopPreview();
        previewStarted = false;
        preview.stopRefresh();
    }

    public boolean isPreviewStarted() {
        return previewStarted;
    }

    /**
     * True while the photo just taken is held on screen (pause-preview setting).
     */
    public boolean isPreviewPaused() {
        return pausedAfterPhoto;
    }

    public void pausePreview() {
        if (cameraDevice == null || !previewStarted)
            return;
        stopPreviewNow();
        // Set after the stop, so isReady still counts the camera as ready.
        previewPaused = true;
    }

    public void resumePreview() {
        startCameraPreview();
    }

    public void startCameraPreview() {
        // The photo hold is cleared even when nothing can start now; without a surface the preview
        // starts in onSurfaceReady once one arrives.
        pausedAfterPhoto = false;
        if (cameraDevice != null && !previewStarted && hasSurface)
            startPreviewNow();
    }

    /**
     * Applies the current settings again and restarts the preview.
     */
    public void setupCamera(boolean unused) {
        // Without a camera this opens one, which applies the settings itself.
        if (cameraDevice == null) {
            openCamera();
            return;
        }
        // configure then runs on a stopped preview, and applySettings starts it again when there
        // is a surface.
        stopPreviewNow();
        applySettings(session.getCameraId());
    }

    /**
     * Reads the open camera's settings, applies the session's choices and starts the preview where
     * there is a surface.
     */
    private void applySettings(int id) {
        settings = cameraDevice.getCameraSettings();
        // The qualities are updated for this camera before configure, whose video aspect comes
        // from getCamcorderProfile and so from this handler.
        videoQualityHandler.update(id, sizes(settings.supportedSizes), session.getVideoQuality(id));
        configure();
        if (hasSurface)
            startPreviewNow();
    }

    public void updateUiPlacement() {
        // Turns the six controls by uiRotation, skips any that are null, and asks the preview for
        // a new layout; the matrices are rebuilt for the current view size.
        View[] views = {context.switch_camera, context.settings, context.switch_flash, context.gallery, context.switch_video, context.take_photo};
        for (View view : views) {
            if (view != null)
                view.setRotation(uiRotation);
        }
        preview.getView().requestLayout();
        updateMatrices();
    }

    /**
     * How the device is held (0, 90, 180 or 270 degrees clockwise); the controls turn the other
     * way to stay upright.
     */
    public void setDeviceOrientation(int degrees) {
        deviceOrientation = degrees;
        // Held at 90 gives 270, held at 0 gives 0.
        uiRotation = (360 - degrees) % 360;
        updateUiPlacement();
    }

    public boolean isSwitching() {
        return switching;
    }

    public boolean canSwitchCamera() {
        // Switching needs a second camera and no recording or photo in progress.
        return cameraControllerManager.getNumberOfCameras() > 1 && !videoRecording && !takingPhoto;
    }

    public void switchCamera(int id) {
        if (switching)
            return;
        // openCamera runs within this method, so the flag only blocks a reentrant call while the
        // camera is closed and reopened.
        switching = true;
        cancelTimer();
        closeCamera();
        session.setCameraId(id);
        openCamera();
        switching = false;
    }

    public boolean isPopupOpen() {
        // Always false.
        return false;
    }

    /**
     * The camera page opens no popup of its own, so there is nothing to close.
     */
    public void closePopup() {
    }

    /**
     * The photo is kept: the preview goes on.
     */
    public void onDialogConfirm() {
        startCameraPreview();
    }

    // ---- surface callbacks -------------------------------------------------------------------

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        onSurfaceReady();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // surfaceCreated already sets hasSurface, so a later change of size only rebuilds the
        // matrices.
        if (!hasSurface)
            onSurfaceReady();
        updateMatrices();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first, so nothing restarts the preview until a new surface arrives.
        hasSurface = false;
        stopPreviewNow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        onSurfaceReady();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        updateMatrices();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        hasSurface = false;
        stopPreviewNow();
        // true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * With no camera, openCamera now starts the preview through applySettings, since hasSurface is
     * true; with a camera the preview starts unless a photo is held on screen.
     */
    private void onSurfaceReady() {
        hasSurface = true;
        if (cameraDevice == null)
            openCamera();
        else if (!previewStarted && !pausedAfterPhoto)
            startPreviewNow();
    }

    /**
     * Keeps the preview's aspect ratio inside the space offered.
     */
    public void computeMeasureSpec(int[] spec, int widthSpec, int heightSpec) {
        // With preview 1440x1080 (aspect 1.333) and display orientation 90 the aspect becomes
        // 0.75; offered 1080x2000, 0.54 is below 0.75, so the height becomes 1080 / 0.75 = 1440
        // and the result is exactly 1080x1440. Without a preview size or with a zero size the
        // offered specs are kept.
        spec[0] = widthSpec;
        spec[1] = heightSpec;
        int width = View.MeasureSpec.getSize(widthSpec);
        int height = View.MeasureSpec.getSize(heightSpec);
        if (previewAspect <= 0 || width == 0 || height == 0)
            return;
        double aspect = displayOrientation % 180 != 0 ? 1.0 / previewAspect : previewAspect;
        if ((double) width / height > aspect)
            width = (int) (height * aspect + 0.5);
        else
            height = (int) (width / aspect + 0.5);
        spec[0] = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        spec[1] = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
    }

    /**
     * Mirrors for the front camera, turns by the display orientation, scales 2000 camera units to
     * the view size and moves the origin to the centre. For a back camera at 0 degrees in a
     * 1000x2000 view, camera point (1000, 0) maps to (1000, 1000), the middle of the right edge.
     */
    private void updateMatrices() {
        View view = preview.getView();
        int width = view.getWidth();
        int height = view.getHeight();
        boolean front = cameraDevice != null && cameraDevice.isFrontFacing();
        // Camera coordinates run from -1000 to 1000 across the sensor.
        cameraToPreview.reset();
        cameraToPreview.setScale(front ? -1 : 1, 1);
        cameraToPreview.postRotate(displayOrientation);
        cameraToPreview.postScale(width / 2000.0F, height / 2000.0F);
        cameraToPreview.postTranslate(width / 2.0F, height / 2.0F);
        cameraToPreview.invert(previewToCamera);
    }

    // ---- touch: focus and pinch zoom ---------------------------------------------------------

    public boolean handleTouch(MotionEvent event) {
        // Every event reaches the pinch detector first; all events are consumed.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                multiTouch = false;
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                break;
            case MotionEvent.ACTION_UP:
                // 20 dp of slop, 60 px at density 3; a one-finger touch that moves less than that
                // on both axes counts as a tap.
                float slop = 20 * context.getResources().getDisplayMetrics().density;
                if (!multiTouch && Math.abs(event.getX() - touchX) < slop && Math.abs(event.getY() - touchY) < slop)
                    focusAt(event.getX(), event.getY());
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Focuses and meters on a point of the preview.
     */
    void focusAt(float x, float y) {
        // Only with a running preview.
        if (cameraDevice == null || !previewStarted)
            return;
        // Rebuilt first, as the view size may have changed since the last build.
        updateMatrices();
        float[] point = {x, y};
        previewToCamera.mapPoints(point);
        // Clamping to 900 keeps the 200-unit square inside -1000..1000: cx 950 becomes 900 and the
        // square spans 800..1000.
        int cx = Math.max(-900, Math.min(900, (int) point[0]));
        int cy = Math.max(-900, Math.min(900, (int) point[1]));
        List<Camera.Area> areas = new ArrayList<Camera.Area>();
        areas.add(new Camera.Area(new Rect(cx - 100, cy - 100, cx + 100, cy + 100), 1000));
        // The result tells whether the camera took the areas; without autofocus that alone decides
        // the green circle.
        boolean hasAreas = cameraDevice.setFocusAndMeteringAreas(areas);
        focusX = x;
        focusY = y;
        focusTime = SystemClock.elapsedRealtime();
        if (!cameraDevice.supportsAutoFocus()) {
            // Without autofocus the circle is green if the areas were taken and not shown
            // otherwise.
            focusState = hasAreas ? 2 : 0;
            return;
        }
        focusState = 1;
        // A focus still running is cancelled before the new one starts.
        cameraDevice.cancelAutoFocus();
        cameraDevice.autoFocus(new FocusCallback() {
            @Override
            public void onAutoFocus(final boolean success) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // The result is moved to the main thread; the circle turns green or red
                        // and stays FOCUS_SHOW_TIME from now.
                        focusState = success ? 2 : 3;
                        focusTime = SystemClock.elapsedRealtime();
                    }
                });
            }
        }, false);
    }

    /**
     * Focuses on the centre of the preview (the focus key).
     */
    public void requestAutoFocus() {
        // The centre of the preview view.
        View view = preview.getView();
        focusAt(view.getWidth() / 2.0F, view.getHeight() / 2.0F);
    }

    // ---- flash -------------------------------------------------------------------------------

    /**
     * Stores the flash choice of the current mode and applies it.
     */
    public void setFlashMode(String value) {
        // Stored even without a camera or when unsupported; applied only when the camera lists it.
        session.setFlashValue(value);
        if (cameraDevice != null && contains(settings.supportedFlashModes, value))
            cameraDevice.setFlashValue(value);
    }

    /**
     * Applies a flash value saved earlier (the session's if null) without storing it again.
     */
    public void applyFlashMode(String value) {
        // Nothing is stored, so the session's choice stays as it was.
        if (value == null)
            value = session.getFlashValue();
        if (cameraDevice != null && contains(settings.supportedFlashModes, value))
            cameraDevice.setFlashValue(value);
    }

    public String getCurrentFlashValue() {
        return cameraDevice != null ? cameraDevice.getFlashValue() : null;
    }

    public List<String> getSupportedFlashValues() {
        return settings != null ? choicesOrNull(settings.supportedFlashModes) : null;
    }

    @SuppressWarnings("unchecked")
    private static List<String> choicesOrNull(List list) {
        return list == null || list.size() <= 1 ? null : list;
    }

    // ---- focus -------------------------------------------------------------------------------

    public void setFocusMode(String value) {
        // Without a camera nothing is stored; otherwise the value is stored for the current mode
        // (photo or video) and applied with the fallbacks of applyFocusValue.
        if (value == null || cameraDevice == null)
            return;
        session.setFocusValue(isVideo, value);
        applyFocusValue(value);
    }

    public boolean supportsFocus() {
        // Needs more than one focus mode.
        return settings != null && settings.supportedFocusModes != null && settings.supportedFocusModes.size() > 1;
    }

    public List<String> getSupportedFocusValues() {
        return settings != null ? choicesOrNull(settings.supportedFocusModes) : null;
    }

    public String getCurrentFocusValue() {
        return cameraDevice != null ? cameraDevice.getFocusValue() : null;
    }

    public float getMinimumFocusDistance() {
        return settings != null ? settings.minFocusDistance : 0.0F;
    }

    /**
     * Manual focus distance in dioptres (0 is infinity).
     */
    public void setFocusDistance(float distance) {
        if (cameraDevice != null)
            cameraDevice.setFocusDistance(distance);
    }

    // ---- zoom --------------------------------------------------------------------------------

    public boolean isZoomSupported() {
        return settings != null && settings.zoomSupported;
    }

    public int getMaxZoom() {
        return settings != null ? settings.maxZoom : 0;
    }

    public void zoomTo(int zoom) {
        if (cameraDevice == null || !isZoomSupported())
            return;
        // Clamped to 0..max: 120 with a maximum of 99 becomes 99, and -5 becomes 0.
        cameraDevice.setZoom(Math.max(0, Math.min(getMaxZoom(), zoom)));
    }

    public void setZoom(float zoom) {
        zoomTo(Math.round(zoom));
    }

    /**
     * Multiplies the zoom ratio by a factor, the ratio running evenly from 1 at index 0 to
     * the camera's maximum ratio at the last index.
     */
    public void setZoomFactor(float factor) {
        if (cameraDevice != null)
            zoomBy(cameraDevice.getZoom(), factor);
    }

    /**
     * With maxZoom 99 and ratio 4.0 each step adds (4 - 1) / 99 = 0.0303; index 33 is ratio 2.0, a
     * pinch factor of 1.5 makes it 3.0, and (3.0 - 1) / 0.0303 rounds to 66. The maximum ratio is
     * at least 1.01, so perStep never becomes 0.
     */
    private void zoomBy(int zoom, float factor) {
        if (cameraDevice == null || !isZoomSupported() || getMaxZoom() <= 0)
            return;
        float maxRatio = Math.max(settings.zoomRatio, 1.01F);
        float perStep = (maxRatio - 1.0F) / getMaxZoom();
        float ratio = (1.0F + zoom * perStep) * factor;
        zoomTo(Math.round((ratio - 1.0F) / perStep));
    }

    // ---- exposure and ISO --------------------------------------------------------------------

    public int getMinimumExposure() {
        return cameraDevice != null ? cameraDevice.getMinimumExposure() : 0;
    }

    public int getMaximumExposure() {
        return cameraDevice != null ? cameraDevice.getMaximumExposure() : 0;
    }

    public boolean supportsExposureCompensation() {
        return cameraDevice != null && cameraDevice.supportsExposureCompensation();
    }

    public void setExposureCompensation(int value) {
        // Clamped to the camera's range, for example 20 becomes 12 when the range is -12..12;
        // without a camera both bounds are 0, so 0 is stored.
        value = Math.max(getMinimumExposure(), Math.min(getMaximumExposure(), value));
        session.setExposureCompensation(value);
        if (cameraDevice != null)
            cameraDevice.setExposureCompensation(value);
    }

    /**
     * The exposure bars: sets the compensation and shows it.
     */
    public void setSliderValue(int value) {
        setExposureCompensation(value);
        // Shows the stored value after clamping, not the value asked for.
        context.tv_exposure.setText(String.valueOf(session.getExposureCompensation()));
    }

    public void toggleExposureLock() {
        // Kept without a camera as well; configure applies it at the next setup, but opening a
        // camera resets it.
        exposureLocked = !exposureLocked;
        if (cameraDevice != null)
            cameraDevice.setAutoExposureLock(exposureLocked);
    }

    public boolean isExposureLocked() {
        return exposureLocked;
    }

    public boolean supportsIsoRange() {
        return cameraDevice != null && cameraDevice.supportsIsoRange();
    }

    public int getMinimumIso() {
        return cameraDevice != null ? cameraDevice.getMinimumIso() : 0;
    }

    public int getMaximumIso() {
        return cameraDevice != null ? cameraDevice.getMaximumIso() : 0;
    }

    public List<String> getSupportedIsos() {
        return cameraDevice != null ? choicesOrNull(cameraDevice.getSupportedIsos()) : null;
    }

    public List<String> getSupportedWhiteBalances() {
        return settings != null ? choicesOrNull(settings.supportedWhiteBalances) : null;
    }

    public List<String> getSupportedSceneModes() {
        return settings != null ? choicesOrNull(settings.supportedSceneModes) : null;
    }

    public List<Size> getSupportedPreviewSizes() {
        return settings != null ? sizes(settings.supportedPreviewSizes) : null;
    }

    public List<Size> getSupportedPictureSizes() {
        return settings != null ? sizes(settings.supportedPictureSizes) : null;
    }

    public boolean supportsVideoStabilization() {
        return settings != null && settings.videoStabilization;
    }

    public boolean supportsExpoBracketing() {
        return cameraDevice != null && cameraDevice.supportsExpoBracketing();
    }

    /**
     * Called after the mode toggle stored the photo mode (STD, HDR, DRO or EXPO); the next preview
     * restart applies it. HDR and expo bracketing need bracketing support.
     */
    public void switchPhotoMode(Object unused, String mode) {
        // Nothing is restarted here; the mode's name is shown, or the unsupported message for HDR
        // and EXPO on a camera without bracketing. With no camera the support check is skipped.
        if (mode == null)
            return;
        if (("HDR".equals(mode) || "EXPO".equals(mode)) && cameraDevice != null && !cameraDevice.supportsExpoBracketing()) {
            showMessage(null, R.string.photo_mode_not_supported);
            return;
        }
        showMessage(null, mode);
    }

    // ---- photos ------------------------------------------------------------------------------

    public boolean isOnTimer() {
        return onTimer;
    }

    /**
     * The shutter. In photo mode it takes the photo(s) after the timer; in video mode it starts or
     * stops recording. segment (the pause button, before Android 7) ends the running segment or
     * starts the next one.
     */
    public void takePicturePressed(boolean segment) {
        if (cameraDevice == null) {
            // With no camera the shutter is made clickable again and nothing else happens.
            context.take_photo.setClickable(true);
            return;
        }
        if (segment) {
            // The segment button ends a running segment or starts the next one from a segment
            // pause; otherwise it does nothing.
            if (videoRecording)
                endSegment();
            else if (segmentPaused)
                startVideo(true);
            return;
        }
        if (onTimer) {
            // A press during the countdown cancels it.
            cancelTimer();
            context.take_photo.setClickable(true);
            return;
        }
        if (isVideo) {
            // Also stops a recording paused between segments.
            if (videoRecording || segmentPaused)
                stopVideo(false, false);
            else
                startTimer(new Runnable() {
                    @Override
                    public void run() {
                        startVideo(false);
                    }
                });
            return;
        }
        // Presses during a running shot are ignored.
        if (takingPhoto)
            return;
        startTimer(new Runnable() {
            @Override
            public void run() {
                // The burst count is read when the countdown ends, not when the shutter was
                // pressed.
                remainingPhotos = session.getBurstCount();
                takeOnePhoto();
            }
        });
    }

    /**
     * Zero or fewer seconds run the action at once. The shutter is made clickable so a second
     * press can cancel, and the first tick is posted at once, so the first beep comes straight
     * away.
     */
    private void startTimer(Runnable action) {
        int seconds = session.getTimerSeconds();
        if (seconds <= 0) {
            action.run();
            return;
        }
        onTimer = true;
        timerAction = action;
        timerEnd = SystemClock.elapsedRealtime() + seconds * 1000L;
        context.take_photo.setClickable(true);
        handler.post(timerTick);
    }

    /**
     * Each tick reposts itself for the next whole second of time left: from 2350 ms it waits 350
     * ms, then 1000 ms at 2000 and 1000 at 1000, and the action runs at 0. The high beep is for
     * the last second.
     */
    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            if (!onTimer)
                return;
            long remaining = timerEnd - SystemClock.elapsedRealtime();
            if (remaining <= 0) {
                onTimer = false;
                // The action is taken out of the field before it runs.
                Runnable action = timerAction;
                timerAction = null;
                action.run();
                return;
            }
            if (session.isTimerBeepEnabled())
                session.playSound(remaining <= 1000 ? R.raw.beep_hi : R.raw.beep);
            handler.postDelayed(this, (remaining - 1) % 1000 + 1);
        }
    };

    private void cancelTimer() {
        if (!onTimer)
            return;
        onTimer = false;
        timerAction = null;
        // Removes a tick already posted, so the countdown stops at once.
        handler.removeCallbacks(timerTick);
    }

    /**
     * Seconds left on the timer, rounded up.
     */
    private int timerSecondsLeft() {
        // 2350 ms gives (2350 + 999) / 1000 = 3; a time already past gives 0.
        return (int) ((Math.max(0, timerEnd - SystemClock.elapsedRealtime()) + 999) / 1000);
    }

    private void takeOnePhoto() {
        if (cameraDevice == null) {
            context.take_photo.setClickable(true);
            return;
        }
        takingPhoto = true;
        // Computed for each shot, so each shot of a burst follows how the device is held at that
        // moment.
        captureRotation = computeCaptureRotation();
        final PhotoCallback callback = new PhotoCallback();
        cameraDevice.enableShutterSound(session.isShutterSoundEnabled());
        // One object receives both the picture data and the completion calls.
        cameraDevice.takePicture(callback, callback);
    }

    /**
     * Receives one capture: the JPEG (or the bracketed burst) goes to the session to be processed
     * and saved; completion or failure ends the shot.
     */
    private final class PhotoCallback implements PictureListener, DoneListener {
        /**
         * The first of onComplete, onFailed and onDone decides the outcome; later calls are
         * ignored, as the flag is read and set on the main thread.
         */
        private boolean finished;

        @Override
        public void onDngImage(DngCreator dngCreator, Image image) {
            // Raw images are closed without being saved.
            image.close();
        }

        @Override
        public void onJpegImage(final byte[] data) {
            // Read when the data arrives, so it belongs to this shot before the next shot of a
            // burst changes the field.
            final int rotation = captureRotation;
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    session.onJpeg(data, rotation);
                }
            });
        }

        @Override
        public void onBurstImages(final List images) {
            final int rotation = captureRotation;
            runOnMain(new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public void run() {
                    session.onBurst((List<byte[]>) images, rotation);
                }
            });
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onComplete() {
            finish(true);
        }

        @Override
        public void onFailed() {
            finish(false);
        }

        @Override
        public void onDone() {
            // Counts as a failure unless onComplete came first.
            finish(false);
        }

        private void finish(final boolean success) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (finished)
                        return;
                    finished = true;
                    onPhotoFinished(success);
                }
            });
        }
    }

    /**
     * A failure ends the burst. With a burst of 3, the first success leaves 2 and the second
     * leaves 1, each restarting the preview and taking the next shot; the third leaves 0 and ends
     * the burst.
     */
    private void onPhotoFinished(boolean success) {
        takingPhoto = false;
        if (!success) {
            showMessage(null, R.string.failed_to_take_picture);
            remainingPhotos = 0;
        }
        if (cameraDevice == null) {
            context.take_photo.setClickable(true);
            return;
        }
        // The old camera API stops the preview for each picture.
        previewStarted = false;
        if (success && --remainingPhotos > 0) {
            restartAfterPhoto();
            takeOnePhoto();
            return;
        }
        // On success with the pause-preview setting the preview stays stopped with the photo held
        // until startCameraPreview; after a failure the preview always restarts.
        if (success && session.isPausePreviewEnabled())
            pausedAfterPhoto = true;
        else
            restartAfterPhoto();
        context.take_photo.setClickable(true);
    }

    /**
     * A failure is only logged; previewStarted stays false, so a later startPreviewNow can try
     * again.
     */
    private void restartAfterPhoto() {
        try {
            cameraDevice.startPreview();
            previewStarted = true;
            if (session.isFaceDetectionEnabled())
                cameraDevice.startFaceDetection();
        } catch (CameraControllerException e) {
            Log.e(TAG, "failed to restart preview", e);
        }
    }

    // ---- video -------------------------------------------------------------------------------

    public boolean isVideo() {
        return isVideo;
    }

    public boolean isVideoRecording() {
        return videoRecording;
    }

    public boolean isVideoRecordingPaused() {
        return videoRecordingPaused;
    }

    /**
     * Photo mode to video mode or back; the camera is set up again for the new mode.
     */
    public void switchVideo(boolean duringStartup, boolean savePref) {
        // The timer is cancelled and any recording stopped before the mode flips.
        cancelTimer();
        if (videoRecording || segmentPaused)
            stopVideo(false, false);
        isVideo = !isVideo;
        if (savePref)
            session.setVideoPref(isVideo);
        // During startup only the flag (and maybe the stored preference) changes; otherwise the
        // camera is set up again for the new mode.
        if (cameraDevice != null && !duringStartup)
            setupCamera(false);
    }

    public VideoQualityHandler getVideoQualityHandler() {
        return videoQualityHandler;
    }

    /**
     * The recording profile of the chosen quality, or the camera's high quality profile.
     */
    public CamcorderProfile getCamcorderProfile() {
        int id = session.getCameraId();
        String quality = videoQualityHandler.getCurrentVideoQuality();
        CamcorderProfile profile = null;
        // The stored quality is a number string passed to CamcorderProfile.get.
        if (quality != null)
            profile = CamcorderProfile.get(id, Integer.parseInt(quality));
        // Without a chosen quality the camera's QUALITY_HIGH is used if it has one; otherwise the
        // result is null.
        if (profile == null && CamcorderProfile.hasProfile(id, CamcorderProfile.QUALITY_HIGH))
            profile = CamcorderProfile.get(id, CamcorderProfile.QUALITY_HIGH);
        return profile;
    }

    public String getCamcorderProfileDescription(String quality) {
        CamcorderProfile profile = CamcorderProfile.get(session.getCameraId(), Integer.parseInt(quality));
        if (profile == null)
            return quality;
        // 1920x1080 gives "Full HD 1920x1080", 640x480 gives "SD 640x480", and 320x240 only
        // "320x240".
        String name = profile.videoFrameHeight >= 2160 ? "4K UHD " : profile.videoFrameHeight >= 1080 ? "Full HD "
                : profile.videoFrameHeight >= 720 ? "HD " : profile.videoFrameHeight >= 480 ? "SD " : "";
        return name + profile.videoFrameWidth + "x" + profile.videoFrameHeight;
    }

    /**
     * Starts recording into a new file of the camera folder, or (continuing) the next segment of a
     * recording paused before Android 7.
     */
    private void startVideo(boolean continuing) {
        // The MediaRecorder calls follow the order its state machine requires: sources, then
        // format and encoders, then the output file, prepare and start.
        if (cameraDevice == null)
            return;
        CamcorderProfile profile = getCamcorderProfile();
        if (profile == null) {
            showMessage(null, R.string.failed_to_record_video);
            context.take_photo.setClickable(true);
            return;
        }
        MediaRecorder mediaRecorder = new MediaRecorder();
        File file = null;
        try {
            cameraDevice.initVideoRecorder(mediaRecorder);
            // Without the audio permission it is requested and this recording goes on without
            // sound.
            boolean audio = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            if (audio)
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            else
                session.requestAudioPermission();
            // A camera2 back end feeds the recorder through a surface, the old API through the
            // camera itself.
            mediaRecorder.setVideoSource(usingCamera2 ? MediaRecorder.VideoSource.SURFACE : MediaRecorder.VideoSource.CAMERA);
            if (audio) {
                // setProfile also sets the audio encoding, which needs an audio source, so without
                // audio only its video fields are copied one by one.
                mediaRecorder.setProfile(profile);
            } else {
                mediaRecorder.setOutputFormat(profile.fileFormat);
                mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
                mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
                mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
                mediaRecorder.setVideoEncoder(profile.videoCodec);
            }
            file = session.createVideoFile();
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            // The same rotation as photos, so a player turns the video upright.
            mediaRecorder.setOrientationHint(computeCaptureRotation());
            preview.attachToRecorder(mediaRecorder);
            mediaRecorder.prepare();
            cameraDevice.prepareVideoRecorder(mediaRecorder);
            mediaRecorder.start();
        } catch (IOException | RuntimeException | CameraControllerException e) {
            Log.e(TAG, "failed to start recording", e);
            mediaRecorder.reset();
            mediaRecorder.release();
            if (file != null)
                file.delete();
            reconnect();
            showMessage(null, R.string.failed_to_record_video);
            context.take_photo.setClickable(true);
            return;
        }
        recorder = mediaRecorder;
        videoFile = file;
        videoRecording = true;
        videoRecordingPaused = false;
        segmentPaused = false;
        videoStopped = false;
        // A continuing segment keeps videoStartTime and videoAccumulated, so the time shown counts
        // on: after a first 10 s segment the next one starts from 00:10.
        long now = SystemClock.elapsedRealtime();
        segmentStart = now;
        if (!continuing) {
            videoAccumulated = 0;
            videoStartTime = now;
        }
        // Each recorded file's path is added; the holder is created on first use.
        if (context.videoSegments == null)
            context.videoSegments = new FileListHolder();
        context.videoSegments.items.add(file.getAbsolutePath());
        session.startSubtitles();
        startRecordingTimer(videoStartTime);
        context.take_photo.setClickable(true);
    }

    /**
     * Ends the running segment (pause before Android 7); resuming starts the next one.
     */
    private void endSegment() {
        // The recorder is stopped and released, and this segment's length is added to the recorded
        // time.
        stopRecorder();
        videoAccumulated += SystemClock.elapsedRealtime() - segmentStart;
        videoRecording = false;
        segmentPaused = true;
        session.stopSubtitles();
    }

    /**
     * Pauses or resumes the recording in place (Android 7 and later).
     */
    public void pauseVideo() {
        // Pausing after 5 s adds 5000 ms; resuming sets segmentStart to now, so the paused time is
        // left out. A failure is logged and the flags stay as they were.
        if (!videoRecording || recorder == null)
            return;
        long now = SystemClock.elapsedRealtime();
        try {
            if (videoRecordingPaused) {
                recorder.resume();
                segmentStart = now;
                videoRecordingPaused = false;
            } else {
                recorder.pause();
                videoAccumulated += now - segmentStart;
                videoRecordingPaused = true;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "pause/resume failed", e);
        }
    }

    public void stopVideo() {
        stopVideo(false, false);
    }

    /**
     * Stops the recording (or the timer before it). The finished file is scanned on Android 7 and
     * later; segments of older versions are joined by VideoMergeTask when video mode is left.
     */
    public void stopVideo(boolean fromError, boolean unused) {
        // A running countdown is cancelled instead; no recording has started.
        if (onTimer) {
            cancelTimer();
            context.take_photo.setClickable(true);
            return;
        }
        if (!videoRecording && !segmentPaused)
            return;
        // stopRecorder runs while videoRecording is still true, and the flags are cleared
        // afterwards.
        if (videoRecording)
            stopRecorder();
        // Time is added only for a running stretch; a pause in place or between segments has
        // already added its own.
        if (videoRecording && !videoRecordingPaused)
            videoAccumulated += SystemClock.elapsedRealtime() - segmentStart;
        videoRecording = false;
        videoRecordingPaused = false;
        segmentPaused = false;
        session.stopSubtitles();
        // The time display stops updating and keeps its last text.
        handler.removeCallbacks(videoTimeUpdater);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && videoFile != null && videoFile.exists())
            session.mediaScanner.scanFile(videoFile, false, true, true);
        if (fromError)
            showMessage(null, R.string.failed_to_record_video);
        context.take_photo.setClickable(true);
    }

    /**
     * stop throws when nothing was recorded; the file is then deleted only if it is empty. The
     * recorder is reset and released either way, and the camera reconnected.
     */
    private void stopRecorder() {
        if (recorder == null)
            return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any frame was written: the file holds nothing.
            Log.e(TAG, "recorder stop failed", e);
            if (videoFile != null && videoFile.length() == 0)
                videoFile.delete();
        }
        recorder.reset();
        recorder.release();
        recorder = null;
        reconnect();
    }

    /**
     * The back end takes the camera back after the recorder, and a stopped preview restarts when
     * there is a surface; failures are only logged.
     */
    private void reconnect() {
        if (cameraDevice == null)
            return;
        try {
            cameraDevice.reconnect();
            if (!previewStarted && hasSurface)
                startPreviewNow();
        } catch (CameraControllerException e) {
            Log.e(TAG, "reconnect failed", e);
        }
    }

    /**
     * Milliseconds recorded so far, pauses left out.
     */
    public long getVideoTime() {
        // With 12000 ms accumulated and a running stretch begun 3500 ms ago this gives 15500.
        long time = videoAccumulated;
        if (videoRecording && !videoRecordingPaused)
            time += SystemClock.elapsedRealtime() - segmentStart;
        return time;
    }

    /**
     * Shows the recording time in tv_video_time until the recording ends.
     */
    public void startRecordingTimer(long startTime) {
        videoStartTime = startTime;
        // Removes any earlier updater, so only one chain runs, then shows the time at once.
        handler.removeCallbacks(videoTimeUpdater);
        videoTimeUpdater.run();
    }

    private final Runnable videoTimeUpdater = new Runnable() {
        @Override
        public void run() {
            // 15500 ms gives "00:15"; minutes are not wrapped into hours, so 3725 s gives "62:05".
            long seconds = getVideoTime() / 1000;
            context.tv_video_time.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            // Repeats every 500 ms while recording or paused between segments; stopVideo removes
            // it.
            if (videoRecording || segmentPaused)
                handler.postDelayed(this, 500L);
        }
    };

    /**
     * Free megabytes where the camera saves.
     */
    public long getFreeSpace() {
        return context.getAvailableSpaceMb();
    }

    // ---- sensors -----------------------------------------------------------------------------

    public void handleAccelerometer(SensorEvent event) {
        // The first reading seeds the filter.
        if (gravity == null)
            gravity = event.values.clone();
        // Low-pass filter: each new reading counts for a fifth, smoothing out shaking.
        for (int i = 0; i < 3; i++)
            gravity[i] = 0.8F * gravity[i] + 0.2F * event.values[i];
        // Upright portrait, gravity (0, 9.8) gives 0; held at 90 with gravity (9.8, 0), atan2
        // gives -90, which the device orientation below brings to 0.
        double angle = Math.toDegrees(Math.atan2(-gravity[0], gravity[1]));
        // Relative to how the device is held: 0 when the held edge is level.
        angle += deviceOrientation;
        // Kept within -180..180: 170 plus 270 is 440, which becomes 80.
        while (angle < -180)
            angle += 360;
        while (angle > 180)
            angle -= 360;
        levelAngle = angle;
        hasLevelAngle = true;
        updateGeoDirection();
    }

    /**
     * Receives the magnetic field sensor.
     */
    public void handleMagneticField(SensorEvent event) {
        geomagnetic = event.values.clone();
        updateGeoDirection();
    }

    /**
     * getRotationMatrix returns false when the readings give no usable matrix, and the last
     * direction is then kept; orientation[0] is the azimuth in radians.
     */
    private void updateGeoDirection() {
        if (gravity == null || geomagnetic == null)
            return;
        float[] rotation = new float[9];
        if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic))
            return;
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);
        geoDirection = orientation[0];
        // Upright, the camera faces along the lens axis (-Z), not the top edge.
        if (Math.abs(rotation[8]) < 0.7F)
            geoDirection = Math.atan2(-rotation[2], -rotation[5]);
        hasGeoDirection = true;
    }

    public boolean hasLevelAngle() {
        return hasLevelAngle;
    }

    /**
     * The level angle in degrees, before the calibration of the settings is taken off.
     */
    public double getLevelAngle() {
        return levelAngle;
    }

    public boolean hasGeoDirection() {
        return hasGeoDirection;
    }

    /**
     * Compass direction of the camera in radians.
     */
    public double getGeoDirection() {
        return geoDirection;
    }

    /**
     * Reads the settings the overlays use again (the level calibration).
     */
    public void updateSettings() {
        calibrationAngle = session.getCalibrationAngle();
    }

    // ---- drawing -----------------------------------------------------------------------------

    public boolean useSlowRefresh() {
        // True when nothing moving is shown: no countdown, focus circle or faces.
        return !onTimer && focusState == 0 && faces == null;
    }

    /**
     * Clears what the overlays show for the moment: faces and the focus indicator.
     */
    public void reset() {
        faces = null;
        focusState = 0;
    }

    /**
     * Layers in order: grid at thirds, faces, focus circle, level line, then compass and countdown
     * text turned by uiRotation.
     */
    public void draw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        float density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        if (!"preference_grid_none".equals(AppPreferences.getInstance().getGrid())) {
            paint.setColor(0x80FFFFFF);
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(width * i / 3.0F, 0, width * i / 3.0F, height, paint);
                canvas.drawLine(0, height * i / 3.0F, width, height * i / 3.0F, paint);
            }
        }
        FaceInfo[] detected = faces;
        if (detected != null && session.isFaceDetectionEnabled()) {
            // Face rectangles are in camera coordinates, so the matrices are rebuilt for the
            // current view first.
            updateMatrices();
            paint.setColor(Color.YELLOW);
            for (FaceInfo face : detected) {
                rectF.set(face.rect);
                cameraToPreview.mapRect(rectF);
                canvas.drawRect(rectF, paint);
            }
        }
        if (focusState != 0) {
            long age = SystemClock.elapsedRealtime() - focusTime;
            if (focusState == 1 || age < FOCUS_SHOW_TIME) {
                paint.setColor(focusState == 1 ? Color.WHITE : focusState == 2 ? Color.GREEN : Color.RED);
                canvas.drawCircle(focusX, focusY, 30 * density, paint);
            } else {
                // The circle is cleared here once it has aged past FOCUS_SHOW_TIME after focusing
                // ended.
                focusState = 0;
            }
        }
        if (hasLevelAngle) {
            // A level of 3.5 with a calibration of 2.0 gives 1.5, drawn white; within 1 degree the
            // line turns green.
            double angle = levelAngle - calibrationAngle;
            float half = Math.min(width, height) / 4.0F;
            paint.setColor(Math.abs(angle) < 1.0 ? Color.GREEN : Color.WHITE);
            canvas.save();
            // Turned by minus the angle, so the line stays level with the ground.
            canvas.rotate((float) -angle, width / 2.0F, height / 2.0F);
            canvas.drawLine(width / 2.0F - half, height / 2.0F, width / 2.0F + half, height / 2.0F, paint);
            canvas.restore();
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        canvas.save();
        // The text is turned with the controls so it reads upright however the device is held.
        canvas.rotate(uiRotation, width / 2.0F, height / 2.0F);
        if (hasGeoDirection) {
            paint.setTextSize(14 * density);
            // Radians to whole degrees in 0..359: -pi/2 gives -90 + 360 = 270.
            int degrees = (int) Math.round((Math.toDegrees(geoDirection) + 360) % 360);
            canvas.drawText(degrees + "\u00B0", width / 2.0F, 80 * density, paint);
        }
        if (onTimer) {
            paint.setTextSize(64 * density);
            canvas.drawText(String.valueOf(timerSecondsLeft()), width / 2.0F, height / 2.0F, paint);
        }
        canvas.restore();
        refreshRequested = false;
    }

    // ---- messages ----------------------------------------------------------------------------

    public void showMessage(final MessageBox box, final int resId) {
        // The string resource is looked up on the main thread as well.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                showMessage(box, context.getString(resId));
            }
        });
    }

    /**
     * Shows the text over the preview for a while. A new message in the same box replaces the
     * one it still shows; a null box is the shared one.
     */
    void showMessage(MessageBox box, String text) {
        final MessageBox target = box != null ? box : defaultMessageBox;
        // A removal still pending is cancelled, so the message stays MESSAGE_TIME from this call.
        if (target.remover != null)
            handler.removeCallbacks(target.remover);
        // An overlay the box still shows is reused with the new text; otherwise a new one is added
        // over the preview.
        if (target.view instanceof MessageOverlay) {
            ((MessageOverlay) target.view).setText(text);
            target.view.invalidate();
        } else {
            MessageOverlay overlay = new MessageOverlay(this, text, context);
            parent.addView(overlay, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            target.view = overlay;
        }
        // Removes the overlay and clears both fields of the box, so the next message adds a new
        // overlay.
        target.remover = new Runnable() {
            @Override
            public void run() {
                if (target.view != null)
                    parent.removeView(target.view);
                target.view = null;
                target.remover = null;
            }
        };
        handler.postDelayed(target.remover, MESSAGE_TIME);
    }
}
