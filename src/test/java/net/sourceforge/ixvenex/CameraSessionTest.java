/*
 * Exercises the camera session of a MainActivity that starts with the location preference on and
 * the camera and location permissions granted. shootIn switches the photo mode, takes a shot,
 * checks how many frames the shadow camera delivered, and returns how many .jpg files were added.
 * Other tests feed the shadow camera a synthetic scene to compare HDR and normal brightness, hand
 * onBurst frames it cannot merge, check GPS data in EXIF, and share and trash the last photo.
 */
package net.sourceforge.ixvenex;

import static net.sourceforge.ixvenex.CameraFixture.idle;
import static net.sourceforge.ixvenex.CameraFixture.photoCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.support.v7.app.AlertDialog;

import com.camera.galaxys10.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import net.sourceforge.ixvenex.helper.AppPreferences;
import net.sourceforge.ixvenex.shadows.ShadowPhoneCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraSessionTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // Turned on before start, so location is tracked from the moment the activity starts.
        CameraFixture.prefs().edit().putBoolean("preference_location", true).commit();
        activity = CameraFixture.start(null, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION).get();
    }

    private int shootIn(String mode, int frames) {
        AppPreferences.getInstance().setPhotoMode(mode);
        // Restarts the preview so the camera works in the mode just chosen.
        activity.restartPreview();
        ShadowPhoneCamera device = Shadow.extract(activity.cameraController.previewCamera);
        int before = photoCount();
        activity.take_photo.performClick();
        idle(3500);
        assertEquals(frames, device.getPictureCount());
        // The shutter is clickable again only after the whole burst has been handled.
        assertTrue(activity.take_photo.isClickable());
        return photoCount() - before;
    }

    @Test
    public void hdrMergesBurstIntoOnePhoto() {
        assertEquals(1, shootIn("preference_photo_mode_hdr", 3));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hdrPhotoIsNearlyAsBrightAsTheNormalOneInEachHalf() throws Exception {
        int[] px = new int[64 * 64];
        for (int i = 0; i < px.length; i++)
            px[i] = 0xFF000000 | 0x10101 * (i / 64 + (i % 64 < 32 ? 0 : 184));
        File scene = File.createTempFile("scene", ".jpg");
        try (FileOutputStream out = new FileOutputStream(scene)) {
            Bitmap.createBitmap(px, 64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The shadow camera takes its pictures from this file, so both shots see the same scene.
        System.setProperty(ShadowPhoneCamera.SCENE_PROPERTY, scene.getPath());
        try {
            Finger.tap(activity.take_photo);
            idle(1000);
            int[] std = halves();
            // Tapping the mode button once switches to HDR, which the next line confirms.
            Finger.tap(activity.photo_mode);
            idle(500);
            assertEquals("preference_photo_mode_hdr", AppPreferences.getInstance().getPhotoMode());
            Finger.tap(activity.take_photo);
            idle(3500);
            int[] hdr = halves();
            for (int k = 0; k < 2; k++)
                assertTrue(hdr[k] + " < 4/5 of " + std[k], hdr[k] * 5 >= std[k] * 4);
        } finally {
            System.clearProperty(ShadowPhoneCamera.SCENE_PROPERTY);
            // Also clears the shadow's static sceneFile, so later tests do not keep the scene.
            ReflectionHelpers.setStaticField(ShadowPhoneCamera.class, "sceneFile", null);
        }
    }

    private int[] halves() {
        int[] px = new int[640 * 480], sum = new int[2];
        BitmapFactory.decodeFile(activity.cameraSession.lastImageFile.getPath()).getPixels(px, 0, 640, 0, 0, 640, 480);
        for (int i = 0; i < px.length; i++)
            sum[i % 640 / 320] += px[i] >> 8 & 0xFF;
        return sum;
    }

    @Test
    public void expoSavesEveryFrame() {
        assertEquals(3, shootIn("preference_photo_mode_expo_bracketing", 3));
    }

    @Test
    public void droSavesOnePhoto() {
        assertEquals(1, shootIn("preference_photo_mode_dro", 1));
    }

    @Test
    public void unmergeableFramesKeepTheNormalOne() {
        AppPreferences.getInstance().setPhotoMode("preference_photo_mode_hdr");
        // Frames of widths 32, 48 and 32 cannot be merged; the saved file being 48 wide shows the
        // second frame is the one kept.
        activity.cameraSession.onBurst(Arrays.asList(jpeg(32), jpeg(48), jpeg(32)), 90);
        idle(100);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(activity.cameraSession.lastImageFile.getPath(), options);
        assertEquals(48, options.outWidth);
    }

    private static byte[] jpeg(int width) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void locationGoesIntoExif() throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(51.5);
        location.setLongitude(-0.25);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        activity.take_photo.performClick();
        idle(500);
        ExifInterface exif = new ExifInterface(activity.cameraSession.lastImageFile.getPath());
        // 51.5 degrees is 51 degrees and 30 minutes, with seconds written over 1000, and the
        // negative longitude gives the "W" reference.
        assertEquals("51/1,30/1,0/1000", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        assertEquals("W", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
    }

    @Test
    public void shareAndTrashTheLastPhotoByTheirButtons() {
        Finger.tap(activity.take_photo);
        idle(500);
        File photo = activity.cameraSession.lastImageFile;
        Finger.tap(activity.findViewById(R.id.share));
        idle(100);
        // Share starts a chooser, and the send intent travels inside its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(activity.cameraSession.lastImageUri);
        assertEquals(activity.cameraSession.lastImageUri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Negative first, so the file must still exist on the second round; the positive button
        // then deletes it.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertTrue(photo.exists());
            Finger.tap(activity.findViewById(R.id.trash));
            idle(100);
            Finger.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
            idle(100);
        }
        assertFalse(photo.exists());
        // After the trash, the camera is ready to shoot again.
        assertTrue(activity.cameraController.isReady());
    }
}
