/*
 * Calls the doodle action's step on click, then updateDoodleButtons with the clicked view, so the
 * buttons are refreshed only after the step has run.
 */
package com.pelsatix.photoeditor.view;

import android.view.View;

import com.pelsatix.photoeditor.photoeditor.action.DoodleAction;

final class DoodleStepClickListener implements View.OnClickListener {

    final EffectsBar bar;
    final DoodleAction action;

    DoodleStepClickListener(EffectsBar bar, DoodleAction action) {
        this.bar = bar;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        this.action.step();
        this.bar.updateDoodleButtons(v);
    }
}
