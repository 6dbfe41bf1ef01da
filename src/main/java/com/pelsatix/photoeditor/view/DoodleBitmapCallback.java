/*
 * Passes each bitmap delivered through BitmapCallback straight to the doodle action's applyBitmap,
 * without copying or checking it here.
 */
package com.pelsatix.photoeditor.view;

import android.graphics.Bitmap;

import com.pelsatix.photoeditor.photoeditor.action.DoodleAction;
import com.pelsatix.photoeditor.view.rendering.BitmapCallback;

final class DoodleBitmapCallback implements BitmapCallback {

    final EffectsBar bar;
    final DoodleAction action;

    DoodleBitmapCallback(EffectsBar bar, DoodleAction action) {
        this.bar = bar;
        this.action = action;
    }

    @Override
    public final void onBitmap(Bitmap bitmap) {
        this.action.applyBitmap(bitmap);
    }
}
