/*
 * Turns the picture: begin shows the starting image turned once, and since repeats is true each
 * further tap turns the shown picture again. Width and height swap on each turn; four turns return
 * to the start.
 */
package com.pelsatix.photoeditor.photoeditor.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.pelsatix.photoeditor.R;

/**
 * Turns the picture by 90 degrees clockwise, again with each further tap.
 */
public class RotateAction extends EffectAction {

    public RotateAction(Context context) {
        super(context, R.string.editor_rotate, null);
    }

    @Override
    protected boolean repeats() {
        return true;
    }

    @Override
    protected Bitmap apply(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
