/*
 * Reads and writes the camera page's choices in the activity's default SharedPreferences. Flash
 * and focus keys include cameraId, so setCameraId decides which stored values are seen. A capture
 * enters through onJpeg or onBurst. From there it is either written as raw bytes by saveImage, or
 * decoded and handed to a RenderScriptProcessor built on first use, whose first bitmap is posted
 * to the main looper and later saved by onBitmapReady. Both save paths end in onImageSaved, which
 * writes EXIF and records lastImageFile. It then asks MediaScanner to scan, and that scan fills
 * lastImageUri for shareLastImage; resetCapture clears both. Video recording gets its file from
 * createVideoFile and its subtitles from a one-second Timer.
 */
package net.sourceforge.ixvenex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.camera.galaxys10.R;
import com.pelsatix.photoeditor.model.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import net.sourceforge.ixvenex.helper.AppPreferences;
import net.sourceforge.ixvenex.helper.MediaStorage;
import net.sourceforge.ixvenex.helper.RenderScriptState;

/**
 * The camera page's settings, storage and location: what the preview controller applies to the
 * camera, where photos and videos go, and what is done with a captured picture before it is saved
 * (HDR merge, DRO equalisation, expo bracketing).
 */
public final class CameraSession {
    /**
     * Mode handed to RenderScriptProcessor.process for an HDR merge (3 = linear brightness fit).
     */
    static final int HDR_MERGE_MODE = 3;

    /**
     * The activity serves both as the UI owner and as the Context for preferences, processors and
     * scanning.
     */
    public final MainActivity mainActivity;
    public final Context context;
    /**
     * Set by createVideoFile, with videoUri as the matching file Uri.
     */
    public File videoFile;
    public Uri videoUri;
    public final StorageUtils storageUtils;
    public final MediaScanner mediaScanner;

    /**
     * Every setter writes with apply(), which stores the value at once in memory and writes to
     * disk in the background.
     */
    private final SharedPreferences preferences;
    private final LocationHelper locationHelper;
    /**
     * Results from process are posted here, so saving and UI messages after processing run on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Built on the first DRO or HDR shot and released and cleared in onDestroy, so a later shot
     * would build a new one.
     */
    private RenderScriptProcessor processor;
    private Timer subtitleTimer;
    private SrtSubtitleTask subtitleTask;
    /**
     * Restored from the saved Bundle in the constructor, and part of the per-camera flash and
     * focus keys.
     */
    private int cameraId;
    /**
     * Cleared by VideoMergeTask while it works and set again when it is done.
     */
    private volatile boolean processingDone = true;
    /**
     * Rotation of the picture whose processed bitmap arrives in onBitmapReady.
     */
    private int pendingRotation;
    /**
     * Written by onImageSaved. lastImageUri stays null until MediaScanner's scan of this same file
     * completes and stores the content Uri.
     */
    File lastImageFile;
    Uri lastImageUri;

    public CameraSession(MainActivity activity, Bundle savedState) {
        mainActivity = activity;
        context = activity;
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        storageUtils = new StorageUtils(this);
        mediaScanner = new MediaScanner(this);
        locationHelper = new LocationHelper(activity);
        // A null savedState, such as on a first start, leaves camera 0; the key matches the one
        // written in onSaveInstanceState.
        if (savedState != null)
            cameraId = savedState.getInt("cameraId", 0);
    }

    public LocationHelper getLocationSupplier() {
        return locationHelper;
    }

    /**
     * The object drawing the preview overlays: the preview controller.
     */
    public net.sourceforge.ixvenex.preview.CameraController getDrawPreview() {
        return mainActivity.cameraController;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int id) {
        cameraId = id;
    }

    // ---- settings ----------------------------------------------------------------------------

    public boolean isVideoPref() {
        return preferences.getBoolean("is_video", false);
    }

    public void setVideoPref(boolean video) {
        preferences.edit().putBoolean("is_video", video).apply();
    }

    /**
     * Besides switching the stored mode back to photo, hides the pause-video button.
     */
    public void exitVideoMode() {
        setVideoPref(false);
        mainActivity.pause_video.setVisibility(View.GONE);
    }

