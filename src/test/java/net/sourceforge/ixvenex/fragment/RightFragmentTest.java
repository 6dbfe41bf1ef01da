package net.sourceforge.ixvenex.fragment;

import static net.sourceforge.ixvenex.fragment.GalleryFixture.current;
import static net.sourceforge.ixvenex.fragment.GalleryFixture.gallery;
import static net.sourceforge.ixvenex.fragment.GalleryFixture.photo;
import static net.sourceforge.ixvenex.fragment.GalleryFixture.scan;
import static net.sourceforge.ixvenex.fragment.GalleryFixture.start;
import static net.sourceforge.ixvenex.fragment.GalleryFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.model.MediaItem;
import net.sourceforge.ixvenex.shadows.HostApp;
import net.sourceforge.ixvenex.shadows.ShadowMediaScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostApp.class, shadows = ShadowMediaScanner.class)
public class RightFragmentTest {

    @Test
    public void listsCameraFolderNewestFirstAndFollowsChanges() throws Exception {
        File older = photo("older.jpg", 40, 30, 1_000_000L);
        File newer = photo("newer.jpg", 40, 30, 2_000_000L);
        scan(older, newer);
        MainActivity activity = start(2);
        RightFragment fragment = gallery(activity);

        assertEquals(newer.getPath(), ((MediaItem) fragment.pagerAdapter.getItems().get(0)).getPath());
        assertEquals(older.getPath(), ((MediaItem) fragment.pagerAdapter.getItems().get(1)).getPath());
        assertTrue(activity.gallery.isClickable());
        waitFor(() -> String.valueOf(activity.gallery.getTag()).startsWith(newer.getPath())
                && activity.gallery.getDrawable() != null);

        File newest = photo("newest.jpg", 40, 30, 3_000_000L);
        scan(newest);
        waitFor(() -> fragment.pagerAdapter.getCount() == 3);
        assertEquals(newest.getPath(), current(activity).getPath());

        assertTrue(newest.delete() && newer.delete() && older.delete());
        scan(newest, newer, older);
        android.database.Cursor c = activity.getContentResolver().query(net.sourceforge.ixvenex.helper.MediaUtils.filesUri, null, null, null, null);
        System.out.println("DBG rows=" + c.getCount());
        for (int i = 0; i < 20; i++) { GalleryFixture.idle(); try { Thread.sleep(100); } catch (Exception e) {} }
        System.out.println("DBG count=" + fragment.pagerAdapter.getCount() + " items=" + fragment.pagerAdapter.getItems());
        waitFor(() -> fragment.pagerAdapter.getCount() == 0);
        assertFalse(activity.gallery.isClickable());
        assertEquals(1, activity.viewPager.getCurrentItem());
    }
}
