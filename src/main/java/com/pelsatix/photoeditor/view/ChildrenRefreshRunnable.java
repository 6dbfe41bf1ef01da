/*
 * Refreshes each child of the bar's actions container through EffectsBar.refreshAction; every
 * child must be an EffectAction, or the cast throws.
 */
package com.pelsatix.photoeditor.view;

import com.pelsatix.photoeditor.photoeditor.action.EffectAction;

final class ChildrenRefreshRunnable implements Runnable {

    final EffectsBar bar;

    ChildrenRefreshRunnable(EffectsBar bar) {
        this.bar = bar;
    }

    @Override
    public final void run() {
        int index = 0;
        // The child count is read again on each pass.
        while (index < this.bar.actionsContainer.getChildCount()) {
            EffectsBar.refreshAction(this.bar, (EffectAction) this.bar.actionsContainer.getChildAt(index));
            index++;
        }
    }
}
