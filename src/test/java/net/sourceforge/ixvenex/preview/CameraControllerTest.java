/*
 * Exercises CameraController through a MainActivity started by CameraFixture with chosen
 * permissions. The device is read as a ShadowPhoneCamera extracted from controller.previewCamera.
 * The checks reach it both through UI controls, keys, touches and sensor events, and by calling
 * its methods directly. They read the results from the device shadow, the saved photo files,
 * AppPreferences and the views. Time-dependent behaviour such as timers, reopening and message
 * removal is stepped with idle(ms). Tests that need a different start tear the activity down with
 * pause().stop().destroy() and call start again.
 */
package net.sourceforge.ixvenex.preview;

import static net.sourceforge.ixvenex.CameraFixture.idle;
import static net.sourceforge.ixvenex.CameraFixture.photoCount;
import static net.sourceforge.ixvenex.CameraFixture.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.camera.galaxys10.R;

import java.io.File;

import net.sourceforge.ixvenex.CameraFixture;
import net.sourceforge.ixvenex.Finger;
import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.helper.AppPreferences;
import net.sourceforge.ixvenex.shadows.ShadowPhoneCamera;
import net.sourceforge.ixvenex.ui.MessageBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraControllerTest {
    /**
     * All three fields are replaced together by start, so they always refer to the same, most
     * recently started activity.
     */
    private ActivityController<MainActivity> activityController;
    private MainActivity activity;
    private CameraController controller;

    @Before
    public void setUp() {
        // Every test begins with the camera permission granted. The permission test restarts
        // itself without it.
        start(Manifest.permission.CAMERA);
    }

    private void start(String... permissions) {
        activityController = CameraFixture.start(null, permissions);
        activity = activityController.get();
        controller = activity.cameraController;
    }

    /**
     * previewCamera is read at each call, so after a reopen this returns the new device's shadow,
     * not the released one.
     */
    private ShadowPhoneCamera device() {
        return Shadow.extract(controller.previewCamera);
    }

    private boolean beeped(int id) {
        // soundPool is a private field of the activity, read by reflection. Its shadow then
        // answers whether the given raw resource was played.
        return shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool")).wasResourcePlayed(id);
    }

    @Test
    public void opensPreviewAndReopensAfterPause() {
        // The first device is kept so that its release can be checked after pause. device() after
        // resume then returns the reopened one.
        ShadowPhoneCamera first = device();
        assertTrue(controller.isReady() && first.isPreviewing());
        activityController.pause();
        assertTrue(controller.cameraDevice == null && first.isReleased());
        activityController.resume();
        idle(300);
        assertTrue(controller.isReady() && device().isPreviewing());
    }

    @Test
    public void permissionGrantRetriesTheCamera() {
        activityController.pause().stop().destroy();
        // Denying the permission before the restart means the new controller is never opened, so
        // cameraDevice stays null.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        start();
        assertNull(controller.cameraDevice);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A result of 0 is PackageManager.PERMISSION_GRANTED. Reporting it must make the activity
        // try the camera again.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        idle(300);
        assertTrue(controller.isReady());
    }

    @Test
    public void shutterSavesScannedJpegWithExif() throws Exception {
        int before = photoCount();
        activity.take_photo.performClick();
        idle(500);
        assertEquals(before + 1, photoCount());
        File photo = CameraFixture.lastPhoto(activity);
        // The name is IMG_, then eight digits, six digits and three digits separated by
        // underscores, then .jpg.
        assertTrue(photo.getName().matches("IMG_\\d{8}_\\d{6}_\\d{3}\\.jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, which is enough to check the 640 px width without loading
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), options);
        assertEquals(640, options.outWidth);
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90,
                new ExifInterface(photo.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getAbsolutePath()));
        // After the save, intercept must be on so the gallery page can be reached. The shutter
        // must be clickable again with the preview running.
        idle(100);
        assertTrue(activity.viewPager.isInterceptEnabled());
        assertTrue(activity.take_photo.isClickable() && device().isPreviewing());
    }

    @Test
    public void timerBeepsBurstShootsBackCancels() {
        // Both settings are stored as strings: a 3 s timer and a burst of 3. At 2.1 s the timer is
        // still running, the normal beep has played, and nothing is saved yet.
        AppPreferences.getInstance().setTimer("3");
        AppPreferences.getInstance().setBurstMode("3");
        int before = photoCount();
        activity.take_photo.performClick();
        idle(2100);
        assertTrue(controller.isOnTimer() && beeped(R.raw.beep));
        assertEquals(before, photoCount());
        // By 5.1 s the timer has ended with the high beep and the burst has saved three photos.
        idle(3000);
        assertFalse(controller.isOnTimer());
        assertTrue(beeped(R.raw.beep_hi));
        assertEquals(before + 3, photoCount());
        // A second shot starts a new timer, and back cancels it. Four seconds later the count is
        // still before + 3.
        activity.take_photo.performClick();
        activity.onBackPressed();
        idle(4000);
        assertEquals(before + 3, photoCount());
    }

    @Test
    public void flashCyclesButHdrKeepsItOff() {
        // Flash starts on auto, and clicks go auto, on, off. The on state also stores 2 under
        // switch_flash_indicator.
        assertEquals("flash_auto", controller.getCurrentFlashValue());
        activity.switch_flash.performClick();
        assertEquals("flash_on", controller.getCurrentFlashValue());
        assertEquals(2, prefs().getInt("switch_flash_indicator", -1));
        activity.switch_flash.performClick();
        assertEquals("flash_off", controller.getCurrentFlashValue());
        activity.switch_flash.performClick();
        // The third click's value is not checked. After switching to HDR and restarting the
        // preview, a further click must still leave the flash off.
        AppPreferences.getInstance().setPhotoMode("preference_photo_mode_hdr");
        activity.restartPreview();
        activity.switch_flash.performClick();
        assertEquals("flash_off", controller.getCurrentFlashValue());
    }

    @Test
    public void switchCameraOpensTheFrontOne() {
        activity.switch_camera.performClick();
        idle(300);
        // Camera id 1 must be the front-facing device, and it must be ready after the 300 ms
        // reopen.
        assertTrue(controller.getCameraId() == 1 && controller.cameraDevice.isFrontFacing() && controller.isReady());
    }

    @Test
    public void zoomAndExposureStayInRange() {
        // The zoom-in key must be consumed and raise the zoom from 0 to 1. Factor 10 is then
        // clamped to getMaxZoom(), and -3 to 0.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_ZOOM_IN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ZOOM_IN)));
        assertEquals(1, controller.cameraDevice.getZoom());
        controller.setZoomFactor(10.0F);
        assertEquals(controller.getMaxZoom(), controller.cameraDevice.getZoom());
        controller.zoomTo(-3);
        assertEquals(0, controller.cameraDevice.getZoom());
        // The brightness bar at its maximum maps to the device's maximum exposure compensation.
        // The lock toggle must set auto-exposure lock on the device.
        activity.seekbar_brightness.setProgress(activity.seekbar_brightness.getMax());
        assertEquals(controller.getMaximumExposure(), controller.cameraDevice.getExposureCompensation());
        controller.toggleExposureLock();
        assertTrue(controller.cameraDevice.getAutoExposureLock());
    }

    @Test
    public void brightnessStaysWhenPhotoModeAndFaceBoxRestartThePreview() {
        // Tapping the preview shows the brightness bar. The swipe runs in window coordinates from
        // the bar's centre to 1 px inside its left end, which drives the exposure to its minimum.
        Finger.tap(activity.fl_preview);
        idle(100);
        View bar = activity.seekbar_brightness;
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float y = at[1] + bar.getHeight() / 2f;
        Finger.swipe(bar, at[0] + bar.getWidth() / 2f, y, at[0] + 1, y);
        int min = controller.getMinimumExposure();
        assertEquals(min, controller.cameraDevice.getExposureCompensation());
        // Each photo-mode tap and the face checkbox on page 0 restart the preview. The minimum
        // exposure must survive each of these restarts.
        Finger.tap(activity.photo_mode);
        assertEquals(min, controller.cameraDevice.getExposureCompensation());
        Finger.tap(activity.photo_mode);
        assertEquals(min, controller.cameraDevice.getExposureCompensation());
        activity.viewPager.setCurrentItem(0, false);
        idle(100);
        Finger.tap(activity.leftFragment.cb_face);
        assertEquals(min, controller.cameraDevice.getExposureCompensation());
    }

    @Test
    public void slowPinchZoomsInAndBack() {
        // An outward pinch between 180 and 360 must give zoom 7. The same pinch reversed must
        // return exactly to 0.
        Finger.pinch(activity.fl_preview, 180, 360);
        assertEquals(7, controller.cameraDevice.getZoom());
        Finger.pinch(activity.fl_preview, 360, 180);
        assertEquals(0, controller.cameraDevice.getZoom());
    }

    @Test
    public void tapAndFocusPanelSetFocus() {
        // Child 0 of fl_preview is the view the touch goes to. The point is a quarter across and a
        // quarter down.
        View view = activity.fl_preview.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 4.0F;
        float y = view.getHeight() / 4.0F;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Camera.Area rects use the -1000..1000 camera space centred on 0. The signs checked are
        // those of the point after the controller maps it into that space.
        Camera.Area area = (Camera.Area) controller.cameraDevice.getFocusAreas().get(0);
        assertTrue(area.rect.centerX() < 0 && area.rect.centerY() > 0);
        idle(400);
        // With pro mode stored, the focus panel is opened and its infinity button checked. That
        // must set focus_mode_infinity on the controller.
        AppPreferences.getInstance().setProMode(true);
        activity.uiHandler.sendEmptyMessage(1);
        idle(100);
        activity.findViewById(R.id.ll_focus).performClick();
        ((RadioButton) activity.findViewById(R.id.rb_infinite)).setChecked(true);
        assertEquals("focus_mode_infinity", controller.getCurrentFocusValue());
    }

    @Test
    public void levelAndDirectionFollowSensors() {
        // The same reading is sent 30 times, so a level worked out from several readings also
        // reaches it. atan(1.7 / 9.66) is about 9.98 degrees, hence 10 ± 0.5.
        for (int i = 0; i < 30; i++)
            controller.handleAccelerometer(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[]{-1.7F, 9.66F, 0.0F}).build());
        assertEquals(10.0, controller.getLevelAngle(), 0.5);
        controller.handleMagneticField(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
                .setValues(new float[]{0.0F, 30.0F, -40.0F}).build());
        // One magnetic reading after the accelerometer readings must be enough for a compass
        // direction.
        assertTrue(controller.hasGeoDirection());
    }

    @Test
    public void uprightDirectionIsTheLensHeading() {
        // The sensors are added to the shadow manager before the restart, so the new activity can
        // register listeners on them. The events below then reach the controller only through
        // those listeners.
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor[] s = {ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)};
        sensors.addSensor(s[0]);
        sensors.addSensor(s[1]);
        activityController.pause().stop().destroy();
        start(Manifest.permission.CAMERA);
        // The gravity reading is almost all along y, an upright phone. With this field reading the
        // heading must come out as 0 within 0.05.
        float[][] v = {{0, 9.77F, -0.85F}, {0, -41.6F, -16.4F}};
        for (int i = 0; i < 2; i++)
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s[i]).setValues(v[i]).build(), s[i]);
        assertEquals(0.0, controller.getGeoDirection(), 0.05);
    }

    @Test
    public void messagesShareTheirBoxAndGoAway() {
        // The first two messages share one box, so the second takes over the first's view. The
        // null-box message gets its own view, giving 2 more children.
        int views = activity.fl_preview.getChildCount();
        MessageBox box = new MessageBox();
        controller.showMessage(box, R.string.video_pause);
        controller.showMessage(box, R.string.video_resume);
        controller.showMessage(null, R.string.video_pause);
        assertEquals(views + 2, activity.fl_preview.getChildCount());
        // After 2.1 s both views are removed and the shared box's view is cleared.
        idle(2100);
        assertEquals(views, activity.fl_preview.getChildCount());
        assertNull(box.view);
    }

    @Test
    public void volumeKeyShootsOrientationTurnsUi() {
        int before = photoCount();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, down));
        // The key-down with repeat count 1 must also be consumed but must not shoot again, so
        // exactly one photo is saved.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.changeTimeRepeat(down, 0, 1)));
        idle(500);
        assertEquals(before + 1, photoCount());
        // An orientation of 88 gives uiRotation 270, and the switch-camera icon turns to match. A
        // later 60 must leave both at 270.
        activity.getKeyController().onOrientationChanged(88);
        assertEquals(270, controller.uiRotation);
        assertEquals(270.0F, activity.switch_camera.getRotation(), 0.0F);
        activity.getKeyController().onOrientationChanged(60);
        assertEquals(270, controller.uiRotation);
    }

    @Test
    public void failedCaptureFreesTheShutter() {
        // With the preview paused the capture fails. No photo is saved, but the shutter must be
        // clickable again.
        controller.pausePreview();
        int before = photoCount();
        activity.take_photo.performClick();
        idle(300);
        assertEquals(before, photoCount());
        assertTrue(activity.take_photo.isClickable());
    }
}
