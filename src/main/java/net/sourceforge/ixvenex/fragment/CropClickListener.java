/*
 * Forwards debounced clicks on the crop button to RightFragment.onClick, which opens the crop
 * screen for the current item.
 */
package net.sourceforge.ixvenex.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class CropClickListener extends DebouncingOnClickListener {

    final RightFragment_ViewBinding binding;

    final RightFragment fragment;

    CropClickListener(RightFragment_ViewBinding binding, RightFragment target) {
        super();
        this.binding = binding;
        this.fragment = target;
    }

    /**
     * Debouncing drops a rapid second tap instead of passing it on to the fragment.
     */
    @Override
    public final void doClick(View view) {
        this.fragment.onClick(view);
    }
}
