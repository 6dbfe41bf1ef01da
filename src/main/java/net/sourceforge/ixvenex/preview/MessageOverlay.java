/*
 * Draws a rounded, semi-transparent box of centred white text lines near the bottom of the
 * preview, turned with the controller's UI rotation. setText splits a message into lines; onDraw
 * measures their widest horizontal extent, sizes the box from a fixed one-line height and the line
 * count, then draws the background and each line in turn.
 */
package net.sourceforge.ixvenex.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.lb.library.DensityUtils;

import net.sourceforge.ixvenex.helper.MediaUtils;

final class MessageOverlay extends View {
    final CameraController controller;

    /**
     * 设置样式
     */
    private final Paint textPaint = new Paint();

    private final Rect contentBounds = new Rect();

    private final Rect lineBounds = new Rect();

    private final RectF backgroundRect = new RectF();

    /**
     * Extra space in pixels between lines, 9 dp; it also grows the box below the text.
     */
    int lineGap;

    private String[] lines; // 第几行显示什么文字

    public MessageOverlay(CameraController controller, String startText, Context context) {
        super(context);
        this.controller = controller;
        this.lineGap = DensityUtils.dpToPx(controller.context, 9.0F);
        this.lines = startText.split("\n"); // 初始显示的文字
    }

    final void setText(String text) {
        lines = text.split("\n");
    }

    @Override
    protected final void onDraw(Canvas canvas) {

        // 设置文字大小
        textPaint.setTextSize(DensityUtils.spToPx(controller.context, 12.0F));
        textPaint.setShadowLayer(1.0F, 0.0F, 1.0F, 0x80000000);

        // 背景设置
        boolean first = true;
        // The loop collects the widest horizontal extent across all lines; its vertical result is
        // replaced just below.
        for (String line : this.lines) {
            textPaint.getTextBounds(line, 0, line.length(), lineBounds);
            if (first) {
                contentBounds.set(lineBounds);
                first = false;
            } else {
                contentBounds.top = Math.min(lineBounds.top, contentBounds.top);
                contentBounds.bottom = Math.max(lineBounds.bottom, contentBounds.bottom);
                contentBounds.left = Math.min(lineBounds.left, contentBounds.left);
                contentBounds.right = Math.max(lineBounds.right, contentBounds.right);
            }
        }

        // Height comes from the sample "Ap", which has a tall letter and a descender, so the box
        // height does not change with the letters in the message.
        textPaint.getTextBounds("Ap", 0, "Ap".length(), lineBounds);
        contentBounds.top = lineBounds.top;
        contentBounds.bottom = lineBounds.bottom;

        int deltaY = contentBounds.bottom - contentBounds.top;
        // With a 20 px line height, 10 px gap and 3 lines, bottom grows by 2*(20+20)/2 = 40 and
        // top moves up by 2*20/2 = 20; a single line leaves both unchanged.
        contentBounds.bottom += (this.lines.length - 1) * (deltaY + this.lineGap * 2) / 2;
        contentBounds.top -= (this.lines.length - 1) * deltaY / 2;

        int padding = DensityUtils.dpToPx(controller.context, 7.0F);

        int bottom = DensityUtils.dpToPx(controller.context, 185.0F);
        int navigationBarHeight = MediaUtils.getNavigationBarHeight(controller.context);

        canvas.save();
        // Rotating around the canvas centre keeps the box placed relative to the view while it
        // turns with uiRotation.
        canvas.rotate(controller.uiRotation, canvas.getWidth() / 2.0F, canvas.getHeight() / 2.0F);

        this.backgroundRect.left = canvas.getWidth() / 2 - contentBounds.width() / 2 + contentBounds.left - padding;
        // The vertical anchor is 185 dp above the canvas bottom, moved down by the navigation bar
        // height; the first text baseline below uses the same anchor.
        this.backgroundRect.top = canvas.getHeight() + contentBounds.top - padding - bottom + navigationBarHeight;
        this.backgroundRect.right = canvas.getWidth() / 2 - contentBounds.width() / 2 + contentBounds.right + padding;
        this.backgroundRect.bottom = canvas.getHeight() + contentBounds.bottom + padding - bottom + navigationBarHeight;

        // 绘制背景
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0x80000000);
        float rx = DensityUtils.dpToPx(controller.context, 2.0F);
        canvas.drawRoundRect(backgroundRect, rx, rx, textPaint);

        // 绘制多行文字
        textPaint.setColor(Color.WHITE);
        // The first baseline is lifted by (lines-1)*deltaY/2, matching the upward shift of
        // contentBounds.top; each following line moves down by deltaY plus lineGap.
        int i = canvas.getHeight() - bottom + navigationBarHeight - (this.lines.length - 1) * deltaY / 2;
        for (String line : this.lines) {
            canvas.drawText(line, canvas.getWidth() / 2 - contentBounds.width() / 2, i, textPaint);

            i += deltaY + this.lineGap;
        }

        canvas.restore();
    }
}
