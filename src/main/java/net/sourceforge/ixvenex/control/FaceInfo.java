/*
 * Final fields holding one detected face's integer score and bounding Rect; it can only be built
 * inside this package.
 */
package net.sourceforge.ixvenex.control;

import android.graphics.Rect;

public final class FaceInfo {
    public final int score;
    public final Rect rect;
    FaceInfo(int score, Rect rect) {
        this.score = score;
        this.rect = rect;
    }
}
