/*
 * Checks BubbleSeekBar on the exposure and ISO panels of MainActivity: a drag shows the bubble
 * window, release snaps the thumb to the nearer mark, and the snapped value reaches the camera
 * session, the preferences and the panel labels. Touches go through a CameraPage instance that
 * keeps the down time across calls and sends them to the activity's pager, so the bar receives
 * them as a screen touch would.
 */
package net.sourceforge.ixvenex.myview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.camera.galaxys10.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sourceforge.ixvenex.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BubbleSeekBarTest {
    /**
     * One per test instance, holding the down time of the gesture under way.
     */
    private final CameraPage page = new CameraPage();

    private float y(BubbleSeekBar bar) {
        return bar.getHeight() / 2.0f;
    }

    @Test
    public void exposureDragShowsBubbleThenSnapsAndSetsTheCamera() {
        MainActivity activity = CameraPage.start();
        CameraPage.openPanel(activity, R.id.ll_exposure);
        BubbleSeekBar bar = activity.sb_exposure;
        assertTrue(bar.isShown());
        // The exposure track has 12 steps for progress -6 to 6, progress p sitting at trackLeft +
        // (p + 6) * step, as the position checks below show.
        float step = bar.trackLength / 12;
        page.touch(activity, MotionEvent.ACTION_DOWN, bar, bar.thumbCenterX, y(bar));
        // From 0 at mark 6, 2.4 steps right is 2.4, reported as 2 while dragging.
        page.touch(activity, MotionEvent.ACTION_MOVE, bar, bar.thumbCenterX + 2.4f * step, y(bar));
        assertNotNull("the bubble window is shown while dragging", bar.bubbleView.getParent());
        assertEquals(View.VISIBLE, bar.bubbleView.getVisibility());
        assertEquals(2, bar.getProgress());
        // thumbCenterX is read after the moves, so the finger lifts where the drag left the thumb.
        page.touch(activity, MotionEvent.ACTION_UP, bar, bar.thumbCenterX, y(bar));
        CameraPage.idle(1000);
        assertNull("the bubble is gone after the snap", bar.bubbleView.getParent());
        assertEquals(2, bar.getProgress());
        // Progress 2 sits at mark 2 + 6 = 8.
        assertEquals(bar.trackLeft + 8 * step, bar.thumbCenterX, 0.5f);
        assertEquals(2, activity.cameraSession.getExposureCompensation());
        assertEquals("2", activity.tv_exposure.getText().toString());
    }

    @Test
    public void isoDragToTheLastMarkStoresThatIso() {
        MainActivity activity = CameraPage.start();
        CameraPage.openPanel(activity, R.id.ll_iso);
        BubbleSeekBar bar = (BubbleSeekBar) activity.findViewById(R.id.sb_iso);
        List<?> isos = ReflectionHelpers.getField(activity, "isoValues");
        // The swipe ends 3 px inside the right end of the track, nearest the last ISO entry.
        page.swipe(activity, bar, bar.thumbCenterX, y(bar), bar.trackRight - 3, y(bar));
        CameraPage.idle(1000);
        // isoValues is read by reflection; its last entry is expected as the stored preference and
        // the label.
        String last = (String) isos.get(isos.size() - 1);
        assertEquals(isos.size() - 1, bar.getProgress());
        assertEquals(last, PreferenceManager.getDefaultSharedPreferences(activity).getString("preference_iso", null));
        assertEquals(last, ((TextView) activity.findViewById(R.id.tv_iso)).getText().toString());
    }

    @Test
    public void onlyAMovedThumbReportsAndItSnapsToTheNearerMark() {
        MainActivity activity = CameraPage.start();
        CameraPage.openPanel(activity, R.id.ll_exposure);
        BubbleSeekBar bar = activity.sb_exposure;
        final List<Integer> reports = new ArrayList<Integer>();
        bar.setOnProgressChangedListener(new OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                reports.add(progress);
            }
        });
        float step = bar.trackLength / 12;

        // 100 is held to 6, which puts the thumb at mark 12, the right end.
        bar.setProgress(100);
        assertEquals("setProgress keeps within max", 6, bar.getProgress());
        // A down and up on the thumb without a move must neither report nor leave the bubble
        // shown.
        page.touch(activity, MotionEvent.ACTION_DOWN, bar, bar.thumbCenterX, y(bar));
        page.touch(activity, MotionEvent.ACTION_UP, bar, bar.thumbCenterX, y(bar));
        CameraPage.idle(1000);
        assertEquals("neither setProgress nor a tap on the thumb reports", 0, reports.size());
        assertNull(bar.bubbleView.getParent());

        // Released between two marks, the thumb slides to the nearer one: 2.6 -> 3, then 1.4 -> 1.
        page.swipe(activity, bar, bar.thumbCenterX, y(bar), bar.thumbCenterX - 3.4f * step, y(bar));
        CameraPage.idle(1000);
        assertEquals(Arrays.asList(3), reports);

        page.swipe(activity, bar, bar.thumbCenterX, y(bar), bar.thumbCenterX - 1.6f * step, y(bar));
        CameraPage.idle(1000);
        assertEquals(Arrays.asList(3, 1), reports);
        // Progress 1 sits at mark 1 + 6 = 7.
        assertEquals(bar.trackLeft + 7 * step, bar.thumbCenterX, 0.5f);
    }
}
