package net.sourceforge.ixvenex.fragment;

import net.sourceforge.ixvenex.helper.MediaUtils;
import net.sourceforge.ixvenex.model.MediaItem;

/**
 * Shares the given media item through MediaUtils, using the activity held by the RightFragment.
 */
final class ShareRunnable implements Runnable {
    final RightFragment fragment;
    final MediaItem item;

    ShareRunnable(RightFragment parent, MediaItem mediaItem) {
        this.fragment = parent;
        this.item = mediaItem;
    }

    @Override
    public final void run() {
        MediaUtils.shareMedia(this.item, this.fragment.activity);
    }
}
