/*
 * Gallery page holder that exposes the image view as pageView and attaches a tap listener, so a
 * tap on the image toggles the gallery toolbars.
 */
package net.sourceforge.ixvenex.gallery;

import android.view.View;

import net.sourceforge.ixvenex.myview.GestureImageView;

public final class GalleryViewHolder extends BaseViewHolder {
    final GalleryAdapter adapter;
    public final GestureImageView pageView;

    GalleryViewHolder(GalleryAdapter adapter, View itemView) {
        super(itemView);

        this.adapter = adapter;
        // pageView refers to the same GestureImageView as the inherited gestureImage field.
        this.pageView = gestureImage;
        gestureImage.getController().setOnImageTapListener(new ToolbarToggleListener(this, adapter));
    }
}
