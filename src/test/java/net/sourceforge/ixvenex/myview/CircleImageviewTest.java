/*
 * Checks that the gallery button, a CircleImageview, shows the newest photo in a circle: after a
 * shot the corner drawn by the view is transparent, while its centre is opaque and differs from
 * the icon's centre drawn before. draw renders the view at its own size into a new ARGB bitmap so
 * pixels can be read.
 */
package net.sourceforge.ixvenex.myview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import net.sourceforge.ixvenex.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleImageviewTest {

    @Test
    public void galleryButtonShowsTheLastPhotoInACircle() throws Exception {
        MainActivity activity = CameraPage.start();
        int w = activity.gallery.getWidth();
        // The icon's centre pixel is kept to compare with the photo's.
        int iconCentre = draw(activity.gallery).getPixel(w / 2, w / 2);
        final CircleImageview gallery = activity.gallery;
        final Object icon = gallery.getDrawable();
        activity.take_photo.performClick();
        // The thumbnail is decoded on a background thread.
        CameraPage.waitFor(() -> gallery.getDrawable() != icon);
        Bitmap shot = draw(activity.gallery);
        // Pixel (1, 1) lies outside the circle inscribed in the view.
        assertEquals("outside the circle nothing is drawn", Color.TRANSPARENT, shot.getPixel(1, 1));
        int centre = shot.getPixel(w / 2, w / 2);
        assertEquals("inside it the photo, opaque", 255, Color.alpha(centre));
        assertNotEquals("the photo has replaced the gallery icon", iconCentre, centre);
    }

    private static Bitmap draw(CircleImageview view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
