package net.sourceforge.ixvenex.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.preview.CameraController;

/**
 * Hardware keys of the camera page (volume, camera, focus and zoom keys) and the device
 * orientation that turns the controls.
 */
public final class KeyController {
    private final MainActivity activity;
    /**
     * Set while a shutter key is held, so holding it takes one photo only.
     */
    private boolean shutterKeyDown;
    private int orientation = -1;

    public KeyController(MainActivity activity) {
        this.activity = activity;
    }

    private CameraController controller() {
        return activity.cameraController;
    }

    /**
     * True when the key was used here. Volume keys follow the setting preference_volume_keys:
     * shutter (default), zoom, exposure, or the system volume.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                String action = preferences.getString("preference_volume_keys", "volume_take_photo");
                int step = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 1 : -1;
                if ("volume_take_photo".equals(action)) {
                    shutter(event);
                    return true;
                } else if ("volume_zoom".equals(action)) {
                    zoom(step);
                    return true;
                } else if ("volume_exposure".equals(action)) {
                    if (controller().cameraDevice != null && controller().supportsExposureCompensation())
                        controller().setSliderValue(controller().cameraDevice.getExposureCompensation() + step);
                    return true;
                }
                return false;
            }
            case KeyEvent.KEYCODE_CAMERA:
                shutter(event);
                return true;
            case KeyEvent.KEYCODE_FOCUS:
                if (event == null || event.getRepeatCount() == 0)
                    controller().requestAutoFocus();
                return true;
            case KeyEvent.KEYCODE_ZOOM_IN:
                zoom(1);
                return true;
            case KeyEvent.KEYCODE_ZOOM_OUT:
                zoom(-1);
                return true;
            default:
                return false;
        }
    }

    private void shutter(KeyEvent event) {
        if (shutterKeyDown || (event != null && event.getRepeatCount() > 0))
            return;
        shutterKeyDown = true;
        if (controller().cameraDevice != null && activity.take_photo.isClickable())
            activity.clickedTakePhoto(activity.take_photo);
    }

    private void zoom(int step) {
        if (controller().cameraDevice != null && controller().isZoomSupported())
            activity.adjustZoom(step);
    }

    public void onKeyUp(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_CAMERA)
            shutterKeyDown = false;
    }

    public void reset() {
        shutterKeyDown = false;
    }

    /**
     * Video mode has begun: the recording time replaces the gallery button, and the pause button
     * shows.
     */
    public void onVideoStart() {
        activity.tv_video_time.setText("00:00");
        activity.iv_indicator.setImageResource(R.mipmap.video_indicator);
        activity.pause_video.setImageResource(R.drawable.pause_video_selector);
        activity.pause_video.setVisibility(View.VISIBLE);
        activity.ll_video_time.setVisibility(View.VISIBLE);
        activity.gallery.setVisibility(View.INVISIBLE);
    }

    /**
     * The recording was paused or resumed in place: indicator, button and message follow.
     */
    public void onVideoPause() {
        CameraController controller = controller();
        if (controller.isVideoRecordingPaused()) {
            activity.iv_indicator.setImageResource(R.mipmap.video_indicator_pause);
            activity.pause_video.setImageResource(R.drawable.continue_video_selector);
            controller.showMessage(controller.videoMessageBox, R.string.video_pause);
        } else {
            activity.iv_indicator.setImageResource(R.mipmap.video_indicator);
            activity.pause_video.setImageResource(R.drawable.pause_video_selector);
            controller.showMessage(controller.videoMessageBox, R.string.video_resume);
        }
    }

    /**
     * Degrees from the orientation sensor, or -1 when unknown. The held orientation changes only
     * once the device is turned well past the half-way angle (10 degrees), so it does not flicker.
     */
    public void onOrientationChanged(int degrees) {
        if (degrees == -1 || activity.cameraController == null)
            return;
        int diff = Math.abs(degrees - orientation);
        if (diff > 180)
            diff = 360 - diff;
        if (orientation != -1 && diff <= 55)
            return;
        int snapped = ((degrees + 45) / 90 * 90) % 360;
        if (snapped == orientation)
            return;
        orientation = snapped;
        activity.cameraController.setDeviceOrientation(snapped);
    }
}
