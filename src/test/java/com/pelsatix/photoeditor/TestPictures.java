/*
 * Helpers shared by the editor tests: they write a two-colour JPEG, wrap a file as a gallery item
 * through a one-row cursor, and build a bare Activity that plays the launching gallery. A test
 * passes that gallery and an item to one of the editor openers, then calls started() to take the
 * intent it fired and build the activity under test from it. After each action the test calls
 * idle() so queued work runs, and near() compares decoded pixels loosely.
 */
package com.pelsatix.photoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.pelsatix.photoeditor.model.BitmapSaver;

import net.sourceforge.ixvenex.model.MediaItem;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * Pictures and gallery items made for the editor tests.
 */
public final class TestPictures {

    private TestPictures() {
    }

    /**
     * A JPEG whose left half has one colour and right half another.
     */
    public static File jpeg(File dir, String name, int width, int height, int left, int right) {
        // The bitmap is split at width / 2, so for width 80 the left colour fills x 0 to 40 and
        // the right colour fills 40 to 80.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(left);
        canvas.drawRect(0, 0, width / 2f, height, paint);
        paint.setColor(right);
        canvas.drawRect(width / 2f, 0, width, height, paint);
        File file = new File(dir, name);
        BitmapSaver.save(bitmap, file, Bitmap.CompressFormat.JPEG);
        return file;
    }

    /**
     * The gallery's item for a file, as the MediaStore query makes it.
     */
    public static MediaItem item(File file, int mediaType) {
        // The cursor holds a single row, id 1 and the file's path. It is moved onto that row
        // before MediaItem.fromCursor reads it, and it is closed once the item is built.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
        cursor.addRow(new Object[]{1L, file.getPath()});
        cursor.moveToFirst();
        MediaItem item = MediaItem.fromCursor(cursor, mediaType);
        cursor.close();
        return item;
    }

    /**
     * A plain Activity run through setup(). Its Robolectric shadow records every activity it
     * starts, so started() can read back what an opener launched from it.
     */
    public static Activity gallery() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static Intent started(Activity gallery, int requestCode) {
        // Each call takes the next recorded start for result. A request code other than the
        // expected one fails the test and reports the code actually used.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(gallery).getNextStartedActivityForResult();
        if (started.requestCode != requestCode) {
            throw new AssertionError("request code " + started.requestCode);
        }
        return started.intent;
    }

    public static void idle() {
        // Runs the tasks due on the main looper, so work posted by a click, such as loading or
        // saving, has finished before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Whether a pixel is the colour within what JPEG changes.
     */
    public static boolean near(int pixel, int colour) {
        // Each channel must differ by less than 40. For example, a decoded (250, 8, 3) still
        // counts as Color.RED (255, 0, 0).
        return Math.abs(Color.red(pixel) - Color.red(colour)) < 40 && Math.abs(Color.green(pixel) - Color.green(colour)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 40;
    }

    public static File[] jpegs(File dir) {
        // Only names ending in .jpg are returned, so other files in the folder are not counted.
        return dir.listFiles((d, name) -> name.endsWith(".jpg"));
    }
}
