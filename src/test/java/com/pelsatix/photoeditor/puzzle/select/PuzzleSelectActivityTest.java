/*
 * Drives the puzzle chooser from the gallery to the saved file. The camera folder holds an 80x40
 * red and blue photo and a 40x40 green one, and the puzzle editor is opened for the first photo
 * with request code 2. The test checks that the list shows both files with only the given one
 * checked, and that joining one photo writes nothing and keeps the screen open. Joining both must
 * write one stacked 40x60 JPEG, hand it to the media scanner and finish the activity.
 */
package com.pelsatix.photoeditor.puzzle.select;

import static com.pelsatix.photoeditor.TestPictures.idle;
import static com.pelsatix.photoeditor.TestPictures.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.ListView;

import com.pelsatix.photoeditor.R;
import com.pelsatix.photoeditor.TestPictures;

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
public class PuzzleSelectActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void givenPhotoAndAChosenOneAreJoinedIntoTheCameraFolder() throws Exception {
        File camera = folder.newFolder("Camera");
        // cameraDir is a static field, so it is set before the photos are made, which places them
        // in the folder the chooser reads and the join writes to.
        MediaStorage.cameraDir = camera.getPath();
        File first = TestPictures.jpeg(camera, "first.jpg", 80, 40, Color.RED, Color.BLUE);
        TestPictures.jpeg(camera, "second.jpg", 40, 40, Color.GREEN, Color.GREEN);

        Activity gallery = TestPictures.gallery();
        MediaUtils.openPuzzleEditor(TestPictures.item(first, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), gallery);
        // The activity is built from the intent the gallery fired with request code 2, just as the
        // system would deliver it.
        PuzzleSelectActivity activity = Robolectric.buildActivity(PuzzleSelectActivity.class, TestPictures.started(gallery, 2)).setup().get();
        idle();
        ListView list = (ListView) activity.findViewById(R.id.puzzle_list);
        assertEquals(2, list.getCount());
        assertEquals("first.jpg", list.getItemAtPosition(0));
        assertTrue(list.isItemChecked(0));
        assertFalse(list.isItemChecked(1));

        // One photo alone is no puzzle.
        activity.findViewById(R.id.puzzle_join).performClick();
        // Still only the two input JPEGs, and the activity stays open after a join of a single
        // photo.
        assertEquals(2, TestPictures.jpegs(camera).length);
        assertFalse(activity.isFinishing());

        list.setItemChecked(1, true);
        activity.findViewById(R.id.puzzle_join).performClick();
        idle();
        File joined = null;
        // The joined file's name is not known in advance, so it is picked out as the JPEG that is
        // neither input.
        for (File file : TestPictures.jpegs(camera)) {
            if (!file.getName().startsWith("first") && !file.getName().startsWith("second")) {
                joined = file;
            }
        }
        Bitmap result = BitmapFactory.decodeFile(joined.getPath());
        // Both at the narrower width, one below the other.
        assertEquals(40, result.getWidth());
        assertEquals(60, result.getHeight());
        // The 80x40 photo scaled to width 40 becomes 40x20 on top and the 40x40 one fills rows 20
        // to 60. So (5,10) and (35,10) fall in the red and blue halves, and (20,45) falls in the
        // green picture.
        assertTrue(near(result.getPixel(5, 10), Color.RED));
        assertTrue(near(result.getPixel(35, 10), Color.BLUE));
        assertTrue(near(result.getPixel(20, 45), Color.GREEN));
        // The scanner must have been given the new file, so the gallery can list it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(joined.getAbsolutePath()));
        assertTrue(activity.isFinishing());
    }
}
