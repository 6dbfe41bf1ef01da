package net.sourceforge.ixvenex.gallery;

import android.view.View;

/**
 * Holder whose image tap shows or hides the gallery toolbar and bottom bar.
 */
public final class GalleryViewHolder extends BaseViewHolder {
    final GalleryAdapter adapter;

    GalleryViewHolder(GalleryAdapter adapter, View itemView) {
        super(itemView);

        this.adapter = adapter;
        gestureImage.getController().setOnImageTapListener(new ToolbarToggleListener(this, adapter));
    }
}
