/*
 * Drives the gallery page of MainActivity end to end on files made and scanned through
 * GalleryFixture: list order and live updates, the play, share and editor buttons, delete and
 * rename with their dialogs, the slideshow, and finger swipes between items and the outer pager.
 * Each test scans its files first and then calls start with the number of scanned items, so the
 * gallery opens on a known list. gallery(activity) gives the RightFragment and current(activity)
 * the shown item. Work done off the main thread is awaited with waitFor before anything about it
 * is asserted.
 */
package net.sourceforge.ixvenex.fragment;

import static net.sourceforge.ixvenex.fragment.GalleryFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.camera.galaxys10.R;

import java.io.File;
import java.util.List;

import net.sourceforge.ixvenex.Finger;
import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.model.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RightFragmentTest {

    @Test
    public void listsNewestFirstShowsThumbnailAndFollowsChanges() throws Exception {
        // The last argument orders the list: 2_000_000 is larger than 1_000_000, so newer is
        // expected at index 0 and older at index 1.
        File older = photo("older.jpg", 40, 30, 1_000_000L);
        File newer = photo("newer.jpg", 40, 30, 2_000_000L);
        scan(older, newer);
        MainActivity activity = start(2);
        RightFragment fragment = gallery(activity);
        assertEquals(newer.getPath(), current(activity).getPath());
        assertEquals(older.getPath(), ((MediaItem) fragment.pagerAdapter.getItems().get(1)).getPath());
        // The thumbnail button loads asynchronously, so the test waits until its tag starts with
        // the newest path and a drawable is set instead of asserting at once.
        waitFor(() -> String.valueOf(activity.gallery.getTag()).startsWith(newer.getPath())
                && activity.gallery.getDrawable() != null);

        // A file scanned after start must reach the open adapter without a restart; with the
        // largest last argument it becomes the shown item.
        File newest = photo("newest.jpg", 40, 30, 3_000_000L);
        scan(newest);
        waitFor(() -> fragment.pagerAdapter.getCount() == 3);
        assertEquals(newest.getPath(), current(activity).getPath());

        // Deleting all three files and scanning their paths again must empty the adapter; with
        // nothing to show, the thumbnail button stops taking clicks and the outer pager is on page
        // 1.
        assertTrue(newest.delete() && newer.delete() && older.delete());
        scan(newest, newer, older);
        waitFor(() -> fragment.pagerAdapter.getCount() == 0);
        assertFalse(activity.gallery.isClickable());
        assertEquals(1, activity.viewPager.getCurrentItem());
        // A touch on the empty pager has no page to ask and passes.
        fragment.mPager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
    }

    @Test
    public void playsSharesAndOpensTheEditors() throws Exception {
        File photo = photo("photo.jpg", 40, 30, 1_000_000L);
        scan(photo, video("clip.mp4", 2_000_000L));
        MainActivity activity = start(2);
        RightFragment fragment = gallery(activity);
        // The clip has the larger last argument, so it is item 0; its content URI is built from
        // the shown item's row id and reused for the play and share checks.
        String video = "content://media/external/video/media/" + current(activity).getId();

        click(fragment.pagerAdapter.getViewHolder(0).playVideoView);
        Intent play = next(activity);
        // Action, data and type are joined into one string so a single assertion checks all three.
        assertEquals(Intent.ACTION_VIEW + video + "video/*", play.getAction() + play.getDataString() + play.getType());
        // next takes started intents in order, so each click that starts an activity is followed
        // by exactly one next call before the following click.
        click(fragment.b_share);
        Intent share = next(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse(video), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // For a video the crop button is hidden and edit opens the video cutter; the same edit
        // button opens the photo editor once page 1, the photo, is shown.
        assertEquals(View.GONE, fragment.b_crop.getVisibility());
        click(fragment.b_edit);
        assertTrue(next(activity).getComponent().getClassName().endsWith("VideoCutActivity"));

        fragment.mPager.setCurrentItem(1, false);
        idle();
        click(fragment.b_crop);
        Intent crop = next(activity);
        assertTrue(crop.getComponent().getClassName().endsWith("PhotoCropActivity"));
        // The crop screen gets the photo as a file URI, not a content URI as the video did.
        assertEquals("file://" + photo.getPath(), crop.getDataString());
        click(fragment.b_puzzle);
        assertTrue(next(activity).getComponent().getClassName().endsWith("PuzzleSelectActivity"));
        click(fragment.b_edit);
        assertTrue(next(activity).getComponent().getClassName().endsWith("PhotoEditorActivity"));
    }

    @Test
    public void deletesTheAskedItemAndItsRow() throws Exception {
        File first = photo("first.jpg", 40, 30, 1_000_000L);
        File second = photo("second.jpg", 40, 30, 2_000_000L);
        scan(first, second);
        MainActivity activity = start(2);
        RightFragment fragment = gallery(activity);
        // id belongs to item 0, which is second because of its larger last argument, and is taken
        // before the delete is asked.
        long id = current(activity).getId();

        click(fragment.b_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The page changes while the question is open: the asked item is still the one deleted.
        fragment.mPager.setCurrentItem(1, false);
        idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(second.exists());
        assertTrue(first.exists());
        // Querying the item URI by the saved id checks that the media row is gone, not only the
        // file.
        Cursor row = activity.getContentResolver().query(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id), null, null, null, null);
        assertEquals(0, row.getCount());
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The last broadcast sent by the app carries the deleted file's URI.
        assertEquals(Uri.fromFile(second), broadcasts.get(broadcasts.size() - 1).getData());
        assertEquals(activity.getString(R.string.photoeditor_delete_success), ShadowToast.getTextOfLatestToast());
        // The adapter drops from two items to one only after the change is seen, so that is
        // awaited last.
        waitFor(() -> fragment.pagerAdapter.getCount() == 1);
    }

    @Test
    public void renameRefusesEmptyAndTakenNamesThenRenamesFileAndRow() throws Exception {
        File second = photo("second.jpg", 40, 30, 2_000_000L);
        scan(photo("first.jpg", 40, 30, 1_000_000L), second);
        MainActivity activity = start(2);
        long id = current(activity).getId();

        // The dialog opens on the shown item, second.jpg, and its field offers the name without
        // the extension.
        gallery(activity).showRenameDialog();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.rename_dialog_edit);
        assertEquals("second", name.getText().toString());
        name.setText("  ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.name_is_empty), ShadowToast.getTextOfLatestToast());
        // FIRST differs from the existing first.jpg only in case, and the test expects it refused
        // with the dialog left open.
        name.setText("FIRST");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.fail_to_rename), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        name.setText("holiday");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The new name keeps the old extension and the file stays in the same directory.
        File renamed = new File(second.getParent(), "holiday.jpg");
        assertTrue(renamed.exists() && !second.exists() && !dialog.isShowing());
        assertEquals(activity.getString(R.string.rename_success), ShadowToast.getTextOfLatestToast());
        // The projection uses SQL concatenation, so one column returns the _data path and the
        // title together, expected as the new path followed by holiday.
        Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data || title"}, "_id=" + id, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(renamed.getPath() + "holiday", row.getString(0));
    }

    @Test
    public void slideshowStartsAtTheShownItemAndATapStopsThere() throws Exception {
        // Newest first, the list is c, b, a, so page 1 selected below is b.jpg.
        scan(photo("a.jpg", 40, 30, 1_000_000L), photo("b.jpg", 40, 30, 2_000_000L), photo("c.jpg", 40, 30, 3_000_000L));
        MainActivity activity = start(3);
        RightFragment fragment = gallery(activity);
        fragment.mPager.setCurrentItem(1, false);
        idle();

        click(activity.findViewById(R.id.ic_menu));
        // The looper is not run while slides play: the host would play the endless show at once.
        fragment.menu.getContentView().findViewById(R.id.menu_film_strip).performClick();
        assertTrue(fragment.slideShowing);
        assertEquals(View.VISIBLE, fragment.slideView.getVisibility());
        // A tap on the slide view ends the show and hides it, leaving the pager on the item the
        // show started from.
        fragment.slideView.performClick();
        idle();
        assertFalse(fragment.slideShowing);
        assertEquals(View.GONE, fragment.slideView.getVisibility());
        assertEquals(1, fragment.mPager.getCurrentItem());
    }

    @Test
    public void swipesItemsAndBackToTheCameraPageByFinger() throws Exception {
        scan(photo("a.jpg", 40, 30, 1_000_000L), photo("b.jpg", 40, 30, 2_000_000L));
        MainActivity activity = start(2);
        RightFragment fragment = gallery(activity);
        // Swipes go to the outer pager at mid height; a leftward one from 80% to 10% of the width
        // advances the inner pager.
        View pager = activity.viewPager;
        int w = pager.getWidth(), y = pager.getHeight() / 2;
        Finger.swipe(pager, w * 0.8f, y, w * 0.1f, y);
        idle();
        assertEquals(1, fragment.mPager.getCurrentItem());
        // Two rightward swipes: the first returns the inner pager to item 0, and the second, with
        // no earlier item, is expected to leave the outer pager on page 1.
        for (int i = 0; i < 2; i++) {
            Finger.swipe(pager, w * 0.1f, y, w * 0.8f, y);
            idle();
        }
        assertEquals(0, fragment.mPager.getCurrentItem());
        assertEquals(1, activity.viewPager.getCurrentItem());
        // From the gallery page, page 2, back returns the outer pager to page 1.
        activity.viewPager.setCurrentItem(2, false);
        idle();
        click(activity.findViewById(R.id.ic_back));
        assertEquals(1, activity.viewPager.getCurrentItem());
    }

    @Test
    public void backFromAnEmptyGalleryReturnsToTheCameraPage() {
        // Nothing is scanned, so the gallery starts empty and back must still work.
        MainActivity activity = start(0);
        click(activity.findViewById(R.id.ic_back));
        assertEquals(1, activity.viewPager.getCurrentItem());
    }

    /**
     * Returns the oldest started-activity intent not yet taken from Robolectric's record, so
     * repeated calls walk through starts in order.
     */
    private static Intent next(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
