/*
 * Robolectric tests for the camera1 back end, run against a shadowed phone camera. setUp opens
 * camera 0 and starts its preview before every test, then each test calls the controller's setters
 * and capture methods and moves the main looper's clock with idle so posted callbacks fire. One
 * Recorder per test stands in for every listener the controller calls, and it counts or keeps
 * whatever arrives. The assertions compare those counts with the shadow camera's state and the
 * controller's getters. Tests that take a second capture call startPreview again first, because a
 * finished picture leaves the preview stopped.
 */
package net.sourceforge.ixvenex.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.hardware.camera2.DngCreator;
import android.media.Image;
import android.os.Looper;

import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.helper.AppPreferences;
import net.sourceforge.ixvenex.shadows.ShadowPhoneCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CameraController1Test {
    private CameraController1 controller;
    private final Recorder recorder = new Recorder();

    /**
     * Runs before each test, so every test starts with its own camera 0 open and previewing. The
     * activity test releases this camera before it builds MainActivity, which opens a controller
     * of its own.
     */
    @Before
    public void setUp() throws CameraControllerException {
        controller = new CameraController1(0, recorder);
        controller.startPreview();
    }

    /**
     * Callbacks the controller posts to the main looper run only when the test moves the looper's
     * clock. For example, idle(100) runs everything due within the next 100 ms.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Shadow.extract returns the Robolectric shadow behind the controller's Camera. The shadow
     * exposes preview, display and release state that the Camera API itself does not.
     */
    private static ShadowPhoneCamera shadow(CameraController1 c) {
        return Shadow.extract(c.camera);
    }

    /**
     * Picture and burst data arrive typed as Object, so the cast to byte[] lives here.
     * ImageIO.read returns null for bytes it cannot decode, and the caller then fails on the null
     * image.
     */
    private static BufferedImage decode(Object jpeg) throws IOException {
        return ImageIO.read(new ByteArrayInputStream((byte[]) jpeg));
    }

    /**
     * Gives a rough exposure figure for comparing burst frames by sampling every eighth pixel in
     * each direction. A 640x480 frame therefore contributes 80 * 60 = 4800 samples.
     */
    private static long brightness(Object jpeg) throws IOException {
        BufferedImage image = decode(jpeg);
        long sum = 0;
        for (int y = 0; y < image.getHeight(); y += 8) {
            for (int x = 0; x < image.getWidth(); x += 8) {
                // The 0xff00 mask keeps the green byte of the packed ARGB value, still shifted up
                // by 8 bits. That scales every sample alike, so the order of the frames' sums is
                // unchanged.
                sum += image.getRGB(x, y) & 0xff00;
            }
        }
        return sum;
    }

    @Test
    public void mainActivityOpensCamera1AndGetsPreviewFrames() {
        controller.release();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        CameraBackend device = activity.cameraController.cameraDevice;
        assertTrue(device instanceof CameraController1);
        ShadowPhoneCamera camera = shadow((CameraController1) device);
        assertTrue(camera.isPreviewing());
        assertNotNull(camera.getPreviewDisplay().getSurface());
        Camera.Size size = ((CameraController1) device).camera.getParameters().getPreviewSize();
        // A preview buffer holds 1.5 bytes per pixel, as a 4:2:0 YUV frame does. For 640x480 that
        // is 640 * 480 * 3 / 2 = 460800 bytes.
        assertEquals(size.width * size.height * 3 / 2, activity.cameraController.previewData.length);
    }

    @Test
    public void takePictureDeliversJpegOfPictureSize() throws IOException {
        controller.setPictureSize(1280, 960);
        controller.setJpegQuality(80);
        controller.takePicture(recorder, recorder);
        idle(100);
        // One picture gives one JPEG at the requested size and one onComplete. onDone stays at 0
        // after a picture that succeeded.
        assertEquals(1, recorder.jpegs.size());
        BufferedImage image = decode(recorder.jpegs.get(0));
        assertEquals(1280, image.getWidth());
        assertEquals(960, image.getHeight());
        assertEquals(1, recorder.completed);
        assertEquals(0, recorder.done);
        // The preview stopped for the picture: the camera refuses the next one.
        controller.takePicture(recorder, recorder);
        idle(100);
        // The refused call delivers no image and no second completion; only onDone counts it.
        assertEquals(1, recorder.jpegs.size());
        assertEquals(1, recorder.done);
    }

    @Test
    public void bracketedBurstRunsDarkToBrightAndRestoresExposure() throws IOException, CameraControllerException {
        controller.setPictureSize(640, 480);
        // Compensation is set to 1 before the burst so the test can check afterwards that
        // bracketing changed it only while the burst ran.
        controller.setExposureCompensation(1);
        controller.setWantBurst(true);
        controller.setBurstCount(3);
        controller.takePicture(recorder, recorder);
        // Each step moves the clock one second. Four steps give the three-frame burst time to
        // finish.
        for (int i = 0; i < 4; i++) {
            idle(1000);
        }
        assertEquals(1, recorder.bursts.size());
        List images = recorder.bursts.get(0);
        assertEquals(3, images.size());
        assertTrue(brightness(images.get(0)) < brightness(images.get(1)));
        assertTrue(brightness(images.get(1)) < brightness(images.get(2)));
        // After the burst the compensation reads 1 again. onComplete has fired once for the whole
        // burst, not once per frame.
        assertEquals(1, controller.getExposureCompensation());
        assertEquals(1, recorder.completed);

        // An even count gives as many frames, the first one after the darker one.
        controller.setBurstCount(2);
        // The first burst left the preview stopped, so it is started again before the second
        // capture.
        controller.startPreview();
        controller.takePicture(recorder, recorder);
        for (int i = 0; i < 3; i++) {
            idle(1000);
        }
        assertEquals(2, recorder.bursts.size());
        assertEquals(2, recorder.bursts.get(1).size());
        assertTrue(brightness(recorder.bursts.get(1).get(0)) < brightness(recorder.bursts.get(1).get(1)));
    }

    @Test
    public void hdrShutterTellsListenerOnceThatCaptureStarted() throws CameraControllerException {
        controller.setPictureSize(640, 480);
        AppPreferences.getInstance().setPhotoMode("preference_photo_mode_std");
        controller.takePicture(recorder, recorder);
        idle(100);
        assertEquals(0, recorder.started);

        AppPreferences.getInstance().setPhotoMode("preference_photo_mode_hdr");
        controller.setWantBurst(true);
        controller.setBurstCount(3);
        controller.startPreview();
        controller.takePicture(recorder, recorder);
        for (int i = 0; i < 4; i++) {
            idle(1000);
        }
        assertEquals(1, recorder.bursts.size());
        assertEquals(1, recorder.started);
    }

    /**
     * Switching from torch straight to another flash mode passes through off. Right after the call
     * the value reads flash_off. The requested mode is applied only after the looper has run for
     * 200 ms, and by then the Camera parameters also carry FLASH_MODE_ON.
     */
    @Test
    public void flashLeavesTorchThroughOff() {
        controller.setFlashValue("flash_torch");
        assertEquals("flash_torch", controller.getFlashValue());
        controller.setFlashValue("flash_on");
        assertEquals("flash_off", controller.getFlashValue());
        idle(200);
        assertEquals("flash_on", controller.getFlashValue());
        assertEquals(Camera.Parameters.FLASH_MODE_ON, controller.camera.getParameters().getFlashMode());
    }

    @Test
    public void settingsChooseAmongSupportedValues() throws CameraControllerException {
        // Each setter returns a result whose selected field names the value actually used. A
        // supported value is kept as asked, while an unsupported one, such as moonlight white
        // balance, falls back to auto.
        assertEquals("night", controller.setSceneMode("night").selected);
        assertEquals("night", controller.getSceneMode());
        assertEquals("auto", controller.setWhiteBalance("moonlight").selected);
        assertEquals("400", controller.setIsoMode("400").selected);
        assertEquals(400, controller.getManualIso());
        // 700 is not an offered ISO, so the controller settles on 800.
        controller.setManualIso(true, 700);
        assertEquals(800, controller.getManualIso());
        controller.setFocusValue("focus_mode_locked");
        assertEquals("focus_mode_locked", controller.getFocusValue());
        assertTrue(controller.supportsAutoFocus());
        // A zoom request past the maximum is clamped, here from 99 to 30.
        controller.setZoom(99);
        assertEquals(30, controller.getZoom());

        // A second controller on camera 1, the front camera, opened with no listener. The test
        // releases it itself at the end.
        CameraController1 front = new CameraController1(1, null);
        assertTrue(front.isFrontFacing());
        assertEquals(270, front.getCameraOrientation());
        assertNull(front.getCameraSettings().supportedFlashModes);
        front.setFlashValue("flash_on");
        // With no flash modes offered, setting one leaves the flash value empty.
        assertEquals("", front.getFlashValue());
        // Supported sizes come back as the app's own Size class rather than as Camera.Size.
        assertEquals(Size.class, front.getCameraSettings().supportedPictureSizes.get(0).getClass());
        front.release();
    }

    @Test
    public void autoFocusReportsOnceAndFailsWhenCameraRefuses() {
        controller.setFocusValue("focus_mode_auto");
        controller.autoFocus(recorder, false);
        idle(500);
        // After 500 ms the single autoFocus call has reported success exactly once.
        assertArrayEquals(new Object[] {true}, recorder.focus.toArray());

        // Calling the adapter directly shows that it forwards only its first result: the later
        // true is dropped.
        AutoFocusAdapter adapter = new AutoFocusAdapter(controller, recorder);
        adapter.onAutoFocus(false, controller.camera);
        adapter.onAutoFocus(true, controller.camera);
        assertArrayEquals(new Object[] {true, false}, recorder.focus.toArray());

        // With the preview stopped the camera refuses to focus. The failure reaches the callback
        // at once, without any idling.
        controller.stopPreview();
        controller.autoFocus(recorder, false);
        assertArrayEquals(new Object[] {true, false, false}, recorder.focus.toArray());
    }

    @Test
    public void serverDiedReleasesCameraAndTellsOwner() {
        // The Camera is kept in a local because the controller nulls its field on server death,
        // and the release check needs the object itself.
        Camera camera = controller.camera;
        // CAMERA_ERROR_UNKNOWN leaves the camera open and does not notify the owner. Only
        // CAMERA_ERROR_SERVER_DIED releases the Camera, clears the controller's field and calls
        // onError once.
        new CameraErrorAdapter(controller).onError(Camera.CAMERA_ERROR_UNKNOWN, camera);
        assertNotNull(controller.camera);
        assertEquals(0, recorder.errors);
        new CameraErrorAdapter(controller).onError(Camera.CAMERA_ERROR_SERVER_DIED, camera);
        assertNull(controller.camera);
        assertTrue(((ShadowPhoneCamera) Shadow.extract(camera)).isReleased());
        assertEquals(1, recorder.errors);
        // No burst is reported as running once the camera is gone.
        assertFalse(controller.isCapturingBurst());
    }

    /**
     * A single fake for all four listener interfaces, also used by the camera2 tests. Each
     * callback only counts or stores, so tests can assert both what arrived and how often.
     */
    static final class Recorder implements PictureListener, DoneListener, FocusCallback, ErrorListener {
        final List<byte[]> jpegs = new ArrayList<>();
        /**
         * This is a raw List because onBurstImages takes one. The tests cast its elements to the
         * byte[] JPEGs the burst delivered.
         */
        final List<List> bursts = new ArrayList<>();
        final List<Boolean> focus = new ArrayList<>();
        int dngs;
        int started;
        int completed;
        int failed;
        int done;
        int errors;

        @Override
        public void onDngImage(DngCreator dngCreator, Image image) {
            dngs++;
            // Only counts DNGs; the image is closed here so its buffer is released.
            image.close();
        }

        @Override
        public void onJpegImage(byte[] data) {
            jpegs.add(data);
        }

        @Override
        public void onBurstImages(List images) {
            bursts.add(images);
        }

        @Override
        public void onStarted() {
            started++;
        }

        @Override
        public void onComplete() {
            completed++;
        }

        @Override
        public void onFailed() {
            failed++;
        }

        @Override
        public void onDone() {
            done++;
        }

        @Override
        public void onAutoFocus(boolean success) {
            focus.add(success);
        }

        @Override
        public void onError() {
            errors++;
        }
    }
}
