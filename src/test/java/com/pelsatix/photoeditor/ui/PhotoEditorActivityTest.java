/*
 * Exercises the photo editor through its buttons and touch handling. Before each test, an 80x40
 * JPEG, red on the left and blue on the right, is opened from a bare gallery activity with request
 * code 3. Each test then rotates, filters, crops, flips or doodles, and checks the image, which
 * panels are shown, and the JPEGs written to the temporary camera folder. The helpers click views
 * or effect actions and drain the main looper after each one, and drag turns picture coordinates
 * into view coordinates.
 */
package com.pelsatix.photoeditor.ui;

import static com.pelsatix.photoeditor.TestPictures.idle;
import static com.pelsatix.photoeditor.TestPictures.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelsatix.photoeditor.R;
import com.pelsatix.photoeditor.TestPictures;
import com.pelsatix.photoeditor.photoeditor.action.CropAction;
import com.pelsatix.photoeditor.photoeditor.action.EffectAction;
import com.pelsatix.photoeditor.photoeditor.action.FlipAction;
import com.pelsatix.photoeditor.photoeditor.action.RotateAction;
import com.pelsatix.photoeditor.view.rendering.GlUtils;

import net.sourceforge.ixvenex.helper.MediaStorage;
import net.sourceforge.ixvenex.helper.MediaUtils;

