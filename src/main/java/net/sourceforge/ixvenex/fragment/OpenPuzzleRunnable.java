package net.sourceforge.ixvenex.fragment;

import net.sourceforge.ixvenex.helper.MediaUtils;
import net.sourceforge.ixvenex.model.MediaItem;

/**
 * Opens the given photo in the puzzle editor through MediaUtils, using the RightFragment's activity.
 */
final class OpenPuzzleRunnable implements Runnable {
    final RightFragment fragment;
    final MediaItem item;

    OpenPuzzleRunnable(RightFragment parent, MediaItem mediaItem) {
        this.fragment = parent;
        this.item = mediaItem;
    }

    @Override
    public final void run() {
        MediaUtils.openPuzzleEditor(this.item, this.fragment.activity);
    }
}
