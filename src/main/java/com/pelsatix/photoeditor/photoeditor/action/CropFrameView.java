/*
 * Keeps a crop rectangle in picture pixels and draws it over the picture as fitted into the view,
 * shading everything outside it and outlining it. Drawing and touches both derive the same fitted
 * rectangle and scale s, so what is drawn and what is dragged agree. A down touch picks which
 * edges the drag moves, or the whole frame. Each move event then shifts them by the finger's
 * travel in picture pixels, clamped to the picture. Until setImageSize is called, drawing and
 * touches do nothing.
 */
package com.pelsatix.photoeditor.photoeditor.action;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.pelsatix.photoeditor.view.rendering.GlUtils;

/**
 * The crop frame over the fitted picture. The frame is kept in picture pixels; dragging near an
 * edge or corner moves it, dragging inside moves the whole frame.
 */
final class CropFrameView extends View {

    /**
     * The edges are separate bits, so a corner grab holds two at once, e.g. LEFT|TOP = 3; MOVE is
     * only ever set alone.
     */
    private static final int LEFT = 1;
    private static final int TOP = 2;
    private static final int RIGHT = 4;
    private static final int BOTTOM = 8;
    private static final int MOVE = 16;

    private final RectF frame = new RectF();
    private final Paint shade = new Paint();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchSlop;
    private int imageWidth;
    private int imageHeight;
    private int mode;
    private float lastX;
    private float lastY;

    CropFrameView(Context context) {
        super(context);
        // Converts 24 dp to view pixels, e.g. 72 px at density 3.
        touchSlop = 24 * context.getResources().getDisplayMetrics().density;
        shade.setColor(0x99000000);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the picture size; the frame takes in the whole picture.
     */
    void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        frame.set(0, 0, width, height);
        invalidate();
    }

    /**
     * The frame in whole picture pixels, inside the picture and at least one pixel large.
     */
    Rect getCropRect() {
        // Example: a frame of 0.4 to 99.6 across a 100-pixel-wide picture rounds to left 0 and
        // right 100.
        int left = Math.max(0, Math.min(imageWidth - 1, Math.round(frame.left)));
        int top = Math.max(0, Math.min(imageHeight - 1, Math.round(frame.top)));
        int right = Math.max(left + 1, Math.min(imageWidth, Math.round(frame.right)));
        int bottom = Math.max(top + 1, Math.min(imageHeight, Math.round(frame.bottom)));
        return new Rect(left, top, right, bottom);
    }

    private RectF imageRect() {
        // Recomputed on every draw and touch, so it follows changes of the view's size.
        return GlUtils.fitRect(imageWidth, imageHeight, getWidth(), getHeight(), 1f, 0f, 0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (imageWidth == 0 || getWidth() == 0) {
            return;
        }
        RectF image = imageRect();
        // View pixels per picture pixel; the width ratio is used for both axes.
        float s = image.width() / imageWidth;
        RectF box = new RectF(image.left + frame.left * s, image.top + frame.top * s, image.left + frame.right * s, image.top + frame.bottom * s);
        // The bands above and below span the full width, while the side bands cover only the
        // frame's height, so no area is shaded twice.
        canvas.drawRect(0, 0, getWidth(), box.top, shade);
        canvas.drawRect(0, box.bottom, getWidth(), getHeight(), shade);
        canvas.drawRect(0, box.top, box.left, box.bottom, shade);
        canvas.drawRect(box.right, box.top, getWidth(), box.bottom, shade);
        canvas.drawRect(box, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (imageWidth == 0 || getWidth() == 0) {
            return false;
        }
        RectF image = imageRect();
        float s = image.width() / imageWidth;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float left = image.left + frame.left * s;
                float top = image.top + frame.top * s;
                float right = image.left + frame.right * s;
                float bottom = image.top + frame.bottom * s;
                mode = 0;
                // Left is tested before right, so when the frame is narrower than twice the slop a
                // touch near both edges grabs the left one; top wins over bottom the same way.
                if (y > top - touchSlop && y < bottom + touchSlop) {
                    mode |= Math.abs(x - left) < touchSlop ? LEFT : Math.abs(x - right) < touchSlop ? RIGHT : 0;
                }
                if (x > left - touchSlop && x < right + touchSlop) {
                    mode |= Math.abs(y - top) < touchSlop ? TOP : Math.abs(y - bottom) < touchSlop ? BOTTOM : 0;
                }
                // A touch outside the frame and away from its edges leaves mode 0, so the gesture
                // moves nothing though its events are still taken.
                if (mode == 0 && x > left && x < right && y > top && y < bottom) {
                    mode = MOVE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // lastX and lastY are stored after every event, the down included, so the first
                // move measures from the down point.
                float dx = (x - lastX) / s;
                float dy = (y - lastY) / s;
                if (mode == MOVE) {
                    // Clamps the shift so the whole frame stays in the picture, e.g. with
                    // frame.left 10 a dx of -25 becomes -10.
                    dx = Math.max(-frame.left, Math.min(imageWidth - frame.right, dx));
                    dy = Math.max(-frame.top, Math.min(imageHeight - frame.bottom, dy));
                    frame.offset(dx, dy);
                } else {
                    // Smallest frame side, a twentieth of the picture's shorter side: 150 for a
                    // 4000x3000 picture.
                    float min = Math.min(imageWidth, imageHeight) / 20f;
                    if ((mode & LEFT) != 0) {
                        // Each dragged edge stays inside the picture and at least min away from
                        // its opposite edge.
                        frame.left = Math.max(0, Math.min(frame.right - min, frame.left + dx));
                    }
                    if ((mode & RIGHT) != 0) {
                        frame.right = Math.min(imageWidth, Math.max(frame.left + min, frame.right + dx));
                    }
                    if ((mode & TOP) != 0) {
                        frame.top = Math.max(0, Math.min(frame.bottom - min, frame.top + dy));
                    }
                    if ((mode & BOTTOM) != 0) {
                        frame.bottom = Math.min(imageHeight, Math.max(frame.top + min, frame.bottom + dy));
                    }
                }
                invalidate();
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        // Once a picture is set, every event is taken, so the view keeps the whole gesture.
        return true;
    }
}
