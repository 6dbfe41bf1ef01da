/*
 * Starts an effect action chosen in the effects bar. Any running active action is finished first.
 * The new action becomes active, the bar is refreshed, and the action begins on the current image
 * and photo view.
 */
package com.pelsatix.photoeditor.view;

import com.pelsatix.photoeditor.photoeditor.action.ActionCallback;
import com.pelsatix.photoeditor.photoeditor.action.ActionParams;
import com.pelsatix.photoeditor.photoeditor.action.EffectAction;
import com.pelsatix.photoeditor.photoeditor.action.FlipAction;
import com.pelsatix.photoeditor.photoeditor.action.RotateAction;

final class ActionSelectListener implements ActionCallback {

    final EffectsBar bar;
    final EffectAction action;

    ActionSelectListener(EffectsBar bar, EffectAction action) {
        this.bar = bar;
        this.action = action;
    }

    @Override
    public final void onSelect() {
        // Taps are ignored while the bar is disabled or the action is already selected, so a
        // selected action is never restarted.
        if (this.bar.isEnabled() && !this.action.isSelected()) {
            if (this.bar.activeAction != null && this.bar.activeAction.isRunning()) {
                // Only one action runs at a time, so the previous one is finished with a null
                // argument before it is replaced.
                this.bar.activeAction.finish(null);
            }
            this.bar.activeAction = this.action;
            // Rotate and flip actions skip revealAction in the container.
            if (!(this.action instanceof RotateAction) && !(this.action instanceof FlipAction)) {
                EffectsBar.revealAction(this.bar.actionsContainer, this.action);
            }
            this.bar.refreshActions();
            this.bar.activity.prepareForAction();
            this.bar.activeAction.begin(this.bar.actionHost, new ActionParams(this.bar.activity.getImage(), this.bar.photoView));
        }
    }
}
