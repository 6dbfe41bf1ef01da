/*
 * Each begin empties the stroke history. The base picture is then requested through the PhotoView
 * with the given callback, or copied from the starting image. A transparent overlay shows the
 * strokes scaled onto the fitted picture. Touches add strokes in picture pixels; strokes and
 * undone act as two stacks, and a new stroke or a clear empties the redo stack. Every change runs
 * changed, which redraws the overlay and calls onChange. save, also run on commit, burns the
 * visible strokes into a copy of base and shows it.
 */
package com.pelsatix.photoeditor.photoeditor.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.pelsatix.photoeditor.R;
import com.pelsatix.photoeditor.view.rendering.BitmapCallback;
import com.pelsatix.photoeditor.view.rendering.GlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Free-hand drawing over the picture. Strokes are kept in picture pixels and shown on an overlay
 * until save draws them into the picture. Clear is itself a step that undo takes back; step picks
 * the next brush colour.
 */
public class DoodleAction extends EffectAction {

    /**
     * step walks this list in order and wraps after the last; brush starts at index 0, red.
     */
    private static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK};

    // A stroke with no path stands for a clear: it hides every stroke before it.
    private static final class Stroke {
        final Path path;
        final int color;
        final float width;

        Stroke(Path path, int color, float width) {
            this.path = path;
            this.color = color;
            this.width = width;
        }
    }

    /**
     * Drawn strokes and clear entries in order; undone holds what undo took back, the last taken
     * at its end.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    private BitmapCallback bitmapCallback;
    private Runnable onChange;
    private Bitmap base;
    private int brush;
    private View canvasView;

    public DoodleAction(Context context) {
        super(context, R.string.editor_doodle, null);
    }

    /**
     * Where begin gets the picture to draw on.
     */
    public void setBitmapCallback(BitmapCallback bitmapCallback) {
        this.bitmapCallback = bitmapCallback;
    }

    /**
     * Run after every change of the strokes.
     */
    public void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }

    @Override
    protected void onBegin() {
        strokes.clear();
        undone.clear();
        if (bitmapCallback != null) {
            params.getPhotoView().requestBitmap(bitmapCallback);
        } else {
            applyBitmap(params.getImage().copy(Bitmap.Config.ARGB_8888, true));
        }
        canvasView = new View(getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                // base stays null until applyBitmap is called, and nothing is drawn until then.
                if (base == null || getWidth() == 0) {
                    return;
                }
                // The same fitted rectangle as in onStroke, so strokes appear where they were
                // drawn.
                RectF image = GlUtils.fitRect(base.getWidth(), base.getHeight(), getWidth(), getHeight(), 1f, 0f, 0f);
                canvas.save();
                canvas.translate(image.left, image.top);
                // Maps picture pixels to view pixels with the width ratio on both axes; stroke
                // widths scale with it.
                canvas.scale(image.width() / base.getWidth(), image.width() / base.getWidth());
                drawStrokes(canvas);
                canvas.restore();
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return onStroke(this, event);
            }
        };
        showOverlay(canvasView);
        // Lets onChange see the emptied history as soon as the action begins.
        changed();
    }

    /**
     * Takes the picture to draw on.
     */
    public void applyBitmap(Bitmap bitmap) {
        base = bitmap;
    }

    private boolean onStroke(View view, MotionEvent event) {
        if (base == null || view.getWidth() == 0) {
            return false;
        }
        RectF image = GlUtils.fitRect(base.getWidth(), base.getHeight(), view.getWidth(), view.getHeight(), 1f, 0f, 0f);
        float scale = image.width() / base.getWidth();
        // The inverse of the overlay's translate and scale. Points outside the picture are kept,
        // but they fall outside the bitmap and leave no mark when saved.
        float x = (event.getX() - image.left) / scale;
        float y = (event.getY() - image.top) / scale;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Path path = new Path();
            path.moveTo(x, y);
            // A dot for a tap without a move.
            path.lineTo(x + 0.1f, y);
            // Width is a hundredth of the longer side, at least 2 picture pixels: a 4000x3000 base
            // gives 40.
            strokes.add(new Stroke(path, getBrushColor(), Math.max(2f, Math.max(base.getWidth(), base.getHeight()) / 100f)));
            undone.clear();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !strokes.isEmpty()) {
            // Extends the stroke started by the last down.
            strokes.get(strokes.size() - 1).path.lineTo(x, y);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // onChange runs once per stroke, when the finger lifts, not on each move.
            changed();
        }
        view.invalidate();
        return true;
    }

    private void drawStrokes(Canvas canvas) {
        // Only entries after the last clear are drawn, e.g. [s1, clear, s2] draws s2 alone, and
        // undoing s2 and the clear shows s1 again.
        int first = 0;
        for (int i = 0; i < strokes.size(); i++) {
            if (strokes.get(i).path == null) {
                first = i + 1;
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (int i = first; i < strokes.size(); i++) {
            paint.setColor(strokes.get(i).color);
            paint.setStrokeWidth(strokes.get(i).width);
            canvas.drawPath(strokes.get(i).path, paint);
        }
    }

    private void changed() {
        if (canvasView != null) {
            canvasView.invalidate();
        }
        if (onChange != null) {
            onChange.run();
        }
    }

    public boolean canUndo() {
        // Clear entries count too, so undo can take a clear back.
        return !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    public int getBrushColor() {
        return COLORS[brush];
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            changed();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            changed();
        }
    }

    public void clear() {
        // A clear is added only when the last entry is a stroke, so an empty history or a clear
        // right after a clear adds nothing.
        if (!strokes.isEmpty() && strokes.get(strokes.size() - 1).path != null) {
            strokes.add(new Stroke(null, 0, 0));
            undone.clear();
            changed();
        }
    }

    public void step() {
        // Example: from black, index 5, back to red at index 0.
        brush = (brush + 1) % COLORS.length;
    }

    /**
     * Draws the shown strokes into the picture. Undo then starts from there.
     */
    public void save() {
        // Only while the action runs and a base exists.
        if (base == null || !isRunning()) {
            return;
        }
        // Draws on a copy, so the earlier base bitmap stays as it was.
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        drawStrokes(new Canvas(result));
        base = result;
        params.getPhotoView().setPhoto(result);
        // The strokes are now in base, so both stacks are emptied and undo cannot take a saved
        // stroke back.
        strokes.clear();
        undone.clear();
        changed();
    }

    @Override
    protected void onCommit() {
        // Finish keeps the strokes by burning them into the picture before the overlay is removed.
        save();
    }
}
