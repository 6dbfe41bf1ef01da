package net.sourceforge.ixvenex.myview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BubbleSeekBarTest {
    private final CameraPage page = new CameraPage();

    private float y(BubbleSeekBar bar) {
        return bar.getHeight() / 2.0f;
    }

    @Test
    public void exposureDragShowsBubbleThenSnapsAndSetsTheCamera() {
        MainActivity activity = CameraPage.start();
        activity.uiHandler.sendEmptyMessage(1);
        CameraPage.idle(200);
        activity.onClick(activity.findViewById(R.id.ll_exposure));
        CameraPage.idle(200);
        BubbleSeekBar bar = activity.sb_exposure;
        System.out.println("w=" + bar.getWidth() + " vis=" + bar.isShown() + " tl=" + bar.trackLeft + " len=" + bar.trackLength + " thumb=" + bar.thumbCenterX + " min=" + bar.min + " max=" + bar.max + " sc=" + bar.sectionCount);
        assertTrue(bar.isShown());
        float step = bar.trackLength / 12;
        page.touch(activity, MotionEvent.ACTION_DOWN, bar, bar.thumbCenterX, y(bar));
        page.touch(activity, MotionEvent.ACTION_MOVE, bar, bar.thumbCenterX + 2.4f * step, y(bar));
        assertNotNull("the bubble window is shown while dragging", bar.bubbleView.getParent());
        assertEquals(View.VISIBLE, bar.bubbleView.getVisibility());
        assertEquals(2, bar.getProgress());
        page.touch(activity, MotionEvent.ACTION_UP, bar, bar.thumbCenterX, y(bar));
        CameraPage.idle(1000);
        assertNull("the bubble is gone after the snap", bar.bubbleView.getParent());
        assertEquals(2, bar.getProgress());
        assertEquals(bar.trackLeft + 8 * step, bar.thumbCenterX, 0.5f);
        assertEquals(2, activity.cameraSession.getExposureCompensation());
        assertEquals("2", activity.tv_exposure.getText().toString());
    }
}