    /**
     * The flash of the current mode: photo and video keep separate values per camera. Unset, video
     * starts with the flash off and photos follow the flash button (switch_flash_indicator).
     */
    public String getFlashValue() {
        String photoFlash;
        // The flash button setting only supplies a default: 0 gives off, 2 gives on, and 1 (also
        // used when unset) or any other value gives auto.
        switch (preferences.getInt("switch_flash_indicator", 1)) {
            case 0:
                photoFlash = "flash_off";
                break;
            case 2:
                photoFlash = "flash_on";
                break;
            default:
                photoFlash = "flash_auto";
                break;
        }
        // A value stored for this mode and camera always wins, and the default applies only while
        // none is stored.
        return preferences.getString(flashKey(), isVideoPref() ? "flash_off" : photoFlash);
    }

    public void setFlashValue(String value) {
        preferences.edit().putString(flashKey(), value).apply();
    }

    private String flashKey() {
        // For example, photo mode on camera 0 uses "flash_value_0", and video mode on camera 1
        // uses "flash_value_video_1".
        return (isVideoPref() ? "flash_value_video_" : "flash_value_") + cameraId;
    }

    public String getFocusValue(boolean isVideo) {
        // For example, video on camera 0 reads "focus_value_0_video", and photos on camera 0 read
        // "focus_value_0".
        return preferences.getString("focus_value_" + cameraId + (isVideo ? "_video" : ""),
                isVideo ? "focus_mode_continuous_video" : "focus_mode_continuous_picture");
    }

    public void setFocusValue(boolean isVideo, String value) {
        preferences.edit().putString("focus_value_" + cameraId + (isVideo ? "_video" : ""), value).apply();
    }

