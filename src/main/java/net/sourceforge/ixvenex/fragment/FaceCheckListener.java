/*
 * Forwards each checked-state change from its bound toggle to LeftFragment.onCheckedChanged,
 * passing the same button and state through unchanged.
 */
package net.sourceforge.ixvenex.fragment;

import android.widget.CompoundButton;

final class FaceCheckListener implements CompoundButton.OnCheckedChangeListener {
    final LeftFragment_ViewBinding binding;
    final LeftFragment fragment;

    FaceCheckListener(LeftFragment_ViewBinding binding,
                        LeftFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        this.fragment.onCheckedChanged(button, isChecked);
    }
}
