/*
 * Forwards each checked-state change from its bound toggle to LeftFragment.onCheckedChanged with
 * the same button and state.
 */
package net.sourceforge.ixvenex.fragment;

import android.widget.CompoundButton;

final class SoundCheckListener implements CompoundButton.OnCheckedChangeListener {

    final LeftFragment_ViewBinding binding;

    final LeftFragment fragment;

    SoundCheckListener(LeftFragment_ViewBinding binding, LeftFragment target) {
        this.binding = binding;
        this.fragment = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        this.fragment.onCheckedChanged(button, isChecked);
    }
}
