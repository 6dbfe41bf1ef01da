/*
 * Checks that cropping follows the EXIF orientation. An 80x40 JPEG, red on the left and blue on
 * the right, is tagged as rotated 90 degrees, so it must open in the crop screen as a 40x80
 * picture with red on top. The test drags the crop frame's bottom edge to the picture's centre and
 * saves. It expects a single 40x40 JPEG that is red throughout and was handed to the media
 * scanner, after which the activity finishes.
 */
package com.pelsatix.photoeditor.ui;

import static com.pelsatix.photoeditor.TestPictures.idle;
import static com.pelsatix.photoeditor.TestPictures.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelsatix.photoeditor.R;
import com.pelsatix.photoeditor.TestPictures;
import com.pelsatix.photoeditor.view.PhotoView;
import com.pelsatix.photoeditor.view.rendering.GlUtils;

import net.sourceforge.ixvenex.helper.MediaStorage;
import net.sourceforge.ixvenex.helper.MediaUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCropActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uprightPhotoCroppedByTheFrameIsSavedAsNewJpeg() throws Exception {
        File saveDir = folder.newFolder("Camera");
        MediaStorage.cameraDir = saveDir.getPath();
        // Called after cameraDir points at the temporary folder, and the saved file is then looked
        // for in that same folder.
        MediaUtils.setDefaultSaveDir();
        File photo = TestPictures.jpeg(folder.newFolder("in"), "photo.jpg", 80, 40, Color.RED, Color.BLUE);
        // Stored turned: the picture is upright when turned 90 degrees clockwise.
        ExifInterface exif = new ExifInterface(photo.getPath());
        // The tag is written into the file itself, so the crop screen must read it from disk to
        // show the picture upright.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Activity gallery = TestPictures.gallery();
        MediaUtils.cropImage(TestPictures.item(photo, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), gallery);
        PhotoCropActivity activity = Robolectric.buildActivity(PhotoCropActivity.class, TestPictures.started(gallery, 1)).setup().get();
        idle();
        // 40 wide and 80 high means the quarter turn was applied on load.
        Bitmap image = ((PhotoView) activity.findViewById(R.id.photo_view)).getPhoto();
        assertEquals(40, image.getWidth());
        assertEquals(80, image.getHeight());

        // The bottom edge moves up to the middle: the red upper half stays.
        View frame = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.action_host)).getChildAt(0)).getChildAt(0);
        // fitRect gives where the 40x80 picture lies inside the frame view. r.bottom is the
        // picture's lower edge on screen and r.centerY() its middle, which is where the drag ends.
        RectF r = GlUtils.fitRect(40, 80, frame.getWidth(), frame.getHeight(), 1f, 0f, 0f);
        // Down, move and up at event times 0, 10 and 20 ms make one continuous drag, from the
        // bottom edge to the centre.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.centerX(), r.bottom, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, r.centerX(), r.centerY(), 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        activity.findViewById(R.id.crop_save).performClick();
        idle();

        File[] saved = TestPictures.jpegs(saveDir);
        assertEquals(1, saved.length);
        Bitmap result = BitmapFactory.decodeFile(saved[0].getPath());
        // Only the upper 40 rows of the 40x80 picture remain. These were the photo's red left
        // half, so both (20,5) and (20,35) must be red.
        assertEquals(40, result.getWidth());
        assertEquals(40, result.getHeight());
        assertTrue(near(result.getPixel(20, 5), Color.RED));
        assertTrue(near(result.getPixel(20, 35), Color.RED));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        assertTrue(activity.isFinishing());
    }
}
