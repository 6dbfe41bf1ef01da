/*
 * Runs after a gallery update has been posted: it returns the pager to the first page when items
 * were added, then refreshes the fragment's buttons.
 */
package net.sourceforge.ixvenex.gallery;

final class GalleryRefreshTask implements Runnable {
    final GalleryAdapter adapter;
    final boolean itemsAdded;

    GalleryRefreshTask(GalleryAdapter adapter, boolean resetPosition) {
        this.adapter = adapter;
        itemsAdded = resetPosition;
    }

    public final void run() {
        if (itemsAdded) {
            // The false argument moves straight to page 0 without a smooth scroll.
            adapter.viewPager.setCurrentItem(0, false);
        }
        adapter.fragment.updateButtons();
    }
}
