package net.sourceforge.ixvenex.fragment;

import android.view.View;

/**
 * Passes each click received through doClick(View) to LeftFragment.onClick with the same view.
 */
final class ProModeClickListener extends butterknife.internal.DebouncingOnClickListener {
    final LeftFragment_ViewBinding binding;
    final LeftFragment fragment;

    ProModeClickListener(LeftFragment_ViewBinding binding,
                       LeftFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public final void doClick(View view) {
        this.fragment.onClick(view);
    }
}
