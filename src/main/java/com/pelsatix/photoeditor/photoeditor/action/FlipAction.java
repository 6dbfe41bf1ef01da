/*
 * Mirrors the picture: begin shows the flipped starting image, and since repeats is true each
 * further tap while running flips the shown picture again, so two taps bring it back. Cancel
 * restores the starting image.
 */
package com.pelsatix.photoeditor.photoeditor.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.pelsatix.photoeditor.R;

/**
 * Mirrors the picture left to right, back again with a further tap.
 */
public class FlipAction extends EffectAction {

    public FlipAction(Context context) {
        super(context, R.string.editor_flip, null);
    }

    @Override
    protected boolean repeats() {
        return true;
    }

    @Override
    protected Bitmap apply(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
