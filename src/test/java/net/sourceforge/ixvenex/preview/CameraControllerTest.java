package net.sourceforge.ixvenex.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.camera.galaxys10.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.helper.AppPreferences;
import net.sourceforge.ixvenex.helper.MediaStorage;
import net.sourceforge.ixvenex.shadows.HostApp;
import net.sourceforge.ixvenex.shadows.ShadowMediaScanner;
import net.sourceforge.ixvenex.shadows.ShadowPhoneCamera;
import net.sourceforge.ixvenex.shadows.ShadowPreviewSurfaceView;
import net.sourceforge.ixvenex.ui.MessageBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * The camera page's jobs, run from MainActivity on the stand-in camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class, shadows = {ShadowPhoneCamera.class, ShadowPreviewSurfaceView.class, ShadowMediaScanner.class})
public class CameraControllerTest {
    private ActivityController<MainActivity> activityController;
    private MainActivity activity;
    private CameraController controller;

    @Before
    public void setUp() {
        prefs().edit().putString("camera_resolution_0", "640x480").putString("camera_resolution_1", "640x480").commit();
        start(true);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void start(boolean cameraPermission) {
        if (cameraPermission)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        activityController = Robolectric.buildActivity(MainActivity.class).setup();
        activity = activityController.get();
        idle(300);
        controller = activity.cameraController;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ShadowPhoneCamera device() {
        return Shadow.extract(controller.previewCamera);
    }

    private static Sensor sensor(int type) {
        return ShadowSensor.newInstance(type);
    }

    static File[] photos() {
        File[] files = new File(MediaStorage.cameraDir).listFiles((dir, name) -> name.startsWith("IMG_") && name.endsWith(".jpg"));
        if (files == null)
            return new File[0];
        Arrays.sort(files);
        return files;
    }

    private void shoot() {
        activity.take_photo.performClick();
        idle(500);
    }

    @Test
    public void opensCameraShowsPreviewAndReopensAfterPause() {
        assertTrue(controller.isReady());
        assertTrue(device().isPreviewing());
        assertEquals(90, device().getDisplayOrientation());
        ShadowPhoneCamera first = device();
        activityController.pause();
        assertNull(controller.cameraDevice);
        assertTrue(first.isReleased());
        activityController.resume();
        idle(300);
        assertTrue(controller.isReady());
        assertTrue(device().isPreviewing());
    }

    @Test
    public void withoutPermissionNoCameraUntilTheGrantRetries() {
        activityController.pause().stop().destroy();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        start(false);
        assertNull(controller.cameraDevice);
        assertFalse(controller.isReady());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        idle(300);
        assertTrue(controller.isReady());
    }

    @Test
    public void shutterSavesJpegOfTheSceneWithExifScannedAndShownOnGallery() throws IOException {
        int before = photos().length;
        shoot();
        File[] files = photos();
        assertEquals(before + 1, files.length);
        File photo = files[files.length - 1];
        assertTrue(photo.getName().matches("IMG_\\d{8}_\\d{6}_\\d{3}\\.jpg"));
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(photo)) {
            assertEquals(2, in.read(head));
        }
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), options);
        assertEquals(640, options.outWidth);
        // Back camera mounted at 90 degrees, device held upright.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90,
                new ExifInterface(photo.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getAbsolutePath()));
        idle(100);
        assertTrue(activity.viewPager.isInterceptEnabled());
        assertTrue(activity.take_photo.isClickable());
        assertTrue(device().isPreviewing());
    }

    @Test
    public void timerCountsDownWithBeepsThenBurstTakesThatManyPhotos() {
        AppPreferences.getInstance().setTimer("3");
        AppPreferences.getInstance().setBurstMode("3");
        int before = photos().length;
        activity.take_photo.performClick();
        idle(100);
        assertTrue(controller.isOnTimer());
        assertTrue(shadowOf((android.media.SoundPool) ReflectionHelpers.getField(activity, "soundPool")).wasResourcePlayed(R.raw.beep));
        idle(2000);
        assertEquals(before, photos().length);
        idle(3000);
        assertFalse(controller.isOnTimer());
        assertEquals(before + 3, photos().length);
        assertTrue(shadowOf((android.media.SoundPool) ReflectionHelpers.getField(activity, "soundPool")).wasResourcePlayed(R.raw.beep_hi));
    }

    @Test
    public void backCancelsTheTimer() {
        AppPreferences.getInstance().setTimer("3");
        int before = photos().length;
        activity.take_photo.performClick();
        idle(100);
        activity.onBackPressed();
        idle(4000);
        assertFalse(controller.isOnTimer());
        assertEquals(before, photos().length);
    }

    @Test
    public void flashButtonCyclesButHdrKeepsFlashOff() {
        assertEquals("flash_auto", controller.getCurrentFlashValue());
        activity.switch_flash.performClick();
        assertEquals("flash_on", controller.getCurrentFlashValue());
        assertEquals(2, prefs().getInt("switch_flash_indicator", -1));
        activity.switch_flash.performClick();
        assertEquals("flash_off", controller.getCurrentFlashValue());
        activity.switch_flash.performClick();
        AppPreferences.getInstance().setPhotoMode("preference_photo_mode_hdr");
        controller.setupCamera(false);
        assertEquals("flash_off", controller.getCurrentFlashValue());
        activity.switch_flash.performClick();
        assertEquals("flash_off", controller.getCurrentFlashValue());
    }

    @Test
    public void switchCameraOpensTheFrontCameraAndBack() {
        activity.switch_camera.performClick();
        idle(300);
        assertEquals(1, controller.getCameraId());
        assertTrue(controller.cameraDevice.isFrontFacing());
        assertTrue(controller.isReady());
        activity.switch_camera.performClick();
        idle(300);
        assertEquals(0, controller.getCameraId());
    }

    @Test
    public void zoomKeysAndPinchStayInTheCameraRange() {
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_ZOOM_IN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ZOOM_IN)));
        assertEquals(1, controller.cameraDevice.getZoom());
        controller.setZoomFactor(10.0F);
        assertEquals(controller.getMaxZoom(), controller.cameraDevice.getZoom());
        controller.zoomTo(-3);
        assertEquals(0, controller.cameraDevice.getZoom());
    }

    @Test
    public void tapFocusesThereAndTheFocusPanelSetsTheMode() {
        View view = activity.fl_preview.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 4.0F;
        float y = view.getHeight() / 4.0F;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Camera.Area area = (Camera.Area) controller.cameraDevice.getFocusAreas().get(0);
        assertTrue(area.rect.centerX() < 0 && area.rect.centerY() > 0);
        idle(400);
        AppPreferences.getInstance().setProMode(true);
        activity.uiHandler.sendEmptyMessage(1);
        idle(100);
        activity.findViewById(R.id.ll_focus).performClick();
        ((android.widget.RadioButton) activity.findViewById(R.id.rb_infinite)).setChecked(true);
        assertEquals("focus_mode_infinity", controller.getCurrentFocusValue());
    }

    @Test
    public void exposureBarSetsCompensationAndLockToggles() {
        activity.seekbar_brightness.setProgress(activity.seekbar_brightness.getMax());
        assertEquals(controller.getMaximumExposure(), controller.cameraDevice.getExposureCompensation());
        controller.toggleExposureLock();
        assertTrue(controller.cameraDevice.getAutoExposureLock());
        controller.toggleExposureLock();
        assertFalse(controller.cameraDevice.getAutoExposureLock());
    }

    @Test
    public void levelAndDirectionFollowSensorsAndCalibration() {
        activity.cameraController.handleAccelerometer(SensorEventBuilder.newBuilder().setSensor(sensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0.0F, 9.81F, 0.0F}).build());
        assertTrue(controller.hasLevelAngle());
        assertEquals(0.0, controller.getLevelAngle(), 0.01);
        for (int i = 0; i < 30; i++)
            controller.handleAccelerometer(SensorEventBuilder.newBuilder().setSensor(sensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{-1.7F, 9.66F, 0.0F}).build());
        assertEquals(10.0, controller.getLevelAngle(), 0.5);
        controller.handleGyroscope(SensorEventBuilder.newBuilder().setSensor(sensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[]{0.0F, 30.0F, -40.0F}).build());
        assertTrue(controller.hasGeoDirection());
        prefs().edit().putFloat("preference_calibrate_level_angle", 10.0F).commit();
        controller.updateSettings();
        AppPreferences.getInstance().setGrid("preference_grid_3x3");
        controller.draw(new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
        assertFalse(controller.refreshRequested);
    }

    @Test
    public void messagesReplaceTheirBoxAndGoAway() {
        FrameLayout parent = activity.fl_preview;
        int views = parent.getChildCount();
        MessageBox box = new MessageBox();
        controller.showMessage(box, R.string.video_pause);
        controller.showMessage(box, R.string.video_resume);
        assertEquals(views + 1, parent.getChildCount());
        controller.showMessage(null, R.string.video_pause);
        assertEquals(views + 2, parent.getChildCount());
        idle(2100);
        assertEquals(views, parent.getChildCount());
        assertNull(box.view);
    }

    @Test
    public void volumeKeyShootsOnceAndOrientationTurnsTheControls() {
        int before = photos().length;
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, down));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.changeTimeRepeat(down, 0, 1)));
        idle(500);
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(before + 1, photos().length);
        activity.getKeyController().onOrientationChanged(88);
        assertEquals(270, controller.uiRotation);
        assertEquals(270.0F, activity.switch_camera.getRotation(), 0.0F);
        activity.getKeyController().onOrientationChanged(60);
        assertEquals(270, controller.uiRotation);
    }

    @Test
    public void failedCaptureShowsMessageAndFreesTheShutter() {
        controller.pausePreview();
        int before = photos().length;
        activity.take_photo.performClick();
        idle(300);
        assertEquals(before, photos().length);
        assertTrue(activity.take_photo.isClickable());
    }
}
