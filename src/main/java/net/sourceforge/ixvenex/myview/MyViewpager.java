/*
 * Camera-screen pager that routes touches before normal paging. Touches are swallowed while the
 * camera is not ready and go to the settings view while it is shown. On the middle page they are
 * also forwarded to the activity's content view and checked for vertical swipes and taps. A long
 * vertical swipe calls the swipe-up or swipe-down listener and then asks the activity to switch
 * camera. A short tap between the top bar and the touch area shows the brightness control. Flags
 * set from outside block touches over the pro layout, single-finger touches, or leftward and all
 * paging on the middle page.
 */
package net.sourceforge.ixvenex.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.fragment.AnimationFragment;
import net.sourceforge.ixvenex.helper.AppPreferences;

public class MyViewpager extends ViewPager {
    /**
     * When set, single-pointer events on the middle page are consumed before reaching the pager.
     */
    public boolean singleTouchBlocked = false;
    /**
     * When set, every event of a gesture that went down inside the pro layout's vertical band,
     * left of its right edge, is consumed on the middle page.
     */
    public boolean proLayoutBlocked = false;
    /**
     * While true, every event goes to the settings view and the pager never sees it.
     */
    public boolean settingsVisible = false;
    public boolean overlayBlocked = false;
    /**
     * Absolute horizontal distance between the down and up points of the gesture.
     */
    private float totalDeltaX;
    /**
     * Receives message 1, which is posted 3000 ms after the brightness control is shown.
     */
    public Handler brightnessHandler = new BrightnessHandler(this);
    private FrameLayout touchLayout;
    private LinearLayout topBar;
    private FrameLayout proLayout;
    /**
     * Only cleared in this class; until it is set true again, later swipes do not switch camera.
     */
    public boolean switchAllowed = true;
    /**
     * Read once from the app preferences when the pager is built; while true, the
     * tap-for-brightness behaviour is off.
     */
    public boolean featureEnabled;

    private float downX;
    /**
     * True from a down event until a second pointer appears, so multi-finger gestures never count
     * as a switch swipe.
     */
    private boolean swiping;
    private float totalDeltaY;
    private float downY;
    MainActivity mainActivity;
    boolean dragging = false;
    /**
     * When false, moves to the left on the middle page are neither intercepted nor handled.
     */
    private boolean interceptEnabled = true;
    /**
     * When true, every move on the middle page is ignored for paging.
     */
    private boolean blockSwipe = false;
    OnSwipeUpListener swipeUpListener;
    OnSwipeDownListener swipeDownListener;

    public final void setSwipeDownListener(OnSwipeDownListener swipeDownListener) {
        this.swipeDownListener = swipeDownListener;
    }

    public final void setSwipeUpListener(OnSwipeUpListener swipeUpListener) {
        this.swipeUpListener = swipeUpListener;
    }

    public MyViewpager(Context context) {
        this(context, null);
    }

