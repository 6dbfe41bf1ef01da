/*
 * Robolectric tests of the gallery's item menu. Each test writes a photo or video through
 * GalleryFixture, scans it into the media store, launches MainActivity on the gallery, and opens a
 * fresh GalleryMenu for the current item. Native graphics mode gives decoded bitmaps real pixels,
 * so the flip test can check colours. The AddressGeocoder shadow answers every reverse geocode
 * with the same place and records the coordinates asked. Actions that finish off the main thread
 * are awaited with waitFor, and dialogs, started intents and toasts are read from Robolectric's
 * shadows.
 */
package net.sourceforge.ixvenex.dialog;

import static net.sourceforge.ixvenex.fragment.GalleryFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.galaxys10.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.fragment.RightFragment;
import net.sourceforge.ixvenex.model.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GalleryMenuTest.AddressGeocoder.class)
public class GalleryMenuTest {

    /** Geocoding: "Land, Town" everywhere; keeps the point asked for. */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        /**
         * Static and overwritten by each call, so a test sees only the last point looked up. The
         * dialogs show this address as Land,Town.
         */
        static double[] asked;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            asked = new double[]{latitude, longitude};
            Address address = new Address(Locale.US);
            address.setCountryName("Land");
            address.setLocality("Town");
            return Collections.singletonList(address);
        }
    }

    /**
     * EXIF tag names and values in pairs, for photo(). The degree-minute-second rationals with S
     * and W refs place the photo at 12.5 S, 45.5 W, that is (-12.5, -45.5).
     */
    private static final String[] TAGS = {ExifInterface.TAG_GPS_LATITUDE, "12/1,30/1,0/1",
            ExifInterface.TAG_GPS_LATITUDE_REF, "S", ExifInterface.TAG_GPS_LONGITUDE, "45/1,30/1,0/1",
            ExifInterface.TAG_GPS_LONGITUDE_REF, "W", ExifInterface.TAG_ORIENTATION, "6",
            ExifInterface.TAG_F_NUMBER, "2.2", ExifInterface.TAG_EXPOSURE_TIME, "0.02",
            ExifInterface.TAG_FLASH, "0", ExifInterface.TAG_FOCAL_LENGTH, "430/100",
            ExifInterface.TAG_ISO_SPEED_RATINGS, "100", ExifInterface.TAG_WHITE_BALANCE, "1"};

    @Test
    public void setAsThenRotateInRowExifAndView() throws Exception {
        File file = photo("turn.jpg", 40, 30, 1_000_000L);
        scan(file);
        MainActivity activity = start(1);
        MediaItem item = current(activity);
        View menu = menu(activity);
        // The photo has no GPS tags, so the show-on-map entry is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.menu_show_on_map).getVisibility());
        menu.findViewById(R.id.menu_set_as).performClick();
        Intent attach = shadowOf(activity).getNextStartedActivity();
        // "Set as" sends ACTION_ATTACH_DATA with the item's media-store content URI and the image
        // MIME type as an extra.
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("content://media/external/images/media/" + item.getId(), attach.getDataString());
        assertEquals("image/*", attach.getStringExtra("mimeType"));

        menu(activity).findViewById(R.id.menu_rotate).performClick();

        // One rotation sets the row's orientation to 90 and the file's EXIF orientation to 6, the
        // EXIF code for a 90 degree turn.
        waitFor(() -> {
            try (android.database.Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"orientation"}, "_id=" + item.getId(), null, null)) {
                return row.moveToFirst() && row.getInt(0) == 90;
            }
        });
        // The row and the file's EXIF are written one after the other, off the main thread.
        waitFor(() -> "6".equals(orientation(file)));
        RightFragment fragment = gallery(activity);
        // The 40x30 landscape photo must end up shown as portrait. It is read from the first
        // page's drawable, which may not exist yet.
        waitFor(() -> {
            ImageView view = fragment.pagerAdapter.getImageView(0);
            Drawable shown = view == null ? null : view.getDrawable();
            return shown != null && shown.getIntrinsicWidth() < shown.getIntrinsicHeight();
        });
    }

    @Test
    public void flipsSaveMirroredCopiesListedFirst() throws Exception {
        scan(photo("flip.jpg", 40, 30, 1_000_000L));
        MainActivity activity = start(1);
        RightFragment fragment = gallery(activity);

        // Each flip saves a new mirrored file that becomes the first item. The bitmaps are checked
        // at sample points 5 pixels in from three corners.
        menu(activity).findViewById(R.id.horizontal_turnover).performClick();
        waitFor(() -> fragment.pagerAdapter.getCount() == 2);
        Bitmap mirrored = BitmapFactory.decodeFile(current(activity).getPath());
        // After the left-right flip, red sits at the top right and not at the top left or bottom
        // left.
        assertTrue(red(mirrored, 35, 5) && !red(mirrored, 5, 5) && !red(mirrored, 5, 25));

        // Page 1 is the original again, because the flipped copy was listed first. It is flipped
        // top to bottom next.
        fragment.mPager.setCurrentItem(1, false);
        idle();
        menu(activity).findViewById(R.id.vertical_turnover).performClick();
        waitFor(() -> fragment.pagerAdapter.getCount() == 3);
        Bitmap upsideDown = BitmapFactory.decodeFile(current(activity).getPath());
        // The top-bottom copy has red at the bottom left and not at the top left or bottom right.
        assertTrue(red(upsideDown, 5, 25) && !red(upsideDown, 5, 5) && !red(upsideDown, 35, 25));
    }

    @Test
    public void photoDetailsAndMapKeepTheHemispheres() throws Exception {
        File file = photo("det.jpg", 40, 30, 1_000_000L, TAGS);
        scan(file);
        MainActivity activity = start(1);

        menu(activity).findViewById(R.id.menu_info).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("det", text(dialog, R.id.detail_name));
        // Size is whole kilobytes, from integer division of the file length.
        assertEquals(file.length() / 1024 + "KB", text(dialog, R.id.detail_size));
        // The file is 40x30, but orientation 6 makes the dialog report a width of 30 and a height
        // of 40.
        assertEquals("30x40", text(dialog, R.id.detail_width) + "x" + text(dialog, R.id.detail_height));
        // The time matches the 1,000,000 ms timestamp passed to photo(), formatted in the default
        // time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(1_000_000L), text(dialog, R.id.detail_time));
        assertEquals("2.2", text(dialog, R.id.detail_aperture));
        // An exposure time of 0.02 s shows as its reciprocal, 1/50s. Likewise the focal length
        // 430/100 shows as 4.3mm.
        assertEquals("1/50s", text(dialog, R.id.detail_exposure));
        assertEquals("Off", text(dialog, R.id.detail_flash));
        assertEquals("4.3mm", text(dialog, R.id.detail_focus));
        assertEquals("100", text(dialog, R.id.detail_iso));
        assertEquals("On", text(dialog, R.id.detail_white_balance));
        waitFor(() -> text(dialog, R.id.detail_locale).equals("Land,Town"));
        // The geocoder was asked for the signed point: south and west make both coordinates
        // negative.
        assertArrayEquals(new double[]{-12.5, -45.5}, AddressGeocoder.asked, 0.001);
        dialog.findViewById(R.id.detail_confirm).performClick();
        assertFalse(dialog.isShowing());

        menu(activity).findViewById(R.id.menu_show_on_map).performClick();
        Intent map = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The map link carries the same signed point with six decimals and is aimed at the Google
        // Maps package.
        assertEquals("http://maps.google.com/maps?f=q&q=(-12.500000,-45.500000)", map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getComponent().getPackageName());
        // checkActivities(true) makes Robolectric resolve started intents. With no maps app
        // installed, the second tap cannot start one, and a toast says so.
        shadowOf(activity.getApplication()).checkActivities(true);
        menu(activity).findViewById(R.id.menu_show_on_map).performClick();
        assertEquals(activity.getString(R.string.no_find_map_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoMenuDetailsAndMap() throws Exception {
        File clip = video("clip.mp4", 1_000_000L);
        // Duration, width, height and location.
        String[] meta = {"9", "75000", "18", "1920", "19", "1080", "23", "+37.4219-122.0840"};
        // Each value is registered for the clip's path, so the metadata retriever's shadow returns
        // it when the file is read.
        for (int i = 0; i < meta.length; i += 2) {
            ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), Integer.parseInt(meta[i]), meta[i + 1]);
        }
        scan(clip);
        MainActivity activity = start(1);

        View menu = menu(activity);
        // A video has no rotate entry.
        assertEquals(View.GONE, menu.findViewById(R.id.menu_rotate).getVisibility());
        menu.findViewById(R.id.menu_info).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Video sizes show two decimals, unlike the whole kilobytes shown for photos.
        assertEquals("1.54KB", text(dialog, R.id.detail_size));
        // 75000 ms is 75 s, shown as 01:15.
        assertEquals("01:15", text(dialog, R.id.detail_duration));
        assertEquals("1920x1080", text(dialog, R.id.detail_resolution));
        waitFor(() -> text(dialog, R.id.detail_locale).equals("Land,Town"));
        dialog.dismiss();

        menu(activity).findViewById(R.id.menu_show_on_map).performClick();
        // The ISO 6709 location +37.4219-122.0840 becomes the signed pair in the map link.
        assertEquals("http://maps.google.com/maps?f=q&q=(37.421900,-122.084000)",
                shadowOf(activity).getNextStartedActivityForResult().intent.getDataString());
    }

    private static View menu(MainActivity activity) {
        // Builds a new GalleryMenu for the current item and shows it at the menu button. The tests
        // call this again before every click, so each action is tapped on a fresh menu.
        return new GalleryMenu(current(activity), activity, gallery(activity))
                .showAt(activity.findViewById(R.id.ic_menu)).getContentView();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean red(Bitmap bitmap, int x, int y) {
        // A pixel counts as red only with a strong red channel and a weak blue one, which rules
        // out white and other light colours.
        return Color.red(bitmap.getPixel(x, y)) > 200 && Color.blue(bitmap.getPixel(x, y)) < 60;
    }

    private static String orientation(File file) {
        // Reads the EXIF orientation tag. A file that cannot be read gives null, which the rotate
        // test's comparison treats as a mismatch.
        try {
            return new ExifInterface(file.getPath()).getAttribute(ExifInterface.TAG_ORIENTATION);
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
