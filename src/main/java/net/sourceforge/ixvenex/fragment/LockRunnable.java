package net.sourceforge.ixvenex.fragment;

import net.sourceforge.ixvenex.helper.MediaUtils;
import net.sourceforge.ixvenex.model.MediaItem;

/**
 * Locks the given media item through MediaUtils, using the RightFragment's activity.
 */
final class LockRunnable implements Runnable {
    final RightFragment fragment;
    final MediaItem item;

    LockRunnable(RightFragment parent, MediaItem mediaItem) {
        this.fragment = parent;
        this.item = mediaItem;
    }

    @Override
    public final void run() {
        MediaUtils.lockMedia(this.item, this.fragment.activity);
    }
}
