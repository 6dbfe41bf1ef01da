package com.pelsatix.photoeditor.photoeditor.action;

import android.graphics.Bitmap;

import com.pelsatix.photoeditor.view.PhotoView;

/**
 * What an action starts from: the picture as it was when the action began and the view showing
 * it, which receives the action's results.
 */
public final class ActionParams {

    private final Bitmap image;
    private final PhotoView photoView;

    public ActionParams(Bitmap image, PhotoView photoView) {
        this.image = image;
        this.photoView = photoView;
    }

    public Bitmap getImage() {
        return image;
    }

    public PhotoView getPhotoView() {
        return photoView;
    }
}