import org.junit.Before;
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
public class PhotoEditorActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File saveDir;
    private File photo;
    private PhotoEditorActivity activity;

    @Before
    public void setUp() throws Exception {
        saveDir = folder.newFolder("Camera");
        // The save folder reaches the editor as the gallery sets it.
        MediaStorage.cameraDir = saveDir.getPath();
        MediaUtils.setDefaultSaveDir();
        photo = TestPictures.jpeg(folder.newFolder("in"), "photo.jpg", 80, 40, Color.RED, Color.BLUE);
        Activity gallery = TestPictures.gallery();
        MediaUtils.openPhotoEditor(TestPictures.item(photo, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), gallery);
        // Built from the intent the gallery fired with request code 3. The idle afterwards lets
        // the photo finish loading before a test reads getImage().
        activity = Robolectric.buildActivity(PhotoEditorActivity.class, TestPictures.started(gallery, 3)).setup().get();
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * n advances only when a child matches the type, because && skips the increment otherwise. So
     * index 0 is the first action of that type, and the test fails if there are fewer than index +
     * 1 of them.
     */
    private EffectAction action(Class<? extends EffectAction> type, int index) {
        ViewGroup actions = (ViewGroup) activity.findViewById(R.id.actions_container);
        for (int i = 0, n = 0; i < actions.getChildCount(); i++) {
            if (type.isInstance(actions.getChildAt(i)) && n++ == index) {
                return (EffectAction) actions.getChildAt(i);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private void tap(EffectAction action) {
        action.performClick();
        idle();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void drag(View view, Bitmap image, float fromX, float fromY, float toX, float toY) {
        // s is screen pixels per picture pixel, so a picture point (x, y) lands at (r.left + x *
        // s, r.top + y * s). For example, an 80-wide picture shown 400 wide gives s = 5, and
        // picture x 40 maps to r.left + 200.
        RectF r = GlUtils.fitRect(image.getWidth(), image.getHeight(), view.getWidth(), view.getHeight(), 1f, 0f, 0f);
        float s = r.width() / image.getWidth();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.left + fromX * s, r.top + fromY * s, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, r.left + toX * s, r.top + toY * s, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, r.left + toX * s, r.top + toY * s, 0));
        idle();
    }

    @Test
    public void rotateTwiceApplyThenSaveWritesANewScannedJpeg() {
        assertEquals(80, activity.getImage().getWidth());
        click(R.id.menu_adjust);
        assertEquals(View.VISIBLE, visibility(R.id.effects_panel));
        assertEquals(View.GONE, visibility(R.id.menu_panel));
        tap(action(RotateAction.class, 0));
        // One quarter turn makes the 80x40 picture 40 wide and 80 high.
        assertEquals(40, activity.getImage().getWidth());
        // Left half turned to the top.
        assertTrue(near(activity.getImage().getPixel(20, 10), Color.RED));
        assertTrue(action(RotateAction.class, 0).isSelected());
        // A second tap on the selected rotate turns again.
        tap(action(RotateAction.class, 0));
        // Two quarter turns make a half turn, so the blue right half is now on the left.
        assertTrue(near(activity.getImage().getPixel(10, 20), Color.BLUE));

        // The first done commits the rotation and goes back to the menu. The second saves and
        // closes the editor.
        click(R.id.bar_done);
        assertEquals(View.VISIBLE, visibility(R.id.menu_panel));
        assertFalse(activity.findViewById(R.id.menu_adjust).isSelected());
        click(R.id.bar_done);

        File[] saved = TestPictures.jpegs(saveDir);
        assertEquals(1, saved.length);
        Bitmap result = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(80, result.getWidth());
        assertTrue(near(result.getPixel(10, 20), Color.BLUE));
        assertTrue(near(result.getPixel(70, 20), Color.RED));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        // The source file still has red on the left, so the save wrote a new file and left the
        // photo unchanged.
        assertTrue(near(BitmapFactory.decodeFile(photo.getPath()).getPixel(10, 20), Color.RED));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDropsAnEffectLeavesTheToolThenTheEditor() {
        click(R.id.menu_filter);
        tap(action(EffectAction.class, 0));
        // The first filter effect must give nearly equal channels: each may differ from red by at
        // most 2.
        int gray = activity.getImage().getPixel(10, 20);
        assertEquals(Color.red(gray), Color.green(gray), 2);
        assertEquals(Color.red(gray), Color.blue(gray), 2);

        click(R.id.bar_back);
        // Back drops the uncommitted effect, so the pixel is red again.
        assertTrue(near(activity.getImage().getPixel(10, 20), Color.RED));
        assertEquals(View.GONE, visibility(R.id.effects_panel));
        assertEquals(View.VISIBLE, visibility(R.id.menu_panel));
        assertEquals(View.VISIBLE, visibility(R.id.menu_footer));
        // The tool's item is free again, so a new tap opens it.
        click(R.id.menu_filter);
        assertEquals(View.VISIBLE, visibility(R.id.effects_panel));
        // A further effect starts from the committed previous one: negative of gray.
        tap(action(EffectAction.class, 0));
        tap(action(EffectAction.class, 2));
        // For example, a grey red channel of 100 must become 255 - 100 = 155, with a tolerance of
        // 3.
        assertEquals(255 - Color.red(gray), Color.red(activity.getImage().getPixel(10, 20)), 3);

        // The first back only leaves the tool. The second leaves the editor without saving, so no
        // JPEG is written.
        click(R.id.bar_back);
        assertFalse(activity.isFinishing());
        click(R.id.bar_back);
        assertTrue(activity.isFinishing());
        assertEquals(0, TestPictures.jpegs(saveDir).length);
    }

    @Test
    public void cropFrameDraggedThenDoneCutsThePicture() {
        click(R.id.menu_adjust);
        tap(action(CropAction.class, 0));
        // The crop frame is reached as the first child of the action host's first child.
        View frame = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.action_host)).getChildAt(0)).getChildAt(0);
        // The left edge moves to the middle: only the blue half stays.
        drag(frame, activity.getImage(), 0, 20, 40, 20);
        click(R.id.bar_done);
        // Dragging the left edge from x 0 to x 40 keeps columns 40 to 80 of the 80x40 picture,
        // which gives 40x40, all blue.
        assertEquals(40, activity.getImage().getWidth());
        assertEquals(40, activity.getImage().getHeight());
        assertTrue(near(activity.getImage().getPixel(2, 20), Color.BLUE));
        // Once the crop is done, its apply control is no longer in the view hierarchy.
        assertNull(activity.findViewById(R.id.crop_apply));
        assertEquals(View.VISIBLE, visibility(R.id.menu_panel));
    }

    @Test
    public void flipMirrorsAndFlipsBack() {
        click(R.id.menu_adjust);
        tap(action(FlipAction.class, 0));
        // A horizontal mirror brings the blue right half to x 10. A second flip restores red
        // there.
        assertTrue(near(activity.getImage().getPixel(10, 20), Color.BLUE));
        tap(action(FlipAction.class, 0));
        assertTrue(near(activity.getImage().getPixel(10, 20), Color.RED));
    }

    @Test
    public void doodleUndoRedoStepClearAndSave() {
        click(R.id.menu_draw);
        assertEquals(View.VISIBLE, visibility(R.id.draw_controls_bar));
        assertEquals(View.GONE, visibility(R.id.default_controls_bar));
        // The drawing canvas is the action host's first child, and lines are drawn on it in
        // picture coordinates.
        View canvas = ((ViewGroup) activity.findViewById(R.id.action_host)).getChildAt(0);
        assertNotNull(canvas);
        Bitmap image = activity.getImage();

        // A line along row 10 from x 5 to x 75 enables undo. Undo then disables itself and enables
        // redo.
        drag(canvas, image, 5, 10, 75, 10);
        assertTrue(activity.findViewById(R.id.doodle_undo).isEnabled());
        click(R.id.doodle_undo);
        assertFalse(activity.findViewById(R.id.doodle_undo).isEnabled());
        assertTrue(activity.findViewById(R.id.doodle_redo).isEnabled());
        click(R.id.doodle_redo);
        // The next brush colour for the second line.
        click(R.id.doodle_step);
        // The second line runs along row 30 in the colour chosen by the step.
        drag(canvas, image, 5, 30, 75, 30);
        // Clearing and then undoing brings both lines back, as the pixels read after saving show.
        click(R.id.doodle_clear);
        click(R.id.doodle_undo);
        click(R.id.doodle_save);
        Bitmap drawn = activity.getImage();
        // Row 10 carries the red first line and row 30 the yellow second line. Row 20 was never
        // drawn, so it keeps the photo's blue at x 60.
        assertTrue(near(drawn.getPixel(60, 10), Color.RED));
        assertTrue(near(drawn.getPixel(60, 30), Color.YELLOW));
        assertTrue(near(drawn.getPixel(60, 20), Color.BLUE));

        // A line cleared before saving does not reach the picture.
        drag(canvas, image, 5, 20, 75, 20);
        click(R.id.doodle_clear);
        click(R.id.draw_done);
        // The line drawn along row 20 was cleared before done, so that row is still blue.
        assertTrue(near(activity.getImage().getPixel(60, 20), Color.BLUE));
        assertEquals(View.VISIBLE, visibility(R.id.default_controls_bar));
        assertEquals(View.GONE, visibility(R.id.draw_controls_bar));
        click(R.id.bar_done);
        // Done from the menu writes exactly one JPEG with the saved drawing.
        assertEquals(1, TestPictures.jpegs(saveDir).length);
    }
}