    public int getExposureCompensation() {
        // The value is stored as a string, and anything that does not parse as an int reads as 0.
        try {
            return Integer.parseInt(preferences.getString("preference_exposure", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setExposureCompensation(int value) {
        preferences.edit().putString("preference_exposure", String.valueOf(value)).apply();
    }

    public String getIso() {
        return proSetting("preference_iso");
    }

    /** A pro-mode choice; outside pro mode the camera runs on auto. */
    private String proSetting(String key) {
        // Even a stored choice is ignored while pro mode is off.
        return AppPreferences.getInstance().isProMode() ? preferences.getString(key, "auto") : "auto";
    }

    public long getExposureTime() {
        return preferences.getLong("preference_exposure_time", 33333333L);
    }

    public String getSceneMode() {
        return proSetting("preference_scene_mode");
    }

    public void setSceneMode(String value) {
        preferences.edit().putString("preference_scene_mode", value).apply();
    }

    public String getWhiteBalance() {
        return proSetting("preference_white_balance");
    }

    public void setWhiteBalance(String value) {
        preferences.edit().putString("preference_white_balance", value).apply();
    }

    public boolean isShutterSoundEnabled() {
        return preferences.getBoolean("preference_shutter_sound", true);
    }

    public boolean isFaceDetectionEnabled() {
        return preferences.getBoolean("preference_face_detection", false);
    }

    /**
     * Whether the photo stays frozen after a shot until it is shared, deleted or dismissed.
     */
    public boolean isPausePreviewEnabled() {
        return preferences.getBoolean("preference_pause_preview", false);
    }

    public boolean isTimerBeepEnabled() {
        return preferences.getBoolean("preference_timer_beep", true);
    }

    public float getCalibrationAngle() {
        return preferences.getFloat("preference_calibrate_level_angle", 0.0F);
    }

    /**
     * Seconds of the left page's timer; 0 shoots at once.
     */
    public int getTimerSeconds() {
        return parseCount(AppPreferences.getInstance().getTimer(), 0);
    }

    /**
     * Photos per shutter press from the left page's burst setting; at least 1.
     */
    public int getBurstCount() {
        // A setting that parses as 0 still yields one photo.
        return Math.max(1, parseCount(AppPreferences.getInstance().getBurstMode(), 1));
    }

    private static int parseCount(String value, int fallback) {
        // Non-digits are dropped, so "3s" gives 3. A value with no digits or null gives the
        // fallback, and so does a digit run too long for an int, through the
        // NumberFormatException.
        String digits = value == null ? "" : value.replaceAll("[^0-9]", "");
        try {
            return digits.isEmpty() ? fallback : Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public String getPhotoMode() {
        return AppPreferences.getInstance().getPhotoMode();
    }

    /**
     * The chosen picture size "WxH" for the camera, or null for the largest.
     */
    public String getResolution(int id) {
        // Keyed by the id passed in rather than the current cameraId.
        return preferences.getString("camera_resolution_" + id, null);
    }

    public String getVideoQuality(int id) {
        return preferences.getString("video_quality_" + id, null);
    }

    public boolean isSubtitleEnabled() {
        // Only the exact value "preference_stamp_yes" turns the stamp on; unset reads as no.
        return "preference_stamp_yes".equals(preferences.getString("preference_stamp", "preference_stamp_no"));
    }

    public boolean isLocationEnabled() {
        return preferences.getBoolean("preference_location", false);
    }

    public Location getLocation() {
        return locationHelper.getLastLocation();
    }

    // ---- lifecycle ---------------------------------------------------------------------------

    /**
     * Tells the activity the camera is open, so it sets up the flash icon and the bars.
     */
    public void onCameraOpened() {
        mainActivity.updateCameraUi();
    }

    public void playSound(int rawId) {
        mainActivity.playSound(rawId);
    }

    public void requestCameraPermission() {
        mainActivity.requestCameraPermission();
    }

    public void requestStoragePermission() {
        mainActivity.requestStoragePermission();
    }

    public void requestAudioPermission() {
        mainActivity.requestAudioPermission();
    }

    /**
     * Stops the subtitle timer so no cue is written while the page is paused.
     */
    public void onPause() {
        stopSubtitles();
    }

    public void onDestroy() {
        stopSubtitles();
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    public void onSaveInstanceState(Bundle bundle) {
        bundle.putInt("cameraId", cameraId);
    }

    public void setProcessing(boolean done) {
        processingDone = done;
    }

    // ---- video -------------------------------------------------------------------------------

    public File createVideoFile() throws IOException {
        // Videos go into the same folder as photos. A folder that is missing and cannot be made
        // fails the recording start with an IOException.
        File dir = storageUtils.getImageFolder();
        if (!dir.exists() && !dir.mkdirs())
            throw new IOException("cannot create " + dir);
        videoFile = new File(dir, FileNameGenerator.createName("VID_", ".mp4"));
        videoUri = Uri.fromFile(videoFile);
        return videoFile;
    }

    /**
     * Starts one subtitle cue per second beside the recording, in the stamp formats of the
     * settings.
     */
    public void startSubtitles() {
        // Stopping first keeps a repeated start from leaving an earlier timer running.
        stopSubtitles();
        if (!isSubtitleEnabled())
            return;
        // The location setting is passed for two of the task's constructor arguments.
        boolean location = isLocationEnabled();
        subtitleTask = new SrtSubtitleTask(this,
                preferences.getString("preference_stamp_dateformat", "preference_stamp_dateformat_default"),
                preferences.getString("preference_stamp_timeformat", "preference_stamp_timeformat_default"),
                location, location,
                preferences.getString("preference_stamp_gpsformat", "preference_stamp_gpsformat_default"),
                storageUtils.isUsingSAF() ? 1 : 0);
        subtitleTimer = new Timer();
        // The first cue runs at once, then one every 1000 ms on the Timer's own thread.
        subtitleTimer.schedule(subtitleTask, 0L, 1000L);
    }

    public void stopSubtitles() {
        // Both are cancelled and nulled, so calling this twice or before any start does nothing.
        if (subtitleTask != null) {
            subtitleTask.cancel();
            subtitleTask = null;
        }
        if (subtitleTimer != null) {
            subtitleTimer.cancel();
            subtitleTimer = null;
        }
    }

    // ---- photos ------------------------------------------------------------------------------

    /**
     * One JPEG from the camera. DRO equalises it first; the other modes save it as it is.
     */
    public void onJpeg(byte[] jpeg, int rotation) {
        // Only DRO decodes the shot. When decoding returns null or processing fails, control falls
        // through and the raw JPEG is saved unchanged.
        if ("preference_photo_mode_dro".equals(getPhotoMode())) {
            Bitmap bitmap = decode(jpeg);
            if (bitmap != null) {
                List<Bitmap> list = new ArrayList<Bitmap>();
                list.add(bitmap);
                if (process(list, rotation))
                    return;
            }
        }
        saveImage(jpeg, rotation, null);
    }

    /**
     * A bracketed burst, ordered dark, normal, bright around the middle frame. HDR merges three
     * into one photo; expo bracketing saves each frame.
     */
    public void onBurst(List<byte[]> frames, int rotation) {
        // The merge path needs HDR mode and exactly three frames. HDR with another count, and
        // every other mode, saves each frame in the loop below.
        if ("preference_photo_mode_hdr".equals(getPhotoMode()) && frames.size() == 3) {
            List<Bitmap> list = new ArrayList<Bitmap>();
            for (byte[] frame : frames) {
                Bitmap bitmap = decode(frame);
                if (bitmap == null)
                    break;
                list.add(bitmap);
            }
            if (list.size() == 3 && process(list, rotation))
                return;
            // Frames that cannot be merged: the normally exposed one is kept.
            saveImage(frames.get(1), rotation, null);
            return;
        }
        for (byte[] frame : frames)
            saveImage(frame, rotation, null);
    }

    /**
     * Returns true only after the processor ran and the result was posted. A CodeException returns
     * false so the caller saves the raw JPEG, and other exceptions propagate.
     */
    private boolean process(List<Bitmap> bitmaps, int rotation) {
        try {
            if (processor == null) {
                processor = new RenderScriptProcessor(context);
                // The shared flag is set when the processor is first built.
                RenderScriptState.created = true;
            }
            // Both the one-bitmap DRO path and the three-bitmap HDR path pass HDR_MERGE_MODE.
            processor.process(bitmaps, HDR_MERGE_MODE);
        } catch (CodeException e) {
            Log.e("CameraSession", "processing failed, code " + e.getCode());
            return false;
        }
        // Stored before posting so onBitmapReady can read it. Only one rotation is held at a time.
        pendingRotation = rotation;
        // The first bitmap of the list, the darkest frame for HDR, is what gets posted.
        handler.post(new BitmapDelivery(this, bitmaps.get(0)));
        return true;
    }

    private static Bitmap decode(byte[] jpeg) {
        // Null or empty data gives null, which callers treat as a failed decode.
        if (jpeg == null || jpeg.length == 0)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Asks for mutable 32-bit ARGB bitmaps; decodeByteArray returns null for data it cannot
        // decode.
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
    }

    /**
     * Receives the processed (HDR or DRO) picture and saves it.
     */
    public void onBitmapReady(Bitmap bitmap) {
        // Processed pictures always get a generated name, never a date-based one.
        File file = newImageFile(null);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // Compressed as JPEG at quality 95, closing the stream even if writing throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On failure it returns before recycling, EXIF and scanning, so no lastImageFile is
            // recorded.
            mainActivity.cameraController.showMessage(null, R.string.failed_to_save_photo);
            return;
        }
        // Recycled only after a successful write, after which the bitmap cannot be used again.
        bitmap.recycle();
        onImageSaved(file, pendingRotation, null);
    }

    /**
     * A frame taken out of a recorded video, named by the moment it was marked.
     */
    public void saveFrameThumbnail(byte[] jpeg, Date date) {
        // Frames from a video are saved without rotation and named by the marked moment.
        saveImage(jpeg, 0, date);
    }

    /**
     * Returns null after showing the failure message when writing fails; otherwise returns the
     * file after EXIF and scanning.
     */
    File saveImage(byte[] jpeg, int rotation, Date date) {
        File file = newImageFile(date);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(jpeg);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            mainActivity.cameraController.showMessage(null, R.string.failed_to_save_photo);
            return null;
        }
        onImageSaved(file, rotation, date);
        return file;
    }

    private File newImageFile(Date date) {
        File dir = storageUtils.getImageFolder();
        // The mkdirs result is not checked; a folder that still does not exist makes
        // FileOutputStream throw, which the callers report.
        dir.mkdirs();
        if (date == null)
            return new File(dir, FileNameGenerator.createName("IMG_", ".jpg"));
        // The name follows "IMG_yyyyMMdd_HHmmss_SSS" with US digits. Two frames marked in the same
        // millisecond get "_1", then "_2", and so on.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(date);
        File file = new File(dir, name + ".jpg");
        for (int i = 1; file.exists(); i++)
            file = new File(dir, name + "_" + i + ".jpg");
        return file;
    }

    /**
     * Writes orientation, date and (when the location setting is on) the location into the EXIF
     * data, then has the photo scanned so the gallery lists it.
     */
    private void onImageSaved(File file, int rotation, Date date) {
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // The capture rotation is turned into an EXIF orientation constant by exifOrientation.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation(rotation)));
            // EXIF dates use colons in the date part; a null date stamps the current time.
            String taken = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(date != null ? date : new Date());
            exif.setAttribute(ExifInterface.TAG_DATETIME, taken);
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, taken);
            Location location = isLocationEnabled() ? getLocation() : null;
            if (location != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, dms(location.getLatitude()));
                // dms writes the absolute value, so the hemisphere comes from the sign here, with
                // negative latitude giving S and negative longitude giving W.
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, location.getLatitude() < 0 ? "S" : "N");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dms(location.getLongitude()));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, location.getLongitude() < 0 ? "W" : "E");
            }
            exif.saveAttributes();
        } catch (IOException | RuntimeException e) {
            Log.e("CameraSession", "no exif written to " + file + ": " + e);
        }
        lastImageFile = file;
        // The old Uri belongs to the previous photo; MediaScanner sets the new one when this
        // file's scan completes.
        lastImageUri = null;
        // Scanned as an image, not a video, and the gallery thumbnail is refreshed.
        mediaScanner.scanFile(file, true, false, true);
    }

    /**
     * Degrees as the EXIF rationals "d/1,m/1,s/1000", e.g. 51.5 gives "51/1,30/1,0/1000".
     */
    static String dms(double degrees) {
        // Works in thousandths of an arc second. Example: 0.0001 gives 360, so "0/1,0/1,360/1000",
        // which is 0.36 seconds. The sign is dropped here.
        long millis = Math.round(Math.abs(degrees) * 3600000.0);
        long d = millis / 3600000;
        long m = millis % 3600000 / 60000;
        long s = millis % 60000;
        return d + "/1," + m + "/1," + s + "/1000";
    }

    static int exifOrientation(int rotation) {
        // Normalises any int to 0..359, so -90 and 270 both give ROTATE_270 and 450 gives
        // ROTATE_90. Angles that are not 90, 180 or 270 give NORMAL.
        switch ((rotation % 360 + 360) % 360) {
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

    public void shareLastImage() {
        // Nothing is shared before the first photo is saved.
        if (lastImageFile == null)
            return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        // Prefers the content Uri from the scan, and falls back to a file Uri while the scan has
        // not completed.
        intent.putExtra(Intent.EXTRA_STREAM, lastImageUri != null ? lastImageUri : Uri.fromFile(lastImageFile));
        // Lets the receiving app read the shared photo.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mainActivity.startActivity(Intent.createChooser(intent, mainActivity.getString(R.string.camera_share)));
    }

    /**
     * Deletes the last photo, then goes on with the preview.
     */
    public void resetCapture() {
        if (lastImageFile != null) {
            // Scanning the path of the deleted file takes it out of the media store.
            if (lastImageFile.delete())
                mediaScanner.scanFile(lastImageFile, true, false, true);
            lastImageFile = null;
            lastImageUri = null;
        }
        // The preview restarts whether or not there was a photo to delete.
        mainActivity.cameraController.startCameraPreview();
    }
}
