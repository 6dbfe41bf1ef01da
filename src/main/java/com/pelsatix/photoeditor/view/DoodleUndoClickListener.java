/*
 * Calls the doodle action's undo on click, then updateDoodleButtons with the clicked view, so the
 * buttons are refreshed only after the undo has run.
 */
package com.pelsatix.photoeditor.view;

import android.view.View;

import com.pelsatix.photoeditor.photoeditor.action.DoodleAction;

final class DoodleUndoClickListener implements View.OnClickListener {

    final EffectsBar bar;
    final DoodleAction action;

    DoodleUndoClickListener(EffectsBar bar, DoodleAction action) {
        this.bar = bar;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        this.action.undo();
        this.bar.updateDoodleButtons(v);
    }
}
