/*
 * Tests for the camera2 back end on a simulated device. setUp describes the camera and registers
 * it as camera "0", and open() creates the controller on that id, gives it a fresh preview texture
 * and starts the preview. Each test then calls setters or capture methods and inspects the capture
 * request builders or the Recorder. Work the controller posts to its handler is awaited with sync.
 * Images are fed in by queuing a FakeImage in the shadowed ImageReader and posting the reader's
 * listener on that handler, so images arrive in the order the test chooses. Capture results are
 * injected straight into the controller's capture callback. Three tests launch MainActivity
 * instead and drive it by touch.
 */
package net.sourceforge.ixvenex.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.util.Range;
import android.util.Rational;
import android.view.View;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.CameraFixture;
import net.sourceforge.ixvenex.Finger;
import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.fragment.PreferenceFragment;
import net.sourceforge.ixvenex.fragment.PreferenceFragmentTest;
import net.sourceforge.ixvenex.myview.BubbleSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The camera2 back end on a FULL camera2 device registered with the host's camera manager. The
 * host delivers no images, so the tests hand images to the readers' handlers as the camera would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraController2Test.ShadowQueuedImageReader.class)
public class CameraController2Test {
    /**
     * Reuses the fake listener from the camera1 tests. JUnit makes a new test instance per test,
     * so every count starts at zero.
     */
    private final CameraController1Test.Recorder recorder = new CameraController1Test.Recorder();
    private Context context;
    private CameraController2 controller;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics c = Shadow.extract(characteristics);
        // A FULL hardware level with manual-sensor and RAW capabilities. The tests below rely on
        // manual exposure, a focus distance and a RAW reader.
        c.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        c.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        // The map takes the HAL formats: 0x21 = BLOB (JPEG), 0x20 = RAW16 (RAW_SENSOR).
        c.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21, new android.util.Size(4000, 3000))
                .addOutputSize(0x21, new android.util.Size(1920, 1080))
                .addOutputSize(0x20, new android.util.Size(4000, 3000))
                .addOutputSize(new android.util.Size(1440, 1080))
                .addOutputSize(new android.util.Size(1920, 1080)).build());
        c.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[] {CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE,
                CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR, CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_RAW});
        // Limits of -12..12 in steps of 1/6 allow at most 2 EV either way. A request for 30 ends
        // up as the limit, 12.
        c.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
        c.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new Rational(1, 6));
        c.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(50, 3200));
        // Exposure times are in nanoseconds: here from 100 microseconds to one second.
        c.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, new Range<>(100000L, 1000000000L));
        // The active array is the frame that zoom crops. At the 4.0 maximum zoom, the crop is a
        // quarter of 4000x3000 in each direction, centred.
        c.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        c.set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE, CameraMetadata.SENSOR_INFO_TIMESTAMP_SOURCE_UNKNOWN);
        c.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4.0f);
        c.set(CameraCharacteristics.REQUEST_AVAILABLE_CHARACTERISTICS_KEYS, new int[0]);
        // A minimum focus distance of 10 diopters caps manual focus, so asking for 20 yields 10.
        c.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10.0f);
        c.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {0, 1, 2, 3, 4});
        c.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        c.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, new int[] {1, 2, 3, 4, 5, 6, 7, 8});
        c.set(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES, new int[] {CameraMetadata.CONTROL_SCENE_MODE_NIGHT, CameraMetadata.CONTROL_SCENE_MODE_SPORTS});
        // Registering the characteristics under id "0" lets both open() and MainActivity find the
        // camera through CameraManager.
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        // The image queue is static, so it is emptied before each test to drop images a previous
        // test queued but never consumed.
        ShadowQueuedImageReader.images.clear();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.release();
        }
    }

    private void open() throws CameraControllerException {
        controller = new CameraController2(context, 0, recorder);
        // A camera2 preview needs an output surface, so the texture is set before startPreview.
        controller.setPreviewTexture(new SurfaceTexture(false));
        controller.startPreview();
    }

    private static void idle(long ms) {
        // Moves the main looper's clock. The fake-flash test uses it to let the precapture wait
        // run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void sync() throws InterruptedException {
        // Posts a latch to the controller's handler and waits for it, so everything posted earlier
        // has run when sync returns. The wait blocks this thread, so it can only succeed if the
        // handler runs on another thread. The 10-second limit turns a stuck handler into a failed
        // assertion instead of a hang.
        CountDownLatch latch = new CountDownLatch(1);
        controller.handler.post(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    private void deliverJpeg(byte... data) throws InterruptedException {
        // The shadowed acquireNextImage hands out this queued image. The handler's
        // onImageAvailable therefore receives exactly the bytes given here.
        ShadowQueuedImageReader.images.add(new FakeImage(data));
        ImageReader reader = controller.imageReader;
        controller.handler.post(() -> new ImageAvailableHandler(controller).onImageAvailable(reader));
        sync();
    }

    private void deliverRaw() throws InterruptedException {
        ShadowQueuedImageReader.images.add(new FakeImage((byte) 0));
        ImageReader reader = controller.rawImageReader;
        // The RAW reader's listener cannot be reached through the public API. It is read from the
        // field where ImageReader stores it, and then called on the handler as the camera would.
        ImageReader.OnImageAvailableListener listener = ReflectionHelpers.getField(reader, "mListener");
        controller.handler.post(() -> listener.onImageAvailable(reader));
        sync();
    }

    private CaptureRequest stillRequest() throws Exception {
        // No capture results reach the callback on the host, so the tests build a still-capture
        // request from the live device to pass to it.
        CaptureRequest.Builder builder = controller.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
        builder.setTag("still");
        return builder.build();
    }

    private void completeStillCapture() throws Exception {
        // Reports a finished still capture with a sensor timestamp of 1000 and ISO 200. The RAW
        // cases call this before delivering their images.
        controller.captureCallback.onCaptureCompleted(controller.captureSession, stillRequest(), TotalCaptureResultBuilder.newBuilder()
                .set(CaptureResult.SENSOR_TIMESTAMP, 1000L).set(CaptureResult.SENSOR_SENSITIVITY, 200).build());
    }

    @Test
    public void mainActivityOpensCamera2WithRepeatingPreview() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainActivity> activityController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = activityController.get();
        idle(500);
        CameraBackend device = activity.cameraController.cameraDevice;
        assertTrue(device instanceof CameraController2);
        CameraController2 camera2 = (CameraController2) device;
        assertNotNull(camera2.captureSession);
        assertTrue(camera2.previewBuilder.build().getTargets().contains(camera2.previewSurface));
        activityController.pause();
        assertNull(camera2.cameraDevice);
    }

    @Test
    public void settingsChooseManualFocusAndItsBarSetsTheDistance() {
        MainActivity activity = CameraFixture.start(null, Manifest.permission.CAMERA).get();
        Finger.tap(activity.settings);
        idle(500);
        PreferenceFragment settings = (PreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.prefs_container);
        PreferenceFragmentTest.tapRow(settings, "focus_value_0");
        // The row is found through the preference's own index for the value, so the test follows
        // any reordering of the list.
        int manual = ((ListPreference) settings.findPreference("focus_value_0")).findIndexOfValue("focus_mode_manual2");
        Finger.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getChildAt(manual));
        idle(500);
        activity.onBackPressed();
        idle(500);
        View bar = activity.findViewById(R.id.focus_seekbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // The swipe runs along the bar's vertical centre, from one pixel inside its left edge to
        // its middle, in window coordinates. The resulting focus distance must be above zero.
        Finger.swipe(bar, at[0] + 1, at[1] + bar.getHeight() / 2, at[0] + bar.getWidth() / 2, at[1] + bar.getHeight() / 2);
        assertTrue(activity.cameraController.cameraDevice.getFocusDistance() > 0);
    }

    @Test
    public void isoPanelPicksManualForAStoredIsoTheCameraLacks() {
        // The value is stored before launch so the activity finds it when it starts.
        CameraFixture.prefs().edit().putString("preference_iso", "1000").commit();
        MainActivity activity = CameraFixture.start(null, Manifest.permission.CAMERA).get();
        // Page 0 holds the left fragment, whose professional switch opens the panel containing the
        // ISO control.
        activity.viewPager.setCurrentItem(0, false);
        idle(300);
        Finger.tap(activity.leftFragment.cb_professional);
        idle(300);
        Finger.tap(activity.findViewById(R.id.ll_iso));
        idle(300);
        // auto, m, 50, 100, ..: not the 100 entry that "1000" contains
        assertEquals(1, ((BubbleSeekBar) activity.findViewById(R.id.sb_iso)).getProgress());
    }

    @Test
    public void settingsBuildTheirCaptureRequests() throws Exception {
        open();
        // Every assertion reads this same preview builder, so each setter is checked by what it
        // wrote into the repeating request.
        CaptureRequest.Builder b = controller.previewBuilder;
        controller.setFlashValue("flash_on");
        assertEquals(CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH, (int) b.get(CaptureRequest.CONTROL_AE_MODE));
        controller.setFlashValue("flash_torch");
        assertEquals(CameraMetadata.FLASH_MODE_TORCH, (int) b.get(CaptureRequest.FLASH_MODE));
        // 30 is past the range, yet the call still returns true and the request carries the limit,
        // 12.
        assertTrue(controller.setExposureCompensation(30));
        assertEquals(12, (int) b.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
        assertEquals("daylight", controller.setWhiteBalance("daylight").selected);
        assertEquals(CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT, (int) b.get(CaptureRequest.CONTROL_AWB_MODE));
        assertEquals("night", controller.setSceneMode("night").selected);
        assertEquals(CameraMetadata.CONTROL_SCENE_MODE_NIGHT, (int) b.get(CaptureRequest.CONTROL_SCENE_MODE));
        // A scene mode also switches CONTROL_MODE to use the scene.
        assertEquals(CameraMetadata.CONTROL_MODE_USE_SCENE_MODE, (int) b.get(CaptureRequest.CONTROL_MODE));
        controller.setZoom(controller.getCameraSettings().maxZoom);
        // At maxZoom 4 the crop is 4000/4 by 3000/4, or 1000x750, centred. Its left edge is (4000
        // - 1000) / 2 = 1500 and its top edge is (3000 - 750) / 2 = 1125.
        assertEquals(new Rect(1500, 1125, 2500, 1875), b.get(CaptureRequest.SCALER_CROP_REGION));
        controller.setFocusValue("focus_mode_manual2");
        controller.setFocusDistance(20.0f);
        // Manual focus turns autofocus off. The 20 diopters asked for exceed the minimum focus
        // distance of 10, so 10 is written.
        assertEquals(CameraMetadata.CONTROL_AF_MODE_OFF, (int) b.get(CaptureRequest.CONTROL_AF_MODE));
        assertEquals(10.0f, b.get(CaptureRequest.LENS_FOCUS_DISTANCE), 0.0f);
        assertEquals("400", controller.setIsoMode("400").selected);
        controller.setExposureTime(5000000L);
        // An ISO together with an exposure time turns auto exposure off, and both values are
        // written as given.
        assertEquals(CameraMetadata.CONTROL_AE_MODE_OFF, (int) b.get(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(400, (int) b.get(CaptureRequest.SENSOR_SENSITIVITY));
        assertEquals(5000000L, (long) b.get(CaptureRequest.SENSOR_EXPOSURE_TIME));
    }

    @Test
    public void fakeFlashPreferenceMetersAndShootsWithTorch() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("preference_camera2_fake_flash", true).commit();
        open();
        controller.setFlashValue("flash_on");
        CaptureRequest.Builder b = controller.previewBuilder;
        assertEquals(CameraMetadata.CONTROL_AE_MODE_ON, (int) b.get(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(CameraMetadata.FLASH_MODE_OFF, (int) b.get(CaptureRequest.FLASH_MODE));
        controller.takePicture(recorder, recorder);
        // sync lets the handler run the start of the capture, which switches the torch on.
        sync();
        assertEquals(CameraMetadata.FLASH_MODE_TORCH, (int) b.get(CaptureRequest.FLASH_MODE));
        // No metering result arrives on the host: the precapture times out and the picture is taken.
        idle(2500);
        sync();
        assertEquals(CameraMetadata.FLASH_MODE_OFF, (int) b.get(CaptureRequest.FLASH_MODE));
        deliverJpeg((byte) 1, (byte) 2);
        assertEquals(1, recorder.jpegs.size());
        assertEquals(1, recorder.completed);
    }

    @Test
    public void imagesReachTheListenerAsJpegBurstAndRaw() throws Exception {
        open();
        controller.takePicture(recorder, recorder);
        sync();
        deliverJpeg((byte) 7);
        // A single JPEG completes a plain picture. Its first byte, 7, shows the listener received
        // the delivered buffer.
        assertEquals(7, recorder.jpegs.get(0)[0]);
        assertEquals(1, recorder.completed);

        controller.setWantBurst(true);
        controller.setBurstCount(3);
        controller.takePicture(recorder, recorder);
        sync();
        // Burst requests run from dark to bright, and the third exposure is more than 15 times the
        // first.
        long dark = controller.burstRequests.get(0).get(CaptureRequest.SENSOR_EXPOSURE_TIME);
        assertTrue(dark < controller.burstRequests.get(1).get(CaptureRequest.SENSOR_EXPOSURE_TIME));
        assertTrue(dark * 15 < controller.burstRequests.get(2).get(CaptureRequest.SENSOR_EXPOSURE_TIME));
        assertTrue(controller.isCapturingBurst());
        deliverJpeg((byte) 1);
        deliverJpeg((byte) 2);
        // The burst is reported only when its last image arrives, as one list of three in delivery
        // order. It counts as one completion, bringing the total to 2.
        assertEquals(0, recorder.bursts.size());
        deliverJpeg((byte) 3);
        assertEquals(3, recorder.bursts.get(0).size());
        assertEquals(3, ((byte[]) recorder.bursts.get(0).get(2))[0]);
        assertEquals(2, recorder.completed);

        // RAW after JPEG: the RAW image completes the capture.
        controller.setWantBurst(false);
        controller.setWantRaw(true);
        // Reconnecting rebuilds the session, which now includes a RAW reader.
        controller.reconnect();
        assertNotNull(controller.rawImageReader);
        controller.takePicture(recorder, recorder);
        sync();
        completeStillCapture();
        deliverJpeg((byte) 4);
        // With RAW wanted, the JPEG alone does not complete the capture, so the count stays at 2.
        assertEquals(2, recorder.completed);
        deliverRaw();
        assertEquals(1, recorder.dngs);
        assertEquals(3, recorder.completed);

        // RAW before JPEG: it waits for the JPEG.
        controller.takePicture(recorder, recorder);
        sync();
        completeStillCapture();
        // A RAW image that comes first is held in pendingRawImage and not passed on. The JPEG
        // releases it, so the DNG and the completion both follow the JPEG, and the held image is
        // cleared.
        deliverRaw();
        assertEquals(1, recorder.dngs);
        deliverJpeg((byte) 5);
        assertEquals(2, recorder.dngs);
        assertEquals(4, recorder.completed);
        assertNull(controller.pendingRawImage);
    }

    @Test
    public void recorderSurfaceIsSecondTargetWhileRecording() throws Exception {
        open();
        // The local name hides the Recorder field; here it is a MediaRecorder. It is prepared
        // first because its surface exists only after prepare().
        MediaRecorder recorder = new MediaRecorder();
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setOutputFile(context.getCacheDir() + "/v.mp4");
        recorder.prepare();
        controller.prepareVideoRecorder(recorder);
        // While recording, the recorder's surface is a second target of the repeating request.
        // Reconnecting goes back to the preview surface alone.
        assertTrue(controller.previewBuilder.build().getTargets().contains(recorder.getSurface()));
        controller.reconnect();
        assertEquals(1, controller.previewBuilder.build().getTargets().size());
    }

    @Test
    public void deviceErrorClosesCameraAndTellsOwner() throws Exception {
        open();
        controller.takePicture(recorder, recorder);
        sync();
        // A failed still capture, reported with a null result, notifies the listener once and
        // drops the controller's reference to it.
        controller.captureCallback.onCaptureFailed(controller.captureSession, stillRequest(), null);
        assertEquals(1, recorder.failed);
        assertNull(controller.pictureListener);

        CameraDevice device = controller.cameraDevice;
        // A DeviceStateCallback built by hand receives the device error. It marks itself
        // completed, clears the device and session, and calls the owner's onError once.
        DeviceStateCallback callback = new DeviceStateCallback(controller, (CameraManager) context.getSystemService(Context.CAMERA_SERVICE));
        callback.onError(device, CameraDevice.StateCallback.ERROR_CAMERA_DEVICE);
        assertTrue(callback.completed);
        assertNull(controller.cameraDevice);
        assertNull(controller.captureSession);
        assertEquals(1, recorder.errors);
        // With the device gone, takePicture answers through onDone at once, with no sync needed,
        // and no burst is left running.
        controller.takePicture(recorder, recorder);
        assertEquals(1, recorder.done);
        assertFalse(controller.isCapturingBurst());
    }

    /**
     * Replaces ImageReader.acquireNextImage so every reader hands out the queued images in
     * insertion order. An empty queue yields null.
     */
    @Implements(ImageReader.class)
    public static class ShadowQueuedImageReader {
        static final Deque<Image> images = new ArrayDeque<>();

        @Implementation
        protected Image acquireNextImage() {
            return images.poll();
        }
    }

    /**
     * A minimal 1x1 JPEG-format Image whose single plane wraps the given bytes without copying.
     * close does nothing, so any number of handlers may close the same image.
     */
    static final class FakeImage extends Image {
        private final byte[] data;

        FakeImage(byte... data) {
            this.data = data;
        }

        @Override public int getFormat() { return ImageFormat.JPEG; }
        @Override public int getWidth() { return 1; }
        @Override public int getHeight() { return 1; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public void close() { }

        @Override
        public Plane[] getPlanes() {
            return new Plane[] {new Plane() {
                @Override public int getRowStride() { return 0; }
                @Override public int getPixelStride() { return 0; }
                @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(data); }
            }};
        }
    }
}
