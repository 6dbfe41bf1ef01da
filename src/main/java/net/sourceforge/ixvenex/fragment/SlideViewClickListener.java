/*
 * Forwards debounced clicks on the slideshow overlay to RightFragment.onClick, which stops the
 * slideshow and returns the pager to the shown item.
 */
package net.sourceforge.ixvenex.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class SlideViewClickListener extends DebouncingOnClickListener {

    final RightFragment_ViewBinding binding;

    final RightFragment fragment;

    SlideViewClickListener(RightFragment_ViewBinding binding, RightFragment target) {
        super();
        this.binding = binding;
        this.fragment = target;
    }

    /**
     * Debouncing keeps a double tap from running stopSlideShow twice.
     */
    @Override
    public final void doClick(View view) {
        this.fragment.onClick(view);
    }
}
