/*
 * Plays the captured video item in the adapter's context when the play icon is clicked.
 */
package net.sourceforge.ixvenex.gallery;

import android.view.View;

import net.sourceforge.ixvenex.model.MediaItem;
import net.sourceforge.ixvenex.helper.MediaUtils;

final class PlayVideoClickListener implements View.OnClickListener {
    final MediaItem item;
    final GalleryAdapter adapter;

    PlayVideoClickListener(GalleryAdapter adapter, MediaItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        MediaUtils.playVideo(item, adapter.context);
    }
}
