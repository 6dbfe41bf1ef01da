/*
 * Draws the seek bar's value bubble: a circle of the seek bar's bubble radius with a pointed tail
 * below it, filled with the bubble colour, and the current text centred in the circle. Radius,
 * colours and text size are read from the owning seek bar on each measure and draw. onMeasure
 * fixes the view size and the circle bounds, and onDraw uses those bounds for the arc, so drawing
 * relies on a measure pass having run first.
 */
package net.sourceforge.ixvenex.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

final class BubbleView extends View {
    final BubbleSeekBar seekBar;
    /**
     * Starts empty rather than null because onDraw measures and draws it without a null check.
     */
    private String text = "";
    private Paint paint = new Paint();
    private Path path;
    private RectF bounds;
    private Rect textBounds;

    BubbleView(BubbleSeekBar seekBar, Context context) {
        super(context, null, 0);
        this.seekBar = seekBar;
        this.paint.setAntiAlias(true);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.path = new Path();
        this.bounds = new RectF();
        this.textBounds = new Rect();
    }

    /**
     * Null and unchanged text are ignored, so repeated calls with the same value cause no redraw.
     */
    final void setText(String text) {
        if (text != null && !this.text.equals(text)) {
            this.text = text;
            invalidate();
        }
    }


    // Draws a round bubble with a pointed tail at the bottom and the text centred in the circle
    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.path.reset();
        // The tail tip sits at the horizontal centre, a third of a radius above the bottom: radius
        // 30 gives a 90-pixel view and a tip at (45, 80).
        float tipX = getMeasuredWidth() / 2.0f;
        float tipY = ((float) getMeasuredHeight()) - (((float) this.seekBar.bubbleRadius) / 3.0f);
        this.path.moveTo(tipX, tipY);
        // Left shoulder is the point at 150 degrees on the circle: x = centre − (√3/2)·r and y = r
        // + r/2; radius 30 gives (19.0, 45).
        float leftCornerPoint = (float) (((double) (getMeasuredWidth() / 2.0f)) - (Math.sqrt(3.0d) / 2.0d) * ((double) this.seekBar.bubbleRadius));
        float leftCornerPointY = ((float) this.seekBar.bubbleRadius) * 1.5f;
        // The control point lies 2 dp further left and up, so the tail's left edge bows outward.
        this.path.quadTo(leftCornerPoint - com.lb.library.DensityUtils.dpToPx(this.seekBar.context, 2.0f), leftCornerPointY - com.lb.library.DensityUtils.dpToPx(this.seekBar.context, 2.0f), leftCornerPoint, leftCornerPointY);
        // The arc starts at 150 degrees, the left shoulder, and sweeps 240 degrees clockwise over
        // the top to 30 degrees, the right shoulder, leaving a 120-degree gap at the bottom for
        // the tail.
        this.path.arcTo(this.bounds, 150.0f, 240.0f);
        float rightCornerPoint = (float) (((double) (getMeasuredWidth() / 2.0f)) + (Math.sqrt(3.0d) / 2.0d) * ((double) this.seekBar.bubbleRadius));
        // Mirrors the left curve from the right shoulder back down to the tip; close then seals
        // the outline.
        this.path.quadTo(rightCornerPoint + com.lb.library.DensityUtils.dpToPx(this.seekBar.context, 2.0f), leftCornerPointY - com.lb.library.DensityUtils.dpToPx(this.seekBar.context, 2.0f), tipX, tipY);
        this.path.close();
        this.paint.setColor(this.seekBar.bubbleColor);
        canvas.drawPath(this.path, this.paint);
        this.paint.setTextSize(this.seekBar.bubbleTextSize);
        this.paint.setColor(this.seekBar.bubbleTextColor);
        this.paint.getTextBounds(this.text, 0, this.text.length(), this.textBounds);
        android.graphics.Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
        // Baseline = r + (descent − ascent)/2 − descent = r − (ascent + descent)/2, which puts the
        // middle of the glyph box exactly on the circle centre.
        canvas.drawText(this.text, getMeasuredWidth() / 2.0f, ((float) this.seekBar.bubbleRadius) + (fontMetrics.descent - fontMetrics.ascent) / 2.0f - fontMetrics.descent, this.paint);
    }


    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides the size from super with a square of three radii: two for the circle and one
        // below it for the tail; radius 30 gives 90 × 90.
        setMeasuredDimension(this.seekBar.bubbleRadius * 3, this.seekBar.bubbleRadius * 3);
        // The circle's bounds are centred horizontally, start at the top and are two radii tall.
        this.bounds.set((((float) getMeasuredWidth()) / 2.0f) - ((float) this.seekBar.bubbleRadius), 0.0f, (((float) getMeasuredWidth()) / 2.0f) + ((float) this.seekBar.bubbleRadius), (float) (this.seekBar.bubbleRadius * 2));
    }
}
