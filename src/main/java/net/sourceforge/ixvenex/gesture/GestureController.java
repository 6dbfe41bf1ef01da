package net.sourceforge.ixvenex.gesture;

import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;

import net.sourceforge.ixvenex.util.ImageTapListener;
import net.sourceforge.ixvenex.utils.GestureListener;

/**
 * Zoom and pan of an image in a view. The image starts fitted and centred in the viewport; a
 * pinch zooms about the fingers, a double tap zooms in at the tap or back out, a drag pans. The
 * image never leaves the viewport, and an image smaller than the viewport stays centred. Inside a
 * ViewPager, the pager swipes only when the image cannot pan further in the drag's direction.
 */
public final class GestureController implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Zoom a double tap goes to, relative to the fitted zoom.
     */
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private final GestureSettings settings = new GestureSettings();
    private final GestureEvent state = new GestureEvent();
    private final ArrayList<GestureListener> listeners = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private ImageTapListener tapListener;
    private ViewPager viewPager;

    /**
     * Zoom relative to the fitted zoom, 1 when the whole image is shown.
     */
    private float zoomFactor = 1f;

    public GestureController(View view) {
        gestureDetector = new GestureDetector(view.getContext(), this);
        gestureDetector.setIsLongpressEnabled(false);
        scaleDetector = new ScaleGestureDetector(view.getContext(), this);
    }

    public void addListener(GestureListener listener) {
        listeners.add(listener);
    }

    public void setOnImageTapListener(ImageTapListener listener) {
        tapListener = listener;
    }

    public void attachViewPager(ViewPager pager) {
        viewPager = pager;
    }

    public GestureSettings getSettings() {
        return settings;
    }

    public GestureEvent getState() {
        return state;
    }

    /**
     * Back to the whole image, fitted and centred.
     */
    public void resetState() {
        zoomFactor = 1f;
        state.zoom = fitZoom();
        state.x = 0;
        state.y = 0;
        applyBounds();
        notifyEnd();
    }

    /**
     * Fits the state to a changed viewport or image size, keeping the zoom relative to the fitted
     * one.
     */
    public void updateState() {
        float oldZoom = state.zoom;
        state.zoom = fitZoom() * zoomFactor;
        float ratio = state.zoom / oldZoom;
        state.x *= ratio;
        state.y *= ratio;
        applyBounds();
        notifyEnd();
    }

    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // A zoomed image keeps the touch from the pager from the start; applyScroll hands it back
        // at an edge.
        if (action == MotionEvent.ACTION_DOWN) {
            disallowPager(canPanHorizontally());
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            disallowPager(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            notifyEnd();
        }
        return true;
    }

    private float fitZoom() {
        if (settings.getImageW() <= 0 || settings.getImageH() <= 0
                || settings.getViewportW() <= 0 || settings.getViewportH() <= 0) {
            return 1f;
        }
        return Math.min((float) settings.getViewportW() / settings.getImageW(),
                (float) settings.getViewportH() / settings.getImageH());
    }

    private float minX() {
        return Math.min(0f, settings.getViewportW() - settings.getImageW() * state.zoom);
    }

    private float minY() {
        return Math.min(0f, settings.getViewportH() - settings.getImageH() * state.zoom);
    }

    private boolean canPanHorizontally() {
        return minX() < 0f;
    }

    /**
     * Keeps the image over the viewport; a side shorter than the viewport is centred.
     */
    private void applyBounds() {
        float width = settings.getImageW() * state.zoom;
        float height = settings.getImageH() * state.zoom;
        if (width <= settings.getViewportW()) {
            state.x = (settings.getViewportW() - width) / 2f;
        } else {
            state.x = Math.max(minX(), Math.min(0f, state.x));
        }
        if (height <= settings.getViewportH()) {
            state.y = (settings.getViewportH() - height) / 2f;
        } else {
            state.y = Math.max(minY(), Math.min(0f, state.y));
        }
    }

    /**
     * Sets the zoom factor, clamped to 1..MAX_ZOOM, keeping the image point under (focusX, focusY)
     * in place.
     */
    private void zoomTo(float factor, float focusX, float focusY) {
        zoomFactor = Math.max(1f, Math.min(GestureSettings.MAX_ZOOM, factor));
        float newZoom = fitZoom() * zoomFactor;
        float ratio = newZoom / state.zoom;
        state.x = focusX - (focusX - state.x) * ratio;
        state.y = focusY - (focusY - state.y) * ratio;
        state.zoom = newZoom;
        applyBounds();
        notifyChange();
    }

    private void disallowPager(boolean disallow) {
        if (viewPager != null) {
            viewPager.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private void notifyChange() {
        for (GestureListener listener : listeners) {
            listener.onGesture(state);
        }
    }

    private void notifyEnd() {
        for (GestureListener listener : listeners) {
            listener.onGestureEnd(state);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (scaleDetector.isInProgress()) {
            return true;
        }
        float oldX = state.x;
        state.x -= distanceX;
        state.y -= distanceY;
        applyBounds();
        // At the edge the image cannot follow the finger; the pager may take the swipe then.
        boolean blocked = distanceX != 0 && state.x == oldX
                && Math.abs(distanceX) > Math.abs(distanceY);
        disallowPager(!blocked && canPanHorizontally());
        notifyChange();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (zoomFactor > 1.01f) {
            zoomTo(1f, e.getX(), e.getY());
        } else {
            zoomTo(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
        }
        notifyEnd();
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (tapListener != null) {
            tapListener.onTap();
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        zoomTo(zoomFactor * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        disallowPager(true);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        notifyEnd();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
