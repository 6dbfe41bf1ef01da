/*
 * Opens a media item in the matching editor through MediaUtils. Images go to the photo editor, and
 * any item that is not an image goes to video cut.
 */
package net.sourceforge.ixvenex.fragment;

import net.sourceforge.ixvenex.helper.MediaUtils;
import net.sourceforge.ixvenex.model.MediaItem;

final class OpenMediaRunnable implements Runnable {
    final RightFragment fragment;
    final MediaItem item;

    OpenMediaRunnable(RightFragment parent, MediaItem mediaItem) {
        this.fragment = parent;
        this.item = mediaItem;
    }

    @Override
    public final void run() {
        if(this.item.isImage()) {
            MediaUtils.openPhotoEditor(this.item, this.fragment.activity);
        }else {
            MediaUtils.openVideoCut(this.item, this.fragment.activity);
        }
    }
}
