package com.pelsatix.photoeditor.view.rendering;

import android.graphics.Bitmap;

/**
 * Receives a copy of the picture a view shows.
 */
public interface BitmapCallback {

    void onBitmap(Bitmap bitmap);
}