    public MyViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a MainActivity, because touch routing reads its fields; any other
        // context throws ClassCastException.
        mainActivity = (MainActivity) context;
        AppPreferences appPreferences = AppPreferences.getInstance();
        this.featureEnabled = appPreferences.isProMode();
    }

    public final void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public final boolean isDragging() {
        return this.dragging;
    }

    public final void setInterceptEnabled(boolean canScroll) {
        this.interceptEnabled = canScroll;
    }

    public final boolean isInterceptEnabled() {
        return this.interceptEnabled;
    }

    /**
     * Called by MainActivity before the adapter is set: all three pages keep their views, as the
     * activity reaches into the left page's view while the gallery page is shown.
     */
    public final void initialize() {
        setOffscreenPageLimit(2);
    }

    public final void setBlockSwipe(boolean blockSwipe) {
        this.blockSwipe = blockSwipe;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true without dispatching means no child and no pager logic sees events until
        // the camera controller is ready.
        if (!mainActivity.cameraController.isReady()) {
            return true;
        }

        if (settingsVisible) {
            mainActivity.ll_setting_view.dispatchTouchEvent(event);
            return true;
        }

        // Page 1 is the middle page, the only one that gets content forwarding and gesture checks.
        if (getCurrentItem() == 1) {
            // The content view sees each event first; the pager may still receive the same event
            // afterwards.
            mainActivity.content.dispatchTouchEvent(event);
            if (event.getPointerCount() > 1) {
                swiping = false;
            }

            // getAction is not masked, so pointer down and up events for extra fingers take other
            // values and fall through; only the primary down and up are handled.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    swiping = true;
                    totalDeltaY = 0;
                    totalDeltaX = 0;
                    downX = event.getX();
                    downY = event.getY();
                    // The layouts are fetched again on each down, so the checks that follow use
                    // the activity's current views.
                    proLayout = mainActivity.pro_layout;
                    topBar = mainActivity.top_bar;
                    touchLayout = mainActivity.touch_fl;
                    break;
                case MotionEvent.ACTION_UP:

                    float upX = event.getX();
                    float upY = event.getY();
                    // Only the down and up points count. Example: down at (100, 400) and up at
                    // (150, 900) give X 50 and Y +500, which is a downward switch swipe.
                    totalDeltaX += Math.abs(upX - downX);
                    totalDeltaY += upY - downY;

                    // A long vertical single-finger swipe switches the camera
                    if (((totalDeltaY > 300) || (totalDeltaY < -300)) && totalDeltaX < 200 && swiping && switchAllowed && downY > 100 && mainActivity.cameraController.camera != null) {
                        switchAllowed = false;
                        // Needs a fragment tagged "OLD"; if it has a view, that view gets a bitmap
                        // of the current frame as its background.
                        View v = ((AnimationFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("OLD")).getView();
                        if (v != null) {
                            Bitmap lastFrameCapture = mainActivity.captureFrameBitmap();
                            v.setBackground(new BitmapDrawable(lastFrameCapture));
                        }
                        // An upward swipe calls the swipe-up listener and a downward one the
                        // swipe-down listener. Both listeners must be set before such a swipe.
                        if (totalDeltaY < -300) {
                            swipeUpListener.onSwipeUp();
                        } else {
                            swipeDownListener.onSwipeDown();
                        }
                        mainActivity.clickedSwitchCamera(this);
                    }
                    // A tap between the top bar and the touch area shows the brightness control for 3 seconds
                    if (!featureEnabled && !dragging && totalDeltaX < 20 && Math.abs(totalDeltaY) < 20 && touchLayout.getTop() > downY && topBar.getBottom() < downY) {
                        mainActivity.ll_brightness.setVisibility(View.VISIBLE);
                        // Removing pending message 1 before posting restarts the 3-second timer,
                        // so repeated taps extend the display instead of stacking messages.
                        brightnessHandler.removeMessages(1);
                        brightnessHandler.sendEmptyMessageDelayed(1, 3000);
                    }
            }

            // Tests the gesture's down point, not the current event, so a gesture that began over
            // the pro layout stays blocked until it ends.
            if (proLayoutBlocked) {
                if (proLayout.getTop() < downY && downY < proLayout.getBottom() && downX < proLayout.getRight()) {
                    return true;
                }
            }

            // Events with two or more pointers still reach the pager.
            if (singleTouchBlocked) {
                if (event.getPointerCount() == 1) {
                    return true;
                }
            }
        }

        // Runs for every event that reaches the pager, including moves and ups.
        mainActivity.hideSettingControls();
        return super.dispatchTouchEvent(event);
    }

    /**
     * X of the last allowed intercepted move or down, used to tell which way each move goes.
     */
    private float lastInterceptX;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastInterceptX = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = event.getX();

                // A blocked move returns false without calling super and leaves lastInterceptX
                // unchanged, so later moves are still compared with the last allowed point.
                if ((!interceptEnabled && getCurrentItem() == 1 && dx < lastInterceptX) || (blockSwipe && getCurrentItem() == 1)) {
                    return intercept;
                }
                lastInterceptX = dx;
                break;
        }

        // Downs, ups and allowed moves go through ViewPager's own interception.
        intercept = super.onInterceptTouchEvent(event);

        return intercept;

    }

    /**
     * Same role as lastInterceptX, but for onTouchEvent.
     */
    float lastTouchX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean touch = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = event.getX();

                // Same rules as interception; a blocked move returns false without super, so the
                // pager does not scroll for it.
                if ((!interceptEnabled && getCurrentItem() == 1 && dx < lastTouchX) || (blockSwipe && getCurrentItem() == 1)) {
                    return touch;
                }
                lastTouchX = dx;
                break;
        }

        touch = super.onTouchEvent(event);

        return touch;

    }
}
